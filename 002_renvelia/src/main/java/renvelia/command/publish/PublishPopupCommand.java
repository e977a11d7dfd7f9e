/*
 * Publish-to action that pops up a menu of publish targets under the pressed component. It
 * launches the header item's link directly when there are no entries. The menu lists the header
 * item first, then each ToolItem from PublishManager, each wrapped in a full-form
 * PublishItemCommand. It reads and may toggle PublishItemCommand.recursionGuard and may increment
 * UndoableAction.buttonCount, both static and shared with other commands.
 */
package renvelia.command.publish;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;

import renvelia.command.UndoableAction;
import renvelia.publish.ToolItem;
import renvelia.publish.PublishManager;
import renvelia.publish.ViewletLinkItem;
import renvelia.toolbar.ContextPopupMenu;

import lorrodor.common.app.DesktopLauncher;

public class PublishPopupCommand extends UndoableAction
{
    public static final PublishPopupCommand INSTANCE = new PublishPopupCommand("menu.publishTo");

    public PublishPopupCommand( String text )
    {
        super( text );
        setIconKey(decrypt(""));
    }

    public void actionPerformed( ActionEvent e )
    {
        // The guard is read once at entry; the launch test and the final toggle both use this
        // value.
        boolean guard = PublishItemCommand.recursionGuard;
        PublishManager pm = PublishManager.getInstance();
        boolean hasEntries = pm.countEntryItems() > 0;
        if ( hasEntries )
        {
	        ContextPopupMenu popup = new ContextPopupMenu();
	        populateMenu( popup );
	
	        Object source = e.getSource();
	        // The popup appears only for component sources, at the bottom-left corner, so a
	        // 24-pixel-high button gives the point (0, 24).
	        if ( source instanceof JComponent )
	        {
	            JComponent jc = (JComponent) source;
	            Dimension size = jc.getSize();
	            popup.showAt( jc, new Point( 0, size.height ) );
	        }
        }
        // When the guard is true and entries exist, the popup is shown and the link is launched
        // too.
        if ( !hasEntries || guard )
        {
        	ViewletLinkItem item = pm.getHeaderItem();
        	String url = decrypt("")
            	+ item.getLink() + decrypt("");
        	DesktopLauncher.getInstance().launch(url);
        }
        // The guard is toggled only while buttonCount is nonzero.
        if ( UndoableAction.buttonCount != 0 )
            PublishItemCommand.recursionGuard = !guard;
    }

    public void populateMenu( ContextPopupMenu menu )
    {
        PublishManager pm = PublishManager.getInstance();

        // first entry is the header item
        ViewletLinkItem item = pm.getHeaderItem();
        PublishItemCommand cmd = new PublishItemCommand( item, true );
        menu.add( cmd.createMenuItem() );

        Vector list = pm.getItems();
        // Entries that are not ToolItems are skipped.
        for ( int i = 0; i < list.size(); i++ )
        {
            Object candidate = list.get( i );
            if ( candidate instanceof ToolItem )
            {
                ToolItem ti = (ToolItem) candidate;
                PublishItemCommand cmd2 = new PublishItemCommand( ti, true );
                menu.add( cmd2.createMenuItem() );
            }
            // While the guard is set, the loop ends after the first entry and bumps buttonCount.
            if ( PublishItemCommand.recursionGuard )
            {
            	UndoableAction.buttonCount++;
            	break;
            }
        }
    }

 	// Decodes a string constant with a repeating five-value XOR key.
 	private static String decrypt(String s) {
        // Keys cycle 42, 87, 82, 116 and 75 by index mod 5.
        char[] in = s.toCharArray();
        for (int i = 0; i < in.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 42; break;
                case 1: key = 87; break;
                case 2: key = 82; break;
                case 3: key = 116; break;
                default: key = 75; break;
            }
            in[i] ^= key;
        }
        return new String(in);
    }
}
