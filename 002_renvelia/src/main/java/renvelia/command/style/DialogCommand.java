/*
 * Opens a modal ConfigDialog to edit the decoration of the current figure. A figure with no
 * decoration gets a new empty ValueItem first. Each dialog session sits between beginEdit and
 * either discardEdit or endEdit, and one dialog is reused across calls.
 */
package renvelia.command.style;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.ConfirmableAction;
import renvelia.component.ConfigDialog;
import renvelia.item.BasicFigure;
import renvelia.item.ValueItem;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;

/**
 * 专门处理装饰对话框的命令
 */
public class DialogCommand extends EditCommand {

	public static DialogCommand instance = new DialogCommand(
			"menu.decoration", null);

	/** 装饰对话框 */
	private ConfigDialog dialog;

	/**
	 * constructor
	 * @param text		标题
	 * @param tooltip	工具提示
	 */
	private DialogCommand(String text, String tooltip) {
		super(text, tooltip);
		setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	/**
	 * 若命令可用且有当前图形，则打开对话框编辑其装饰。
	 */
	public void actionPerformed(ActionEvent event) {
		if (!isEnabled()) {
			return;
		}
		BasicFigure style = getColor();
		if (style != null) {
			ValueItem decor = style.getDecoration();
			if (decor == null) {
				decor = new ValueItem();
				style.setDecoration(decor);
			}
			// Created on first use, owned by the main window and modal, so setVisible blocks until
			// the dialog is closed.
			if (dialog == null) {
				dialog = new ConfigDialog(QMainApp.getMainWindow(), true);
			}
			// beginEdit runs before the dialog loads its settings, so the edit starts from the
			// decoration's current values.
			beginEdit(decor);
			dialog.loadSettings(decor);
			dialog.setVisible(true);
			// After an accepted dialog, discardEdit runs and, when ConfirmableAction.flag is zero,
			// endEdit is skipped; otherwise endEdit closes the edit.
			if (dialog.isAccepted()) {
				discardEdit();
				if (ConfirmableAction.flag == 0) {
					return;
				}
			}
			endEdit();
		}
	}

	protected NodeAttribute createEditState() {
		// Null when getName2 yields no settings node.
		SettingsNode node = this.getName2();
		return node != null ? node.findAttribute(decode("")) : null;
	}
	/**
	 * Uses the same positional XOR as the other commands, with its own five keys.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for (int i = 0; i < length; ++i) {
			chars[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 97 : 108) : 55)
					: 62) : 48;
		}

		return new String(chars);
	}

}
