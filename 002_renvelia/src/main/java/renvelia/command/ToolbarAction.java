/*
 * Prints the current document's model. actionPerformed gets the document from the main window and
 * casts its model to Scene. It then passes the model to PrintManager.printNow. A missing document
 * or model skips printing. Any exception is passed to QExceptionManager instead of propagating.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.export2.Document2;
import renvelia.export2.Scene;
import renvelia.pagesetup.PrintManager;

import lorrodor.common.exception.QExceptionManager;

public class ToolbarAction extends UndoableAction
{
    /**
     * The only instance of this class.
     */
    static public ToolbarAction INSTANCE =
        new ToolbarAction( "menu.print", decodeString( "" ) );
    
    private ToolbarAction( String name3, String name4 )
    {
        super( name3, name4 );
        setIconKey( decodeString( "" ) );
        setSelectedIconKey( decodeString( "" ) );
    }

    public void actionPerformed( ActionEvent e )
    {
        if( isEnabled() == false )
        {
            return;
        }

        try
        {
            Document2 UndoController =
                QMainApp.getMainWindow().getDocument();

            if( UndoController == null )
            {
                return;
            }

            // A model that is not a Scene throws ClassCastException, which the catch below
            // reports.
            Scene model = (Scene)UndoController.getModel();

            if( model != null )
            {
                PrintManager.getInstance().printNow( model );
            }
        }
        catch( Exception ex )
        {
            // Covers failures from the lookup, the cast and printing alike.
            QExceptionManager.getInstance().handle( ex );
        }
    }

    public boolean isAvailable()
    {
        // Offered only while an editor exists.
        return hasEditor();
    }
    
    private static String decodeString( String a )
    {
        char[] A = a.toCharArray();
        // XORs each character with one of five constants, chosen by its index modulo 5.
        for( int i = 0, n = A.length; i < n; ++i ) A[ i ] ^= ( i % 5 ) == 0 ? 53 : ( ( i % 5 ) == 1 ? 5 : ( ( i % 5 ) == 2 ? 81 : ( ( i % 5 ) == 3 ? 1 : 11 ) ) );
        return new String( A );
    }

}
