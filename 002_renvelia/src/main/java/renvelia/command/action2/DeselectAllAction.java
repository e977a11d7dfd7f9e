/*
 * Provides one shared action that walks the pages of the editor's scene model and sets each page's
 * PathMover to not curved. It records each mover with addEdit, then calls endEdit once, refreshes
 * the controller and repaints the main panel. The static stateFlag from ItemAction is read once at
 * the start; when it is nonzero, the method returns at the first page before any change, so
 * endEdit and refresh are skipped.
 */
package renvelia.command.action2;

import java.awt.event.ActionEvent;

import renvelia.export2.Document2;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.edit.link.PathMover;
import lorrodor.common.i18n.Localizer;

public class DeselectAllAction extends ItemAction {

	/**
	 * Returns a new string in which each char is XORed with one of five values picked by its index
	 * modulo 5 (index 7 gives 7 % 5 = 2, so the third value). Applying it twice gives back the
	 * input.
	 */
	private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int keyIndex = i;
            char aChar = chars[i];
            int arg;
            switch (i % 5) {
		        case 0:
		            arg = 25;
		            break;
		        case 1:
		            arg = 88;
		            break;
		        case 2:
		            arg = 82;
		            break;
		        case 3:
		            arg = 89;
		            break;
		        default:
		            arg = 94;
		            break;
		    }
            chars[keyIndex] = (char) (aChar ^ arg);
        }
        return new String(chars);
    }
	
	/**
	 * This is the only instance, because the constructor is private.
	 */
	public static final DeselectAllAction INSTANCE = new DeselectAllAction("menu.pointerNowhere", null);

	private DeselectAllAction(String caption, String accelerator) {
		super(caption, accelerator);
		setTitle(Localizer.getInstance().getString("menu.pointerNowhere"));
		this.setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Copied once, so the checks inside the loop use the value as it was when the action
		// started.
		int flag = stateFlag;
		if (!isEnabled())
			return;

		Document2 component = getEditorController();
		if (component == null)
			return;

		// The cast expects the controller's model to be a Scene.
		Scene docModel = (Scene) component.getModel();
		for (int i = 0; i < docModel.getChildCount(); i++) {
			Page page = (Page) docModel.getChild(i);
			if (flag != 0)
				return;

			// Pages without a mover give null here and are skipped.
			PathMover source = (PathMover) page.findByClass(PathMover.class);
			if (source != null) {
				// addEdit comes before each change, and endEdit runs only once after the loop, so
				// every page's change falls inside one pair of calls.
				addEdit(source, false);
				source.setCurved(false);
			}
			if (flag != 0)
				break;
		}
		endEdit();
		component.refresh();

		repaintMainPanel();
	}

}
