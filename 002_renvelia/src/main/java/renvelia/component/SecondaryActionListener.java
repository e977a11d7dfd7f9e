/*
 * Action listener that forwards each action event to the static RecordPanel.doRemove, passing the
 * panel given at construction.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {
   SecondaryActionListener(final RecordPanel imageManagementPanel) {
      owner = imageManagementPanel;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      RecordPanel.doRemove(owner);
   }

   private final RecordPanel owner;
}
