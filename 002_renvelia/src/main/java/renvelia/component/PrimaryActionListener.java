/*
 * Action listener that forwards each action event to the static RecordPanel.doRegister, passing
 * the panel it was created with.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryActionListener implements ActionListener {
   PrimaryActionListener(final RecordPanel imageManagementPanel) {
      owner = imageManagementPanel;
   }

   @Override
   public void actionPerformed(final ActionEvent event) {
      RecordPanel.doRegister(owner);
   }

   private final RecordPanel owner;
}
