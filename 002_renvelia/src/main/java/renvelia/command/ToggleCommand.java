/*
 * A button action that switches between a "menu.play" state and a "menu.stop" state, each with its
 * own name, title and icon set. The six icons are loaded once in the constructor, and the action
 * starts in the off state. When the editor is not focused, actionPerformed cancels pending
 * operations, undoes on the current DocumentView, shows the on state and activates a SelectTool.
 * Otherwise it redoes, shows the off state and pops the select tool. refreshState matches the
 * icons to editor focus and disables the action in primary mode.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import renvelia.QMainApp;
import renvelia.audio2.OperationRunner;
import renvelia.component.DocumentView;
import renvelia.edit.tools.SelectTool;
import renvelia.edit.tools.ToolManager;
import renvelia.ui.CommonUtils;

import lorrodor.common.i18n.Localizer;

/**
 * An edit toggle command.
 */
public class ToggleCommand extends ButtonAction
{
    static private final String SHORT_TEXT = "";
    static private final String LONG_TEXT = "";
    static private final String TOOLTIP_TEXT = "";

    /**
     * The single instance of the command.
     */
    public static ToggleCommand INSTANCE =
        new ToggleCommand( "menu.play", decodeString( "" ) );
    
    /**
     * The off icon.
     */
    private Icon offIcon;

    /**
     * The off pressed icon.
     */
    private Icon offPressedIcon;

    /**
     * The off rollover icon.
     */
    private Icon offRolloverIcon;

    /**
     * The on icon.
     */
    private Icon onIcon;

    /**
     * The on pressed icon.
     */
    private Icon onPressedIcon;

    /**
     * The on rollover icon.
     */
    private Icon onRolloverIcon;

    /**
     * Creates a new instance of the command.
     * 
     * @param name3 the menu name
     * @param name4 the long name
     */
    private ToggleCommand( String name3, String name4 )
    {
        super( name3, name4 );
        // The icons are loaded once, so changing state only swaps references.
        offIcon = Localizer.getInstance().getIcon( decodeString( "" ) );
        offPressedIcon = Localizer.getInstance().getIcon( decodeString( "" ) );
        offRolloverIcon = Localizer.getInstance().getIcon( decodeString( "" ) );
        onIcon = Localizer.getInstance().getIcon( decodeString( "" ) );
        onPressedIcon = Localizer.getInstance().getIcon( decodeString( "" ) );
        onRolloverIcon = Localizer.getInstance().getIcon( decodeString( "" ) );
        // Starts in the off state, so the button shows play before any refreshState call.
        applyOffState();
    }

    public void actionPerformed( ActionEvent e )
    {
        // Both the Swing enabled flag and the separate enabledState from ButtonAction must be
        // true.
        if( isEnabled() == false || isEnabledState() == false )
        {
            return;
        }

        // Stop any pending operations
        OperationRunner.getInstance().cancel();

        // The cast requires the current panel to be a DocumentView; any other panel throws
        // ClassCastException.
        DocumentView rootView =
            (DocumentView)QMainApp.getMainWindow().getCurrentPanel();

        // Focus decides the direction: unfocused means undo and the on state, focused means redo
        // and the off state.
        if( isEditorFocused() == false )
        {
            rootView.undo();
            applyOnState();

            // Switch to the select tool
            ToolManager.getInstance().setActiveTool( new SelectTool( getMainPanel() ) );
            
            if (ConfirmableAction.flag == 0)
            	return;
        }
        
        rootView.redo();
        applyOffState();

        // Pops only when the active tool is a SelectTool, so any other tool on top stays in place.
        if ( ToolManager.getInstance().getActiveTool() instanceof SelectTool )
        {
            ToolManager.getInstance().popTool();
        }
    }
    
    /**
     * Apply off state.
     */
    private void applyOffState()
    {
        setName( Localizer.getInstance().getString( "menu.play" ) );

        setIcon( offIcon );

        // The title is the short name, a separator and the text of the key stroke.
        setTitle( getName3() + decodeString( "" ) + CommonUtils.keyStrokeText( getKeyStroke() ) );
        
        // The small icon is the plain off icon, the large one the pressed variant, and the
        // disabled one the rollover variant.
        setSmallIcon( offIcon );
        setLargeIcon( offPressedIcon );
        setDisabledIcon( offRolloverIcon );
    }
    
    /**
     * Apply on state.
     */
    private void applyOnState()
    {
        // The name switches to the localized stop text, while the title still uses getName3.
        setName( Localizer.getInstance().getString( "menu.stop" ) );
        setIcon( onIcon );

        setTitle( getName3() + decodeString( "" ) + CommonUtils.keyStrokeText( getKeyStroke() ) );
        
        setSmallIcon( onIcon );
        setLargeIcon( onPressedIcon );
        setDisabledIcon( onRolloverIcon );
    }
    
    public void refreshState()
    {
    	int iLocalIFlags = ConfirmableAction.flag;
    	
        // Sync icon and tooltip
        if( isEditorFocused() )
        {
            applyOnState();
            
            if (iLocalIFlags != 0)
            	applyOffState();
        }
        else
        {
            applyOffState();
        }

        // Primary mode disables the action; isAvailable reports false in the same mode.
        if( isPrimaryMode() )
        {
            setEnabled( false );
            
            if (iLocalIFlags == 0)
    	        return;
        }
        
        setEnabled( true );
    }

    public boolean isAvailable()
    {
        return !isPrimaryMode();
    }
    
    private static String decodeString( String a )
    {
        char[] A = a.toCharArray();
        // XORs each character with one of five constants, chosen by its index modulo 5.
        for( int i = 0, n = A.length; i < n; ++i ) A[ i ] ^= ( i % 5 ) == 0 ? 39 : ( ( i % 5 ) == 1 ? 69 : ( ( i % 5 ) == 2 ? 126 : ( ( i % 5 ) == 3 ? 90 : 102 ) ) );
        return new String( A );
    }

}
