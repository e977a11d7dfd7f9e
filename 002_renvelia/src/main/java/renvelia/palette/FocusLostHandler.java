/*
 * When focus leaves, copies the colour from the owner's hex field into the owner through
 * ColorChooserPanel's static getHexField.
 */
package renvelia.palette;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostHandler extends FocusAdapter{
  private final ColorChooserPanel owner;
  FocusLostHandler(ColorChooserPanel p){
    owner=p;
  }
  public void focusLost(FocusEvent e){
    owner.setColor(ColorChooserPanel.getHexField(owner).getColor());
  }
}
