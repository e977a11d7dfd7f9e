/*
 * Edits a line component through two crosshair handles: index 0 follows the start point and index
 * 1 the end point. initBounds copies the line into a preview and a backup. moveHandle sets one end
 * of the preview to the backup point plus the drag delta, snapped, and onDrag keeps the handles on
 * the preview's ends. applyChanges writes the preview into the original line, optionally posting a
 * PointDragEdit, while moveControl shifts the whole item with snapping.
 */
package renvelia.edit.handles;

import java.awt.geom.Point2D;

import renvelia.QMainApp;
import renvelia.edit.undo.PointDragEdit;
import renvelia.shape.LineShape;
import renvelia.node.ComponentNode;
import renvelia.node.ViewTransform;

public class LineEndHandle extends EditTool
{

    protected void onBeginDrag()
    {
        // The order in which handles are added fixes their indexes, and onDrag, moveHandle and
        // selectHandle all rely on those indexes.
        addHandle(new CrosshairShape(this));
        addHandle(new CrosshairShape(this));
    }

    protected void initBounds()
    {
        LineShape shape = (LineShape)((ComponentNode)originalItem).getComponent();
        // Two separate copies are kept: the preview changes during a drag, while the backup keeps
        // the starting coordinates that every delta is measured from.
        previewShape = new LineShape(shape.getStartX(), shape.getStartY(), shape.getEndX(), shape.getEndY());
        backupShape = new LineShape(shape.getStartX(), shape.getStartY(), shape.getEndX(), shape.getEndY());
    }

    protected void onDrag()
    {
        LineShape line = (LineShape)previewShape;
        ((IconShape)handles.get(0)).setPosition(line.getStartX(), line.getStartY());
        ((IconShape)handles.get(1)).setPosition(line.getEndX(), line.getEndY());
    }

    public void moveHandle(IconShape handle, double dx, double dy)
    {
        LineShape line = (LineShape)previewShape;
        LineShape backup = (LineShape)backupShape;
        // A handle that does not belong to this tool gives -1, which moves nothing.
        int index = handles.indexOf(handle);
        if(index == 0)
        {
            // The backup is used instead of the preview, so repeated calls during a drag do not
            // add up.
            java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double(backup.getStartX() + dx, backup.getStartY() + dy);
            snapPoint(p, false);
            line.setStart(p.getX(), p.getY());
            if(!strictMode)
                return;
        }
        if(index == 1)
        {
            java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double(backup.getEndX() + dx, backup.getEndY() + dy);
            snapPoint(p, false);
            line.setEnd(p.getX(), p.getY());
        }
    }

    protected void moveControl(double dx, double dy, boolean fullzoom)
    {
        // Snaps the moved start point, shifts the end point by the same corrected amount and snaps
        // it as well. The final delta comes from the end point's snap, so both ends move together.
        if(fullzoom)
        {
            LineShape line = (LineShape)((ComponentNode)originalItem).getComponent();
            Point2D p1 = line.getStartPoint();
            Point2D p2 = line.getEndPoint();
            Point2D p01 = new java.awt.geom.Point2D.Double();
            Point2D p02 = new java.awt.geom.Point2D.Double();
            p01.setLocation(p1.getX() + dx, p1.getY() + dy);
            snapPoint(p01, false);
            double rx = p01.getX() - p1.getX();
            double ry = p01.getY() - p1.getY();
            p02.setLocation(p2.getX() + rx, p2.getY() + ry);
            snapPoint(p02, false);
            dx = p02.getX() - p2.getX();
            dy = p02.getY() - p2.getY();
        }
        currentItem.translate(dx, dy);
    }

    protected void applyChanges(boolean addNew)
    {
        LineShape parent = (LineShape)((ComponentNode)originalItem).getComponent();
        LineShape target = (LineShape)previewShape;
        ViewTransform t = currentItem.getTransform();
        // The edit records the origin and the new endpoints before the parent line changes;
        // skipEdit suppresses it.
        if(addNew && !skipEdit)
        {
            PointDragEdit edit = new PointDragEdit((ComponentNode)originalItem, t.getOrigin(), target.getStartPoint(), target.getEndPoint());
            QMainApp.getMainWindow().getDocument().postEdit(edit);
        }
        parent.setCoords(target.getStartX(), target.getStartY(), target.getEndX(), target.getEndY());
        // Copies the committed values back into the preview, so the preview and the handles match
        // the stored line.
        target.setCoords(parent.getStartX(), parent.getStartY(), parent.getEndX(), parent.getEndY());
        onDrag();
    }

    public void selectHandle()
    {
        // Makes the end handle, index 1, the active one.
        activeHandle = getHandle(1);
    }
}
