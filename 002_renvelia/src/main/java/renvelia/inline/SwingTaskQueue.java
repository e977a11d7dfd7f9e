/*
 * Runs one background thread, created and started when the class loads, that takes queued
 * thumbnails in FIFO order and hands each to the Swing event thread as a RepaintTask. enqueue and
 * the waiting loop in run synchronise on this object. enqueue appends and notifies; run waits
 * while the queue is empty and running is true, then removes one entry and posts it with
 * invokeLater. shutdown drops pending entries and clears running, and its notify wakes the loop so
 * that it ends.
 */
package renvelia.inline;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A queue of Swing-related tasks processed sequentially by a dedicated thread
 */
public class SwingTaskQueue extends Thread {
    //  Constants
    private static Logger LOG = LogManager.getLogger(SwingTaskQueue.decode(""));

    //  Singleton instance of the request queue
    private static SwingTaskQueue INSTANCE = new SwingTaskQueue();

    //  Variables
    private LinkedList queue;
    private boolean running;

    /**
     * @return Singleton instance of the queue
     */
    public static SwingTaskQueue getInstance() {
        return INSTANCE;
    }

    //  Constructors
    private SwingTaskQueue() {
        super(decode(""));
        running = true;
        queue = new LinkedList();
        start();
    }

    public synchronized void enqueue(PageThumbnail component) {
        // notify wakes the single worker thread if it is waiting in run.
        queue.addLast(component);
        notify();
    }

    public synchronized PageThumbnail dequeue() {
        // removeFirst throws on an empty queue, so run checks isEmpty under the same lock before
        // calling it.
        return (PageThumbnail) queue.removeFirst();
    }

    public synchronized void clear() {
        queue.clear();
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized void shutdown() {
        clear();
        running = false;
        notify();
    }

    //  Implement Thread
    public void run() {
        // The abort flag is read once, before the loop starts.
        boolean abort = ViewerPanel.abortFlag;
        while (running) {
            if (abort) {
                return;
            }
            synchronized (this) {
                while (isEmpty() && !abort && !abort && running) {
                    try {
                        wait();
                    } catch (Exception e1) {
                        LOG.error(e1);
                    }
                }
                if (!isEmpty()) {
                    PageThumbnail component = dequeue();
                    // Only the posting happens under the lock; the image refresh and the repaint
                    // run later on the event thread.
                    SwingUtilities.invokeLater(new RepaintTask(component));
                }
            }
            if (abort) {
                break;
            }
        }
        LOG.debug(decode(""));
    }

    /**
     * Decodes a string XOR-ed with a repeating 5-value key
     *
     * @param s
     * @return decoded string
     */
    private static String decode(String s) {
        // Same position-mod-5 XOR scheme as in PageThumbnail, with different constants.
        int i = 0;
        final char[] sArray = s.toCharArray();
        for (int l = sArray.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    sArray[i] ^= 94;
                    break;
                case 1:
                    sArray[i] ^= 27;
                    break;
                case 2:
                    sArray[i] ^= 18;
                    break;
                case 3:
                    sArray[i] ^= 40;
                    break;
                default:
                    sArray[i] ^= 21;
                    break;
            }
        }
        return new String(sArray);
    }
}
/* class SwingTaskQueue */
