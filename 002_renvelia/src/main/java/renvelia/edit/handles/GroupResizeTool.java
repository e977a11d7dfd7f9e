/*
 * Lets one set of resize handles move a whole selection, and records undo steps for the selection.
 * When the primary item's origin moves, applyChanges shifts every selected SceneNode by the same
 * offset and then runs the inherited apply. beginUndo builds the list of state edits that endUndo
 * later closes, so beginUndo must run first. Entries that are not scene nodes are ignored for
 * hit-testing and moving, and only ComponentNode entries get undo steps.
 */
package renvelia.edit.handles;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import renvelia.v.undo.StateChangeEdit;
import renvelia.item.BasicFigure;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.node.ViewTransform;

public class GroupResizeTool extends ResizeHandles {
    /**
     * The selection as passed in; it may hold any objects, but only SceneNode and ComponentNode
     * entries are acted on.
     */
    Collection selection2;
    /**
     * Filled by beginUndo with two StateChangeEdit entries per component node, the node's first
     * and then its figure's. endUndo walks it to close each edit.
     */
    Collection editSteps;

    public GroupResizeTool(Collection xselection) {
        this.selection2 = xselection;
        init();
    }

    protected void init() {
    }

    /**
     * Gives the default cursor when p is over a selected node, and null otherwise.
     */
    public Cursor getCursorAt(Point2D p) {
        Cursor result = null;
        if (hitsSelection(p)) {
            result = getDefaultCursor();
        }
        return result;
    }

    /**
     * Walks the selection looking for a SceneNode whose bounds contain p. An empty selection gives
     * false.
     */
    protected boolean hitsSelection(Point2D p) {
        boolean iter = EditTool.strictMode;
        Iterator it = this.selection2.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object obj = it.next();
            boolean isNode = obj instanceof SceneNode;
            if (iter) {
                return isNode;
            }
            if (isNode && ((SceneNode) obj).getBounds().contains(p)) {
                return true;
            }
            if (iter) {
                return false;
            }
        }
        return false;
    }

    public void beginMouse(MouseEvent e, boolean ignore) {
        super.beginMouse(e, ignore);
    }

    /**
     * Each component node gets one edit for itself and one for its figure, and both also go into
     * compoundEdit. The figure is cast to BasicFigure, so component nodes in the selection are
     * expected to hold BasicFigure instances.
     */
    protected void beginUndo(String title) {
        this.editSteps = new ArrayList();
        for (Object obj : this.selection2) {
            if (obj instanceof ComponentNode) {
                ComponentNode comp = (ComponentNode) obj;
                BasicFigure item = (BasicFigure) comp.getComponent();
                StateChangeEdit step1 = new StateChangeEdit(comp, title, true);
                this.editSteps.add(step1);
                StateChangeEdit step2 = new StateChangeEdit(item, title, true);
                this.editSteps.add(step2);
                this.compoundEdit.addEdit(step1);
                this.compoundEdit.addEdit(step2);
            }
            if (EditTool.strictMode) {
                return;
            }
        }
    }

    /**
     * Relies on beginUndo having created editSteps; on a fresh tool the field is still null.
     */
    protected void endUndo() {
        for (Object obj : this.editSteps) {
            StateChangeEdit pse = (StateChangeEdit) obj;
            pse.end();
            if (EditTool.strictMode) {
                return;
            }
        }
    }

    protected void applyChanges(boolean finishing) {
        boolean iter = EditTool.strictMode;
        ViewTransform trans = this.currentItem.getTransform();
        Point2D oldPos = this.originalItem.getTransform().getOrigin();
        Point2D newPos = trans.getOrigin();
        // This is the offset of the primary item's origin since the drag began. For example, an
        // origin moving from (10,20) to (15,18) gives (5,-2), and each selected node is translated
        // by that.
        Point2D.Double delta = new Point2D.Double(newPos.getX() - oldPos.getX(), newPos.getY() - oldPos.getY());
        Iterator it = this.selection2.iterator();
        while (it.hasNext()) {
            if (iter) {
                return;
            }
            Object obj = it.next();
            if (obj instanceof SceneNode) {
                SceneNode node = (SceneNode) obj;
                node.translate(delta);
            }
            if (iter) {
                break;
            }
        }
        // The group is shifted first, and then the inherited apply handles the primary item
        // itself.
        super.applyChanges(finishing);
    }
}
