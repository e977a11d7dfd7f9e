package renvelia.inline;

import java.util.EventListener;

/**
 * Listener for selection events from a page view.
 */
public interface ItemEventListener extends EventListener {
    public void onSelection(SelectionEvent e);
}
/* interface ItemEventListener */
