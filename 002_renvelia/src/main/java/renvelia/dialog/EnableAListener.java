package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that enables the dialog's checkbox
 */
class EnableAListener implements ActionListener {
	
	/** Containing parent */
	private final SettingsDialog owner;
	
	/**
	 * Creates a new action listener
	 * @param owner owning parent
	 */
	EnableAListener(SettingsDialog owner) {
		this.owner = owner;
	}

	 /**
	  * Enable the checkbox and refresh the dialog
	 * @param e action event
	 */
	public void actionPerformed(ActionEvent e) {
		SettingsDialog.getDisabledCheckbox(owner).setEnabled(true);
		SettingsDialog.refreshStatus(owner);
	}
}
