package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that disables the dialog's checkbox
 */
class DisableAPlainListener implements ActionListener {
	
	/** Containing parent */
	private final SettingsDialog owner;
	
	/**
	 * Creates a new action listener
	 * @param owner owning dialog
	 */
	DisableAPlainListener(SettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Disable the checkbox and refresh the dialog
	 * @param e action event
	 */
	public void actionPerformed(ActionEvent e) {
		SettingsDialog.getDisabledCheckbox(owner).setEnabled(false);
		SettingsDialog.refreshStatus(owner);
	}
}
