/*
 * Lazily created singleton toolbar built from shared action singletons. The constructor registers
 * the bar as an OfferStore listener and adds each action's menu component in fixed groups
 * separated by spacers. After that, every store event clears the bar's actions through
 * handleEvent.
 */
package renvelia.viewletfarm;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import renvelia.command.publish.PublishPopupCommand;
import renvelia.toolbar.CommandToolBar;
import renvelia.viewletfarm.actions.ConfirmPublishAction;
import renvelia.viewletfarm.actions.DeleteAction;
import renvelia.viewletfarm.actions.DeleteAction2;
import renvelia.viewletfarm.actions.ExportSelectedAction;
import renvelia.viewletfarm.actions.PopupMenuAction;
import renvelia.viewletfarm.actions.PublishAction2;
import renvelia.viewletfarm.actions.RefreshAction;
import renvelia.viewletfarm.actions.SaveAllAction;
import renvelia.viewletfarm.actions.SaveFileAction;
import lorrodor.common.i18n.Localizer;

public class NavigationBar extends CommandToolBar implements Labelled {

	/**
	 * Created by the first getInstance call with a localized icon and reused by every later call.
	 */
	private static NavigationBar instance = null;

	public static NavigationBar getInstance() {
		if (instance == null) {
			instance = new NavigationBar(Localizer.getInstance().getIcon(
					decode("")));
		}
		return instance;
	}

	protected NavigationBar(ImageIcon icon) {
		super(icon, 3);
		OfferStore.getInstance().addListener(this);
		// Components appear in call order, with spacers splitting them into groups: publish and
		// confirm, publish popup, save file, export and save-all, the two deletes, refresh, and
		// popup menu.
		addComponent((JComponent) PublishAction2.publishAction.createMenuComponent());
		addComponent((JComponent) ConfirmPublishAction.INSTANCE.createMenuComponent());
		addSpacer();
		addComponent(PublishPopupCommand.INSTANCE.createMenuComponent());
		addSpacer();
		addComponent((JComponent) SaveFileAction.saveFileAction.createMenuComponent());
		addSpacer();
		addComponent((JComponent) ExportSelectedAction.exportSelectedAction.createMenuComponent());
		addComponent((JComponent) SaveAllAction.saveAllAction.createMenuComponent());
		addSpacer();
		addComponent((JComponent) DeleteAction2.INSTANCE.createMenuComponent());
		addComponent((JComponent) DeleteAction.deleteAction.createMenuComponent());
		addSpacer();
		addComponent((JComponent) RefreshAction.INSTANCE.createMenuComponent());
		addSpacer();
		addComponent((JComponent) PopupMenuAction.INSTANCE.createMenuComponent());
	}

	@Override
	public void handleEvent(FieldEvent fe) {
		// Every FieldEvent clears the actions, whatever its key or value.
		clearActions();
	}

	// XOR-decodes an obfuscated string literal with a five-byte key
	private static String decode(final String v) {
		// Each character is XORed with one of five values chosen by its index modulo 5, so the
		// output has the same length as the input.
		final char[] ca = v.toCharArray();
		final int ca_len = ca.length;
		for (int i = 0; i < ca_len; i++) {			 	
			int a;
			switch (i % 5) {
			case 0: {
				a = 68;
				break;
			}
			case 1: {
				a = 24;
				break;
			}
			case 2: {
				a = 2;
				break;
			}
			case 3: {
				a = 90;
				break;
			}
			default: {
				a = 30;
				break;
			}
			}			
			ca[i] ^= a;
		}
		return new String(ca);
	}
	
}
