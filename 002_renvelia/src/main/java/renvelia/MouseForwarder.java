/*
 * Component that listens to its own mouse and motion events and passes each one on only when the
 * pointer is over a component with one specific name in the owner's content pane. Events over any
 * other component, or over no component, are not forwarded. All seven listener methods funnel into
 * forwardMouse.
 */
package renvelia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

class MouseForwarder extends JComponent implements MouseInputListener {
    private final QMainWindow owner; 
    
    public MouseForwarder(QMainWindow instance) {
        super();
        owner = instance;
        addMouseListener(this);
        addMouseMotionListener(this);
        // Predefined cursor type 3 is Cursor.WAIT_CURSOR.
        setCursor(Cursor.getPredefinedCursor(3));
    }
    
	public void mousePressed(MouseEvent e) {
		forwardMouse(e);
	}

	public void mouseClicked(MouseEvent e) {
		forwardMouse(e);
	}

	public void mouseEntered(MouseEvent e) {
		forwardMouse(e);
	}

	public void mouseExited(MouseEvent e) {
		forwardMouse(e);
	}

	public void mouseReleased(MouseEvent e) {
		forwardMouse(e);
	}

	public void mouseDragged(MouseEvent e) {
		forwardMouse(e);
	}

	public void mouseMoved(MouseEvent e) {
		forwardMouse(e);
	}
	
	// Passes the event on only to the component with the expected name under the pointer
	public void forwardMouse(MouseEvent e) {
		Container contentPane = owner.getContentPane();
		// The event point is relative to this component, so it is mapped into content pane
		// coordinates before the deepest-component lookup.
		Point contentPanePoint = SwingUtilities.convertPoint(this,e.getPoint(),contentPane);

		Component component = SwingUtilities.getDeepestComponentAt(contentPane,
				contentPanePoint.x,contentPanePoint.y);
		if (component == null) {
			return;
		}
		String name = component.getName();
		// Unnamed components are skipped before the name comparison.
		if (name == null) {
			return;
		}
		if (!name.equals(decode(""))) {
			return;
		}
		// The point is mapped again, into the target's own coordinates. The new event copies id,
		// time, modifiers, click count and popup flag from the original.
		Point newPoint = SwingUtilities.convertPoint(this, e.getPoint(),
				component);
		component.dispatchEvent(new MouseEvent(component, 
			e.getID(),
			e.getWhen(), 
			e.getModifiers(),
			newPoint.x, 
			newPoint.y, 
			e.getClickCount(),
			e.isPopupTrigger()));
	}

    // XOR-decodes an obfuscated string literal
    private static String decode(String value) {
		char baseLine[] = value.toCharArray();
		final int baseArray[] = { 27, 15, 32, 30, 43 };
		for (int index = 0, len = baseLine.length; index < len; index++) {
			int c = baseLine[index] ^ baseArray[index % 5];
			baseLine[index] = (char) c;
		}
		return new String(baseLine);
	}

}
