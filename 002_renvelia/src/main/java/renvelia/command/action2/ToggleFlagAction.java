/*
 * Checkbox action that flips the closed state of the current PathMover inside one edit and sets
 * its own selected state to the new value. When the main window has a viewer panel, it then
 * refreshes that panel's pages and expands the scene's active child. The default selected state
 * mirrors isClosed. createEditState supplies a profile entry, though actionPerformed does not
 * write to it.
 */
package renvelia.command.action2;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.edit.link.PathMover;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui3.PaintedButton;
import lorrodor.common.i18n.Localizer;

public class ToggleFlagAction extends ItemAction {

	/**
	 * XORs each char with one of five values picked by its index modulo 5; a second pass restores
	 * the input.
	 */
	private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int keyIndex = i;
            char aChar = chars[i];
            int arg;
            switch (i % 5) {
		        case 0:
		            arg = 49;
		            break;
		        case 1:
		            arg = 45;
		            break;
		        case 2:
		            arg = 91;
		            break;
		        case 3:
		            arg = 83;
		            break;
		        default:
		            arg = 83;
		            break;
		    }
            chars[keyIndex] = (char) (aChar ^ arg);
        }
        return new String(chars);
    }
	
	public static final ToggleFlagAction INSTANCE = new ToggleFlagAction("menu.closedPath", null);

	private ToggleFlagAction(String caption, String accelerator) {
		super(caption, accelerator);
		setTitle(Localizer.getInstance().getString("menu.closedPath"));
		this.setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;

		final PathMover source = currentItem();
		// Computed before beginEdit: a closed mover gives false, an open one gives true. There is
		// no null check on source.
		boolean toClose = !source.isClosed();

		beginEdit(source);
		source.setClosed(toClose);
		endEdit();

		// The selection follows the new value, so the check mark matches the mover after the flip.
		this.setSelected(toClose);
		
		// Refresh and expansion happen only when a viewer panel exists; getScene() and
		// getActiveChild() are then used without checks.
		if(QMainApp.getMainWindow().getViewerPanel() != null){
			QMainApp.getMainWindow().getViewerPanel().refreshPages();
			QMainApp.getMainWindow().getScene().getActiveChild().setExpanded(true);
		}
	}

	@Override
	public boolean isSelectedByDefault() {
		final PathMover source = currentItem();
		if (source == null)
			return false;

		// Returns false when no item exists, so the box starts unchecked.
		return source.isClosed();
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
		return ProfileManager.getEntry(decode(""), decode(""));
	}

}
