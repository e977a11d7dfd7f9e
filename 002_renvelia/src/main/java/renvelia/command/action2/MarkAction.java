/*
 * Check-style action that makes the current PathMover curved inside one beginEdit/endEdit pair. It
 * then marks itself selected, stores TRUE in the profile entry from createEditState, and refreshes
 * and repaints. Its default selected state mirrors the mover's isCurved, and it builds checkbox
 * forms for both the menu and painted-button menus. UnmarkAction does the reverse on the same
 * mover property.
 */
package renvelia.command.action2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.edit.link.PathMover;
import renvelia.export2.Document2;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui3.PaintedButton;
import lorrodor.common.i18n.Localizer;

public class MarkAction extends ItemAction {

	/**
	 * XORs each char with one of five values picked by its index modulo 5; applying it twice
	 * restores the input.
	 */
	private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int keyIndex = i;
            char aChar = chars[i];
            int arg;
            switch (i % 5) {
		        case 0:
		            arg = 98;
		            break;
		        case 1:
		            arg = 69;
		            break;
		        case 2:
		            arg = 49;
		            break;
		        case 3:
		            arg = 93;
		            break;
		        default:
		            arg = 93;
		            break;
		    }
            chars[keyIndex] = (char) (aChar ^ arg);
        }
        return new String(chars);
    }
	
	public static final MarkAction INSTANCE = new MarkAction("menu.curvedPath", null);

	private MarkAction(String caption, String accelerator) {
		super(caption, accelerator);
		setTitle(Localizer.getInstance().getString("menu.curvedPath"));
		this.setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;

		// There is no null check, so this path expects a current item to exist.
		final PathMover source = currentItem();

		// beginEdit before the change and endEdit after it bracket a single undo step for this
		// mover.
		beginEdit(source);
		source.setCurved(true);
		endEdit();

		this.setSelected(true);

		// A fresh entry is fetched on every run; a null entry just skips storing the value.
		NodeAttribute state = createEditState();
		if (state != null)
			state.setValue(Boolean.TRUE);

		Document2 component = getEditorController();
		if (component != null)
			component.refresh();

		repaintMainPanel();
	}

	@Override
	public boolean isSelectedByDefault() {
		// stateFlag is read before the item lookup, but it only matters once a mover is found.
		int flag = stateFlag;
		final PathMover source = currentItem();
		if (source == null)
			return false;

		boolean curved = source.isCurved();
		// When stateFlag is nonzero, each call adds one to the shared UndoableAction.buttonCount.
		// The returned value does not depend on this.
		if (flag != 0) {
			int counter = UndoableAction.buttonCount;
			counter++;
			UndoableAction.buttonCount = counter;
		}
		return curved;
	}

	@Override
	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}

	@Override
	public PaintedButton createMenuComponent() {
		return createCheckMenuItem();
	}

	@Override
	public NodeAttribute createEditState() {
		// Each call asks ProfileManager again rather than caching the entry.
		return ProfileManager.getEntry(decode(""), decode(""));
	}

}
