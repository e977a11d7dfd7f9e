/*
 * Fetches the history entries for one id in the background, then shows them in a HistoryDialog on
 * success.
 */
package renvelia.viewletfarm.actions;

import renvelia.viewletfarm.HistoryDialog;
import renvelia.viewletfarm.QVFHistory;
import renvelia.viewletfarm.WorkspacePanel;

class ShowHistoryTask extends BackgroundTask {
	private QVFHistory[] histories;
	private int index;
	private final DownloadAction queue;
	
	/**
	 * The id is stored as index and later passed to getHistory.
	 */
	public ShowHistoryTask(DownloadAction __queue, int id) {
		queue = __queue;
		index = id;
	}

	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#doInBackground()
	 */
	protected void doInBackground() throws Exception {
		histories = getResult().getHistory(index); 
	}

	/* (non-Javadoc)
	 * @see renvelia.viewletfarm.actions.BackgroundTask#onSuccess()
	 */
	protected void onSuccess() {
		// A new dialog is built on each success and disposed as soon as setVisible returns.
		HistoryDialog dialog = new HistoryDialog(WorkspacePanel.getInstance().getFrame(), true);
		dialog.setHistories(histories);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
