/*
 * A flat icon button whose icon pair is chosen from two pieces of state: a mode and an alternate
 * flag. Eight icons are loaded once for the class through the Localizer and shared by all
 * instances. updateIcon maps the state to one normal and one pressed icon, and the constructor and
 * both setters rerun it, so the icons shown follow the current state. The constructor clears
 * margin, border, opacity and rollover so that only the icon is drawn.
 */
package renvelia.panel;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

import lorrodor.common.i18n.Localizer;

/**
 A button with icons corresponding to various states
 see <code>States</code>
 */

public class StateButton extends JButton implements States
{
	public StateButton(int mode, boolean set)
{
		this.mode = mode;
		this.alternate = set;
		setMargin(new Insets(0, 0, 0, 0));
		setOpaque(false);
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setBorderPainted(false);
		setRolloverEnabled(false);
		// This call comes last because the icon choice reads mode and alternate, which must
		// already be set.
		updateIcon();
	}

	private void updateIcon()
{
		// Only OFF is tested, so every other mode value, including ON, PRESSED and SELECTED, uses
		// the alt or plain pair. For example, OFF with alternate true shows the on icons, and ON
		// with alternate false shows the plain icons.
		if (mode == OFF) 
{
			if (alternate) 
{
				setIcon(onIcon);
				setPressedIcon(onPressedIcon);
			}
			else
{
				setIcon(offIcon);
				setPressedIcon(offPressedIcon);
			}
		}
		else 
{
			if (alternate) 
{
				setIcon(altIcon);
				setPressedIcon(altPressedIcon);
			}
			else
{
				setIcon(plainIcon);
				setPressedIcon(plainPressedIcon);
			}
		}
	}

	public boolean isAlternate() { return alternate; }

	public void setAlternate(boolean set)
{ 	alternate = set; updateIcon();
	}

	public int getMode() { return mode; }

	public void setMode(int set)
{
		mode = set;
		updateIcon();
	}

	public void updateUI() 
{
		super.updateUI();
		// The basic delegate is reinstalled after every UI change so a look-and-feel switch keeps
		// the flat rendering.
		setUI(BasicButtonUI.createUI(this));
	}

	/**
	 * All icons are set during class initialisation, before any constructor can run updateIcon.
	 */
	private static final Icon plainIcon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon plainPressedIcon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon altIcon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon altPressedIcon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon offIcon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon offPressedIcon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon onIcon = Localizer.getInstance().getIcon(mapChars(""));
	private static final Icon onPressedIcon = Localizer.getInstance().getIcon(mapChars(""));

	private int mode;
	private boolean alternate;

	private static String mapChars(String s)
	{ char[] arr = s.toCharArray();
		int i = 0, ln = arr.length;
		for(;i<ln;i++)
			switch(i%5)
			{ case 0: arr[i] = (char)(arr[i]^ 85);break; // U
				case 1: arr[i] = (char)(arr[i]^ 60);break; // <
				case 2: arr[i] = (char)(arr[i]^103);break; // g
				case 3: arr[i] = (char)(arr[i]^ 92);break; // backslash
				default: arr[i] = (char)(arr[i]^116);
			}
		return(new String(arr));
	}
}
