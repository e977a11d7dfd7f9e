/*
 * Borderless, non-focusable JButton that shows only icons: each non-null icon argument is set for
 * its state. getText always returns null and setText discards its input, and the basic button UI
 * is installed whatever the look and feel.
 */
package renvelia.component;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

public class IconButton extends JButton {
	
	public IconButton(Icon defaultIcon, Icon pressedIcon,Icon disabledIcon, Icon disabledSelectedIcon,Icon selectedIcon)
	{
		if (defaultIcon!=null) setIcon(defaultIcon);
		if (pressedIcon!=null) setPressedIcon(pressedIcon);
		if (disabledIcon!=null) setDisabledIcon(disabledIcon);
		if (disabledSelectedIcon!=null) setDisabledSelectedIcon(disabledSelectedIcon);
		if (selectedIcon!=null) setSelectedIcon(selectedIcon);

		// Transparent, with no margin, border, focus painting or rollover, so only the icon images
		// are visible.
		setOpaque( false );

		setFocusable( false );
		setFocusPainted( false );
		setFocusable( false );

		setMargin( new Insets( 0, 0, 0, 0 ) );
		setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
		setBorderPainted( false );
		setRolloverEnabled( false );
	}
	public String getText () { return null;}

	public void setText (String s) {}

	public void updateUI() {
	super.updateUI();
	// JButton's constructor already calls updateUI, so the basic UI is in place before the icons
	// are set, and it is reinstalled on every look-and-feel update.
	setUI( BasicButtonUI.createUI( this ));
} /* updateUI() */

} /* IconButton */
