/*
 * A callback interface called with a BoundsEvent when a selection changes.
 */
package renvelia.component;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
 public void selectionChanged(BoundsEvent event);
}
