/*
 * Action listener that calls deleteRows on its RecordPanel for each action event it receives.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TertiaryActionListener implements ActionListener {
   TertiaryActionListener(final RecordPanel imageManagementPanel) {
      owner = imageManagementPanel;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      owner.deleteRows();
   }

   private final RecordPanel owner;
}
