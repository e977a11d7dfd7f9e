/*
 * Abstract base for dialogs with an OK and a Cancel button. createButtonPanel builds both buttons,
 * keeps them in protected fields for subclasses such as KeyComboDialog, and makes OK the default.
 * setVisible gives OK focus when the dialog is shown, and actionPerformed handles clicks on the
 * two buttons. Every constructor passes its arguments straight to BaseDialog.
 */
package renvelia.component;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import lorrodor.common.dialog.BaseDialog;

public abstract class OkCancelDialog extends BaseDialog implements ActionListener {

	/**
	 * Null until createButtonPanel has run, and getOkButton returns the same.
	 */
	protected JButton okButton;
	protected JButton cancelButton;

	public OkCancelDialog(Dialog owner) {
		super(owner);
	}

	public OkCancelDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public OkCancelDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public OkCancelDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public OkCancelDialog(Dialog owner, String title, boolean modal, boolean resizable) {
		super(owner, title, modal, resizable);
	}

	public OkCancelDialog(Frame owner) {
		super(owner);
	}

	public OkCancelDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public OkCancelDialog(Frame owner, String title) {
		super(owner, title);
	}

	public OkCancelDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public OkCancelDialog(Frame owner, String title, boolean modal, boolean resizable) {
		super(owner, title, modal, resizable);
	}

	public JButton getOkButton(){
		return okButton;
	}

	public JButton getCancelButton(){
		return cancelButton;
	}

	// We assume that the okButton is the component with focus
	public void setVisible(boolean visible) {
		if (visible) {
			// Focus is requested before the base setVisible call.
			getOkButton().requestFocus();
		}
		super.setVisible(visible);
	}

	protected JComponent createButtonPanel() {
		AbstractButton[] buttons = new AbstractButton[2];
		// buttons[0] is taken as OK and buttons[1] as Cancel; with OK as the default button, Enter
		// triggers it.
		JPanel buttonPanel = UiFactory.createButtonPanel(this, buttons);
		okButton = (JButton) buttons[0];
		cancelButton = (JButton) buttons[1];
		getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}

	public void actionPerformed(ActionEvent ae) {
		// Events from any other source fall through without effect; KeyComboDialog passes its
		// unhandled events here.
		Object source = ae.getSource();
		if (source == okButton) {
			cancel();
			if (!interrupted) {
				return;
			}
		}
		if (source == cancelButton) {
			accept();
		}
	}
}
