package renvelia.sync;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A component listener that performs an automatic scroll to the
 * <tt>HtmlPane</tt>'s top on reception of a component shown event.
 */
class ShowScroller
    extends ComponentAdapter
{
    private final ProgressDialog dialog;

    ShowScroller( ProgressDialog parent )
    {
        dialog= parent;
    }

    /**
     * Performs an auto scroll to the <tt>HtmlPane</tt>'s top if the
     * current <tt>HtmlPane</tt> is shown.  
     */
    public void componentShown( ComponentEvent event )
    {
        dialog.textArea.scrollRectToVisible( new Rectangle( 0, 0, 1, 1 ) );
    }
}
