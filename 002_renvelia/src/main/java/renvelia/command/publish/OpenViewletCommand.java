/*
 * Opens the published viewlet URL of the active document view through the desktop launcher. The
 * action is offered only while the view has published info with a non-empty viewlet URL.
 */
package renvelia.command.publish;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import renvelia.export2.Scene;
import renvelia.publish.QPublishedViewletInfo;

import lorrodor.common.util.StringUtils;
import lorrodor.common.app.DesktopLauncher;

public class OpenViewletCommand extends UndoableAction
{
    public static OpenViewletCommand INSTANCE = new OpenViewletCommand("menu.openViewlet");
    protected static final String EMPTY = "";

    public OpenViewletCommand( String text )
    {
        super( text );
    }

    public void actionPerformed( ActionEvent e )
    {
        // isAvailable is checked first so the view and info below are not null; the view is then
        // fetched a second time.
        if (isAvailable())
        {
	        Scene v = getActiveDocumentView();
	        QPublishedViewletInfo info = v.getPublishedInfo();
	        DesktopLauncher.getInstance().launch(info.getViewletUrl());
        }
    }

    public boolean isAvailable()
    {
        // Any missing link in view, info or URL makes the action unavailable.
        Scene v = getActiveDocumentView();
        if ( v != null )
        {
	        QPublishedViewletInfo info = v.getPublishedInfo();
	        if ( info != null && !StringUtils.isEmpty( info.getViewletUrl() ) )
	            return true;
        }
        return false;
    }

	// Decodes a string constant with a repeating five-value XOR key.
	private static String decrypt(String s) {
        char[] in = s.toCharArray();
        for (int i = 0; i < in.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 72; break;
                case 1: key = 86; break;
                case 2: key = 51; break;
                case 3: key = 41; break;
                default: key = 124; break;
            }
            in[i] ^= key;
        }
        return new String(in);
    }


}
