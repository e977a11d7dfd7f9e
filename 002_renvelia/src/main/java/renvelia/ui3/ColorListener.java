/*
 * Keeps a PopupButton's fill color in step with the Action the button was built from. PopupButton
 * registers one instance on its Action, and each property change whose name matches the decoded
 * key passes the new value to setFillColor, which repaints.
 */
package renvelia.ui3;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ColorListener implements PropertyChangeListener {

   private final PopupButton target;

   ColorListener(PopupButton target) {
      this.target = target;
   }

   @Override
   public void propertyChange(PropertyChangeEvent e) {
      if (e.getPropertyName().equals(decode(""))) {
         // The new value is cast to Color, so any other non-null type throws ClassCastException.
         target.setFillColor((Color) e.getNewValue());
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
               c ^= 61;
               break;
            case 1:
               c ^= 17;
               break;
            case 2:
               c ^= 22;
               break;
            case 3:
               c ^= 99;
               break;
            default:
               c ^= 88;
               break;
         }
         chars[index] = c;
      }

      return new String(chars);
   }

}
