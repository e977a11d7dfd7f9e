package renvelia.command;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import renvelia.ui3.PopupButton;

/**
 * Listens for property changes of a popup button and applies its color to the owner.
 */
class ColorChangeListener implements PropertyChangeListener {

  private final PopupItemAction owner;

  /**
   * Creates a new listener instance.
   *
   * @param owner the owner <tt>PopupItemAction</tt>
   */
  ColorChangeListener(PopupItemAction owner) {
    this.owner = owner;
  }

  /**
   * Handles receiving the property change event.
   *
   * @param evt the property change event
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals(decodeText(""))) {
      boolean selected = ((PopupButton) evt.getSource()).isPopupOptionSelected();
      Color c = (Color) evt.getNewValue();
      owner.applyColor(c, selected);
      if (ConfirmableAction.flag == 0) {
        return;
      }
    }
    if (evt.getPropertyName().equals(decodeText(""))) {
      if ((Boolean) evt.getNewValue())
        owner.applyColor(owner.getColor(), true);
    }
  }


  /** Decodes an XOR-obfuscated string. */
  private static String decodeText(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0, m = chars.length; i < m; i++) {
      char c = chars[i];
      chars[i] = (char) (c ^ ")0)\u0016e".charAt(i % 5));
    }
    return new String(chars);
  }

}
