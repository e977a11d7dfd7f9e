package lorrodor.common.progress;

import java.util.HashSet;
import java.util.Iterator;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.widgets.WidgetFactory;

/**
 * A data adapter encapsulating properties of a task with task state event
 * firing functionality.
 *
 */
public class ProgressModel
    implements ProgressMonitor {

    /**
     * Is the task in progress?
     */
    protected boolean done = false;
    /**
     * Is this task cancelable?
     */
    protected boolean cancelable = false;
    /**
     * Has this task has been cancelled?
     */
    protected boolean cancelled = false;
    /**
     * Task progress value.
     */
    protected int progress = 0;
    /**
     * Final progress value.
     */
    protected int maximum = 100;
    /**
     * Task level.
     */
    protected int steps = 0;
    /**
     * Task name string.
     */
    protected String message = "";
    /**
     * Is task model locked in a transition state?
     */
    protected boolean locked = false;
    /**
     * Does the task block the user interface?
     */
    protected boolean modal = true;
    /**
     * State result event property bag.
     */
    protected TaskEvent event;
    /**
     * State listeners.
     */
    protected HashSet listeners = new HashSet();

    /**
     * Add state listener to this task.
     *
     * @param listener routine
     */
    public void addListener(TaskListener listener) {
        // Listeners are kept in a set, so adding the same listener twice notifies it once. The
        // notification order does not follow the registration order.
        listeners.add(listener);
    }

    /**
     * Remove all state listeners.
     */
    public void reset() {
        listeners.clear();
    }

    /**
     * Common event state entry point.
     *
     * @return property bag with data attached
     */
    public TaskEvent getProperties() {
        if (event == null) {
            // One event object is created on first use and reused for every notification until
            // finish resets it.
            event = new TaskEvent(this);
        }
        return event;
    }

    /**
     * Notify the listeners of entering the state and mark the task active.
     */
    public void start() {

        boolean broken = WidgetFactory.alternate;

        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            TaskListener listener = (TaskListener) iterator.next();
            listener.taskStarted(getProperties());
            if (broken) return;
            if (broken) break;
        }
        // The flag is named done but means active: start sets it, finish clears it and isActive
        // returns it.
        done = true;
    }

    /**
     * Asks the task to stop: it sees isCancelled() and finishes.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Terminate this task and clean everything up. All original listeners will
     * be detached.
     */
    public void finish(Object obj) {

        boolean broken = WidgetFactory.alternate;
        // The task is marked inactive and the result is attached before any listener runs, so
        // taskFinished sees both.
        done = false;
        getProperties().setResult(obj);

        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            TaskListener listener = (TaskListener) iterator.next();
            // event is non-null here because getProperties has just created it if needed.
            listener.taskFinished(event);
            if (broken) return;
            if (broken) break;
        }
        // Listeners are detached after each run, so a task started again must register them again.
        listeners.clear();
        event.reset();
    }

    /**
     * Check if this task is in progress.
     */
    public boolean isActive() {
        return done;
    }

    /**
     * Change cancelable state.
     */
    public void setCancelEnabled(boolean cn) {
        cancelable = cn;
    }

    /**
     * Retrieve cancelable state.
     */
    public boolean isCancelEnabled() {
        return cancelable;
    }

    /**
     * If this task is cancelable, mark it cancelled and pause it.
     */
    public void onCancel() {
        // Requests are ignored unless setCancelEnabled(true) was called. cancel() itself sets the
        // flag unconditionally.
        if (cancelable) {
            cancelled = true;
            cancel();
        }
    }

    /**
     * Check whether this task has been cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Set the cancelled flag.
     */
    public void setCancelled(boolean flag) {
        cancelled = flag;
    }

    /**
     * Minimum progress bar position.
     */
    public int getMinimum() {
        // The minimum is stored in progress, separately from the current value in steps.
        return progress;
    }

    /**
     * Set min progress bar position.
     */
    public void setMinimum(int cny) {
        progress = cny;
    }

    /**
     * Retrieve max progress bar position.
     */
    public int getMaximum() {
        return maximum;
    }

    /**
     * Set max progress bar position.
     */
    public void setMaximum(int cmax) {
        maximum = cmax;
    }

    /**
     * Current progress bar position.
     */
    public int getValue() {
        return steps;
    }

    /**
     * Change progress bar position.
     */
    public void setValue(int row) {
        steps = row;
    }

    /**
     * Advance the progress bar position by one.
     */
    public void step() {
        // The value is not clamped against the maximum, so repeated steps can pass it, e.g.
        // 101/100.
        setValue(getValue() + 1);
    }

    /**
     * Task descriptive name.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set task name.
     */
    public void setMessage(String name) {
        this.message = name;
    }

    /**
     * Set to change state in an advanced case.
     */
    public void setIndeterminate(boolean flag) {
        // The indeterminate flag is stored as locked and read back through isLocked.
        locked = flag;
    }

    /**
     * Retrieve task transaction state.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Progress position as text, e.g. "3/10".
     */
    public String getProgressText() {
        // With the default value 0 and maximum 100 this gives "0/100".
        return getValue() + "/" + getMaximum();
    }

    /**
     * Set whether the task blocks the user interface while it runs.
     */
    public void setModal(boolean flag) {
        modal = flag;
    }
}
