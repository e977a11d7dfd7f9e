/*
 * Listener interface with one callback that receives a generic EventObject.
 */
package renvelia.ui;

import java.util.EventListener;
import java.util.EventObject;

public
interface EventCallback extends EventListener
{
	void onEvent(EventObject event);
}
