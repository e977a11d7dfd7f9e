/*
 * Exit action that is always enabled, whatever the selection or QueueAction state; on use it asks
 * the application's main window to exit.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import lorrodor.common.i18n.Localizer;

public class ExitAction extends QueueAction {

	protected ExitAction(String propertyPrefix) {
		super(propertyPrefix);

		setTitle(Localizer.getInstance().getString("viewletfarm.exit"));//$NON-NLS-1$
		setIconKey(decode(""));
	}

	/**
	 * Built with a null prefix, unlike the other shared action instances.
	 */
	public static ExitAction INSTANCE = new ExitAction(null);

	public boolean isAvailable() {
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		QMainApp.getMainWindow().exit();
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { 'J', 'W', '<', '\030', '[' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
