/*
 * Lets the user pick an image file and insert it into the active page. That page is either the one
 * selected in the project manager or the editor's document. actionPerformed resolves the page
 * through getActiveTarget. insertImageInto then handles an image already on the page: it can
 * rebuild the page as one undoable step before or instead of opening the chooser. chooseImageFile
 * reads the chosen file, scales it down to the controller's width and height when needed, stores
 * it through the resource locator and adds it to the page as a second compound edit.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.component.BasePanel;
import renvelia.drawing.shape.ImageShape;
import renvelia.edit.undo.NamedEdit;
import renvelia.export2.Page;
import renvelia.export2.UndoController;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.AppFileChooser;
import renvelia.ui.ImageCache;
import renvelia.ui.MultiFilterChooser;

import lorrodor.common.exception.WrappedException;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ImageUtils;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;

public class InsertImageCommand extends UndoableAction
{
    /**
     * Only instance, since the constructor is private; it is built without a long name.
     */
    public static InsertImageCommand INSTANCE =
        new InsertImageCommand( "menu.insertImage", null );

    /**
     * Static finals are resolved through the Localizer once, when the class loads, and are not
     * looked up again afterwards.
     */
    private static final String chooserDirectory =
        Localizer.getInstance().getString( decodeString( "" ) );

    private static final String imageTitle =
        Localizer.getInstance().getString( decodeString( "" ) );

    private static final String imageMessage =
        Localizer.getInstance().getString( decodeString( "" ) );

    private static final String firstDirectoryKey = Localizer.getInstance().getString( decodeString( "" ) );

    private static final String secondDirectoryKey = Localizer.getInstance().getString( decodeString( "" ) );

    private static final String dialogTitle =
        Localizer.getInstance().getString( decodeString( "" ) );

    private static final String dialogMessage =
        Localizer.getInstance().getString( decodeString( "" ) );

    /**
     * Created on first use in chooseImageFile and then kept, so later insertions reuse the same
     * dialog object and its state.
     */
    private AppFileChooser fileChooser;
    
    /**
     * Creates a new instance of the command.
     * 
     * @param name3 the menu name
     * @param name4 the long name
     */
    private InsertImageCommand( String name3, String name4 )
    {
        super( name3, name4 );
        setIconKey( decodeString( "" ) );
        setSelectedIconKey( decodeString( "" ) );
    }

    public void actionPerformed( ActionEvent e )
    {
        // Returns before looking up a target or repainting when the action is disabled.
        if( isEnabled() == false )
        {
            return;
        }

        Page targetDoc = getActiveTarget();
        if( targetDoc != null )
        {
            insertImageInto( targetDoc );
        }

        // Repaints even when no target page was found.
        getMainPanel().repaint();
    }
    
    public boolean isAvailable()
    {
        // Uses the same lookup as actionPerformed, so the command is offered only when the main
        // panel is the project manager or the editor and that panel yields a page.
        return getActiveTarget() != null;
    }
    
    /**
     * Gets the document to use.
     * 
     * @return the document to use
     */
    private Page getActiveTarget()
    {
        // The target is chosen by identity comparison with the two known panels; any other panel,
        // or no panel, gives null.
        BasePanel mainPanel = getMainPanel();

        Page targetDoc = null;
        
        if( mainPanel != null )
        {
            // Insert into the project manager
            if( mainPanel == getProjectManager() )
            {
                targetDoc = getProjectManager().getSelectedPage();
            }
            // Insert into the text document
            else if( mainPanel == getEditorComponent() )
            {
                targetDoc = getEditorComponent().getDocument();
            }
        }
        
        return targetDoc;
    }
    
    /**
     * Inserts an image into the document.
     * 
     * @param doc the document
     */
    private void insertImageInto( Page doc )
    {
        UndoController UndoController =
            QMainApp.getMainWindow().getDocument();

        // A null result means the page holds no image yet, so no question is asked and the chooser
        // opens directly.
        ImageShape image =
            (ImageShape)doc.getImageShape();

        // Ask the user what to do with the existing image
        boolean bResize = false;

        if( image != null )
        {
            SettingsPanel panel =
                new SettingsPanel();

            // Cancelling the settings panel abandons the whole insertion, including the refresh
            // and change notification at the end.
            if( panel.showModal() == false )
            {
                return;
            }

            bResize = panel.isChecked();
        }

        if( bResize )
        {
            // The rebuild and its named edit are bracketed so that undo reverts them as a single
            // step.
            UndoController.beginCompound( null );

            doc.rebuild();

            // Post an edit
            UndoController.postEdit( new NamedEdit(
                Localizer.getInstance().getString( decodeString( "" ) ) ) );

            UndoController.endCompound();
            
            if (ConfirmableAction.flag != 0)
            	chooseImageFile( doc );
        }
        else
        {
            chooseImageFile( doc );
        }
        
        // The refresh and change notification run only when the main window currently has a
        // document.
        if( UndoController != null )
        {
            UndoController.refresh();
            UndoController.notifyChanged();
        }
    }
    
    /**
     * Let the user choose the image file.
     * 
     * @param doc the document
     */
    private void chooseImageFile( Page doc )
    {
        // Init the file chooser
        if( fileChooser == null )
        {
            // Configured once, to select a single plain file.
            fileChooser = new MultiFilterChooser( chooserDirectory );
            fileChooser.setMultiSelectionEnabled( false );
            fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
        }

        // Need to select an image file
        int rc =
            fileChooser.runOpen( QMainApp.getMainWindow() );

        // Any result other than approval leaves the page untouched.
        if( rc == JFileChooser.APPROVE_OPTION )
        {
            File file = fileChooser.getSelectedFile();
            if( file == null )
            {
                return;
            }

            UndoController UndoController =
                QMainApp.getMainWindow().getDocument();

            ResourceLocator manager =
                UndoController.getUndoManager();
            
            // Guess its type
            BufferedImage image = null;
            // The file extension is passed to ImageUtils.readImage as the format name.
            String type =
                FileUtils.getExtension( file );
            try
            {
                image = ImageUtils.readImage( new FileInputStream ( file.getAbsolutePath() ), type );
            }
            catch( FileNotFoundException ex )
            {
                // The checked exception is rethrown unchecked, so it is not handled here.
                throw new WrappedException( ex );
            }

            // Resize to fit the page if required
            if( image.getWidth() > UndoController.getWidth() ||
                image.getHeight() > UndoController.getHeight() )
            {
                // Scaling happens when either side exceeds the page bounds. For example, a
                // 2000×500 image on an 800×600 page exceeds the width and is scaled, while a
                // 700×600 image is kept as read.
                image = ImageCache.getInstance().

                    scaleImage( image, UndoController.getWidth(), UndoController.getHeight() );
            }

            // Store the data
            ImageResource asset = manager.loadImage( image, type );
            // When the locator returns no asset, nothing is added to the page and no edit is
            // posted.
            if( asset != null )
            {
                // Stretching is the default. The user is asked only when the image is strictly
                // smaller in both dimensions, so an 800×300 image on an 800×600 page is stretched
                // without asking.
                boolean stretch = true;
                if( image.getWidth() < UndoController.getWidth() &&
                    image.getHeight() < UndoController.getHeight() )
                {
                    stretch =
                        ( JOptionPane.showConfirmDialog( QMainApp.getMainWindow(), dialogMessage, dialogTitle, JOptionPane.YES_NO_OPTION )
                          == JOptionPane.YES_OPTION );
                }

                // Adding the image and posting its named edit form one compound, so a single undo
                // removes the insertion.
                UndoController.beginCompound( null );

                doc.addImage(
                    asset, UndoController.getWidth(),
                    UndoController.getHeight(), stretch );

                // Post an edit
                UndoController.postEdit( new NamedEdit(
                    Localizer.getInstance().getString( decodeString( "" ) ) ) );

                UndoController.endCompound();
            }
        }
    }

    /**
     * @return the edit state
     */
    public NodeAttribute createEditState()
    {
        // The edit state is a ProfileManager entry addressed by two keys.
        return ProfileManager.getEntry(
            decodeString( "" ), decodeString( "" ) );
    }
    
    /** @return the first directory key used by this action */
    static String getFirstDirectoryKey()
    {
        // Package-private accessor for a localized value resolved at class load.
        return firstDirectoryKey;
    }

    /** @return the second directory key used by this action */
    static String getSecondDirectoryKey()
    {
        return secondDirectoryKey;
    }
    
    /**
     * XORs each character with one of five constants, chosen by its index modulo 5. Applying the
     * function twice to a string returns the input.
     */
    private static String decodeString( String a )
    {
        char[] A = a.toCharArray();
        for( int i = 0, n = A.length; i < n; ++i ) A[ i ] ^= ( i % 5 ) == 0 ? 101 : ( ( i % 5 ) == 1 ? 72 : ( ( i % 5 ) == 2 ? 48 : ( ( i % 5 ) == 3 ? 76 : 60 ) ) );
        return new String( A );
    }

}
