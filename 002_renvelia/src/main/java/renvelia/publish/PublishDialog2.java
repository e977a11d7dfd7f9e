/*
 * A multi-step dialog built on ParentWindow that takes the item chosen on its first page through
 * the publishing steps. createSteps registers eight pages under string keys. isStepEnabled decides
 * for each key whether that step takes part, mostly from the runtime type of the selected item.
 * canLeavePage, next and pageShown control moving between steps and start each page's work. The
 * two listener callbacks refresh the page when a stage reports completion and show errors in a
 * message box. onViewletEvent also stores the published viewlet info that the "info" and "url"
 * pages display later.
 */
package renvelia.publish;

import java.awt.Frame;

import javax.swing.JOptionPane;

import renvelia.activation.LicenseManager;
import renvelia.wizard.ParentWindow;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringUtils;

public class PublishDialog2 extends ParentWindow implements PublishListener, ViewletListener {

    /**
     * Read once when the class loads and used as the window title.
     */
    private final static String dialogTitle = Localizer.getInstance().getString("publish.title");

    public static final String blank1 = "";

    public static final String blank2 = "";

    public static final String blank3 = "";

    public static final String blank4 = "";

    public static final String blank5 = "";

    public static final String blank6 = "";

    public static final String blank7 = "";

    public static final String blank8 = "";

    public PublishDialog2(Frame parent, boolean modal) {
        super(parent, dialogTitle, null, modal);
        setResizable(true);
    }

    public void setVisible(boolean visible) {
        // The list is reloaded each time the dialog is about to be shown, before the superclass
        // makes it visible; detailsPage is null until createSteps has run.
        if (visible && detailsPage != null) {
            detailsPage.refreshList();

        }
        super.setVisible(visible);
    }

    protected void createSteps() {

        // The order of the addStep calls sets the order of the steps, and each key must match the
        // strings tested in next, isStepEnabled and pageShown.
        detailsPage = new ItemListPanel();
        addStep("items", detailsPage);
        sourcePage = new PublishChoicePage(this, panelWidth);
        addStep("choice", sourcePage);
        optionsPage = new PublishProgressPage(this);
        addStep("prepare", optionsPage);
        targetPage = new QuotaPanel(this, panelWidth);
        addStep("quota", targetPage);
        confirmPage = new PublishProgressPanel(this);
        addStep("upload", confirmPage);
        progressPage = new PublishInfoDialog(this, panelWidth);
        addStep("info", progressPage);
        urlPage = new PublishUrlPage(panelWidth);
        addStep("url", urlPage);
        summaryPage = new PublishResultPage(panelWidth);
        addStep("result", summaryPage);
    }

    public void next() {
        // On "prepare" and "upload" the page can refuse to advance: if tryCancel or startPublish
        // returns false, the dialog stays on the current step.
        if (getCurrentStep().equals("prepare")) {
            if (!optionsPage.tryCancel()) {
                return;
            }
        } else if (getCurrentStep().equals("upload")) {
            if (!confirmPage.startPublish()) {
                return;
            }
        }
        super.next();
    }

    public PublishItem getCurrentPage() {
        // Every step decision below is based on this item, the current selection in the item list.
        return detailsPage.getSelectedItem();
    }

    public void setCurrentPage(PublishItem item) {
        detailsPage.selectItem(item);
    }

    /**
     * Keys without a rule, and a "result" step whose item is not a ViewletOptionsItem, fall
     * through to false.
     */
    public boolean isStepEnabled(String targetPage) {
        if (targetPage.equals("items")) {
            return true;
        }
        if (targetPage.equals("choice")) {
            PublishItem item = getCurrentPage();
            // "choice" is enabled only when there is no valid license (no license, or one that
            // fails isValid) and the item is a ViewletOptionsItem or a UrlItem; with a valid
            // license the step is skipped.
            if (!(LicenseManager.getInstance().getLicense() != null
                && LicenseManager.getInstance().getLicense().isValid())
                && (item instanceof ViewletOptionsItem || item instanceof UrlItem)) {
                return true;
            }
            return false;
        }
        if (targetPage.equals("prepare")) {
            return true;
        }
        if (targetPage.equals("quota")) {
            // Gating on ViewletLinkItem here is what allows the cast in pageShown before
            // startTask.
            if (getCurrentPage() instanceof ViewletLinkItem) {
                return true;
            } else {
                return false;
            }
        }
        if (targetPage.equals("upload")) {
            return true;
        }
        if (targetPage.equals("info")) {
            if (getCurrentPage() instanceof ViewletItem) {
                return true;
            } else {
                return false;
            }
        }
        if (targetPage.equals("url")) {
            if (getCurrentPage() instanceof UrlItem) {
                return true;
            } else {
                return false;
            }
        }
        if (targetPage.equals("result")) {
            if (getCurrentPage() instanceof ViewletOptionsItem) {
                return true;
            }
        }

        return false;
    }

    public boolean canLeavePage(String fromPageKey) {
        if (fromPageKey.equals("items")) {
            // Leaving "items" with a ViewletLinkItem that lacks a link or a description opens its
            // editor, and the editor's result decides whether the user may leave. Every other page
            // and item type may always be left.
            PublishItem item = getCurrentPage();
            if (item instanceof ViewletLinkItem) {
                ViewletLinkItem linkItem = (ViewletLinkItem) item;
                if (StringUtils.isEmpty(
                    linkItem.getLink()) || StringUtils.isEmpty(
                    linkItem.getDescription())) {
                    return linkItem.edit(this);
                }
            }

        }
        return true;
    }

    public void pageShown(String targetPageKey) {
        // The superclass handles the page first; the button states set below then override
        // whatever it set.
        super.pageShown(targetPageKey);
        if (targetPageKey.equals("choice")) {
            // Next is disabled on every page handled here. Back stays enabled on "choice", "info",
            // "url" and "result", but is disabled on "prepare", "quota" and "upload", where a task
            // is started.
            getNextButton().setEnabled(false);
            getBackButton().setEnabled(true);
        } else if (targetPageKey.equals("prepare")) {
            getNextButton().setEnabled(false);
            getBackButton().setEnabled(false);
            optionsPage.start(getCurrentPage());
        } else if (targetPageKey.equals("quota")) {
            getNextButton().setEnabled(false);
            getBackButton().setEnabled(false);
            // refreshState runs before the quota task starts, while both buttons are disabled.
            refreshState();
            targetPage.startTask((ViewletLinkItem) getCurrentPage());
        } else if (targetPageKey.equals("upload")) {
            getNextButton().setEnabled(false);
            getBackButton().setEnabled(false);

            refreshState();
            confirmPage.showItem(getCurrentPage());
        } else if (targetPageKey.equals("info")) {
            // publishedViewlet is still null here unless an event with status 2 has arrived.
            progressPage.setInfo(publishedViewlet);
            getNextButton().setEnabled(false);
            getBackButton().setEnabled(true);

            refreshState();

        } else if (targetPageKey.equals("url")) {
            urlPage.showViewletUrl(publishedViewlet);
            getNextButton().setEnabled(false);
            getBackButton().setEnabled(true);

            refreshState();

        } else if (targetPageKey.equals("result")) {
            // The cast matches isStepEnabled, which enables "result" only for a
            // ViewletOptionsItem.
            summaryPage.showContent((ViewletOptionsItem) getCurrentPage());
            getNextButton().setEnabled(false);
            getBackButton().setEnabled(true);

            refreshState();

        }

    }

    /**
     * Refreshes the page when a step has finished and reports errors.
     */
    public void onItemChosen(PublishStateEvent event) {
        // The page is refreshed only when kind is 1 and stage is 2. An error message appears only
        // when stage is 0 and an error is attached.
        if (event.getKind() == 1 && event.getStage() == 2) {
            refreshPage();
        }

        if (event.getStage() == 0) {
            Exception error = event.getError();
            if (error != null) {
                // With a null parent, JOptionPane uses a default frame, so the box is not tied to
                // this dialog.
                JOptionPane.showMessageDialog(null, error.getLocalizedMessage());

            }
        }
    }

    /**
     * Keeps the published viewlet info when publishing is done and reports errors.
     */
    public void onViewletEvent(PublishEvent2 event) {
        if (event.getStatus() == 2) {
            // The info is stored before refreshPage runs, so the pages refreshed next can see it.
            publishedViewlet = event.getViewletInfo();
            refreshPage();
        }
        if (event.getStatus() == 0) {
            Exception error = event.getError();
            if (error != null) {
                JOptionPane.showMessageDialog(null, error.getLocalizedMessage());

            }
        }
    }

    // Restores a string kept in masked form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 79;
                    break;
            }
            // Each character is XORed with a key picked by its index mod 5, so the routine both
            // masks and restores.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    private static final long MEGABYTE = 1048576L;
    private ItemListPanel detailsPage;
    private PublishChoicePage sourcePage;
    private PublishProgressPage optionsPage;
    private QuotaPanel targetPage;
    private PublishProgressPanel confirmPage;
    private PublishInfoDialog progressPage;
    private PublishUrlPage urlPage;
    /**
     * Set only in onViewletEvent and read when the "info" and "url" pages are shown.
     */
    private QPublishedViewletInfo publishedViewlet;
    private PublishResultPage summaryPage;

    /**
     * The shared width passed to the choice, quota, info, url and result pages.
     */
    private static final int panelWidth = 450;

}
