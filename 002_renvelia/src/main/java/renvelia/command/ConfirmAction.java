package renvelia.command;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.activation.WizardDialog;
import renvelia.export2.Document2;
import renvelia.ui3.PaintedButton;
import renvelia.ui3.ToolButton;

import lorrodor.common.i18n.Localizer;

/**
 * <code>ConfirmAction</code> asks for confirmation while a document is open
 * and then opens the wizard dialog.<br>
 * <br>
 */
public class ConfirmAction extends UndoableAction {
	private static final String KEY = "";
	public static ConfirmAction instance = new ConfirmAction(decrypt2(KEY), null);

	private ConfirmAction(String name, String accelerator) {
		super(name, accelerator);
		setIconKey(decrypt2(""));
		setSelectedIconKey(decrypt2(""));
	}

	/**
	 * Opens the wizard dialog once the user has confirmed.
	 *
	 * @param e    The action event.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!confirm()) {
			return;
		}

		WizardDialog dialog = new WizardDialog(QMainApp.getMainWindow());
		dialog.open();
	}

	/**
	 * Asks and returns for confirmation based on active states.
	 */
	public boolean confirm() {
		Document2 c = QMainApp.getMainWindow().getDocument();
		if (c != null) {
			Object[] options = {Localizer.getInstance().getString("license.confirm.continue"),
								Localizer.getInstance().getString("license.confirm.cancel")};
			int sel = JOptionPane.showOptionDialog(QMainApp.getMainWindow(),
												   Localizer.getInstance().getString("license.confirm.message"),
												   Localizer.getInstance().getString("license.confirm.title"),
												   JOptionPane.DEFAULT_OPTION,
												   JOptionPane.QUESTION_MESSAGE,
												   null, options, options[0]);
			if (sel == 0) {
				// run ExecuteAction and report its result
				return ExecuteAction.instance.canRun(new ActionEvent(this, 0, ""));
			}
			return false;
		}
		return true;
	}

	public PaintedButton createMenuComponent() {
		ToolButton btn = new ToolButton(this, 3);
		String s = Localizer.getInstance().getString(decrypt2(""));
		s += decrypt2("");
		btn.setText(s);

		addPropertyChangeListener(new ButtonPropertyListener(btn));
		return btn;
	}

	private static String decrypt2(String s) {
		char[] xk = {107, 99, 22, 33, 4};
		char[] c = s.toCharArray();
		int len = c.length;
		for (int i = 0; i < len; i++) {
			c[i] = (char)(c[i ^= 0] ^ xk[i % 5]);
		}
		return new String(c);
	}
}
