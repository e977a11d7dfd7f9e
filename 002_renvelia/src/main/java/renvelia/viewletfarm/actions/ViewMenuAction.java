/*
 * Switches the workspace to its list view and reports itself selected when that view is active.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.viewletfarm.WorkspacePanel;

public class ViewMenuAction extends QueueAction {

	public static ViewMenuAction INSTANCE = new ViewMenuAction("viewletfarm.listView");

	protected ViewMenuAction(String propertyPrefix) {
		super(propertyPrefix);
	}

	public void actionPerformed(ActionEvent e) {
		WorkspacePanel manager = WorkspacePanel.getInstance();
        manager.switchView("list");
	}

	public boolean isSelectedByDefault() {
		WorkspacePanel manager = WorkspacePanel.getInstance();
        // Calling equals on the literal keeps this false, rather than throwing, when the view key
        // is null.
        return "list".equals(manager.getViewKey());
	}

	@Override
	public JMenuItem createMenuItem() {
        // Returns a radio item, so it works with the ButtonGroup that PopupMenuAction puts it in.
        return createRadioMenuItem();
	}
    private static String decode(String value) {
        char xorKey[] = new char[] { '\\', '-', '\026', 'F', '9' };
        char ca[] = value.toCharArray();
        for(int i = 0; i < ca.length; i++)
            ca[i] = (char)(ca[i] ^ xorKey[i % xorKey.length]);
        return new String(ca);
    }
}
