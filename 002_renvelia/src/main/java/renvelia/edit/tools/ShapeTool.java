/*
 * Places a pending tree node at a clicked point and inserts it into the document. It goes either
 * at the top level of the document model or under a given parent, at the end or at an index. On a
 * click the node is placed, this tool is popped from ToolManager, and a copy of the click is
 * passed to the tool beneath with its click count set to 2.
 */
package renvelia.edit.tools;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import renvelia.component.BasePanel;
import renvelia.export2.Document2;
import renvelia.export2.TreeNode;
import renvelia.edit.TextEditor;
import renvelia.item.Figure;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.Segment;
import renvelia.border.SelectableNode;
import renvelia.border.StyledTextBlock;
import renvelia.border.ContainerItem;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;

public class ShapeTool extends BaseTool {
    TreeNode target;
    TreeNode secondTarget;

    public ShapeTool(BasePanel canvas, TreeNode xtarget) {
        super(canvas);
        this.target = xtarget;
        this.secondTarget = null;
    }

    /**
     * The parent is kept in secondTarget and the node to place in target.
     */
    public ShapeTool(BasePanel canvas, TreeNode parent, TreeNode child) {
        super(canvas);
        this.secondTarget = parent;
        this.target = child;
    }

    public void mouseClicked(MouseEvent evt) {
        applyPoint(evt.getPoint());
        ToolManager.getInstance().popTool();
        // The forwarded event copies every field of the original except the click count, which is
        // forced to 2.
        ToolManager.getInstance().getActiveTool().mouseClicked(new MouseEvent((Component) evt.getSource(), evt.getID(), evt.getWhen(), evt.getModifiers(), evt.getX(), evt.getY(), 2, evt.isPopupTrigger(), evt.getButton()));
    }

    public void applyPoint(Point2D point) {
        applyPointAtIndex(point, -1);
    }

    /**
     * Component nodes first load their style, and styled text blocks get a text editor attached.
     * SelectableNode figures are moved with moveTo, with coordinates truncated to int. Any other
     * scene node is placed with setLocation and then pulled back into the document by keepInView.
     */
    public void applyPointAtIndex(Point2D point, int index) {
        Document2 document = getEditor().getRootView();
        this.target.onUpdate();
        boolean handled = false;
        if (this.target instanceof SceneNode) {
            if (this.target instanceof ComponentNode) {
                Figure comp = ((ComponentNode) this.target).getComponent();
                if (comp != null) {
                    comp.loadStyle();
                }
                if (comp != null && (comp instanceof StyledTextBlock)) {
                    TextEditor.attach((StyledTextBlock) comp);
                }
                if (comp != null && (comp instanceof SelectableNode)) {
                    SelectableNode box = (SelectableNode) comp;
                    box.moveTo(new Point((int) point.getX(), (int) point.getY()));
                    handled = true;
                }
            }
            if (!handled) {
                ((SceneNode) this.target).setLocation(point);
                keepInView((SceneNode) this.target);
            }
        } else if (this.target instanceof Segment) {
            Segment line = (Segment) this.target;
            line.setLocation((int) point.getX(), (int) point.getY());
            if (line instanceof LinkEdge) {
                LinkEdge hook = (LinkEdge) line;
                if (hook.getStartKind() == LinkEdge.MODE_NONE) {
                    TextEditor.attach((ContainerItem) hook.getMiddleNode());
                }
                if (hook.getEndKind() == LinkEdge.MODE_NONE) {
                    TextEditor.attach((ContainerItem) hook.getEndNode());
                }
            }
        }
        // With no parent the node goes under the document model. With a parent, an index below 0
        // appends it; otherwise it is inserted at that index as a one-element Vector.
        if (this.secondTarget == null) {
            document.appendItem(getEditor().getDocumentModel(), this.target);
        } else {
            if (index < 0) {
                document.appendItem(this.secondTarget, this.target);
            } else {
                Vector holder = new Vector();
                holder.add(this.target);
                document.insertItems(this.secondTarget, holder, index);
            }
        }
    }

    /**
     * Predefined cursor 1 is the crosshair.
     */
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(1);
    }
}
