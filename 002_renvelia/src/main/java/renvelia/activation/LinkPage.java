/*
 * Wizard page in the activation flow that shows one localized link and reacts when it is clicked.
 * The constructor passes the stage title and description to BaseButton, builds the link panel and
 * adds it to the base content panel. Clicking a link either sends the owning WizardDialog back to
 * its main card or passes the event on to the shared LinkHandler.
 */
package renvelia.activation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;

public class LinkPage extends BaseButton implements HyperlinkListener {

  private final static String stageTitle =
      lorrodor.common.i18n.Localizer.getInstance().getString("license.link.title");

  private final static String stageBody =
      lorrodor.common.i18n.Localizer.getInstance().getString("license.link.description");

  private final static String emptyText = "";

  /**
   * Dialog that hosts this page; hyperlinkUpdate uses it to switch back to the main card.
   */
  private WizardDialog owner;

  public LinkPage(WizardDialog owner, int state) {

    super(stageTitle, stageBody, true);

    this.owner = owner;
    getContentPanel().add(createContentPanel(state), decodeText9(emptyText));
  }

  protected JPanel createContentPanel(int state) {

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gridCons = new GridBagConstraints();
    gridCons.gridx = 0;
    gridCons.gridy = 0;
    gridCons.weightx = 1.0;
    gridCons.fill = GridBagConstraints.HORIZONTAL;
    gridCons.anchor = GridBagConstraints.NORTHWEST;

    String licenseId = "";

    LicenseManager manager = LicenseManager.getInstance();

    // Without a loaded license the link text is formatted with an empty id.
    if (manager.getLicense() != null) {
      licenseId = decodeText9(emptyText);
    }

    String linkText = lorrodor.common.i18n.Localizer.getInstance().format("license.link.text", (Object) licenseId);

    // This page is the link's listener, so activations come back to hyperlinkUpdate.
    panel.add(UiFactory.createLink(linkText, state, this), gridCons);

    return panel;
  }

  public void hyperlinkUpdate(HyperlinkEvent e) {

    // Only ACTIVATED events are handled; hover enter and exit events are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      String url = lorrodor.common.ui.LinkHandler.getInstance().getLinkTarget(e);

      // A matching target sends the dialog to its main card; with Config.flag at 0 the event stops
      // there, otherwise it also reaches LinkHandler, as every other target does.
      if ((url != null) && url.equals(decodeText9(emptyText))) {
        owner.showMainCard();
        if (Config.flag == 0) return;
      }

      lorrodor.common.ui.LinkHandler.getInstance().hyperlinkUpdate(e);
    }
  }

  // XOR-decodes an obfuscated literal with a five-value rolling key
  private static String decodeText9(String enc) {
     char array[] = enc.toCharArray();
     int len = array.length;
     for(int i=0; i<len; i++) {
       int key;
       switch (i % 5) {
         case 0:
           key = 119;
           break;
         case 1:
           key = 114;
           break;
         case 2:
           key = 24;
           break;
         case 3:
           key = 83;
           break;
         default:
           key = 42;
           break;
       }
       array[i] = (char) (array[i] ^ key);
     }
     return new String(array);
   }
}
