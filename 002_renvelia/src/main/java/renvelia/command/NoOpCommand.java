package renvelia.command;

import java.awt.event.ActionEvent;

public class NoOpCommand extends UndoableAction
{
    static private final String SHORT_DESCRIPTION = "";
    
    
    static private final String LONG_DESCRIPTION = "";

    
    /**
     * Creates a new instance of the command.
     * 
     * @param name3 the menu name
     * @param name4 the long name
     */
    private NoOpCommand( String name3, String name4 )
    {
        super( name3, name4 );
    }

    /**
     * The single no-op instance.
     */
    public static NoOpCommand INSTANCE =
        new NoOpCommand( decodeString( "" ), decodeString( "" ) );

    public void actionPerformed( ActionEvent e )
    {
        if( isEnabled() == false )
        {
            return;
        }
    }
    
    private static String decodeString( String a )
    {
        char[] A = a.toCharArray();
        for( int i = 0, n = A.length; i < n; ++i ) A[ i ] ^= ( i % 5 ) == 0 ? 28 : ( ( i % 5 ) == 1 ? 81 : ( ( i % 5 ) == 2 ? 117 : ( ( i % 5 ) == 3 ? 10 : 78 ) ) );
        return new String( A );
    }

}
