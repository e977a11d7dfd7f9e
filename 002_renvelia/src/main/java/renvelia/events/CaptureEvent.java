package renvelia.events;

import java.util.EventObject;

/**
 * Sent by a capture dialog when it closes; the source is the dialog.
 */
public class CaptureEvent extends EventObject {

    public CaptureEvent(Object source) {
        super(source);
    }
}
