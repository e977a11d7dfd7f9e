/*
 * Builds a flat button that shows one icon normally and another while pressed. Both icons are
 * loaded once through the Localizer when the class is initialised, and every instance shares them.
 * The constructor strips margin, border, opacity and rollover so that only the icon is drawn.
 */
package renvelia.panel;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

import lorrodor.common.i18n.Localizer;

/**
 A button with an icon
 */

public class IconButton extends JButton 
{
	public IconButton() 
{
		// Reading the static icon here works because static initialisation finishes before any
		// constructor runs.
		super(icon);
		setMargin(new Insets(0, 0, 0, 0));
		setOpaque(false);
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setBorderPainted(false);
		setRolloverEnabled(false);
		setPressedIcon(pressedIcon);
	}

	public void updateUI() 
{
		super.updateUI();
		// The basic delegate is reinstalled after every UI change, so a look-and-feel switch keeps
		// the flat rendering.
		setUI(BasicButtonUI.createUI(this));
	}

	private static final Icon icon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon pressedIcon = Localizer.getInstance().getIcon(mapChars(""));

	private static String mapChars(String s)
	{ char[] arr = s.toCharArray();
		int i = 0, ln = arr.length;
		for(;i<ln;i++)
			switch(i%5)
			{ case 0: arr[i] = (char)(arr[i]^102);break; // f
				case 1: arr[i] = (char)(arr[i]^ 49);break; // 1
				case 2: arr[i] = (char)(arr[i]^ 51);break; // 3
				case 3: arr[i] = (char)(arr[i]^ 62);break; // >
				default: arr[i] = (char)(arr[i]^118);
			}
		return(new String(arr));
	}
}
