/*
 * Lets the user pick a link target. Three radio buttons choose "_self", "_blank", or a name from
 * an editable combo seeded with "_parent" and "_top". getValue maps the selected radio to its
 * fixed string and otherwise returns the combo's selected item. setValue works in reverse and adds
 * an unknown name to the top of the combo. setControlsEnabled enables the combo only while the
 * third radio is selected.
 */
package renvelia.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import renvelia.item.ValueItem;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class SourceSelectorPanel
	extends JPanel
{

/**
 * Resolved once, at class load, and shared by all instances.
 */
protected final static String borderTitle =
	Localizer.getInstance ().getString (
		"link.open");

protected final static String firstLabel =
	Localizer.getInstance ().getString ("link.open.same");

protected final static String secondLabel =
	Localizer.getInstance ().getString ("link.open.new");

protected final static String thirdLabel =
	Localizer.getInstance ().getString ("link.open.frame");

protected JRadioButton firstRadio;

protected JRadioButton secondRadio;

protected JRadioButton thirdRadio;

protected JComboBox valueCombo;

protected DefaultComboBoxModel comboModel;

public SourceSelectorPanel ()
{
	super (new GridBagLayout ());

	buildUi ();
}

public String getValue ()
{
	// The second radio is tested first. With no radio selected, which is the state after
	// construction, the result is the combo's selection; DefaultComboBoxModel auto-selects its
	// first added element, so a fresh panel returns "_parent".
	if (this.secondRadio.isSelected ())
	{
		return "_blank";
	}

	if (this.firstRadio.isSelected ())
	{
		return "_self";
	}

	return (String) this.comboModel.getSelectedItem ();
}

private void buildUi ()
{
	ActivateActionListener activator;
	ButtonGroup buttonGroup;
	Box box;

	GridBagConstraints constraints = new GridBagConstraints ();

	this.setAlignmentX (0);

	this.setBorder (BorderFactory
		.createTitledBorder (borderTitle));

	constraints.anchor = GridBagConstraints.SOUTH;
	constraints.insets = new Insets (5, 10, 10, 10);

	box = new Box (BoxLayout.Y_AXIS);

	// A single listener instance serves all three radios.
	activator = new ActivateActionListener (this, null);

	this.firstRadio = new JRadioButton (firstLabel);
	this.firstRadio.addActionListener (activator);
	box.add (this.firstRadio);

	this.secondRadio = new JRadioButton (secondLabel);
	this.secondRadio.addActionListener (activator);
	box.add (this.secondRadio);

	this.thirdRadio = new JRadioButton (thirdLabel);
	this.thirdRadio.addActionListener (activator);
	box.add (this.thirdRadio);

	// The group makes the radios mutually exclusive, but none is selected until setValue runs or
	// the user clicks.
	buttonGroup = new ButtonGroup ();
	buttonGroup.add (this.firstRadio);
	buttonGroup.add (this.secondRadio);
	buttonGroup.add (this.thirdRadio);

	this.add (box, constraints);

	this.comboModel = new DefaultComboBoxModel ();
	this.comboModel.addElement ("_parent");
	this.comboModel.addElement ("_top");

	this.valueCombo = new JComboBox (this.comboModel);
	// Editable so that a typed target name absent from the list can still come back from getValue.
	this.valueCombo.setEditable (true);
	this.valueCombo.setRequestFocusEnabled (true);
	this.valueCombo.setFocusable (true);

	// The combo keeps the SOUTH anchor and adds horizontal fill; gridx and gridy stay RELATIVE, so
	// it lands to the right of the radio box in the same row.
	constraints.fill = GridBagConstraints.HORIZONTAL;

	constraints.insets = new Insets (0, 0, 13, 10);
	this.add (this.valueCombo, constraints);
}

public void setControlsEnabled (boolean value)
{
	this.secondRadio.setEnabled (value);

	this.firstRadio.setEnabled (value);

	this.thirdRadio.setEnabled (value);

	// The combo follows the third radio, so it accepts input only when a custom name applies.
	this.valueCombo.setEnabled (value && this.thirdRadio.isSelected ());
}

public void setValue (ValueItem value)
{
	String name;

	boolean tripped;
	tripped = BaseDialog.interrupted;

	// value and its name must be non-null; the comparison is case-sensitive.
	if (value.getName ().equals ("_blank"))
	{
		this.secondRadio.setSelected (true);

		// While BaseDialog.interrupted is set, neither fixed-target branch returns, and control
		// falls through to selecting the third radio with the fixed name placed in the combo.
		if (!tripped)
		{
			this.valueCombo.setSelectedItem (value.getName ());

			return;
		}
	}

	if (value.getName ().equals ("_self"))
	{
		this.firstRadio.setSelected (true);

		if (!tripped)
		{
			this.valueCombo.setSelectedItem (value.getName ());

			return;
		}
	}

	this.thirdRadio.setSelected (true);
	// Enabled directly, whatever setControlsEnabled last set.
	this.valueCombo.setEnabled (true);

	name = value.getName ();

	// Example: setValue with "main" on a fresh panel inserts it at index 0, giving main, _parent,
	// _top, and selects it; a second call finds it and does not insert it again.
	if (this.comboModel.getIndexOf (name) < 0)
	{
		this.comboModel.insertElementAt (name, 0);
	}

	this.valueCombo.setSelectedItem (value.getName ());
}

// Reverses the XOR masking of embedded strings.
private static String decode (String code)
{
	final char chars [] = code.toCharArray ();

	for (int i = 0, l = chars.length; i < l; i++)
	{
		chars [i] ^= switch (i % 5)
		{
			case 0 -> 0x0f;
			case 1 -> '_';
			case 2 -> 0x10;
			case 3 -> '9';
			case 4 -> 'u';

			default -> 0;
		};
	}

	return new String (chars);
}
}
