/*
 * Serves as the base for editor tools as a mouse and key listener whose handlers do nothing, apart
 * from recording press and release points and their timing. Subclasses override the handlers and
 * can read the click duration and double-click state. It also offers a static helper that pulls a
 * node back inside the document's area, and helpers that set or clear a tooltip on the editor
 * canvas.
 */
package renvelia.edit.tools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import renvelia.QMainApp;
import renvelia.component.BasePanel;
import renvelia.component.DocumentView;
import renvelia.export2.Document2;
import renvelia.ui.DoubleDimension;
import renvelia.node.SceneNode;

public class BaseTool implements MouseListener, MouseMotionListener, KeyListener {
    /**
     * isDoubleClick compares against the same 400 ms as a literal.
     */
    private static final int DOUBLE_CLICK_MS = 400;
    long pressTime;
    long lastPressTime;
    long clickDuration;
    Point pressPoint;
    Point releasePoint;
    public static int abortFlag = 0;

    /**
     * Returns without change when there is no main window or no document. The right and bottom
     * checks run last, so a node wider than the document ends with its right edge on the
     * document's edge and a negative x. A node 100 wide at x=450 in a document 500 wide moves to
     * x=400.
     */
    public static void keepInView(SceneNode target) {
        Document2 doc;
        if (QMainApp.getMainWindow() == null || (doc = QMainApp.getMainWindow().getDocument()) == null) {
            return;
        }
        DoubleDimension layer = target.getSize();
        Point2D pos = target.getPosition();
        if (pos.getX() < 0.0d) {
            pos.setLocation(0.0d, pos.getY());
        }
        if (pos.getY() < 0.0d) {
            pos.setLocation(pos.getX(), 0.0d);
        }
        if (pos.getX() + layer.getWidth() > doc.getWidth()) {
            pos.setLocation(doc.getWidth() - layer.getWidth(), pos.getY());
        }
        if (pos.getY() + layer.getHeight() > doc.getHeight()) {
            pos.setLocation(pos.getX(), doc.getHeight() - layer.getHeight());
        }
        target.setLocation(pos.getX(), pos.getY());
    }

    public BaseTool(BasePanel cpanel) {
    }

    public DocumentView getEditor() {
        return QMainApp.getMainWindow().getDocumentView();
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onSelect() {
    }

    public final long getClickDuration() {
        return this.clickDuration;
    }

    /**
     * A double click means the last two presses were under 400 ms apart. On the first press
     * lastPressTime is 0, so the gap is huge and the result is false.
     */
    public final boolean isDoubleClick() {
        return this.pressTime - this.lastPressTime < 400;
    }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
        this.pressPoint = evt.getPoint();
        // The previous press time has to be saved before pressTime is overwritten.
        this.lastPressTime = this.pressTime;
        this.pressTime = System.currentTimeMillis();
    }

    public void mouseReleased(MouseEvent evt) {
        this.releasePoint = evt.getPoint();
        // The time from press to release, in milliseconds.
        this.clickDuration = System.currentTimeMillis() - this.pressTime;
    }

    public void mouseDragged(MouseEvent evt) {
        // While dragging, releasePoint tracks the current pointer position.
        this.releasePoint = evt.getPoint();
    }

    public void mouseMoved(MouseEvent evt) {
    }

    public boolean isBusy() {
        return false;
    }

    public void keyPressed(KeyEvent evt) {
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public String getHint() {
        return "";
    }

    public Cursor getCursor() {
        // Predefined cursor 0 is the default arrow.
        return Cursor.getPredefinedCursor(0);
    }

    /**
     * The tip is only set when the canvas has none, so a later call with different text has no
     * effect until hideTooltip clears it.
     */
    public void showTooltip(String tip) {
        JComponent source = getEditor().getCanvas();
        if (source.getToolTipText() == null) {
            ToolTipManager.sharedInstance().registerComponent(source);
            source.setToolTipText(tip);
        }
    }

    public void hideTooltip() {
        JComponent source = getEditor().getCanvas();
        if (source.getToolTipText() != null) {
            ToolTipManager.sharedInstance().unregisterComponent(source);
            source.setToolTipText(null);
        }
    }
}
