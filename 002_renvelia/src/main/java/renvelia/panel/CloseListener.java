/*
 * Hides its owning CollapsiblePanel whenever the action it is registered on fires.
 */
package renvelia.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*package*/ class CloseListener implements ActionListener 
{
	CloseListener(CollapsiblePanel owner) { this.owner = owner; }
		public void actionPerformed(ActionEvent e) {
		owner.setVisible(false);
	}

	private final CollapsiblePanel owner;
}
