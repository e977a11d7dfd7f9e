/*
 * Holds the docked items for one side of the dock, each wrapped in an ItemWrapper and kept in
 * descending order of getIndex. The edge code fixes the StackLayout orientation and where the
 * background icon is tiled. The panel listens to its items so it repaints when one is shown.
 */
package renvelia.panel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Icon;
import javax.swing.JPanel;

import renvelia.ui.ImageCache;
import lorrodor.common.i18n.Localizer;

/**
 * The edge panel holds collections of items on each side of the document area.
 *
 */
public class EdgePanel extends JPanel implements States, ComponentListener {
	/**
	 * Loaded once for the class.
	 */
	private static final Icon horizontalIcon = Localizer.getInstance().getIcon("background");
	private static final Icon verticalIcon = Localizer.getInstance().getIcon("background");

	// 1 bottom, 2 top, 3 left, 4 right
	private int edge;

	public EdgePanel(int edge) {
		this.edge = edge;
		// Bottom and top edges get StackLayout(0), and left and right edges get StackLayout(1);
		// any other code keeps the JPanel's default layout.
		if (this.edge == 1 || this.edge == 2) {
			setLayout(new StackLayout(0));
		}
		if (this.edge == 3 || this.edge == 4) {
			setLayout(new StackLayout(1));
		}
	}

	public void addItem(CollapsiblePanel v) {
		// Inserts before the first wrapper whose item has a smaller index, or at the end; equal
		// indices go after the existing ones. Example: indices 5, 3, 1 and a new 4 give position
		// 1.
		int pos = this.getComponentCount();
		for (int i = 0; i < this.getComponentCount(); i++) {
			// Every child is cast to ItemWrapper, so children should be added only through
			// addItem.
			ItemWrapper w = (ItemWrapper) this.getComponent(i);
			if (v.getIndex() > w.getItem().getIndex()) {
				pos = i;
				break;
			}
		}
		ItemWrapper wrap = new ItemWrapper(v);
		this.add(wrap, pos);
		v.addComponentListener(this);
	}

	public void removeItem(CollapsiblePanel v) {
		for (int i = 0; i < this.getComponentCount(); i++) {
			ItemWrapper w = (ItemWrapper) this.getComponent(i);
			if (w.getItem() == v) {
				w.getItem().removeComponentListener(this);
				// Taking the item out of its wrapper lets it be added to another container; only
				// the first matching wrapper is removed.
				w.detach();
				this.remove(w);
				break;
			}
		}
	}

	// painting

	public void paintComponent(Graphics g) {
		// only paint content when there are components
		if (this.getComponentCount() != 0) {
			// When there are items, fills the background and tiles the icon along the panel's
			// outer side: the bottom row for edge 1, the top row for 2, the left column for 3 and
			// the right column for 4.
			Dimension size = this.getSize();

			// clear the background
			g.setColor(this.getBackground());
			g.fillRect(0, 0, size.width, size.height);
			if (this.edge == 1) {
				ImageCache.tileHorizontally(this, g, horizontalIcon, 0, size.height - horizontalIcon.getIconHeight(),
						size.width);
			}
			if (this.edge == 2) {
				ImageCache.tileHorizontally(this, g, horizontalIcon, 0, 0, size.width);
			}
			if (this.edge == 3) {
				ImageCache.tileVertically(this, g, verticalIcon, 0, 0, size.height);
			}
			if (this.edge == 4) {
				ImageCache.tileVertically(this, g, verticalIcon, size.width - verticalIcon.getIconWidth(), 0,
						size.height);
			}
		} else {
			// An empty panel falls back to the default painting.
			super.paintComponent(g);
		}
	}

	// component listener

	public void componentResized(ComponentEvent evt) {
	}

	public void componentMoved(ComponentEvent evt) {
	}

	public void componentShown(ComponentEvent evt) {
		// Items register this listener in addItem, so an item becoming visible repaints the edge.
		this.repaint();
	}

	public void componentHidden(ComponentEvent evt) {
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 47;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 111;
				break;
			default:
				key = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
