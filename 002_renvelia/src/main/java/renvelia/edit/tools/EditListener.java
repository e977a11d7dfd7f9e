/*
 * Callback for objects that want to hear of shape changes through onChange.
 */
package renvelia.edit.tools;

import java.util.EventListener;

public interface EditListener extends EventListener {
    void onChange(ShapeEvent shapeEvent);
}
