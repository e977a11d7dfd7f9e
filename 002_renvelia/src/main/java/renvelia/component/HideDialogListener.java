/*
 * Action listener that calls hide on its AutoHideWindow whenever it fires; it calls hide only,
 * never dispose.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideDialogListener implements ActionListener {
   HideDialogListener(final AutoHideWindow autoHideDialog) {
      dialog = autoHideDialog;
   }

   @Override
   public void actionPerformed(final ActionEvent ev) {
      dialog.hide();
   }

   private final AutoHideWindow dialog;
}
