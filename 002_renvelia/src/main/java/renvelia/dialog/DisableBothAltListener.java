package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for disabling the fields for entering the range
 */
class DisableBothAltListener implements ActionListener {
	
	/** Containing parent */
	private final SettingsDialog owner;
	
	/**
	 * Creates a new action listener
	 * @param owner owning parent
	 */
	DisableBothAltListener(SettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Disable the range end and range start fields and refresh the dialog
	 * @param e action event
	 */
	public void actionPerformed(ActionEvent e) {
		SettingsDialog.getRangeEndField(owner).setEnabled(false);
		SettingsDialog.getRangeStartField(owner).setEnabled(false);
		SettingsDialog.refreshStatus(owner);
	}
}
