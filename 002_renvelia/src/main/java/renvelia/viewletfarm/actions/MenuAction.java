/*
 * Switches the workspace to the "table" view. The action shows as a radio menu item that starts
 * selected when that view is already current.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.viewletfarm.WorkspacePanel;

public class MenuAction extends QueueAction {
	public static MenuAction menuAction =
		new MenuAction("viewletfarm.tableView");
	
	protected MenuAction(String keyword) {
		super(keyword);
	}

	public void actionPerformed(ActionEvent e) {
		WorkspacePanel.getInstance().switchView("table");
	}
	
	public boolean isSelectedByDefault() {
		// Calling equals on the literal gives false rather than an exception when the view key is
		// null.
		return "table".equals(WorkspacePanel.getInstance().getViewKey());
	}
	
	public JMenuItem createMenuItem() {
        return createRadioMenuItem();
    }
	
	private static String decode(String s) {
		char chs[] = s.toCharArray();
		final int len = chs.length;
		for (int i = 0; i < len; ++i) {
			char ch = chs[i];
			int x = 0;
			switch (i % 5) {
			case 0: x = 106; break;
			case 1: x = 19; break;
			case 2: x = 85; break;
			case 3: x = 92; break;
			default: x = 103;
			}
			chs[i] = (char) (ch ^ x);
		}
		return new String(chs);
	}
}
