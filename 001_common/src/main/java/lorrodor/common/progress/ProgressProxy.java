/*
 * Wraps a ProgressMonitor so it can be driven from any thread while the delegate is changed on the
 * Swing event dispatch thread. Queries and the cancel-related calls go straight to the delegate.
 * The value-changing calls run the delegate directly when already on that thread. From any other
 * thread, they store their arguments in one of the prebuilt runnables below and queue it with
 * SwingUtilities.invokeLater. Each runnable is reused for every queued call of its kind, so it
 * holds only the latest argument.
 */
package lorrodor.common.progress;

import javax.swing.SwingUtilities;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

public class ProgressProxy implements ProgressMonitor {
    /**
     * This is the monitor that every call ends up in; queued updates reach it in the order they
     * were posted.
     */
    private ProgressMonitor delegate;

    /**
     * Each runnable reads its field when it runs on the event thread, not when it is posted.
     * Example: setValue(10) and then setValue(20) from a worker, before the first run happens,
     * give two runs that both set 20.
     */
    private RefreshTask resetTask;
    private ValueDelivery clearTask;
    private IndexTask toggleTask;
    private ResetTask resetRunnable;
    private TextTask textTask;
    private PairTask pairTask;
    private CountTask intTask;
    private LimitTask countTask;
    private BoolTask boolTask;

    /**
     * All runnables are built here once, so updates allocate no new objects.
     */
    public ProgressProxy(ProgressMonitor delegate) {
        boolean toggled = PlatformInfo.toggled;

        this.delegate = delegate;

        resetTask = new RefreshTask();
        clearTask = new ValueDelivery();
        toggleTask = new IndexTask();
        resetRunnable = new ResetTask();
        textTask = new TextTask();
        intTask = new CountTask();
        countTask = new LimitTask();
        pairTask = new PairTask();
        boolTask = new BoolTask();

        if (Localizer.toggled) {
            PlatformInfo.toggled = !toggled;
        }
    }

    /**
     * Called on the calling thread with no hand-off, like the other plain forwards below.
     */
    @Override
    public void addListener(TaskListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    /**
     * From outside the event thread, the target goes into the shared runnable, and finish returns
     * before the delegate has seen it.
     */
    @Override
    public void finish(Object target) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.finish(target);
            if (!PlatformInfo.toggled) {
                return;
            }
        }

        clearTask.setValue(target);
        SwingUtilities.invokeLater(clearTask);
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public TaskEvent getProperties() {
        return delegate.getProperties();
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public void setCancelEnabled(boolean enabled) {
        delegate.setCancelEnabled(enabled);
    }

    @Override
    public boolean isCancelEnabled() {
        return delegate.isCancelEnabled();
    }

    @Override
    public void onCancel() {
        delegate.onCancel();
    }

    @Override
    public void setCancelled(boolean visible) {
        delegate.setCancelled(visible);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public int getMinimum() {
        return delegate.getMinimum();
    }

    @Override
    public int getMaximum() {
        return delegate.getMaximum();
    }

    /**
     * The queued form calls delegate.setMinimum with the stored count.
     */
    @Override
    public void setMinimum(int index) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setMinimum(index);
            if (!PlatformInfo.toggled) {
                return;
            }
        }

        intTask.setCount(index);
        SwingUtilities.invokeLater(intTask);
    }

    @Override
    public int getValue() {
        return delegate.getValue();
    }

    @Override
    public String getProgressText() {
        return delegate.getProgressText();
    }

    @Override
    public void setModal(boolean modal) {
        delegate.setModal(modal);
    }

    /**
     * The limit runnable starts at 100, but it is always given the argument before being queued.
     */
    @Override
    public void setMaximum(int count) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setMaximum(count);
            if (!PlatformInfo.toggled) {
                return;
            }
        }

        countTask.setLimit(count);
        SwingUtilities.invokeLater(countTask);
    }

    /**
     * The queued form calls delegate.setValue with the stored index.
     */
    @Override
    public void setValue(int level) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setValue(level);
            if (!PlatformInfo.toggled) {
                return;
            }
        }

        toggleTask.setIndex(level);
        SwingUtilities.invokeLater(toggleTask);
    }

    /**
     * The queued form calls delegate.setIndeterminate with the stored flag.
     */
    @Override
    public void setIndeterminate(boolean locked) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setIndeterminate(locked);
            if (!PlatformInfo.toggled) {
                return;
            }
        }

        boolTask.setFlag(locked);
        SwingUtilities.invokeLater(boolTask);
    }

    /**
     * Sets the value and the message together. When queued, both go into one runnable, so the
     * delegate gets them in one event-thread turn with no other queued update between them.
     */
    public void setPair(int level, String name) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setValue(level);
            delegate.setMessage(name);
            if (!PlatformInfo.toggled) {
                return;
            }
        }

        pairTask.setNumber(level);
        pairTask.setText(name);
        SwingUtilities.invokeLater(pairTask);
    }

    /**
     * There is no argument to store, so the same runnable can sit in the queue several times:
     * three calls from a worker give three queued steps.
     */
    @Override
    public void step() {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.step();
            if (!PlatformInfo.toggled) {
                return;
            }
        }
        SwingUtilities.invokeLater(resetRunnable);
    }

    /**
     * The queued form calls delegate.setMessage with the stored text.
     */
    @Override
    public void setMessage(String name) {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.setMessage(name);
            if (!PlatformInfo.toggled) {
                return;
            }
        }

        textTask.setText(name);
        SwingUtilities.invokeLater(textTask);
    }

    /**
     * Like step, this queues a runnable without state.
     */
    @Override
    public void start() {
        if (SwingUtilities.isEventDispatchThread()) {
            delegate.start();
            if (!PlatformInfo.toggled) {
                return;
            }
        }
        SwingUtilities.invokeLater(resetTask);
    }
    
    // Runnables that forward a call to the delegate on the event dispatch thread
    private class ValueDelivery implements Runnable {
        /**
         * Target of the latest finish call made from outside the event thread.
         */
        private Object value;

        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public void run() {
            delegate.finish(value);
        }
    }

    /**
     * The flag starts true, but setIndeterminate always sets it before queuing.
     */
    private class BoolTask implements Runnable {
        private boolean flag;

        private BoolTask() {
            flag = true;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            delegate.setIndeterminate(flag);
        }
    }

    /**
     * Carries no state: each queued run is one delegate.step.
     */
    private class ResetTask implements Runnable {
        @Override
        public void run() {
            delegate.step();
        }
    }

    private class ToggleTask implements Runnable {
        private boolean enabled;

        private ToggleTask() {
            enabled = false;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            delegate.setCancelled(enabled);
        }
    }

    /**
     * Queued by setMessage.
     */
    private class TextTask implements Runnable {
        private String text;

        private TextTask() {
            text = "";
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            delegate.setMessage(text);
        }
    }

    /**
     * Queued by setPair; the value is applied before the message.
     */
    private class PairTask implements Runnable {
        private int number;
        private String text;

        private PairTask() {
            number = 0;
            text = "";
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            delegate.setValue(number);
            delegate.setMessage(text);
        }
    }

    /**
     * Queued by setMinimum.
     */
    private class CountTask implements Runnable {
        private int count;

        private CountTask() {
            count = 0;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public void run() {
            delegate.setMinimum(count);
        }
    }

    /**
     * Queued by setMaximum.
     */
    private class LimitTask implements Runnable {
        private int limit;

        private LimitTask() {
            limit = 100;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        @Override
        public void run() {
            delegate.setMaximum(limit);
        }
    }

    /**
     * Queued by setValue.
     */
    private class IndexTask implements Runnable {
        private int index;

        private IndexTask() {
            index = 0;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            delegate.setValue(index);
        }
    }
    
    /**
     * Queued by start; each run is one delegate.start.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            delegate.start();
        }
    }
}
