/*
 * A bevelled info panel sized to the config's banner image, with a column of centred labels and a
 * wrapped text area on an inner panel. Callers fill them through the setters, and sizeToChildren
 * positions the inner panel inside the image. Presses on the two blue labels open addresses
 * through showUrl, and other presses hide the panel. With a nonzero flag, the constructor also
 * increments UndoableAction.buttonCount.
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

public class LinkInfoPanel extends BevelPanel {
  /**
   * Extra internal padding for the leading blank label, pushing the text lower.
   */
  final int gap = 5;
  final int minHeight = 30;

  Label topLabel;
  Label nameLabel;
  Label urlLabel;
  Label linkLabel;
  WrappedText entryField;
  protected Panel contentPanel;

  public LinkInfoPanel(AppConfig config) {
    super();
    
    int cntr = AppConfig.flag;
    
    setInsets(new Insets(0, 0, 0, 0));
    addMouseListener(this);
    contentPanel = new Panel();
    // No layout manager, so contentPanel is placed by hand in sizeToChildren.
    setLayout(null);
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPanel.setLayout(gridbag);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    // RELATIVE gridy stacks each component under the previous one. c is reused, so settings carry
    // over unless reset, as ipady is below.
    c.gridy = GridBagConstraints.RELATIVE;
    c.ipady = gap;
    Label padding = new Label();
    padding.setBackground(backgroundColor);
    padding.addMouseListener(this);
    gridbag.setConstraints(padding, c);
    contentPanel.add(padding);

    c.ipady = 0;
    topLabel = new Label();
    topLabel.setAlignment(Label.CENTER);
    topLabel.setBackground(backgroundColor);
    topLabel.addMouseListener(this);
    gridbag.setConstraints(topLabel, c);
    contentPanel.add(topLabel);

    nameLabel = new Label();
    nameLabel.setAlignment(Label.CENTER);
    nameLabel.setBackground(backgroundColor);
    nameLabel.addMouseListener(this);
    gridbag.setConstraints(nameLabel, c);
    contentPanel.add(nameLabel);

    urlLabel = new Label();
    urlLabel.setAlignment(Label.CENTER);
    urlLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    urlLabel.setForeground(Color.blue);
    urlLabel.addMouseListener(this);
    urlLabel.setBackground(backgroundColor);
    gridbag.setConstraints(urlLabel, c);
    contentPanel.add(urlLabel);

    linkLabel = new Label();
    linkLabel.setAlignment(Label.CENTER);
    linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    linkLabel.setForeground(Color.blue);
    linkLabel.addMouseListener(this);
    linkLabel.setBackground(backgroundColor);
    gridbag.setConstraints(linkLabel, c);
    contentPanel.add(linkLabel);

    entryField = new WrappedText();
    gridbag.setConstraints(entryField, c);
    contentPanel.add(entryField);

    add(contentPanel);
    // getBannerImage falls back to a placeholder, so image is never null, though its size reads -1
    // while still unknown.
    image = config.getBannerImage();
    setSize(image.getWidth(null), image.getHeight(null));
    // Each construction with a nonzero flag bumps the shared counter that StatusPanel reads.
    if (cntr != 0) {
      int count = UndoableAction.buttonCount;
      UndoableAction.buttonCount = ++count;
    }
  }

  public void setTopText(String str) {
    topLabel.setText(str);
  }

  public void setName(String str) {
    nameLabel.setText(str);
  }

  public void setUrlText(String str) {
    urlLabel.setText(str);
  }

  public void setLinkText(String str) {
    linkLabel.setText(str);
  }

  public void setEntryValue(String str) {
    entryField.wrapText(str);
  }

  public void sizeToChildren() {
    // Content is inset 8 on each side plus 20 at the top. Example: a 280x180 image gives a 264x144
    // content area at (8, 28).
    int offset = 8, offsetTop = 20;
    setSize(image.getWidth(null), image.getHeight(null));
    contentPanel.setSize(image.getWidth(null) - (offset * 2), image.getHeight(null) - (offset * 2) - offsetTop);
    contentPanel.setLocation(offset, offsetTop + offset);
  }

  public void mousePressed(MouseEvent evt) {
    int count =  AppConfig.flag;
    
    if (evt.getSource() == urlLabel) {
      // The url label's text is appended to a fixed prefix and opened in the current window, and
      // the link label's text opens through the target form. With flag zero, a handled label
      // returns; otherwise the press also reaches super and hides the panel.
      showUrl(xorString2("") + urlLabel.getText(), false);
      if (count == 0) return;
    }

    if (evt.getSource() == linkLabel) {
      showUrl(linkLabel.getText(), true);
      if (count == 0) return;
    }

    super.mousePressed(evt);
  }

  // decodes a string by XOR with a repeating five-value key
  private static String xorString2(String val) {
    char[] ca = val.toCharArray();
    int ea = ca.length;

    for (int ia = 0; ia < ea; ia++)
      switch (ia % 5) {
      case 0:
        ca[ia] ^= 117;
        break;
      case 1:
        ca[ia] ^= 55;
        break;
      case 2:
        ca[ia] ^= 104;
        break;
      case 3:
        ca[ia] ^= 73;
        break;
      default:
        ca[ia] ^= 104;
        break;
      }

    return new String(ca);
  }
}
