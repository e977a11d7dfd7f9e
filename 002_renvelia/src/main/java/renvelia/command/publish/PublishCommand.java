package renvelia.command.publish;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import renvelia.QMainApp;
import renvelia.QMainWindow;
import renvelia.command.UndoableAction;
import renvelia.publish.PublishDialog;
import renvelia.publish.PublishDialog2;

/**
 * Publishes the open project. The wizard (PublishDialog2) lets the user choose where the viewlet
 * goes, one of the PublishManager items; the preview (PublishDialog) builds the viewlet and opens it.
 */
public class PublishCommand extends UndoableAction
{
    public static final PublishCommand INSTANCE = new PublishCommand( "menu.publish", true );
    public static final PublishCommand PREVIEW = new PublishCommand( "menu.preview", false );

    private final boolean wizard;

    private PublishCommand( String name, boolean wizard )
    {
        super( name );
        this.wizard = wizard;
    }

    public boolean isAvailable()
    {
        return hasEditor();
    }

    public void actionPerformed( ActionEvent e )
    {
        if ( !isEnabled() )
            return;
        QMainWindow window = QMainApp.getMainWindow();
        window.stopEditing();
        JDialog dialog = wizard ? (JDialog) new PublishDialog2( window, true ) : new PublishDialog( window, true );
        dialog.setVisible( true );
        dialog.dispose();
    }
}
