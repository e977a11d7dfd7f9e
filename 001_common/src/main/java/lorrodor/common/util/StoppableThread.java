package lorrodor.common.util;

/**
 * Thread whose work loop checks isStopRequested() and ends early once requestStop() is called.
 */
public abstract class StoppableThread extends Thread {

    private volatile boolean stopRequested;

    public StoppableThread(String name) {
        super(name);
    }

    /** Ask the thread to end its work at the next check. */
    public void requestStop() {
        stopRequested = true;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }
}
