/*
 * Wraps a single CollapsiblePanel so a container can hold it as one child. For items in mode 1, it
 * reserves a bottom inset the height of the separator icon and tiles a separator there below every
 * wrapper except the last visible one in its parent.
 */
package renvelia.panel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import renvelia.ui.ImageCache;
import lorrodor.common.i18n.Localizer;

class ItemWrapper extends JPanel {
	private static final Icon shadowIcon = Localizer.getInstance().getIcon("background");

	private CollapsiblePanel item;

	public ItemWrapper(CollapsiblePanel item) {
		this.item = item;
		setOpaque(false);
		if (this.item.getMode() == 1) {
			setBorder(new EmptyBorder(0, 0, shadowIcon.getIconHeight(), 0));
		}
		setLayout(new BorderLayout());
		add(this.item, "Center");
	}

	public void detach() {
		remove(this.item);
	}

	public CollapsiblePanel getItem() {
		return this.item;
	}

	/**
	 * Visibility follows the item, so isLastVisible and any layout that skips hidden children
	 * treat the wrapper as hidden when its item is.
	 */
	public boolean isVisible() {
		return this.item.isVisible();
	}

	public void paint(Graphics g) {
		super.paint(g);
		// draw separators when displaying a vertical list
		if (this.item.getMode() == 1) {
			// The separator is drawn after the children are painted, so it lands in the bottom
			// inset reserved by the border.
			if (!this.isLastVisible(this.getParent(), this)) {
				Dimension size = this.getSize();
				Insets ins = this.getInsets();
				ImageCache.tileHorizontally(this, g, shadowIcon, 0, size.height - ins.bottom, size.width);
			}
		}
	}

	/**
	 * Finds w among c's children. It returns true if w is the last child or no later child is
	 * visible, and false at the first later visible child. It also returns true when c is null or
	 * w is not found.
	 */
	private boolean isLastVisible(Container c, ItemWrapper w) {
		if (c != null) {
			for (int i = 0; i < c.getComponentCount(); i++) {
				if (c.getComponent(i) == w) {
					if (i == c.getComponentCount() - 1) {
						return true;
					}
					for (i = i + 1; i < c.getComponentCount(); i++) {
						if (c.getComponent(i).isVisible()) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 5;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 102;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
