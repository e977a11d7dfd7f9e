/*
 * Abstract base for drag-style tools. The constructor asks the subclass for a preview figure and
 * wraps it in a proxy ComponentNode. beginDrag puts the proxy on the canvas model and disables the
 * toggle command, and endDrag reverses both, so the two calls must be paired. Key handlers track
 * Space and Shift; Space switches the cursor between the active and idle forms.
 */
package renvelia.edit.tools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import renvelia.command.ToggleCommand;
import renvelia.component.BasePanel;
import renvelia.item.Figure;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;

public abstract class GestureTool extends BaseTool {
    private LinkedList listeners = new LinkedList();
    private boolean active = false;
    private boolean shiftDown = false;
    private boolean spaceHeld = false;
    private ComponentNode proxy;
    private Figure figure;
    /**
     * getIdleCursor is called here during field initialisation, before any subclass constructor
     * runs, so implementations must not depend on subclass fields.
     */
    private Cursor cursor = getIdleCursor();

    public GestureTool(BasePanel mainwin) {
        super(mainwin);
        // createFigure runs before subclass field initialisers. A subclass field assigned in
        // createFigure must therefore have no initialiser, or the initialiser would overwrite it
        // afterwards.
        this.figure = createFigure();
        this.proxy = new ComponentNode(this.figure);
    }

    public void addListener(EditListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(EditListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were registered.
     */
    public void notifyListeners(ShapeEvent eventObject) {
        Iterator iter = this.listeners.iterator();
        while (iter.hasNext()) {
            EditListener listener = (EditListener) iter.next();
            listener.onChange(eventObject);
            if (abortFlag != 0) {
                return;
            }
        }
    }

    public void mouseEntered(MouseEvent evt) {
        super.mouseEntered(evt);
        getEditor().setCursor(this.cursor);
    }

    public void mouseExited(MouseEvent evt) {
        super.mouseExited(evt);
        getEditor().setCursor(Cursor.getDefaultCursor());
    }

    private SceneNode getActiveItem() {
        return getEditor().getCanvasModel();
    }

    protected ComponentNode getProxy() {
        return this.proxy;
    }

    protected abstract Figure createFigure();

    protected Figure getFigure() {
        return this.figure;
    }

    public Cursor getCursor() {
        return getIdleCursor();
    }

    protected abstract Cursor getIdleCursor();

    protected abstract Cursor getActiveCursor();

    protected void beginDrag() {
        ToggleCommand.INSTANCE.setEnabledState(false);
        this.active = true;
        getActiveItem().addChild(this.proxy);
    }

    protected boolean isDragging() {
        return this.active;
    }

    protected void endDrag() {
        ToggleCommand.INSTANCE.setEnabledState(true);
        this.active = false;
        getActiveItem().removeChild(this.proxy);
    }

    /**
     * Both axis distances must be strictly below delta. With delta 3, points 2 apart count as
     * within, and points 3 apart do not.
     */
    protected boolean isWithin(Point p1, Point p2, int delta) {
        int dx = Math.abs(p1.x - p2.x);
        int dy = Math.abs(p1.y - p2.y);
        return dx < delta && dy < delta;
    }

    protected void setSpaceHeld(boolean value) {
        this.spaceHeld = value;
        if (this.spaceHeld) {
            setCursor2(getActiveCursor());
            if (abortFlag == 0) {
                return;
            }
        }
        setCursor2(getIdleCursor());
    }

    protected boolean isSpaceHeld() {
        return this.spaceHeld;
    }

    protected void setShiftHeld(boolean value) {
        this.shiftDown = value;
    }

    protected boolean isShiftHeld() {
        return this.shiftDown;
    }

    protected Cursor getCachedCursor() {
        return this.cursor;
    }

    protected void setCursor2(Cursor value) {
        this.cursor = value;
        getEditor().setCursor(this.cursor);
    }

    /**
     * Unlike BaseTool, which reports false.
     */
    public boolean isBusy() {
        return true;
    }

    /**
     * Key code 32 is the space bar. The flag checks stop key auto-repeat from setting the state
     * and cursor again.
     */
    public void keyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == 32 && !this.spaceHeld) {
            setSpaceHeld(true);
        }
        if (evt.isShiftDown() && !this.shiftDown) {
            setShiftHeld(true);
        }
    }

    public void keyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == 32 && this.spaceHeld) {
            setSpaceHeld(false);
        }
        // Shift counts as released once an event arrives without the Shift modifier.
        if (!evt.isShiftDown() && this.shiftDown) {
            setShiftHeld(false);
        }
    }
}
