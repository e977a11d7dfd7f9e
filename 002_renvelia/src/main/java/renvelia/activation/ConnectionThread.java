package renvelia.activation;

import javax.swing.SwingUtilities;

/**
 * Registers the key typed in the wizard with the licence server, off the event
 * thread, and hands the answer to the progress page.
 */
class ConnectionThread extends Thread {
	private final ProgressPage page;

	ConnectionThread(ProgressPage page, EmptyMarker marker) {
		this.page = page;
	}

	public void run() {
		String key = ProgressPage.getOwner(page).getInputCode();
		int status = LicenseManager.getInstance().registerKey(key, "", false);
		SwingUtilities.invokeLater(new CallTask(page, status));
	}
}
