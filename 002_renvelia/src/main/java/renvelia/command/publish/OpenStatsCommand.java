/*
 * Opens the statistics URL of the active document view's published viewlet through the desktop
 * launcher. The action is available only while that URL is present.
 */
package renvelia.command.publish;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import renvelia.export2.Scene;
import renvelia.publish.QPublishedViewletInfo;

import lorrodor.common.util.StringUtils;
import lorrodor.common.app.DesktopLauncher;

public class OpenStatsCommand extends UndoableAction
{
    public static OpenStatsCommand INSTANCE = new OpenStatsCommand("menu.openStats");

    public OpenStatsCommand( String text )
    {
        super( text );
    }

    public void actionPerformed( ActionEvent e )
    {
        // Rechecking here ensures that the view and info exist and that the URL is non-empty
        // before they are used.
        if (isAvailable())
        {
            Scene v = getActiveDocumentView();
            QPublishedViewletInfo info = v.getPublishedInfo();
            DesktopLauncher.getInstance().launch(info.getStatsUrl());
        }
    }

    public boolean isAvailable()
    {
        // False when there is no active view, no published info, or an empty stats URL.
        Scene v = getActiveDocumentView();
        if ( v != null )
        {
            QPublishedViewletInfo info = v.getPublishedInfo();
            return info != null && !StringUtils.isEmpty( info.getStatsUrl() );
        }
        return false;
    }


	// Decodes a string constant with a repeating five-value XOR key.
	private static String decrypt(String s) {
        char[] in = s.toCharArray();
        for (int i = 0; i < in.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 61; break;
                case 1: key = 55; break;
                case 2: key = 69; break;
                case 3: key = 111; break;
                default: key = 2; break;
            }
            in[i] ^= key;
        }
        return new String(in);
    }
}
