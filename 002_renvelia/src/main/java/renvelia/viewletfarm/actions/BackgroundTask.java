package renvelia.viewletfarm.actions;

import javax.swing.SwingUtilities;

import renvelia.viewletfarm.AppException;
import renvelia.viewletfarm.ClientPool;
import renvelia.viewletfarm.ErrorDetailDialog;
import renvelia.viewletfarm.OfferStore;
import renvelia.viewletfarm.ViewletFarmClient;
import renvelia.viewletfarm.ViewletItem;
import renvelia.viewletfarm.WorkspacePanel;

/**
 * A call to the hosting service made off the event thread. While it runs the store is busy
 * and its item, if any, pending; doInBackground gets the logged in client from getResult(),
 * and onSuccess runs on the event thread once it is done. A failure is shown to the user.
 */
abstract class BackgroundTask extends Thread {

	private final ViewletItem item;
	private ViewletFarmClient client;
	private Throwable error;

	protected BackgroundTask() {
		this(null);
	}

	protected BackgroundTask(ViewletItem item) {
		this.item = item;
	}

	protected abstract void doInBackground() throws Exception;

	protected abstract void onSuccess();

	/** The client logged in to the service. */
	protected ViewletFarmClient getResult() {
		return client;
	}

	public void start() {
		if (item != null) {
			item.setPending(true);
		}
		OfferStore.getInstance().setBusy(true);
		super.start();
	}

	public void run() {
		ClientPool pool = OfferStore.getInstance().getClientPool();
		try {
			client = pool.acquireClient();
			OfferStore.getInstance().connect(client);
			doInBackground();
		} catch (Throwable e) {
			error = e;
		} finally {
			if (client != null) {
				pool.releaseClient(client);
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	private void finish() {
		if (item != null) {
			item.setPending(false);
		}
		OfferStore.getInstance().setBusy(false);
		if (error == null) {
			onSuccess();
		} else {
			AppException ae = error instanceof AppException ? (AppException) error : new AppException(error);
			new ErrorDetailDialog(WorkspacePanel.getInstance().getFrame(), ae).showModal();
		}
	}
}
