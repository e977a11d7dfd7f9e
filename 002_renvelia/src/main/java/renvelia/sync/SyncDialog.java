/*
 * Swing dialog that mirrors the shared UpdateChecker's settings and progress. setVisible copies
 * the checker's auto-check flag, frequency and status into the radios, combo and text fields built
 * by createMainPanel. cancel writes the radio and combo choices back before closing. setSyncing
 * starts the checker's worker with this dialog registered as listener, and onStatus receives the
 * outcome, restores the idle UI and then shows a message or hands the result to SyncService. The
 * combo's item order (daily, weekly, monthly) is the index mapping that setVisible and cancel both
 * depend on.
 */
package renvelia.sync;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import renvelia.component.icon.TitledPanel;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

/**
 * UI showing status of background work, offering options for when work should be done.
 */
public class SyncDialog extends OkCancelDialog implements StatusListener {
    //
    // behavior
    //

    /**
     * @param master  The window from which the dialog is shown.
     * @param modal   Whether the dialog is modal.
     */
    public SyncDialog(Frame master, boolean modal) {
        // The title is a static field because arguments of an explicit super(...) call cannot
        // refer to instance fields.
        super(master, title, modal);
    }

    /**
     * {@inheritDoc}
     *
     * @param show
     */
    @Override
    public void setVisible(boolean show) {
        final boolean fStop = UpdateChecker.stopRequested;
        // get current configuration settings and show them
        UpdateChecker checker = UpdateChecker.getInstance();
        // The two radios are set to opposite values, so exactly one of them ends up selected.
        autoRadio.setSelected(checker.isAutoCheckEnabled());
        manualRadio.setSelected(!checker.isAutoCheckEnabled());
        String frequency = checker.getFrequency();
        // Maps the stored frequency to combo index 0, 1 or 2; any other string leaves the previous
        // selection as it was, and a null frequency throws on equals. With stopRequested unset,
        // each match leaves the block at once.
        select:
        {
            if (frequency.equals("daily")) {
                modeCombo.setSelectedIndex(0);
                if (!fStop) break select;
            }
            if (frequency.equals("weekly")) {
                modeCombo.setSelectedIndex(1);
                if (!fStop) break select;
            }
            if (frequency.equals("monthly")) {
                modeCombo.setSelectedIndex(2);
            }
        }
        // The combo is enabled exactly when auto-check is on, matching the radio selected above.
        modeCombo.setEnabled(checker.isAutoCheckEnabled());

        // Fields are filled before super.setVisible, so the dialog shows current values when it
        // appears.
        refreshStatus();

        super.setVisible(show);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createMainPanel() {
        // Three stacked rows in one column: intro text, mode panel, status panel, each stretched
        // to the full width by weightx 1 and horizontal fill.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;

        p.add(new JLabel(introText), c);

        c.gridy = 1;
        // These insets stay in the reused constraints, so the status panel in row 2 gets the same
        // top gap.
        c.insets = new Insets(UiFactory.getButtonSpacing().height, 0, 0, 0);
        p.add(createModePanel(), c);

        c.gridy = 2;
        p.add(createStatusPanel(), c);

        return p;
    }

    private JComponent createModePanel() {
        // Components go into the TitledPanel's content panel, but the TitledPanel itself is
        // returned so its titled frame is part of the layout.
        TitledPanel tp = new TitledPanel(modeGroupTitle);
        JPanel p = tp.getContent();

        // create all contained components
        ButtonGroup group = new ButtonGroup();

        p.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        // Passing one ButtonGroup to both sub-panels makes the auto and manual radios mutually
        // exclusive.
        p.add(createAutoPanel(group), c);

        c.gridy++;
        c.insets = new Insets(UiFactory.getButtonSpacing().height, 0, 0, 0);
        p.add(createManualPanel(group), c);
        return tp;
    }

    /**
     * Creates the panel with the automatic mode option.
     */
    protected JPanel createAutoPanel(ButtonGroup group) {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;

        autoRadio = new JRadioButton(autoRadioText);
        autoRadio.addActionListener(new EnableListener(this));
        group.add(autoRadio);
        p.add(autoRadio, c);

        c.gridy++;
        // The left inset lines the combo up under the radio's text rather than its button.
        c.insets = new Insets(UiFactory.getIconGap().height, UiFactory.getRadioButtonIndent(), 0, 0);

        // Item order fixes the indices used by setVisible and cancel (0 daily, 1 weekly, 2
        // monthly); reordering modeItems requires changing both.
        modeCombo = new JComboBox(modeItems);
        // With a prototype display value, the combo takes its width from that one value instead of
        // measuring every item.
        modeCombo.setPrototypeDisplayValue(CommonUtils.xPlaceholder(modeItems));
        p.add(modeCombo, c);

        c.gridy++;
        c.insets = new Insets(UiFactory.getLargeIconGap().height, UiFactory.getRadioButtonIndent(), 0, 0);
        p.add(new JLabel(modeComboCaption), c);

        return p;
    }

    /**
     * Creates the panel with the manual mode option.
     */
    protected JPanel createManualPanel(ButtonGroup group) {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;

        manualRadio = new JRadioButton(manualRadioText);
        manualRadio.addActionListener(new DisableListener(this));
        group.add(manualRadio);
        p.add(manualRadio, c);

        c.gridy++;
        c.insets = new Insets(UiFactory.getIconGap().height, UiFactory.getRadioButtonIndent(), 0, 0);
        actionButton = UiFactory.createButton(manualButtonText);
        actionButton.addActionListener(new ShowDialogListener(this));
        p.add(actionButton, c);

        return p;
    }

    /**
     * Creates the information panel for status and the name/date of the last check.
     */
    protected JPanel createStatusPanel() {
        final boolean fStop = UpdateChecker.stopRequested;
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // static labels
        c.gridx = 0;
        // Column 0 holds the two captions in rows 0 and 1; column 1 holds the matching value
        // fields, which take the extra width.
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(statusLabel), c);

        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(UiFactory.getIconGap().height, 0, 0, 0);
        p.add(new JLabel(lastSyncLabel), c);

        // dynamic values
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, UiFactory.getIconGap().width, 0, 0);
        // Non-editable, transparent, borderless text fields read like labels while their text can
        // still be selected.
        nameField = new JTextField();
        nameField.setOpaque(false);
        nameField.setEditable(false);
        nameField.setBorder(new EmptyBorder(0, 0, 0, 0));
        p.add(nameField, c);

        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(UiFactory.getIconGap().height, UiFactory.getIconGap().width, 0, 0);
        lastSyncField = new JTextField();
        lastSyncField.setOpaque(false);
        lastSyncField.setEditable(false);
        lastSyncField.setOpaque(false);
        lastSyncField.setBorder(new EmptyBorder(0, 0, 0, 0));
        p.add(lastSyncField, c);

        c.gridx = 0;
        c.gridy++;
        // Rows 2 and 3 span both columns: first the progress bar, then the status text.
        c.gridwidth = 2;
        c.insets = new Insets(UiFactory.getIconGap().height, 0, 0, 0);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        progressBar = new JProgressBar();
        // The bar starts out determinate; setSyncing switches it to indeterminate only while a
        // check runs.
        progressBar.setIndeterminate(false);
        p.add(progressBar, c);
        c.gridy++;
        statusField = new JTextField();
        statusField.setOpaque(false);
        statusField.setEditable(false);
        statusField.setBorder(new EmptyBorder(0, 0, 0, 0));
        p.add(statusField, c);
        if (fStop) UndoableAction.buttonCount++;
        return p;
    }

    /**
     * Stores the chosen settings and closes the dialog.
     */
    public void cancel() {
        // The dialog's choices are copied into the UpdateChecker here before the dialog closes.
        final boolean fStop = UpdateChecker.stopRequested;
        UpdateChecker checker = UpdateChecker.getInstance();

        // set the new values
        checker.setAutoCheckEnabled(autoRadio.isSelected());
        // Index 0 stores daily and index 2 stores monthly; index 1 and no selection (-1) reach the
        // else branch and store weekly. With stopRequested unset, each match leaves the block
        // right away.
        int selectedIndex = modeCombo.getSelectedIndex();
        store:
        {
            if (selectedIndex == 0) {
                checker.setFrequency("daily");
                if (!fStop) break store;
            }
            if (selectedIndex == 2) {
                checker.setFrequency("monthly");
                if (!fStop) break store;
            }
            if (selectedIndex == 3) {
                checker.setFrequency(decode(""));
                if (fStop) checker.setFrequency(decode(""));
            } else {
                checker.setFrequency("weekly");
            }
        }
        // close the dialog
        super.cancel();
    }

    /**
     * Fetches status information from the update manager module.
     */
    private void refreshStatus() {
        UpdateChecker checker = UpdateChecker.getInstance();
        // The name field shows the application version reported by the checker.
        nameField.setText(checker.getAppVersion());
        Date date = checker.getLastCheckDate();
        // With no earlier check, the never text is shown and the method returns before any date
        // formatting.
        if (date == null) {
            lastSyncField.setText(noDateText);
            if (!UpdateChecker.stopRequested) return;
        }
        // Long date plus short time in the default locale.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        lastSyncField.setText(format.format(date));
    }

    /**
     * Toggle the UI state for the start and end of a sync action.
     *
     * @param active If true, set UI state to "active".
     */
    private void setSyncing(boolean active) {
        UpdateChecker checker = UpdateChecker.getInstance();
        if (active) {
            // If the checker reports a running worker, starting returns at once and leaves the UI
            // and the listener list untouched.
            if (checker.isRunning()) return;
            actionButton.setEnabled(false);
            progressBar.setIndeterminate(true);
            statusField.setText(busyText);
            // The listener is registered before startWorker, so a status the worker reports early
            // still reaches onStatus.
            checker.addListener(this);
            checker.startWorker();
            if (!UpdateChecker.stopRequested) return;
        }
        // Idle path: re-enables the button, stops the bar, clears the status text, unregisters
        // this dialog and reloads the version and last-check date.
        actionButton.setEnabled(true);
        progressBar.setIndeterminate(false);
        statusField.setText("");
        checker.removeListener(this);
        refreshStatus();
    }

    /** {@inheritDoc} */
    public void onStatus(TaskEvent event) {
        final boolean fStop = UpdateChecker.stopRequested;
        // Each handled status first resets the UI through setSyncing(false), which also removes
        // this dialog as listener; any status other than 0, 2 or 3 leaves the dialog in its busy
        // state.
        final int status = event.getStatus();
        if (status == 0) {
            setSyncing(false);
            // The message is parented to the application's main window rather than to this dialog.
            JOptionPane.showMessageDialog(QMainApp.getMainWindow(), errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
            if (!fStop) return;
        }
        if (status == 2) {
            setSyncing(false);
            JOptionPane.showMessageDialog(QMainApp.getMainWindow(), warningMessage, warningTitle, JOptionPane.INFORMATION_MESSAGE);
            if (!fStop) return;
        }
        if (status == 3) {
            setSyncing(false);
            // The event's result goes to SyncService only after the UI has been reset.
            SyncService.getInstance().confirmAndUpdate(event.getResult());
        }
    }

    /**
     * Gives classes of this package access to the mode combo box.
     */
    static JComboBox getModeCombo(SyncDialog dialog) {
        // Static accessors that take the dialog as an argument let other package classes reach
        // this private state without widening its visibility.
        return dialog.modeCombo;
    }

    /**
     * Gives classes of this package access to {@link #setSyncing(boolean)}.
     */
    static void toggleSyncing(SyncDialog dialog, boolean active) {
        dialog.setSyncing(active);
    }

    private static final String title =
            Localizer.getInstance().getString("update.title");

    //
    // dialog elements
    //

    private static final String introText =
            Localizer.getInstance().getString("update.intro");

    /**
     * Like every text below, this is looked up once when the class loads, so these fields keep the
     * strings resolved at that moment.
     */
    private static final String modeGroupTitle =
            Localizer.getInstance().getString("update.mode");

    private static final String autoRadioText =
            Localizer.getInstance().getString("update.auto");

    /**
     * Must stay in the order daily, weekly, monthly to match the indices used in setVisible and
     * cancel.
     */
    private static final String[] modeItems = {
            Localizer.getInstance().getString("update.daily"),
            Localizer.getInstance().getString("update.weekly"),
            Localizer.getInstance().getString("update.monthly")};
    private static final String modeComboCaption =
            Localizer.getInstance().getString("update.frequency");

    private static final String manualRadioText =
            Localizer.getInstance().getString("update.manual");

    private static final String manualButtonText =
            Localizer.getInstance().getString("update.check");

    private static final String statusLabel =
            Localizer.getInstance().getString("update.version");

    private static final String lastSyncLabel =
            Localizer.getInstance().getString("update.last");

    private static final String busyText =
            Localizer.getInstance().getString("update.busy");

    private static final String noDateText =
            Localizer.getInstance().getString("update.never");

    private static final String unusedText =
            Localizer.getInstance().getString(decode(""));

    //
    // messages
    //

    private static final String errorTitle =
            Localizer.getInstance().getString("update.error.title");

    private static final String errorMessage =
            Localizer.getInstance().getString("update.error");

    private static final String warningTitle =
            Localizer.getInstance().getString("update.none.title");

    private static final String warningMessage =
            Localizer.getInstance().getString("update.none");

    //
    // members
    //

    private JRadioButton autoRadio;
    /**
     * These fields are assigned by the create panel methods; setVisible, cancel, refreshStatus and
     * setSyncing dereference them, so the panels must be built first.
     */
    private JRadioButton manualRadio;
    private JComboBox modeCombo;
    private AbstractButton actionButton;
    private JTextField statusField;
    private JTextField lastSyncField;
    private JTextField nameField;
    private JProgressBar progressBar;
    /**
     * Each character is XORed with a key chosen by its position modulo 5 (position 7 uses 7 % 5 =
     * 2, key 121); the length stays the same and a second pass restores the input.
     */
    private static String decode(String in) {
        int n = 5;
        char[] ca = in.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int k;
            switch (i % n) {
                case 0:
                    k = 108;
                    break;
                case 1:
                    k = 112;
                    break;
                case 2:
                    k = 121;
                    break;
                case 3:
                    k = 67;
                    break;
                default:
                    k = 104;
            }
            ca[i] = (char) (ca[i] ^ k);
        }

        return new String(ca);
    }
}
