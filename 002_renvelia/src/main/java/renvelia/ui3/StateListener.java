/*
 * Maps property events from a PopupButton's ColorDialog onto the button. A color change sets the
 * fill color and is re-fired as a button property. An option change is re-fired as well. A chosen
 * event hides the dialog.
 */
package renvelia.ui3;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class StateListener implements PropertyChangeListener {

   private final PopupButton target;

   StateListener(PopupButton t) {
      target = t;
   }

   @Override
   public void propertyChange(PropertyChangeEvent e) {
      if (e.getPropertyName().equals("color")) {
         // The dialog's color values are cast to Color, so it must send Color objects for this
         // property.
         target.setFillColor((Color) e.getNewValue());
         PopupButton.relayPropertyChange(target, decode(""), e.getOldValue(), e.getNewValue());
         if (!PaintedButton.skipFlag) {
            return;
         }
      }
      if (e.getPropertyName().equals("option")) {
         PopupButton.relayAnotherPropertyChange(target, decode(""), e.getOldValue(), e.getNewValue());
         if (!PaintedButton.skipFlag) {
            return;
         }
      }
      if (e.getPropertyName().equals("chosen")) {
         // Hides the dialog stored in the button, the same dialog that showPopup attached this
         // listener to, so making a choice closes the popup.
         PopupButton.getPopup(target).hide();
      }
   }

   private static String decode(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;

      for (int i = 0; i < len; i++) {
         int index = i;
         char c = chars[index];
         switch (i % 5) {
            case 0:
               c ^= 107;
               break;
            case 1:
               c ^= 72;
               break;
            case 2:
               c ^= 77;
               break;
            case 3:
               c ^= 83;
               break;
            default:
               c ^= 116;
               break;
         }
         chars[index] = c;
      }

      return new String(chars);
   }

}
