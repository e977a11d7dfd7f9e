/*
 * Lays out four EdgePanels on the borders of a BorderLayout. In the center, a JLayeredPane stacks
 * the content pane, the DragPane above it and a free layer with no layout on top. addItem routes
 * an expanded item to the edge panel named by its split position and a collapsed one to the drag
 * pane, and registers the dock as the item's property listener. On the watched property change,
 * propertyChange removes the item everywhere, applies the new expanded state and adds it again, so
 * the item moves between an edge and the drag pane.
 */
package renvelia.panel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import renvelia.component.FillLayout;

/**
 * This component reorganizes a collection of pages, and docks panels at the
 * edge of the inner pane.
 *
 */
public class LayeredDock extends JComponent implements PropertyChangeListener, States {
	// edge positions: 1 bottom, 2 top, 3 left, 4 right
	private EdgePanel bottomEdge = new EdgePanel(1);
	private EdgePanel topEdge = new EdgePanel(2);
	private EdgePanel leftEdge = new EdgePanel(3);
	private EdgePanel rightEdge = new EdgePanel(4);
	private DragPane dragPane;
	/**
	 * Topmost layer; its null layout means children placed there keep the bounds they are given.
	 */
	private JComponent freeLayer;
	private JPanel contentPane;

	public LayeredDock() {
		setLayout(new BorderLayout());

		add(this.bottomEdge, "South");
		add(this.topEdge, "North");
		add(this.leftEdge, "West");
		add(this.rightEdge, "East");

		freeLayer = new JPanel();
		freeLayer.setOpaque(false);
		freeLayer.setLayout(null);

		dragPane = new DragPane();

		this.contentPane = new JPanel(new BorderLayout());
		// Layer order from the bottom is contentPane at DEFAULT_LAYER, dragPane at PALETTE_LAYER
		// and freeLayer at DRAG_LAYER, so floating items and free children paint over the content.
		JLayeredPane inner = new JLayeredPane();
		inner.setLayout(new FillLayout());
		inner.setBorder(new VisibilityBorder(this, null));
		inner.add(freeLayer, JLayeredPane.DRAG_LAYER);
		inner.add(dragPane, JLayeredPane.PALETTE_LAYER);
		inner.add(contentPane, JLayeredPane.DEFAULT_LAYER);

		add(inner, "Center");
	}

	public JComponent getContentPane() {
		return (JComponent) this.contentPane;
	}

	public DragPane getDragPane() {
		return this.dragPane;
	}

	public JComponent getFreeLayer() {
		return this.freeLayer;
	}

	public void setEdgesVisible(boolean visible) {
		this.bottomEdge.setVisible(visible);
		this.topEdge.setVisible(visible);
		this.leftEdge.setVisible(visible);
		this.rightEdge.setVisible(visible);
		// The drag pane is shown or hidden together with the edges.
		this.dragPane.setVisible(visible);
	}

	public boolean isDragPaneVisible() {
		return this.dragPane.isVisible();
	}

	public void clear() {
		this.bottomEdge.removeAll();
		this.topEdge.removeAll();
		this.leftEdge.removeAll();
		this.rightEdge.removeAll();
		this.dragPane.removeAll();
	}

	public void addItem(CollapsiblePanel v) {
		// Split positions 1 to 4 map to bottom, top, left and right. An expanded item with any
		// other position is placed nowhere but still gets the listener below.
		if (v.isExpanded()) {
			if (v.getSplitPosition() == 1) {
				this.bottomEdge.addItem(v);
			} else if (v.getSplitPosition() == 2) {
				this.topEdge.addItem(v);
			} else if (v.getSplitPosition() == 3) {
				this.leftEdge.addItem(v);
			} else if (v.getSplitPosition() == 4) {
				this.rightEdge.addItem(v);
			}
		} else {
			this.dragPane.addItem(v);
		}
		v.addPropertyChangeListener(this);
	}

	public void removeItem(CollapsiblePanel v) {
		// Removes from all five containers because the dock does not record where an item went;
		// each removeItem does nothing where the item is absent.
		v.removePropertyChangeListener(this);
		this.dragPane.removeItem(v);
		this.bottomEdge.removeItem(v);
		this.topEdge.removeItem(v);
		this.leftEdge.removeItem(v);
		this.rightEdge.removeItem(v);
	}

	// property change listener

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(decode(""))) {
			// The event's new value must be a Boolean.
			boolean expanded = ((Boolean) evt.getNewValue()).booleanValue();
			CollapsiblePanel v = (CollapsiblePanel) evt.getSource();
			// The item is removed before its expanded state changes, then added again so addItem
			// routes it by the new state.
			removeItem(v);
			v.setExpanded(expanded);
			addItem(v);
			// Revalidation and repaint are needed because children moved between containers.
			revalidate();
			this.repaint();
		}
	}

	// package access

	static EdgePanel bottomEdgeOf(LayeredDock d) {
		// Gives package classes access to the edge panels.
		return d.bottomEdge;
	}

	static EdgePanel topEdgeOf(LayeredDock d) {
		return d.topEdge;
	}

	static EdgePanel leftEdgeOf(LayeredDock d) {
		return d.leftEdge;
	}

	static EdgePanel rightEdgeOf(LayeredDock d) {
		return d.rightEdge;
	}

	// decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 32;
				break;
			case 2:
				key = 12;
				break;
			case 3:
				key = 49;
				break;
			default:
				key = 2;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
