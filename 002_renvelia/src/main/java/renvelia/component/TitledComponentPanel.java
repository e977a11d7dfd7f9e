/*
 * Wraps one component in a titled border, inside an inner panel that carries the UiFactory frame
 * border, pinned to the top-left and stretched to the full width. expandedComponent lets the
 * component fill the row width. addSpringOrGlue adds glue on its right that takes almost all the
 * spare width. The four-argument constructor does the work; the three-argument one passes false
 * for expansion.
 */
package renvelia.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import lorrodor.common.dialog.BaseDialog;

public class TitledComponentPanel
	extends JPanel
{

public TitledComponentPanel (
	String titleText,
	JComponent component,
	boolean addSpringOrGlue)
{
	this (titleText, component, addSpringOrGlue, false);
}

public TitledComponentPanel (
	String titleText,
	JComponent component,
	boolean addSpringOrGlue,
	boolean expandedComponent)
{
	super ();

	GridBagConstraints constraints;

	this.setLayout (new GridBagLayout ());
	this.setBorder (BorderFactory.createTitledBorder (titleText));

	constraints = new GridBagConstraints ();

	constraints.gridx = constraints.gridy = 0;
	constraints.weightx = 1;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	// Weighty keeps its default of 0, so the NORTHWEST anchor holds the inner panel at the top
	// when the panel is taller.
	constraints.anchor = GridBagConstraints.NORTHWEST;

	this.add (
		wrapComponent (component, addSpringOrGlue, expandedComponent),
		constraints);

}

private JPanel wrapComponent (
	JComponent component,
	boolean addSpringOrGlue,
	boolean expandedComponent)
{
	JPanel result;
	GridBagConstraints constraints;

	result = new JPanel (new GridBagLayout ());
	result.setBorder (UiFactory.getFrameBorder ());

	constraints = new GridBagConstraints ();
	constraints.gridx = constraints.gridy = 0;

	if (expandedComponent)
	{
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// When the flag is set, the expansion request is dropped and the component keeps its
		// preferred width.
		if (BaseDialog.interrupted)
		{
			constraints.weightx = 0;
			constraints.fill = GridBagConstraints.NONE;
		}
	}
	else
	{
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
	}

	constraints.anchor = GridBagConstraints.NORTHWEST;

	result.add (component, constraints);

	if (addSpringOrGlue)
	{
		constraints.gridx++;
		// Spare width is split by weight. Example: an expanded component with weight 1 beside glue
		// with weight 99 gets about 1 of every 100 extra pixels, and the glue gets 99.
		constraints.weightx = 99;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		result.add (Box.createGlue (), constraints);
	}

	return result;
}

}
