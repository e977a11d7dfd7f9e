/*
 * Builds a white header strip with a bold title above an indented subtitle on the left, an icon on
 * the right and a separator across the bottom. The two-argument constructor passes a null icon,
 * which selects the shared default icon. The setters change the title, subtitle or icon after
 * construction. The constructor also reads BaseDialog.interrupted on entry, and when
 * UndoableAction.buttonCount is non-zero it writes back the inverse of that value on exit.
 */
package renvelia.component;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import renvelia.command.UndoableAction;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class InfoHeaderPanel
	extends JPanel
{

/**
 * Loaded once, at class initialisation, and shared by every header.
 */
protected static ImageIcon defaultIcon = Localizer.getInstance ().getIcon (
	decode (""));

public InfoHeaderPanel (String title, String subtitle)
{
	this (title, subtitle, null);
}

public InfoHeaderPanel (String title, String subtitle, Icon icon)
{
	super ();

	boolean tripped;
	UiFactory viewFactory;
	JPanel textPanel;
	GridBagConstraints constraints;

	// Snapshot taken before building, so both the icon choice and the final write use the value
	// the flag had on entry.
	tripped = BaseDialog.interrupted;

	viewFactory = UiFactory.getInstance ();

	titleLabel = new JLabel (title);
	titleLabel.setFont (viewFactory.getBoldFont ());
	subtitleLabel = new JLabel (subtitle);

	if (icon == null)
	{
		iconLabel = new JLabel (defaultIcon);

		if (tripped)
		{
			// When the flag was set, the label is rebuilt with the null icon, so no icon is shown.
			iconLabel = new JLabel (icon);
		}
	}
	else
	{
		iconLabel = new JLabel (icon);
	}

	constraints = new GridBagConstraints ();
	textPanel = new JPanel (new GridBagLayout ());
	textPanel.setOpaque (false);

	constraints.gridx = constraints.gridy = 0;
	constraints.weightx = 1;
	constraints.weighty = 0;
	constraints.anchor = GridBagConstraints.WEST;
	constraints.fill = GridBagConstraints.HORIZONTAL;

	constraints.insets = new Insets (0, 10, 0, 0);
	textPanel.add (titleLabel, constraints);
	constraints.gridy++;
	// The subtitle is indented 24 pixels against the title's 10, so it sits 14 pixels further
	// right.
	constraints.insets = new Insets (0, 24, 0, 0);
	textPanel.add (subtitleLabel, constraints);

	this.setLayout (new GridBagLayout ());
	this.setBorder (new EmptyBorder (0, 0, 0, 0));
	this.setBackground (Color.white);

	// The same constraints object is reused, so every field the outer grid depends on is reset
	// here; gridwidth keeps its default of 1 until the separator row.
	constraints.gridx = constraints.gridy = 0;
	constraints.weightx = 1;
	constraints.anchor = GridBagConstraints.WEST;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = new Insets (0, 0, 0, 0);
	this.add (textPanel, constraints);
	constraints.gridx = 1;
	constraints.weightx = 0;
	constraints.anchor = GridBagConstraints.EAST;

	constraints.fill = GridBagConstraints.NONE;
	// The icon keeps its natural size at the east edge, with a 4-pixel margin and 20 pixels of
	// space from the text.
	constraints.insets = new Insets (4, 20, 4, 4);
	this.add (iconLabel, constraints);

	constraints.gridx = 0;
	constraints.gridy = 1;
	// The separator spans both columns of the row above.
	constraints.gridwidth = 2;
	constraints.insets = new Insets (0, 0, 0, 0);
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.weightx = 1;
	constraints.weighty = 0;
	this.add (new JSeparator (), constraints);

	// Example: flag false on entry and buttonCount 3 sets it to true. The next header built then
	// sees true, shows no default icon, and sets the flag back to false.
	if (UndoableAction.buttonCount != 0)
	{
		BaseDialog.interrupted = !tripped;
	}
}

public void setTitle (String titleString)
{
	titleLabel.setText (titleString);
}

public void setSubtitle (String subtitleString)
{
	subtitleLabel.setText (subtitleString);
}

public void setIcon (ImageIcon icon)
{
	iconLabel.setIcon (icon);
}

// Reverses the XOR masking of embedded strings.
private static String decode (String code)
{
	final char [] chars = code.toCharArray ();

	for (int i = 0, l = chars.length; i < l; i++)
	{
		chars [i] ^= switch (i % 5)
		{
			case 0 -> 'D';
			case 1 -> '{';
			case 2 -> 0x17;
			case 3 -> 't';
			case 4 -> '~';

			default -> 0;
		};
	}

	return new String (chars);
}

private JLabel titleLabel;
private JLabel subtitleLabel;
private JLabel iconLabel;

}
