package renvelia.command;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public abstract class ButtonAction extends UndoableAction
{
    /**
     * True if button is enabled.
     */
    private boolean enabled = true;
    
    /**
     * Creates a new instance of the action.
     * 
     * @param name3 the menu name
     * @param name4 the long name
     */
    protected ButtonAction( String name3, String name4 )
    {
        super( name3, name4 );

        enabled = true;

        setTitle( getName3() + " " + CommonUtils.keyStrokeText( getKeyStroke() ) );
    }

    /**
     * Sets the icons to use for the button.
     * 
     * @param key the key for the base icon
     * @param selected the key for the selected icon
     */
    public void setTextAndIcon( String key, String selected ){
        setIcon( Localizer.getInstance().getIcon( key ) );
        ImageIcon icon = Localizer.getInstance().getIcon( selected );

        putValue( decodeString( "" ), icon );
        putValue( decodeString( "" ), icon );
    }

    /**
     * @param b true if the action may run
     */
    public void setEnabledState( boolean b )
    {
        enabled = b;
    }
    
    /**
     * @return true if the action may run
     */
    public boolean isEnabledState()
    {
        return enabled;
    }
    
    /**
     * Creates the text button based on this action.
     * 
     * @return the new text button
     */
    public JButton createButton()
    {
    	int iLocalIFlags = ConfirmableAction.flag;
        JButton button =
            new TextlessButton( this, this );
        
        button.setFocusable( false );
        button.setPressedIcon( getPressedIcon() );
        button.setDisabledIcon( getDisabledIcon() );
        button.setOpaque( false );
        button.setBorder( BorderFactory.createEmptyBorder() );
        button.setBorderPainted( false );
        button.setRolloverEnabled( false );
        button.setFocusPainted( false );
        button.setFocusable( false );
        
        // Reflect any property changes to the button
        addPropertyChangeListener( new ButtonPropertyListener( button ) );
        
        if( ConfirmableAction.flag != 0 )
        {
            iLocalIFlags++;
            ConfirmableAction.flag = iLocalIFlags;
        }

        return button;
    }
    
    private static String decodeString( String a )
    {
        char[] A = a.toCharArray();
        for( int i = 0, n = A.length; i < n; ++i ) A[ i ] ^= ( i % 5 ) == 0 ? 117 : ( ( i % 5 ) == 1 ? 108 : ( ( i % 5 ) == 2 ? 104 : ( ( i % 5 ) == 3 ? 119 : 115 ) ) );
        return new String( A );
    }

}
