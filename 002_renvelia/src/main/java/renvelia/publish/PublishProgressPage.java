/*
 * Shows publishing progress as a status panel above a card panel, which displays either a
 * scrollable info panel or an empty panel. start() clears the cancel flag and progress values,
 * picks a card, and hands the progress proxy to QMainApp. It then either runs startPublishing,
 * which goes through the save command, or goes to showDone. tryCancel cancels the active progress
 * monitor at most once per run, and reset detaches the monitor from QMainApp and blanks the status
 * text. Static accessors expose the state, status panel and listener to same-package code.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.activation.LicenseManager;
import renvelia.command.ConfirmableAction;
import renvelia.command.SaveCommand;
import renvelia.ui.CardLayoutManager;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.options.LocaleRegistry;
import renvelia.wizard.BaseButton;
import lorrodor.common.progress.ProgressProxy;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PublishProgressPage extends BaseButton {
    private static Logger LOG = LogManager.getLogger(decode(""));

    private static final String pageTitle =
        Localizer.getInstance().getString("publish.prepare.title");

    private static final String pageDescription =
        Localizer.getInstance().getString("publish.prepare.description");

    private static final String initialStatus =
            Localizer.getInstance().getString("publish.progress");

    private static final String publishingStatus =
        Localizer.getInstance().getString("publish.prepare.saving");

    private static final String doneStatus =
        Localizer.getInstance().getString("publish.prepare.building");

    private static final String EMPTY_TEXT = "";

    /**
     * These are the page states returned by getState: 0 while a run starts, 1 once saving begins,
     * and 2 after showDone.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PUBLISHING = 1;
    private static final int STATE_DONE = 2;

    private int state;
    private ProgressPanel statusLabel;

    private ProgressMonitor progressModel;
    private ProgressProxy progressView;

    private PublishListener listener;
    private JPanel cardPanel;
    private CardLayoutManager cardLayout;

    /**
     * This flag makes tryCancel act only once per run; start clears it.
     */
    private boolean cancelRequested;
    private boolean publishing;
    /**
     * Holds the item from the latest start call; showDone chooses its text by this item's type.
     */
    private PublishItem currentViewlet;

    public PublishProgressPage(PublishListener listener) {
        super(pageTitle, pageDescription, false);
        this.listener = listener;
        // createContent runs here so the status panel, card panel and progress model exist before
        // start or tryCancel use them.
        getContentPanel().add(createContent(), decode(""));
    }

    protected JComponent createContent() {
        JPanel panel = new JPanel(new GridBagLayout());

        // The progress monitor is built with this page, and the proxy that wraps it is what start
        // hands to QMainApp.
        progressModel = new ProgressBarUpdater( this, null );
        progressView = new ProgressProxy(progressModel);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        statusLabel = new ProgressPanel(initialStatus);
        panel.add(statusLabel, constraints);

        constraints.gridy++;
        constraints.insets.top = 20;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        cardLayout = new CardLayoutManager();
        cardPanel = new JPanel(cardLayout);

        InfoIconPanel infoPanel = new InfoIconPanel();
        JScrollPane pane = new JScrollPane(infoPanel);
        // The card names "info" and "none" must match the names passed to cardLayout.show in
        // start.
        cardPanel.add(pane, "info");

        JPanel none = new JPanel();
        cardPanel.add(none, "none");

        panel.add(cardPanel, constraints);
        
        return panel;
    }

    /**
     * PublishItem.counter is read once into i, and that value decides both the card shown and
     * whether showDone is skipped after publishing. The cancel flag and monitor are cleared first,
     * so a new run does not inherit the last one's value, message or cancellation.
     */
    public void start(PublishItem viewlet) {
        int i = PublishItem.counter;
        LOG.info(decode(""));
        this.currentViewlet = viewlet;
        state = STATE_IDLE;
        publishing = false;
        cancelRequested = false;
        progressModel.setCancelled(false);
        progressModel.setValue(0);
        progressModel.setMessage(EMPTY_TEXT);

        // The info card is chosen only when the system boolean (default true) holds and the item
        // is a ViewletLinkItem. When counter is non-zero, the "none" card replaces it at once, so
        // the info card stays only when counter is 0.
        if (SystemInfo.getInstance()
                .getBoolean(decode(""), true)
                && currentViewlet instanceof ViewletLinkItem) {
            cardLayout.show(cardPanel, "info");
            if (i != 0) {
                cardLayout.show(cardPanel, "none");
            }
        }
        else {
            cardLayout.show(cardPanel, "none");
        }
        
        QMainApp.setSettings(progressView);

        UndoController controller = QMainApp.getMainWindow().getDocument();
        Scene sceneManager = controller.getModel2();

        if (viewlet != null && viewlet instanceof ViewletItem) {
            sceneManager.setExportFormat(decode(""));
        }

        // Publishing runs when the document has unsaved changes or is locked; a clean, unlocked
        // document goes straight to showDone.
        publishing = !controller.isClean() || controller.isLocked();

        if (publishing) {
            startPublishing();
        // After startPublishing, showDone is skipped when counter was 0 at the start and runs
        // otherwise.
        if (i == 0) return;
        }
        showDone();
    }

    /**
     * Returns false when the monitor is inactive or a cancel was already requested in this run.
     * Otherwise it records the request, logs it, cancels the monitor and returns true.
     */
    public boolean tryCancel() {
        if (!progressModel.isActive() || cancelRequested) {
            return false;
        }

        cancelRequested = true;
        LOG.info(decode(""));
        progressModel.cancel();

        return true;
    }

    protected void reset() {
        // Undoes the setSettings call in start, so QMainApp no longer holds this page's progress
        // proxy.
        QMainApp.setSettings((ProgressMonitor) null);
        statusLabel.setPrimaryText(EMPTY_TEXT);
    }

    protected void startPublishing() {
        state = STATE_PUBLISHING;
        statusLabel.setPrimaryText(publishingStatus);
        statusLabel.setSecondaryText(EMPTY_TEXT);

        UndoController undoController =
            QMainApp.getMainWindow().getDocument();
        undoController.getModel2();
        // For a locked document, the method returns early when confirmAndRun returns true and
        // either the monitor's properties carry a "file" value or the document is no longer
        // locked.
        if (undoController.isLocked()) {
            if (SaveCommand.confirmAndRun((ConfirmableAction) null)
                    && (progressModel.getProperties().getProperty("file") != null || !undoController.isLocked())) {
                return;
            }

            // no save runs (No, or Cancel at the question or in Save As): the status bar takes the program's progress back
            reset();
            // The listener is notified only after reset has detached the proxy and blanked the
            // status text.
            PublishStateEvent event = new PublishStateEvent(this, 1, 0);
            listener.onItemChosen(event);
            // When counter is 0, the method stops here; otherwise it falls through to the direct
            // save below.
            if (PublishItem.counter == 0) return;
        }

        // Unlocked documents, and locked ones that did not return above, run the save command
        // directly with a null event.
        SaveCommand.saveCommand.actionPerformed(null);
    }

    /**
     * Sets state 2 and the done text, then passes a text chosen by item type and licence to
     * applyLocale. A ViewletItem appends its link to a decoded prefix. Otherwise, a matched
     * licence with a non-zero edition passes the empty literal, and every other case passes a
     * decoded constant.
     */
    protected void showDone() {
        state = STATE_DONE;
        statusLabel.setPrimaryText(doneStatus);
        statusLabel.setSecondaryText(EMPTY_TEXT);

        String welcomeUrl = null;
        if (currentViewlet instanceof ViewletItem) {
            welcomeUrl = decode("") + ((ViewletItem) currentViewlet).getLink();
        }
        else if (LicenseManager.getInstance().getMatched() && Config.getEdition()!=0) {
            welcomeUrl = "";
        } else {
            welcomeUrl = decode("");
        }

        // builds the viewlet into the project folder, with this text as its label
        LocaleRegistry.getInstance().applyLocale(welcomeUrl);
    }

    /**
     * These static accessors give same-package classes the status panel, state and listener while
     * the fields stay private.
     */
    static ProgressPanel getStatusLabel(PublishProgressPage page) {
        return page.statusLabel;
    }

    static int getState(PublishProgressPage page) {
        return page.state;
    }

    static PublishListener getListener(PublishProgressPage page) {
        return page.listener;
    }

    // Reverses the XOR encoding of string constants
    private static String decode(String s) {
        // Uses the same position-cycled XOR with this class's own five keys. Index 4 takes the
        // default branch and key 57, and index 5 wraps back to key 121.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
