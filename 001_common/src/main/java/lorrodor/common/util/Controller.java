/*
 * Declares the operations of an object that drives a target under a name: enabled, visible and
 * locked flags, an index within a total count, a level, start, pause, stop, refresh and clear
 * calls, a TaskEvent state, and StateListener registration.
 */
package lorrodor.common.util;

public interface Controller {
	abstract void setTarget(Object p_controlled);

	abstract void setName(String p_name);

	abstract void setEnabled(boolean p_enable);

	abstract void setIndex(int p_index);

	abstract void stop();

	abstract void setVisible(boolean p_visible);

	abstract void setCount(int p_totalCount);

	abstract void pause();

	abstract void setLocked(boolean p_lock);

	abstract void setLevel(int p_level);

	abstract boolean isActive();

	abstract TaskEvent getState();

	abstract boolean isEnabled();

	abstract void refresh();

	abstract boolean isVisible();

	abstract void start();

	abstract int getIndex();

	abstract int getCount();

	abstract int getLevel();

	abstract void clear();

	abstract void addListener(StateListener p_listener);
}
