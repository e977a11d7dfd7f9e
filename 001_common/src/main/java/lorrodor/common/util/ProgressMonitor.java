/*
 * Declares a task's progress monitor: a minimum, maximum and current value advanced by step(), a
 * message and progress text, start, finish and reset, a cancel state with its enablement and an
 * onCancel hook, modality, TaskListener registration, and the TaskEvent returned by
 * getProperties().
 */
package lorrodor.common.util;

public interface ProgressMonitor {
	abstract void finish(Object p_controlled);

	abstract void setMessage(String p_name);

	abstract void setCancelEnabled(boolean p_enable);

	abstract void setMinimum(int p_index);

	abstract void start();

	abstract void setCancelled(boolean p_visible);

	abstract void setMaximum(int p_totalCount);

	abstract void cancel();

	abstract void setIndeterminate(boolean p_lock);

	abstract void setValue(int p_level);

	abstract boolean isActive();

	abstract TaskEvent getProperties();

	abstract boolean isCancelEnabled();

	abstract void onCancel();

	abstract boolean isCancelled();

	abstract void reset();

	abstract int getMinimum();

	abstract int getMaximum();

	abstract int getValue();

	abstract void step();

	abstract void addListener(TaskListener p_listener);

	abstract String getProgressText();

	abstract void setModal(boolean p_modal);
}
