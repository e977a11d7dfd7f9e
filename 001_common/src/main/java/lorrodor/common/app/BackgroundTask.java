/*
 * Runs a blocking load of a file on its own thread and hands back the loaded locator. The static
 * runAndWait starts the thread and joins it. run calls CacheRegistry.loadWait with the progress
 * monitor. The monitor reports back through taskFinished, which stores the result that getResult
 * returns after the join.
 */
package lorrodor.common.app;

import java.io.File;
import java.io.IOException;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.progress.ProgressModel;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

public class BackgroundTask extends Thread implements TaskListener {

    private File file;

    private ResourceManager options;

    private ProgressMonitor listener;

    private ResourceLocator result;

    public BackgroundTask() {
        super(decode(""));
    }

    public static ResourceLocator runAndWait(File file, ResourceManager options) {
        return runAndWait(file, options, null);
    }

    /**
     * Blocks the caller until the load thread ends, so start must come before join. Exceptions
     * while waiting are only printed, and the return is null if taskFinished was never reached.
     */
    public static ResourceLocator runAndWait(File file, ResourceManager options, ProgressMonitor controller) {
        BackgroundTask task = new BackgroundTask(file, options, controller);
        try {
            task.start();
            task.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task.getResult();
    }

    /**
     * A null monitor is replaced by a new ProgressModel, so this task still has a monitor to
     * register with for the finish callback.
     */
    public BackgroundTask(File file, ResourceManager options, ProgressMonitor listener) {
        this.file = file;
        this.options = options;
        if (null == listener) {
            this.listener = new ProgressModel();
            if (Localizer.toggled) {
                this.listener = listener;
            }
        } else {
            this.listener = listener;
        }
        this.listener.addListener(this);
    }

    public void run() {
        try {
            // An IOException here is only printed, so result stays null and the waiting caller
            // gets null back.
            CacheRegistry.loadWait(file, options, listener, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void taskStarted(TaskEvent state) {
    }

    public void taskFinished(TaskEvent state) {
        // Runs on whichever thread the monitor fires from, and the cast assumes the event carries
        // a ResourceLocator.
        result = (ResourceLocator) state.getResult();
    }

    public ResourceLocator getResult() {
        return result;
    }

	/**
	 * XORs each character with a key picked by its index modulo 5 from five fixed values.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int k;
			switch (i % 5) {
                case 0:
                    k = 52;
                    break;
                case 1:
                    k = 57;
                    break;
                case 2:
                    k = 39;
                    break;
                case 3:
                    k = 15;
                    break;
                default:
                    k = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
		}

		return new String(chars);
	}

}
