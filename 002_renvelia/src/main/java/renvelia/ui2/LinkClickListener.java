/*
 * Each mouse click opens the URL given to the constructor through the LinkHandler singleton,
 * passing the string unchanged.
 */
package renvelia.ui2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lorrodor.common.ui.LinkHandler;

/**
 * <B>PURPOSE: </B>Listener for links.
 */
class LinkClickListener extends MouseAdapter {

    private String url;

    /**
     * <B>PURPOSE: </B>Cons LinkClickListener.
     */
    public LinkClickListener(String url) {
        this.url = url;
    }

    public void mouseClicked(MouseEvent event) {
        LinkHandler.getInstance().openUrl(this.url);
    }
}
