package renvelia.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for enabling the fields for entering the range
 */
class EnableBothListener implements ActionListener {
	
	/** Containing parent */
	private final SettingsDialog owner;
	
	/**
	 * Creates a new action listener
	 * @param owner owning parent
	 */
	EnableBothListener(SettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Enable the range end and range start fields and refresh the dialog
	 * @param e action event
	 */
	public void actionPerformed(ActionEvent e) {
		SettingsDialog.getRangeEndField(owner).setEnabled(true);
		SettingsDialog.getRangeStartField(owner).setEnabled(true);
		SettingsDialog.refreshStatus(owner);
	}
}
