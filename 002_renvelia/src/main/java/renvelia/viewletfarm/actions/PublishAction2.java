/*
 * Adds a new ToolItem to the PublishManager once the user edits and confirms it in a dialog over
 * the main window. It extends UndoableAction directly, so the busy-store check from QueueAction
 * does not apply to it.
 */
package renvelia.viewletfarm.actions;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.publish.PublishManager;
import renvelia.publish.ToolItem;
import lorrodor.common.i18n.Localizer;

public class PublishAction2 extends UndoableAction {
	public static final PublishAction2 publishAction =
		new PublishAction2("viewletfarm.addAccount");
	
	public PublishAction2(String keyword) {
		super(keyword);
		
		setTitle(Localizer.getInstance().getString("viewletfarm.addAccount"));
		setIconKey(decode(""));
	}

	public void actionPerformed(ActionEvent e) {
		ToolItem ti = new ToolItem();
		// The item is added only when edit returns true; otherwise it is dropped.
		if (ti.edit(QMainApp.getMainWindow())) {
			PublishManager.getInstance().addItem(ti);
		}
	}
	
	/**
	 * XORs each character with one of five fixed values, cycling by index mod 5.
	 */
	private static String decode(String s) {
		char chs[] = s.toCharArray();
		final int len = chs.length;
		for (int i = 0; i < len; ++i) {
			char ch = chs[i];
			int x = 0;
			switch (i % 5) {
			case 0: x = 31; break;
			case 1: x = 92; break;
			case 2: x = 76; break;
			case 3: x = 46; break;
			default: x = 109;
			}
			chs[i] = (char) (ch ^ x);
		}
		return new String(chs);
	}
}
