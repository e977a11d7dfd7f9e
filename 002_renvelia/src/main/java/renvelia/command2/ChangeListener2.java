/*
 * Listener contract with a single notifyChanged callback that takes no arguments and returns
 * nothing.
 */
package renvelia.command2;

import java.util.EventListener;

public interface ChangeListener2 extends EventListener
{
	public abstract void notifyChanged();
}
