package lorrodor.common.util;

/**
 * Callbacks that receive a TaskEvent when a state is entered or exited.
 */
public interface StateListener {
	abstract void onStateEnter(TaskEvent p_properties);
	abstract void onStateExit(TaskEvent p_properties);
}
