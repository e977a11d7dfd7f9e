/*
 * Menu action for one ViewletItem that launches a URL made from the item's link between two
 * decoded strings. Its label is either the item's name and link (full form) or one shared
 * localized label. The static recursionGuard, which PublishPopupCommand can flip, swaps in the
 * shared label even in full form.
 */
package renvelia.command.publish;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import renvelia.publish.ViewletItem;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.app.DesktopLauncher;

public class PublishItemCommand extends UndoableAction
{
    /**
     * Looked up once and shared by all short-form commands.
     */
    private static final String label8 =
            Localizer.getInstance().getString(decrypt(""));
    /**
     * May be null; actionPerformed then does nothing.
     */
    private ViewletItem item;

    public PublishItemCommand( ViewletItem item )
    {
        this( item, false );
    }

    public PublishItemCommand( ViewletItem item, boolean isFull )
    {
        // Name and icon are set just below, once the form is known.
        super( null, null );
        if ( isFull )
        {
            // An item named "Docs" with link "x" gives "Docs - x"; the appended empty literal
            // changes nothing.
            String label = item.getName()
                + " - "
                + item.getLink() + "";
            setName( label );
            // Read only here, so a change affects only commands built afterwards.
            if ( recursionGuard )
            	setName( label8 );
        }
        else
        {
            setName( label8 );
        }
        // The normal and selected states use the same icon key.
        setIconKey(decrypt(""));
        setSelectedIconKey(decrypt(""));
        this.item = item;
    }

    public void actionPerformed( ActionEvent e )
    {
        if ( item != null )
        {
	        String url = decrypt("")
	            + item.getLink() + decrypt("");
            DesktopLauncher.getInstance().launch(url);
        }
    }

    /**
     * Static, so it is shared across all instances and with PublishPopupCommand.
     */
    public static boolean recursionGuard = false;

 	// Decodes a string constant with a repeating five-value XOR key.
 	private static String decrypt(String s) {
        char[] in = s.toCharArray();
        for (int i = 0; i < in.length; i++) {
            int key;
            switch (i % 5) {
                // Keys cycle 48, 50, 66, 62 and 9 by index mod 5.
                case 0: key = 48; break;
                case 1: key = 50; break;
                case 2: key = 66; break;
                case 3: key = 62; break;
                default: key = 9; break;
            }
            in[i] ^= key;
        }
        return new String(in);
    }
}
