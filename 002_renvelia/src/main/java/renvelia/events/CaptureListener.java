package renvelia.events;

import java.util.EventListener;

/**
 * Told when a capture dialog has been closed, accepted or cancelled.
 */
public interface CaptureListener extends EventListener {

    void onCaptureComplete(CaptureEvent e);
}
