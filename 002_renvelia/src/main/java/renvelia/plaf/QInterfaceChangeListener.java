/*
 * Callback contract with a single no-argument onChange method.
 */
package renvelia.plaf;

import java.util.EventListener;

public interface QInterfaceChangeListener
	extends EventListener
{
	void onChange();
}
