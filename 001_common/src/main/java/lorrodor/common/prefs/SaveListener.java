/*
 * Adapter that calls save on its owning PreferenceStore each time onShutdown fires with a
 * TaskEvent.
 */
package lorrodor.common.prefs;

import lorrodor.common.app.ShutdownListener;
import lorrodor.common.app.TaskEvent;

class SaveListener implements ShutdownListener {

	private final PreferenceStore owner;

	SaveListener(PreferenceStore owner) {
		this.owner = owner;
	}

	public void onShutdown(TaskEvent event) {
		owner.save();
	}
}
