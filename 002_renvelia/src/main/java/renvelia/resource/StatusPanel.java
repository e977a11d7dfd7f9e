/*
 * A bevelled panel sized to the config's status image. It shows three centred labels on an inner
 * panel: a title ending in SystemInfo's name, a blue clickable link and a bottom line. A press on
 * the link opens an address through the target form of showUrl, and other presses hide the panel.
 * When UndoableAction.buttonCount is nonzero, the constructor raises AppConfig.flag by one.
 */
package renvelia.resource;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseEvent;

import renvelia.command.UndoableAction;
import lorrodor.common.system.SystemInfo;

public class StatusPanel extends BevelPanel {
  private static final String emptyText = "";
  protected Panel contentPanel;
  private Label linkLabel;

  public StatusPanel(AppConfig config) {
    super();
    
    int cnt = AppConfig.flag;    
    setInsets(new Insets(0, 0, 0, 0));
    addMouseListener(this);
    contentPanel = new Panel();
    setLayout(null);
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPanel.setLayout(gridbag);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = GridBagConstraints.RELATIVE;
    // Negative ipady shrinks each label's height so the three lines sit closer.
    c.ipady = -5;

    Label titleLabel = new Label(xorString3("") + SystemInfo.getInstance().getName());
    titleLabel.setAlignment(Label.CENTER);
    titleLabel.setBackground(backgroundColor);
    titleLabel.addMouseListener(this);
    gridbag.setConstraints(titleLabel, c);
    contentPanel.add(titleLabel);
    
    linkLabel = new Label(xorString3(emptyText));
    linkLabel.setAlignment(Label.CENTER);
    linkLabel.setBackground(backgroundColor);
    linkLabel.setForeground(Color.blue);
    linkLabel.addMouseListener(this);

    linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    gridbag.setConstraints(linkLabel, c);
    contentPanel.add(linkLabel);

    Label bottomLabel = new Label(xorString3(emptyText));
    bottomLabel.setAlignment(Label.CENTER);
    bottomLabel.addMouseListener(this);
    bottomLabel.setBackground(backgroundColor);
    gridbag.setConstraints(bottomLabel, c);
    contentPanel.add(bottomLabel);

    add(contentPanel);
    // getStatusImage falls back to a 280 by 180 placeholder, so image is never null.
    image = config.getStatusImage();
    setSize(image.getWidth(null), image.getHeight(null));
    
   // cnt holds flag as read at the start, so this stores that value plus one.
   if (UndoableAction.buttonCount != 0)
     AppConfig.flag = ++cnt; 
  }

  public void sizeToChildren() {
    // Content is inset 8 on each side plus 100 at the top; a 280x180 image gives a 264x64 area at
    // (8, 108).
    int offset = 8, offsetTop = 100;
    setSize(image.getWidth(null), image.getHeight(null));
    contentPanel.setSize(image.getWidth(null) - (offset * 2), image.getHeight(null) - (offset * 2) - offsetTop);
    contentPanel.setLocation(offset, offsetTop + offset);
  }

  public void mousePressed(MouseEvent evt) {
    try {
      if (evt.getSource() == linkLabel) {
        // With flag zero it returns after opening; otherwise super also hides the panel.
        // Exceptions are printed, not thrown.
        showUrl(xorString3(""), true);
        if (AppConfig.flag == 0)
          return;
      }
      
      super.mousePressed(evt);
    } catch (Exception ex) {
      ex.printStackTrace(System.out);
    }
  }
  
  // decodes a string by XOR with a repeating five-value key
  private static String xorString3(String val) {
    char[] ca = val.toCharArray();
    int ea = ca.length;
    
    for (int ia = 0; ia < ea; ia++)
      switch (ia % 5) {
      case 0:
        ca[ia] ^= 58;
        break;
      case 1:
        ca[ia] ^= 22;
        break;
      case 2:
        ca[ia] ^= 64;
        break;
      case 3:
        ca[ia] ^= 58;
        break;
      default:
        ca[ia] ^= 91;
        break; 
      }
    return new String(ca);
  }
}
