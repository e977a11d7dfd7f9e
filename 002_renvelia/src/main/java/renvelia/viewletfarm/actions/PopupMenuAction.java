/*
 * Builds a popup holding the list-view item and MenuAction's item, grouped in a ButtonGroup so at
 * most one is selected, and shows it below the PaintedButton that fired the event.
 */
package renvelia.viewletfarm.actions;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;

import renvelia.command.ConfirmableAction;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.ui3.PaintedButton;

public class PopupMenuAction extends QueueAction {

	protected PopupMenuAction(String propertyPrefix) {
		super(propertyPrefix);
		boolean cancelled = QueueAction.cancelled;
		setIconKey(decode(""));

		JMenuItem viewMenuItem = ViewMenuAction.INSTANCE.createMenuItem();
		JMenuItem documentMenuItem = MenuAction.menuAction.createMenuItem();

		ButtonGroup group = new ButtonGroup();
		group.add(viewMenuItem);
		group.add(documentMenuItem);		
        
		popupMenu = new ContextPopupMenu();
		popupMenu.add(viewMenuItem);
		popupMenu.add(documentMenuItem);

		// Whenever ConfirmableAction.flag is nonzero, constructing this instance sets the shared
		// cancelled flag to the opposite of its value at entry.
		if (ConfirmableAction.flag != 0) {
			QueueAction.cancelled = !cancelled;
		}
	}

	public static PopupMenuAction INSTANCE = new PopupMenuAction("viewletfarm.viewMenu");

	/**
	 * Created once in the constructor and reused for every showing.
	 */
	private ContextPopupMenu popupMenu;

	public void actionPerformed(ActionEvent e) {
		if (!(e.getSource() instanceof PaintedButton)) {
			return;
		}

		PaintedButton button = (PaintedButton)e.getSource();
		Dimension size = button.getSize();
		// The popup's top-left corner sits at the button's left edge, two pixels below its bottom
		// edge; a button 24 pixels high gives (0, 26).
		Point location = new Point(0, size.height + 2);

		ContextPopupMenu.showMenuAt(popupMenu, button, location);
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { 24, 26, 47, 126, 81 };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
