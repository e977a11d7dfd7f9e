package lorrodor.common.config;

import lorrodor.common.app.ShutdownListener;
import lorrodor.common.app.TaskEvent;

class SaveListener implements ShutdownListener {

	private final XmlConfig owner;

	SaveListener(XmlConfig owner) {
		this.owner = owner;
	}

	public void onShutdown(TaskEvent event) {
		owner.save();
	}
}
