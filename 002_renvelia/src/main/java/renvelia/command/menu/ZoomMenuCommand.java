/*
 * Builds a zoom submenu with one check box per fixed scale. Each item carries its own scale as a
 * client property and reports to this single shared instance as its listener. The listener reads
 * the scale back from the clicked item, sets it on the path mover being edited, and repaints the
 * main panel.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import renvelia.command.action2.ItemAction;
import renvelia.component.ActionUpdatingMenu;
import renvelia.edit.link.PathMover;

import lorrodor.common.i18n.Localizer;

/**
 * The zoom of the path mover being edited, chosen from a submenu of scales.
 */
public class ZoomMenuCommand extends ItemAction implements ActionListener {

	public static ZoomMenuCommand INSTANCE = new ZoomMenuCommand();

	/**
	 * Scale factors; each label rounds its factor to a percentage, e.g. 1.5f gives "150%" and 0.5f
	 * gives "50%".
	 */
	private static final float[] scales = { 0.5f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f };

	private ZoomMenuCommand() {
		super("zoom", null);
	}

	public JMenuItem createMenuItem() {
		ActionUpdatingMenu menu = new ActionUpdatingMenu(Localizer.getInstance().getString("menu.zoom"));
		for (int i = 0; i < scales.length; i++) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(Math.round(scales[i] * 100) + "%");
			// Storing the scale on the item lets actionPerformed get it from the event source
			// without looking up an index.
			item.putClientProperty("scale", new Float(scales[i]));
			item.addActionListener(this);
			menu.add(item);
		}
		return menu;
	}

	public void actionPerformed(ActionEvent e) {
		PathMover item = currentItem();
		// Nothing happens when no path mover is being edited, or when the event comes from
		// something other than one of these check boxes.
		if (item == null || !(e.getSource() instanceof JCheckBoxMenuItem)) {
			return;
		}
		item.setScale(((Float) ((JCheckBoxMenuItem) e.getSource()).getClientProperty("scale")).floatValue());
		repaintMainPanel();
	}
}
