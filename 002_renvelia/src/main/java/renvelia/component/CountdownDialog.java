/*
 * Warns once that the license runs out within a week. showIfNeeded checks the edition, the license
 * and a stored preference, then records the day count in the static secondsLeft. It builds the
 * dialog and shows it modally. createMainPanel then reads that static count to form the message.
 */
package renvelia.component;

import java.awt.Frame;

import javax.swing.JComponent;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.activation.LicenseManager;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.Localizer;

public class CountdownDialog extends ButtonDialog {

	private static final String title         = Localizer.getInstance().getString(xorDecode(""));
	private static final String messagePrefix = Localizer.getInstance().getString(xorDecode(""));
	private static final String messageSuffix = Localizer.getInstance().getString(xorDecode(""));

	private static final int WIDTH = 300;

	/**
	 * Shared by all instances and written by showIfNeeded before the dialog is built.
	 */
	private static int secondsLeft = 0;

	public CountdownDialog(Frame frame, int secondsLeft, boolean modal) {
		super(frame, title, modal);
	}

	protected JComponent createMainPanel() {
		// With a count of 3 the text is the prefix, "3", a space, then the suffix.
		return UiFactory.createLink(messagePrefix + Integer.toString(secondsLeft) + " " + messageSuffix, WIDTH);
	}

	public void cancel() {
		super.cancel();
	}

    /**
     * Shows the message if the license expires within a week and the user hasn't yet been shown it.
     */
	public static boolean showIfNeeded() {
		if(Config.getEdition() == 0)
			return false;
		if(LicenseManager.getInstance().getLicense() == null)
			return false;
		int daysLeft = LicenseManager.getInstance().getLicense().getDaysLeft();
		// The window is 1 to 7 days inclusive, so 7 shows the dialog while 8 or 0 returns false.
		if (daysLeft > 0 && daysLeft <= 7 &&
			!PreferenceStore.getInstance().getBoolean("license.expiryNotice", false)) {
			
			secondsLeft = daysLeft;
			CountdownDialog d = new CountdownDialog(QMainApp.getMainWindow(), daysLeft, true);
			
			//make sure that the user is only notified once about the license expiration
		    PreferenceStore.getInstance().setBoolean("license.expiryNotice", true);
		    
		    return d.showModal();
		} else
			return false;
	}

	/**
	 * XORs each character with the five-character mask, repeating the mask every five characters;
	 * the length is unchanged.
	 */
	private static String xorDecode(String input) {
		char [] mask = {'x', 'E', '4', '$', '&'};
		char[] output = input.toCharArray();
		int length = output.length;
		for (int i = 0; i < length; i++){
			output[i] = (char) (output[i] ^ mask[i % 5]);
		}
		return new String(output);
	}
}
