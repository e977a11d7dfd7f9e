/*
 * Moves keyboard focus to a FileChooserDialog's path field each time the watched component is
 * shown, reaching the field through a static accessor on the dialog.
 */
package renvelia.component;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FocusOnShowListener extends ComponentAdapter {
   FocusOnShowListener(final FileChooserDialog fileChooserDialog) {
      super();
      owner = fileChooserDialog;
   }

   @Override
   public void componentShown(final ComponentEvent e) {
      FileChooserDialog.getPathField(owner).requestFocus();
   }

   private final FileChooserDialog owner;
}
