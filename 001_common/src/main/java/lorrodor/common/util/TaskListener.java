/*
 * Callbacks that receive a TaskEvent when a task starts and when it finishes.
 */
package lorrodor.common.util;

public interface TaskListener {
	abstract void taskStarted(TaskEvent p_properties);
	abstract void taskFinished(TaskEvent p_properties);
}
