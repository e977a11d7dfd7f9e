/*
 * Forwards the popup dialog's show and hide to the PopupButton's visibility listeners. Each event
 * is re-created with the button as its source, so listeners see the button instead of the dialog.
 */
package renvelia.ui3;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibilityAdapter extends ComponentAdapter {

   private final PopupButton target;

   VisibilityAdapter(PopupButton t) {
      super();
      target = t;
   }

   @Override
   public void componentShown(ComponentEvent e) {
      target.fireShown(new ComponentEvent(target, ComponentEvent.COMPONENT_SHOWN));
   }

   @Override
   public void componentHidden(ComponentEvent e) {
      target.fireHidden(new ComponentEvent(target, ComponentEvent.COMPONENT_HIDDEN));
   }

}
