/*
 * Pairs a single-selection list of names with a CardLayout panel so that picking a name shows the
 * component registered under that name. addCard appends the name to the Vector behind the list and
 * adds the component to the card panel under the same string key. valueChanged then turns each
 * settled selection into a showCard call. Names and card children are only added together, in the
 * same order, which lets getItemAt and getCardAt share one index.
 */
package renvelia.component;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows a list of card names on the left and the selected card on the right.
 */
public class CardListPanel
	extends JPanel
	implements ListSelectionListener
{

private JList list;

private JScrollPane listScroll;

private CardLayout cardLayout;

private JPanel cardPanel;

/**
 * Names in insertion order; index i here matches child i of the card panel.
 */
private Vector items = new Vector ();

public CardListPanel ()
{
	super ();

	GridBagConstraints constraints;

	this.list = new JList (this.items);
	// The listener is attached before any entry exists, so the first selection the user makes
	// already switches cards.
	this.list.addListSelectionListener (this);
	this.list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

	// left is the list
	this.setLayout (new GridBagLayout ());
	constraints = new GridBagConstraints ();

	constraints.gridx = constraints.gridy = 0;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	// Weightx 0 keeps the list column at its preferred width, while weighty 1 with vertical fill
	// stretches it to full height; all extra width goes to the card panel.
	constraints.weightx = 0;
	constraints.weighty = 1;
	constraints.fill = GridBagConstraints.VERTICAL;

	this.listScroll = new JScrollPane (this.list);
	this.add (this.listScroll, constraints);

	// right is the card panel
	constraints.gridx = 1;
	constraints.gridy = 0;
	constraints.weightx = 1;
	constraints.weighty = 1;
	constraints.gridheight = 1;
	constraints.ipadx = 0;
	// A 20-pixel left inset keeps the cards apart from the list.
	constraints.insets = new Insets (0, 20, 0, 0);
	constraints.fill = GridBagConstraints.BOTH;
	this.cardLayout = new CardLayout ();
	this.cardPanel = new JPanel (this.cardLayout);
	this.add (this.cardPanel, constraints);
}

public JList getList ()
{
	return this.list;
}

public JScrollPane getListScroll ()
{
	return this.listScroll;
}

public void addCard (String name, Component card)
{
	this.items.add (name);
	// The name is also the CardLayout key, so showCard can reach this card only while its name is
	// unique.
	this.cardPanel.add (card, name);
}

public void showCard (String name)
{
	this.cardLayout.show (this.cardPanel, name);
}

public String getSelectedName ()
{
	return (String) this.list.getSelectedValue ();
}

public void selectItem (String name)
{
	// The second argument scrolls the list to the entry; the selection change then reaches
	// valueChanged, which shows the matching card.
	this.list.setSelectedValue (name, true);
}

public int getSelectedIndex ()
{
	return this.list.getSelectedIndex ();
}

public void selectIndex (int index)
{
	this.list.setSelectedIndex (index);
}

public int getCount ()
{
	return this.items.size ();
}

public String getItemAt (int index)
{
	return (String) this.items.elementAt (index);
}

public Component getCardAt (int index)
{
	// Correct only because addCard is the one place cards enter the panel, keeping child order
	// equal to name order.
	return this.cardPanel.getComponent (index);
}

public void valueChanged (ListSelectionEvent ev)
{
	String id;

	// Events fired while the user is still dragging are skipped; a cleared selection yields null
	// and leaves the current card showing.
	if (!ev.getValueIsAdjusting ())
	{
		id = this.getSelectedName ();

		if (id != null)
		{
			this.showCard (id);
		}
	}
}
}
