/*
 * Counterpart of MarkAction. It sets the current PathMover to not curved inside one
 * beginEdit/endEdit pair, marks itself selected, stores FALSE in its profile entry, then refreshes
 * and repaints. Its default selected state is the inverse of isCurved, so this item and
 * MarkAction's item show opposite checks for the same mover.
 */
package renvelia.command.action2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.edit.link.PathMover;
import renvelia.export2.Document2;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui3.PaintedButton;
import lorrodor.common.i18n.Localizer;

public class UnmarkAction extends ItemAction {

	/**
	 * XORs each char with one of five values picked by its index modulo 5; applying it twice gives
	 * back the input.
	 */
	private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int keyIndex = i;
            char aChar = chars[i];
            int arg;
            switch (i % 5) {
		        case 0:
		            arg = 88;
		            break;
		        case 1:
		            arg = 22;
		            break;
		        case 2:
		            arg = 22;
		            break;
		        case 3:
		            arg = 118;
		            break;
		        default:
		            arg = 111;
		            break;
		    }
            chars[keyIndex] = (char) (aChar ^ arg);
        }
        return new String(chars);
    }
	
	public static final UnmarkAction INSTANCE = new UnmarkAction("menu.straightPath", null);

	private UnmarkAction(String caption, String accelerator) {
		super(caption, accelerator);
		setTitle(Localizer.getInstance().getString("menu.straightPath"));
		this.setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;

		// No null check follows, so this path expects a current item.
		final PathMover source = currentItem();

		beginEdit(source);
		source.setCurved(false);
		endEdit();

		// Selected is set to true, not false, because this item's check means the mover is
		// straight.
		this.setSelected(true);

		// FALSE here matches the TRUE that MarkAction stores for the curved case; a null entry
		// just skips the store.
		NodeAttribute state = createEditState();
		if (state != null)
			state.setValue(Boolean.FALSE);

		Document2 component = getEditorController();
		if (component != null)
			component.refresh();

		repaintMainPanel();
	}

	@Override
	public boolean isSelectedByDefault() {
		final PathMover source = currentItem();
		if (source == null)
			return false;

		// A mover with isCurved false shows this item checked, and one with isCurved true leaves
		// it unchecked.
		return !source.isCurved();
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
		// A new lookup is made on every call; nothing is cached.
		return ProfileManager.getEntry(decode(""), decode(""));
	}

}
