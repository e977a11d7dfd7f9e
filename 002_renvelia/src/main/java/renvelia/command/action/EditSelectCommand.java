/*
 * Lets the user set one ChoiceItem key as the tag of the Pages selected in the viewer panel,
 * through a labelled combo box. Picking an entry goes through actionPerformed into applyEdit.
 * applyEdit writes the key to each page, stores it in a profile entry, then sends a
 * PropertyChangeEvent to listeners, including the ComboBoxPropertyListener tied to the box.
 * refreshState runs the other way: it finds the tag the selection shares and pushes it through
 * applyEdit so the box shows it. The loops also read and bump the static counters
 * ConfirmableAction.flag and UndoableAction.buttonCount.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.QMainApp;
import renvelia.command.ConfirmableAction;
import renvelia.command.UndoableAction;
import renvelia.command.style.ActionDelegateListener;
import renvelia.command.style.ComboBoxPropertyListener;
import renvelia.edit.ChoiceItem;
import renvelia.edit.ChoiceList;
import renvelia.export2.Page;
import renvelia.inline.ViewerPanel;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import lorrodor.common.i18n.Localizer;

public class EditSelectCommand extends UndoableAction {
	public static EditSelectCommand INSTANCE = new EditSelectCommand(decrypt(""), null);

	/**
	 * Looked up once, when the class loads.
	 */
	private static final String tooltip = Localizer.getInstance().getString(decrypt(""));

	public EditSelectCommand(String text, String key)
	{
		super(text, key);
	}

	public void actionPerformed(ActionEvent e) {
		// Events from any other source are ignored; the box must hold ChoiceItems, and an empty
		// selection passes null on.
		if ( e.getSource() instanceof JComboBox ) {
			JComboBox cbox = (JComboBox) e.getSource();
			ChoiceItem item = (ChoiceItem) cbox.getSelectedItem();
			applyEdit(cbox, item);
		}
	}

	public boolean isAvailable()
	{
		Collection targets = getTargets();
		// getTargets yields null when there is no viewer panel, so both cases count as
		// unavailable.
		return (targets != null && !targets.isEmpty());
	}

	public NodeAttribute createEditState()
	{
		Collection targets = getTargets();
		// Returns null with no selection, which tells applyEdit to skip the profile write.
		if ( targets != null && !targets.isEmpty() )
			return ProfileManager.getEntry(decrypt(""),decrypt(""));
		return null;
	}

	public ChoiceItem isTargetState()
	{
		// Special case: if none of the questions to be edited are
		//  equivalent, then no item is selected
		ChoiceItem result = null;
		boolean first = true;
		// Items are compared by reference: tags mapping to A, A, B give A after two pages and null
		// at the third, and an empty selection gives null.
		Iterator it = iterateEdits();
		while ( it.hasNext() ) {
			Page page = (Page) it.next();
			ChoiceItem item = ChoiceList.getInstance().findItem(page.getTag());
			if ( first ) {
				first = false;
				result = item;
			}
			else if ( result != item )
				result = null;
			if ( ConfirmableAction.flag != 0 )
				break;
		}
		return result;
	}


	public Collection getTargets() {
		ViewerPanel viewer = QMainApp.getMainWindow().getViewerPanel();
		if ( viewer != null )
			return viewer.getSelected();
		return null;
	}

	public Iterator iterateEdits() {
		ViewerPanel viewer = QMainApp.getMainWindow().getViewerPanel();
		// Callers always get an iterator, which is empty when there is no viewer or the flag is
		// nonzero.
		return viewer != null && ConfirmableAction.flag == 0 ? viewer.getSelected().iterator() :
			Collections.EMPTY_LIST.iterator();
	}

	/**
	 * target's state changed
	 */
	public void refreshState() {
		super.refreshState();
		// This also rewrites each selected page with its current tag and expands it, and with a
		// mixed selection it fires a null item that clears the box.
		applyEdit(this, isTargetState());
	}

	public void applyEdit(Object source, ChoiceItem item) {
		String old = null;
		if ( item != null )
		{
			Iterator edits = iterateEdits();
			// old keeps the previous tag only for a single-page edit; with two pages multi turns
			// true and old ends as null.
			boolean multi = false;
			while ( edits.hasNext() )
			{
				Page page = (Page) edits.next();
				old = page.getTag();
				page.setTag(item.getKey());
				// assure that results become visible
				page.setExpanded(true);
				if ( ConfirmableAction.flag != 0 )
					break;
				if ( !multi && edits.hasNext() )
					multi = true;
			}
			if ( multi )
				old = null;
		}
		NodeAttribute entry = createEditState();
		if ( entry != null && item != null )
			entry.setValue(item.getKey());

		// The old value is a tag String while the new value is the ChoiceItem itself.
		PropertyChangeEvent e = new PropertyChangeEvent(source, decrypt(""), old, item);
		PropertyChangeListener[] listeners = getPropertyChangeListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].propertyChange(e);
			if ( ConfirmableAction.flag != 0 )
				break;
		}
		if ( UndoableAction.buttonCount != 0 )
			ConfirmableAction.flag++;
	}

	public JComponent createComboBox()
	{
		JComboBox cb = ChoiceList.getInstance().createComboBox();
		cb.addActionListener(new ActionDelegateListener(this));
		// Each call registers one more listener, so every box built here follows later edits.
		addPropertyChangeListener(new ComboBoxPropertyListener(cb));
		return cb;
	}

	public JComponent createPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel, BoxLayout.X_AXIS));
		JLabel label = new JLabel(Localizer.getInstance().getString(decrypt("")));
		panel.add(label);
		// A 2-pixel gap between label and box.
		panel.add(Box.createHorizontalStrut(2));
		JComponent component = createComboBox();
		panel.add(component);
		String tip = tooltip;
		panel.setToolTipText(tip);
		component.setToolTipText(tip);
		if ( ConfirmableAction.flag != 0 )
			UndoableAction.buttonCount++;
		return panel;
	}

	// Decodes a string constant with a repeating five-value XOR key.
	private static String decrypt(String s) {
        char[] in = s.toCharArray();
        for (int i = 0; i < in.length; i++) {
            // The key depends on the index mod 5, so index 7 uses 43; applying the method twice
            // restores the input.
            int key;
            switch (i % 5) {
                case 0: key = 31; break;
                case 1: key = 85; break;
                case 2: key = 43; break;
                case 3: key = 12; break;
                default: key = 122; break;
            }
            in[i] ^= key;
        }
        return new String(in);
    }
}
