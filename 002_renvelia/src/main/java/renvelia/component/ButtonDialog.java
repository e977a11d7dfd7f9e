/*
 * Dialog base whose button row is a single OK button, built by UiFactory from the "button.ok" key
 * with this dialog as its action listener. The button becomes the root pane's default button so
 * Enter triggers it, and it gets focus each time the dialog is shown; subclasses still supply the
 * main panel.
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

public abstract class ButtonDialog extends BaseDialog implements ActionListener {
	/**
	 * Assigned from createButtonPanel while the BaseDialog constructor runs; having no initializer
	 * keeps that value from being reset to null afterwards.
	 */
	private JButton okButton;

	public ButtonDialog(Dialog parent) {
		super(parent);
	}

	public ButtonDialog(Dialog parent, boolean modal) {
		super(parent, modal);
	}

	public ButtonDialog(Dialog parent, String title) {
		super(parent, title);
	}

	public ButtonDialog(Dialog parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	public ButtonDialog(Dialog parent, String title, boolean modal, boolean initLayout) {
		super(parent, title, modal, initLayout);
	}

	public ButtonDialog(Frame parent) {
		super(parent);
	}

	public ButtonDialog(Frame parent, boolean modal) {
		super(parent, modal);
	}

	public ButtonDialog(Frame parent, String title) {
		super(parent, title);
	}

	public ButtonDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	public ButtonDialog(Frame parent, String title, boolean modal, boolean initLayout) {
		super(parent, title, modal, initLayout);
	}

	public JButton getOkButton() {
		return okButton;
	}

	public void setVisible(boolean value) {
		if (value) {
			// Focus is requested before the superclass shows the dialog and, when modal, blocks.
			getOkButton().requestFocus();
		}
		super.setVisible(value);
	}

	protected JComponent createButtonPanel() {
		// One-element array through which UiFactory hands back the created button.
		AbstractButton[] ok = new AbstractButton[1];
		JPanel bottomPanel = UiFactory.createButtonPanel(new String[] {"button.ok"}, this, ok);
		okButton = (JButton) ok[0];
		getRootPane().setDefaultButton(okButton);
		return bottomPanel;
	}

	public void actionPerformed(ActionEvent ev) {
		// Other sources are ignored; OK hides the dialog through cancel(), which also disposes it.
		if (ev.getSource() == okButton) {
			cancel();
		}
	}

	private static String decrypt5(String str) {
		char[] data = str.toCharArray();
		int len = data.length;
		for (int i = 0; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 50;
					break;
			}
			data[i] = (char) (data[i] ^ key);
		}

		return new String(data);
	}
}
