/*
 * Opens the help page in response to the action. The URL comes from the "help.url" property of
 * SystemInfo and is handed to LinkHandler. The constructor sets the icon keys and takes the
 * localized "menu.helpContents" string as the title.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import lorrodor.common.ui.LinkHandler;
import lorrodor.common.i18n.Localizer;

public class ShowHelpCommand extends UndoableAction
{
    /**
     * Creates a new instance of the command.
     * 
     * @param name3 the menu name
     * @param name4 the long name
     */
    protected ShowHelpCommand( String name3, String name4 )
    {
        super( name3, name4 );
        setIconKey( decodeString( "" ) );
        setSelectedIconKey( decodeString( "" ) );
        // The title is the localized menu text itself, not the key.
        setTitle( Localizer.getInstance().getString( "menu.helpContents" ) );
    }

    /**
     * The single instance of the command.
     */
    public static ShowHelpCommand INSTANCE =
        new ShowHelpCommand( "menu.helpContents", null );

    public void actionPerformed( ActionEvent e )
    {
        // The URL is read on every invocation, not cached.
        String url =
            lorrodor.common.system.SystemInfo.getInstance().getProperty( "help.url" );

        LinkHandler.getInstance().openUrl( url );
    }
    
    private static String decodeString( String a )
    {
        char[] A = a.toCharArray();
        for( int i = 0, n = A.length; i < n; ++i ) A[ i ] ^= ( i % 5 ) == 0 ? 102 : ( ( i % 5 ) == 1 ? 50 : ( ( i % 5 ) == 2 ? 105 : ( ( i % 5 ) == 3 ? 124 : 57 ) ) );
        return new String( A );
    }

}
