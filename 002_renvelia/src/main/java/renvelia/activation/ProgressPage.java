/*
 * Wizard page that runs a license fetch in the background and then reports the result. Becoming
 * visible calls startLoading, which shows the progress card with an indeterminate bar and starts a
 * ConnectionThread unless an earlier one is still running. showState takes a numeric result code,
 * sets the matching title, description and status text, re-enables the dialog's Back and Next
 * buttons and flips to the message card. Both cards live in one CardLayoutManager panel built by
 * the constructor, and the status text is a link pane whose clicks go through hyperlinkUpdate.
 */
package renvelia.activation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;
import renvelia.component.icon.HtmlPane;
import renvelia.ui.CardLayoutManager;

public class ProgressPage extends BaseButton implements HyperlinkListener {

  /**
   * Appended to the body text of every result except the Done text shown for codes 0 and 7, and to
   * the initial status text.
   */
  private static final String suffixText =
    lorrodor.common.i18n.Localizer.getInstance().getString("license.result.suffix");

  private static final String stageTitleDone = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageActionDone = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private static final String stageBodyDone = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private static final String stageTitleFetch = lorrodor.common.i18n.Localizer.getInstance().getString("license.fetch.title");
  private static final String stageBodyFetch  = lorrodor.common.i18n.Localizer.getInstance().getString("license.fetch.description");
  
  private static final String progressHint = lorrodor.common.i18n.Localizer.getInstance().getString("license.fetch.hint");

  private static final String stageBodyError  = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageActionError = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageTitleError = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private static final String stageBodyRetry  = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageActionRetry = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageTitleRetry = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private static final String stageBodyTimeout  = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageActionTimeout = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageTitleTimeout = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  /**
   * Despite the Ok names these hold the invalid-license strings, and they are shown for result
   * code 1.
   */
  private static final String stageBodyOk  = lorrodor.common.i18n.Localizer.getInstance().getString("license.result.invalid.text");
  private static final String stageActionOk = lorrodor.common.i18n.Localizer.getInstance().getString("license.result.invalid.description");
  private static final String stageTitleOk = lorrodor.common.i18n.Localizer.getInstance().getString("license.result.invalid.title");

  private static final String stageBodyCancel  = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageActionCancel = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageTitleCancel = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private static final String stageBodyLink = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageActionLink = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private static final String stageTitleLink  = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageBodyFinal = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));
  private static final String stageActionFinal = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private static final String stageNameFinal = lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(""));

  private final static String emptyText = "";
  private final static String emptyText2 = "";

  /**
   * Set once in the constructor; package code can also reach it through getOwner.
   */
  private WizardDialog owner;
  private JPanel cardPanel;
  private CardLayoutManager cardLayout;
  private JPanel mainPanel;
  private HtmlPane statusLabel;
  private JPanel progressPanel;
  private JProgressBar progressBar;
  /**
   * Background fetch thread, kept so that a second startLoading call while it is alive does not
   * start another.
   */
  private Thread worker;

  public ProgressPage(WizardDialog owner, int state) {

    // The initial title and description match those of result code 3, the same stage whose body
    // text seeds statusLabel.
    super(stageNameFinal, stageActionFinal, false);

    this.owner = owner;
    // createCardPanel must run here, before any setVisible(true), because startLoading and
    // showState use cardLayout, cardPanel and statusLabel.
    getContentPanel().add(createCardPanel(state), decodeText8(emptyText));
  }

  @Override
  public void setVisible(boolean visible) {
    // Loading starts before the base class shows the page, so the progress card is already
    // selected when it appears; each later showing starts a new fetch once the previous thread has
    // finished.
    if(visible) startLoading();
    super.setVisible(visible);
  }

  protected void startLoading() {

    // A thread that is still alive is left alone, so repeated calls during one fetch do nothing.
    if (null == worker ||
        !worker.isAlive()) {

      setPageTitle(stageTitleFetch);
      setPageDescription(stageBodyFetch);

      cardLayout.show(cardPanel, "progress");

      worker = new ConnectionThread(this, null);
      worker.start();
    }
  }

  protected void showState(int action) {

    // Config.flag is read once so every branch tests the same value.
    int flowState = Config.flag;
    // each matching state leaves the block unless the flow flag is set
    states: {
      // Codes 0 and 7 share the Done text. Example: with flag 0, code 7 breaks out after this
      // branch and never reaches the retry branch below; with a nonzero flag it falls through, and
      // the retry title, description and text overwrite these.
      if (action == 0 || action == 7) {
        setPageTitle(stageTitleDone);
        setPageDescription(stageActionDone);
        String text = stageBodyDone;

        // For trial installs the expiry date is appended only while the current time is before it;
        // getExpiryDate must return a non-null date here, since Date.before throws on null.
        if (Config.isTrial()) {
          Date date = LicenseManager.getInstance().getExpiryDate();

          if (new Date().before(date)) {
            // The date is formatted in LONG style for the locale from LocaleManager.
            text +=
              decodeText8(emptyText) +
                lorrodor.common.i18n.Localizer.getInstance().getString(decodeText8(emptyText2)) +
                " " +
                DateFormat.getDateInstance(DateFormat.LONG, lorrodor.common.i18n.LocaleManager.getInstance().getLocale()).format(
                  date) +
                emptyText;
          }
        }

        statusLabel.setText(text);
        if (flowState == 0) break states;
      }

      if (action == 1) {
        setPageTitle(stageTitleOk);
        setPageDescription(stageActionOk);
        statusLabel.setText(stageBodyOk + suffixText);
        if (flowState == 0) break states;
      }

      if (action == 2) {
        setPageTitle(stageTitleLink);
        setPageDescription(stageActionLink);
        statusLabel.setText(stageBodyLink + suffixText);
        if (flowState == 0) break states;
      }

      if (action == 3) {
        setPageTitle(stageNameFinal);
        setPageDescription(stageActionFinal);
        statusLabel.setText(stageBodyFinal + suffixText);
        if (flowState == 0) break states;
      }

      if (action == 5) {
        setPageTitle(stageTitleCancel);
        setPageDescription(stageActionCancel);
        statusLabel.setText(stageBodyCancel + suffixText);
        if (flowState == 0) break states;
      }

      if (action == 6) {
        setPageTitle(stageTitleTimeout);
        setPageDescription(stageActionTimeout);
        statusLabel.setText(stageBodyTimeout + suffixText);
        if (flowState == 0) break states;
      }

      if (action == 7) {
        setPageTitle(stageTitleRetry);
        setPageDescription(stageActionRetry);
        statusLabel.setText(stageBodyRetry + suffixText);
        if (flowState == 0) break states;
      }

      // Code 4 is checked last and has no break, since nothing follows it in the block.
      if (action == 4) {
        setPageTitle(stageTitleError);
        setPageDescription(stageActionError);
        statusLabel.setText(stageBodyError + suffixText);
      }
    }

    // Runs for every code, including codes no branch matches; those keep the previous texts but
    // still re-enable navigation and show the message card.
    owner.getBackButton().setEnabled(true);
    owner.getNextButton().setEnabled(true);

    cardLayout.show(cardPanel, "main");
  }

  protected JPanel createCardPanel(int state) {

    // The card names main and progress must match the strings passed to cardLayout.show in
    // startLoading and showState.
    cardPanel = new JPanel();
    cardLayout = new CardLayoutManager();
    cardPanel.setLayout(cardLayout);

    mainPanel = createMessagePanel(state);
    progressPanel = createProgressPanel();

    cardPanel.add(mainPanel, "main");
    cardPanel.add(progressPanel, "progress");

    return cardPanel;
  }

  protected JPanel createMessagePanel(int state) {

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gridCons = new GridBagConstraints();
    gridCons.gridx = 0;
    gridCons.gridy = 0;
    gridCons.weightx = 1.0;
    gridCons.weighty = 1.0;
    gridCons.fill = GridBagConstraints.BOTH;
    gridCons.anchor = GridBagConstraints.NORTHWEST;

    // statusLabel is the pane that showState rewrites; it starts with the code-3 text and forwards
    // link clicks to this page.
    statusLabel = UiFactory.createLink(stageBodyFinal + suffixText, state, this);
    panel.add(statusLabel, gridCons);

    return panel;
  }

  protected JPanel createProgressPanel() {

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gridCons = new GridBagConstraints();
    gridCons.gridx = 0;
    gridCons.gridy = 0;
    gridCons.anchor = GridBagConstraints.NORTHWEST;
    String label = progressHint;
    panel.add(new JLabel(label), gridCons);

    // The same constraints object is reused row by row; gridy moves down one row per component.
    gridCons.gridy++;
    // Top, left and right gaps of 40 pixels set the bar apart from the hint, and the bar stretches
    // horizontally with weightx 1.
    gridCons.insets.top = 40;
    gridCons.insets.left = 40;
    gridCons.insets.right = 40;
    gridCons.weightx = 1.0;
    gridCons.weighty = 0.0;
    gridCons.fill = GridBagConstraints.HORIZONTAL;

    progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);
    panel.add(progressBar, gridCons);

    gridCons.gridy++;
    gridCons.weightx = 1.0;
    gridCons.weighty = 1.0;
    gridCons.fill = GridBagConstraints.BOTH;
    // Insets are replaced rather than edited because the 40-pixel values were set on the shared
    // insets object. The glue row takes all spare height with weighty 1, which keeps the hint and
    // the bar at the top.
    gridCons.insets = new Insets(0, 0, 0, 0);
    panel.add(Box.createVerticalGlue(), gridCons);

    return panel;
  }

  public void hyperlinkUpdate(HyperlinkEvent e) {

    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      String url = lorrodor.common.ui.LinkHandler.getInstance().getLinkTarget(e);

      // Same handling as in LinkPage: a matching target returns the dialog to its main card, and
      // unless Config.flag is nonzero the event stops before LinkHandler.
      if ((url != null) && url.equals(decodeText8(emptyText))) {
        owner.showMainCard();
        if (Config.flag == 0) return;
      }

      lorrodor.common.ui.LinkHandler.getInstance().hyperlinkUpdate(e);
    }
  }

  // XOR-decodes an obfuscated literal with a five-value rolling key
  private static String decodeText8(String enc) {
     char array[] = enc.toCharArray();
     int len = array.length;
     for(int i=0; i<len; i++) {
       int key;
       switch (i % 5) {
         case 0:
           key = 19;
           break;
         case 1:
           key = 64;
           break;
         case 2:
           key = 116;
           break;
         case 3:
           key = 50;
           break;
         default:
           key = 83;
           break;
       }
       array[i] = (char) (array[i] ^ key);
     }
     return new String(array);
   }

  /**
   * Package-level accessor for the owner dialog of a given page.
   */
  static WizardDialog getOwner(ProgressPage progressPage) {
    return progressPage.owner;
  }
}
