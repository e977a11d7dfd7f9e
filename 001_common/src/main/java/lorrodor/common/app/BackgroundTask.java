package lorrodor.common.app;

import java.io.File;
import java.io.IOException;

import lorrodor.common.util.AbstractTask;
import lorrodor.common.util.Controller;
import lorrodor.common.util.PropertyBag;
import lorrodor.common.util.StateListener;

public class BackgroundTask extends Thread implements StateListener {

    private File file;

    private LoadOptions options;

    private Controller listener;

    private Document2 result;

    public BackgroundTask() {
        super(decode(""));
    }

    public static Document2 runAndWait(File file, LoadOptions options) {
        return runAndWait(file, options, null);
    }

    public static Document2 runAndWait(File file, LoadOptions options, Controller controller) {
        BackgroundTask task = new BackgroundTask(file, options, controller);
        try {
            task.start();
            task.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task.getResult();
    }

    public BackgroundTask(File file, LoadOptions options, Controller listener) {
        this.file = file;
        this.options = options;
        if (null == listener) {
            this.listener = new AbstractTask();
            if (Config.flag) {
                this.listener = listener;
            }
        } else {
            this.listener = listener;
        }
        this.listener.addListener(this);
    }

    public void run() {
        try {
            CacheRegistry.loadWait(file, options, listener, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onStateEnter(PropertyBag state) {
    }

    public void onStateExit(PropertyBag state) {
        result = (Document2) state.getTag();
    }

    public Document2 getResult() {
        return result;
    }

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
