/*
 * Lets the user choose a settings profile, makes it current, and stores it in the editor's
 * resources under "profile.xml". actionPerformed creates a modal ProfileListDialog on first use.
 * It preselects either no profile, when the default is active, or the current one. After
 * confirmation it removes the old "profile.xml" item from the editor controller's resource locator
 * and refreshes the controller. It then applies the chosen profile and writes it back under the
 * same name. Selecting no profile reloads the default.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import renvelia.QMainApp;
import renvelia.export2.Document2;
import renvelia.profile.ProfileListDialog;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsDocument;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.resource.SvgSource;

public class SaveDocumentCommand extends UndoableAction
{
    public static SaveDocumentCommand INSTANCE =
        new SaveDocumentCommand( "menu.profiles" );
    
    /**
     * The profile list dialog.
     */
    private ProfileListDialog dialog;


    /**
     * Built with only a menu name.
     */
    private SaveDocumentCommand( String name )
    {
        super( name );
    }

    /**
     * Shows a dialog for selecting the profile and then persists the
     * selected profile settings.
     * 
     * @param e the action event
     */
    public void actionPerformed( ActionEvent e )
    {
    	int iLocalIFlags = ConfirmableAction.flag;
    	
        if( isEnabled() == false )
        {
            return;
        }

        if( dialog == null )
        {
            // Created once and kept, owned by the main window and modal.
            dialog = new ProfileListDialog(
                QMainApp.getMainWindow(), true );
        }

        // Refresh the settings
        if( ProfileManager.isDefault() )
        {
            // When the default profile is active, the dialog shows no selection.
            dialog.selectProfile( null );
            
            if (iLocalIFlags != 0)
            {
            	dialog.selectProfile( ProfileManager.getCurrent() );
            }
        }
        else
        {
            dialog.selectProfile( ProfileManager.getCurrent() );
        }

        // Bring up the dialog
        if( dialog.showModal() == false )
        {
            // Cancelling leaves both the current profile and the stored resource unchanged.
            return;
        }

        ResourceLocator manager = null;

        // Without an editor controller there is no locator, so the profile is applied but not
        // written into the document.
        Document2 UndoController = getEditorController();
        
        if( UndoController != null )
        {
            manager = UndoController.getUndoManager();
            
            if( manager != null )
            {
                // Drop the stored entry before it is written again
                SvgSource kit = manager.getItem( "profile.xml" );
                if( kit != null )
                {
                    manager.removeItem( kit );
                }
            }
            
            // Flush the editor too
            UndoController.refresh();
        }

        // Apply the settings, reloading the current profile
        SettingsDocument document = dialog.getSelectedProfile();
        // A null selection stands for the default profile, which is reloaded.
        if( document == null )
        {
            ProfileManager.reloadDefault();
            
            if (iLocalIFlags == 0)
            	return;
        }
        ProfileManager.setCurrent( document );

        if( manager != null )
        {
            try
            {
            	// Write the current settings to the resource manager
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The profile is serialized to memory and then loaded into the locator as a stream
                // named "profile.xml". Any failure is rethrown as an unchecked exception.
                document.write( out );
                manager.loadStreamNamed( new ByteArrayInputStream( out.toByteArray() ), 0, "profile.xml" );
            }
            catch( Exception ex )
            {
                throw new RuntimeException( ex );
            }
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
        for( int i = 0, n = A.length; i < n; ++i ) A[ i ] ^= ( i % 5 ) == 0 ? 41 : ( ( i % 5 ) == 1 ? 28 : ( ( i % 5 ) == 2 ? 56 : ( ( i % 5 ) == 3 ? 100 : 14 ) ) );
        return new String( A );
    }

}
