package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that calls removeSelected on the ImagePickerDialog it was built with, once for
 * each action event it receives.
 */
class ActionTargetListener implements ActionListener {
   ActionTargetListener(final ImagePickerDialog imagePickerDialog) {
      target = imagePickerDialog;
   }

   @Override
   public void actionPerformed(final ActionEvent ev) {
      target.removeSelected();
   }

   private final ImagePickerDialog target;
}
