/*
 * Scrolls the document view by one unit of a scroll bar, through four shared instances bound to
 * the plain arrow keys. Each instance keeps a step (dx, dy) in which exactly one part is -1 or 1.
 * That part picks the horizontal or the vertical bar and the sign of the move.
 */
package renvelia.command.navigation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;

/**
 * Scrolls the document view by one unit, bound to an arrow key of the view.
 */
public class ScrollCommand extends UndoableAction {

    public static final ScrollCommand UP = new ScrollCommand("scrollUp", KeyEvent.VK_UP, 0, -1);
    public static final ScrollCommand DOWN = new ScrollCommand("scrollDown", KeyEvent.VK_DOWN, 0, 1);
    public static final ScrollCommand LEFT = new ScrollCommand("scrollLeft", KeyEvent.VK_LEFT, -1, 0);
    public static final ScrollCommand RIGHT = new ScrollCommand("scrollRight", KeyEvent.VK_RIGHT, 1, 0);

    private final int dx;
    private final int dy;

    private ScrollCommand(String name, int keyCode, int dx, int dy) {
        super(name);
        // Modifier 0 binds the bare arrow key, with no Shift or menu key held.
        setKeyStroke(KeyStroke.getKeyStroke(keyCode, 0));
        this.dx = dx;
        this.dy = dy;
    }

    public void actionPerformed(ActionEvent e) {
        DocumentView view = DocumentView.getInstance(false);
        if (view == null) {
            return;
        }
        // The scroll bars belong to the nearest JScrollPane around the canvas; a canvas outside
        // any scroll pane is left as it is.
        JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, view.getCanvas());
        if (pane == null) {
            return;
        }
        // dx set means the horizontal bar; otherwise dy drives the vertical bar, and direction
        // becomes that nonzero part.
        JScrollBar bar = dx != 0 ? pane.getHorizontalScrollBar() : pane.getVerticalScrollBar();
        int direction = dx != 0 ? dx : dy;
        // The unit increment is asked for by direction because it may differ each way. For
        // example, DOWN at value 100 with a unit of 16 moves to 116; the bar's model keeps the
        // value inside its range, so the view stops at either end.
        bar.setValue(bar.getValue() + direction * bar.getUnitIncrement(direction));
    }
}
