/*
 * Asks the user to confirm with a yes/no warning dialog over the main window. Only a yes answer
 * reverts the owning DiffPanel's text through DiffPanel.revertText; No or closing the dialog does
 * nothing.
 */
package renvelia.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import renvelia.QMainApp;

class ApplyButtonListener implements ActionListener{

	private final DiffPanel owner;

	ApplyButtonListener(DiffPanel owner){
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ev){
		int ret = JOptionPane.showConfirmDialog(QMainApp.getMainWindow(),
			DiffPanel.getLeftCaptionText(), DiffPanel.getRightCaptionText(),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		if(ret == JOptionPane.YES_OPTION)
			DiffPanel.revertText(owner);
	}

}
