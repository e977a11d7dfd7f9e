/*
 * Provides eight resize handles around an item, plus rotation through a line handle. The handle
 * indices run clockwise from the top: 1 top middle, 2 top right, 3 right middle, 4 bottom right, 5
 * bottom middle, 6 bottom left, 7 left middle, 8 top left. moveHandle turns a drag of a handle
 * into a size change. Handles on the right or bottom edges go to toolForShape, which keeps the
 * origin fixed. Handles on the top or left edges go to applyResize, which also moves the origin.
 * Both methods measure from backupShape, clamp to a minimum size, and trim the result to the
 * document's area.
 */
package renvelia.edit.handles;

import java.awt.geom.Point2D;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.export2.Document2;
import renvelia.ui.DoubleDimension;
import renvelia.item.BasicFigure;
import renvelia.drawing.shape.ImageElement;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.border.ShapeBorder;
import renvelia.border.StyledTextBlock;
import renvelia.node.ComponentNode;

public class ResizeHandles extends EditTool {
    ResizeShape topMiddle;
    ResizeShape bottomMiddle;
    ResizeShape rightMiddle;
    ResizeShape leftMiddle;
    ResizeShape topRight;
    ResizeShape topLeft;
    ResizeShape bottomRight;
    ResizeShape bottomLeft;
    LineShape rotateHandle;
    /**
     * Static, so it is shared by every instance. applyResize sets it to false when the target's
     * setDimension changed the size object it was handed, and in that case the origin is not
     * moved.
     */
    protected static boolean fullySized = true;

    /**
     * Creates the handles with the index numbering used by moveHandle and onEndDrag. Only the four
     * middle handles get a zoom of 8.
     */
    protected void onBeginDrag() {
        boolean strict = EditTool.strictMode;
        double handleSize = 8.0d;
        this.topRight = new ResizeShape(this, 2);
        addHandle(this.topRight);
        this.bottomRight = new ResizeShape(this, 4);
        addHandle(this.bottomRight);
        this.topLeft = new ResizeShape(this, 8);
        addHandle(this.topLeft);
        this.bottomLeft = new ResizeShape(this, 6);
        addHandle(this.bottomLeft);
        this.topMiddle = new ResizeShape(this, 1);
        addHandle(this.topMiddle);
        this.leftMiddle = new ResizeShape(this, 7);
        addHandle(this.leftMiddle);
        this.rightMiddle = new ResizeShape(this, 3);
        addHandle(this.rightMiddle);
        this.bottomMiddle = new ResizeShape(this, 5);
        addHandle(this.bottomMiddle);
        this.topMiddle.setZoom(handleSize);
        this.leftMiddle.setZoom(handleSize);
        this.rightMiddle.setZoom(handleSize);
        this.bottomMiddle.setZoom(handleSize);
        if (UndoableAction.buttonCount != 0) {
            EditTool.strictMode = !strict;
        }
    }

    /**
     * Places the handles in the preview shape's local coordinates. For a 100×40 shape, the corners
     * go to (0,0), (100,0), (0,40) and (100,40), topMiddle to (50,0) and leftMiddle to (0,20).
     */
    protected void onDrag() {
        DoubleDimension dim = this.previewShape.getSize();
        double width = dim.getWidth();
        double height = dim.getHeight();
        double hw = width / 2.0d;
        double hh = height / 2.0d;
        this.topLeft.setPosition(0.0d, 0.0d);
        this.bottomLeft.setPosition(0.0d, height);
        this.topRight.setPosition(width, 0.0d);
        this.bottomRight.setPosition(width, height);
        this.topMiddle.setPosition(hw, 0.0d);
        this.leftMiddle.setPosition(0.0d, hh);
        this.rightMiddle.setPosition(width, hh);
        this.bottomMiddle.setPosition(hw, height);
        if (this.originalItem instanceof ComponentNode) {
            renvelia.item.Figure figure = ((ComponentNode) this.originalItem).getComponent();
            // For these figures the code assumes a StyledTextBlock whose layout is a ShapeBorder.
            if ((figure instanceof SelectableNode) || (figure instanceof ListItem)) {
                int deltaY = 0;
                int deltaX = 2;
                int indentLevel = ((StyledTextBlock) figure).getIndent();
                // Indents 2 and 3 move the side handles down by tab/2-2, using integer division; a
                // tab of 15 gives 7-2=5. Indents 4 and 5 move them up by a matching amount.
                if (indentLevel == 2 || indentLevel == 3) {
                    deltaY = (((ShapeBorder) ((StyledTextBlock) figure).getLayout()).getTabLength() / 2) - 2;
                }
                if (indentLevel == 4 || indentLevel == 5) {
                    deltaY = ((-((ShapeBorder) ((StyledTextBlock) figure).getLayout()).getTabLength()) / 2) + 2;
                }
                this.leftMiddle.setPosition(this.leftMiddle.getX() + deltaX, this.leftMiddle.getY() + deltaY);
                // The left handle moves 2 to the right, and the right handle moves 2*2+1=5 to the
                // left.
                this.rightMiddle.setPosition((this.rightMiddle.getX() - (2 * deltaX)) - 1, this.rightMiddle.getY() + deltaY);
            }
        }
    }

    /**
     * dx and dy are the drag offsets. On the top or left side a handle's offset is negated, so
     * that dragging outward grows the size. Dragging top-left by (-10,-5) asks for +10 width and
     * +5 height, and the origin then moves by (-10,-5).
     */
    public void moveHandle(IconShape s, double dx, double dy) {
        if (s instanceof ResizeShape) {
            DoubleDimension size = new DoubleDimension();
            switch (((ResizeShape) s).getIndex()) {
                case 1:
                    size.setSize(0.0d, -dy);
                    applyResize(size, 0, -1);
                    break;
                // The top-right handle grows the width with dx and the height with -dy, and only
                // the y origin moves.
                case 2:
                    size.setSize(dx, -dy);
                    applyResize(size, 0, -1);
                    break;
                case 3:
                    size.setSize(dx, 0.0d);
                    toolForShape(size);
                    break;
                case 4:
                    size.setSize(dx, dy);
                    toolForShape(size);
                    break;
                case 5:
                    size.setSize(0.0d, dy);
                    toolForShape(size);
                    break;
                case 6:
                    size.setSize(-dx, dy);
                    applyResize(size, -1, 0);
                    break;
                case 7:
                    size.setSize(-dx, 0.0d);
                    applyResize(size, -1, 0);
                    break;
                case 8:
                    size.setSize(-dx, -dy);
                    applyResize(size, -1, -1);
                    break;
                default:
                    break;
            }
            return;
        }
        // Rotates by the signed angle between two vectors: one from the anchor to the drag start,
        // and one to the current pointer. atan2 of the normalised cross and dot products gives
        // that angle. With the anchor at (0,0), a start at (10,0) and a pointer at (0,10),
        // cross=100, dot=0 and m1=m2=10, so the angle is π/2.
        if (s instanceof LineShape) {
            Point2D center = getAnchor();
            Point2D dp1 = new Point2D.Double(this.dragStart.getX() - center.getX(), this.dragStart.getY() - center.getY());
            Point2D dp2 = new Point2D.Double((this.dragStart.getX() + dx) - center.getX(), (this.dragStart.getY() + dy) - center.getY());
            double m1 = Math.sqrt((dp1.getX() * dp1.getX()) + (dp1.getY() * dp1.getY()));
            double m2 = Math.sqrt((dp2.getX() * dp2.getX()) + (dp2.getY() * dp2.getY()));
            double cross = (dp1.getX() * dp2.getY()) - (dp1.getY() * dp2.getX());
            rotate(Math.atan2(cross / m1 / m2, ((dp1.getX() * dp2.getX()) + (dp1.getY() * dp2.getY())) / m1 / m2), center.getX(), center.getY());
        }
    }

    /**
     * delta is the total change since the drag began, because oldSize comes from backupShape
     * rather than the current size. A direction of -1 on an axis means the origin moves by the
     * negated change. Each axis is clamped to at least 20, so an old width of 100 with a delta of
     * -90 ends at 20.
     */
    private void applyResize(DoubleDimension delta, int directionX, int directionY) {
        double newWidth;
        double newHeight;
        Document2 doc = QMainApp.getMainWindow().getDocument();
        DoubleDimension oldSize = new DoubleDimension(this.backupShape.getBounds3().getWidth(), this.backupShape.getBounds3().getHeight());
        double minimumSize = 20.0d;
        Point2D newPos = new Point2D.Double();
        fullySized = true;
        double sizeW = oldSize.getWidth() + delta.getWidth();
        double sizeH = oldSize.getHeight() + delta.getHeight();
        if (sizeW < minimumSize) {
            newWidth = minimumSize;
        } else {
            newWidth = sizeW;
        }
        if (sizeH < minimumSize) {
            newHeight = minimumSize;
        } else {
            newHeight = sizeH;
        }
        DoubleDimension newSize = new DoubleDimension(newWidth, newHeight);
        if (this.target != null) {
            this.target.setDimension(newSize);
        }
        if (newWidth != newSize.getWidth() || newHeight != newSize.getHeight()) {
            fullySized = false;
        }
        // Position and size are trimmed to the document. If the left edge would reach x=-10, the
        // width loses 10 and x is pinned to 0. The right and bottom edges are cut at the
        // document's width and height.
        Point2D currentPos = this.originalItem.getPosition();
        newPos.setLocation(currentPos.getX() + (directionX * delta.getWidth()), currentPos.getY() + (directionY * delta.getHeight()));
        if (newPos.getX() < 0.0d) {
            newSize.setWidth(newSize.getWidth() + newPos.getX());
            newPos.setLocation(0.0d, newPos.getY());
        }
        if (newPos.getY() < 0.0d) {
            newSize.setHeight(newSize.getHeight() + newPos.getY());
            newPos.setLocation(newPos.getX(), 0.0d);
        }
        if (newPos.getX() + newSize.getWidth() > doc.getWidth()) {
            newSize.setWidth(doc.getWidth() - newPos.getX());
        }
        if (newPos.getY() + newSize.getHeight() > doc.getHeight()) {
            newSize.setHeight(doc.getHeight() - newPos.getY());
        }
        // delta is rewritten to the change that was actually applied, so moveBy shifts the origin
        // only by what the trimming allowed.
        delta.setSize(newSize.getWidth() - oldSize.getWidth(), newSize.getHeight() - oldSize.getHeight());
        this.currentItem.setSize(newSize.getWidth(), newSize.getHeight());
        if (fullySized) {
            moveBy(delta.getWidth() * directionX, delta.getHeight() * directionY, false);
        }
    }

    /**
     * Works like applyResize, but the origin stays put, so only the right and bottom edges are
     * checked against the document. Image elements may shrink to 1 rather than 20.
     */
    public void toolForShape(DoubleDimension delta) {
        double newWidth;
        double newHeight;
        Document2 doc = QMainApp.getMainWindow().getDocument();
        DoubleDimension oldSize = new DoubleDimension(this.backupShape.getBounds3().getWidth(), this.backupShape.getBounds3().getHeight());
        double minimumSize = 20.0d;
        if (this.target instanceof ImageElement) {
            minimumSize = 1.0d;
        }
        double sizeW = oldSize.getWidth() + delta.getWidth();
        double sizeH = oldSize.getHeight() + delta.getHeight();
        if (sizeW < minimumSize) {
            newWidth = minimumSize;
        } else {
            newWidth = sizeW;
        }
        if (sizeH < minimumSize) {
            newHeight = minimumSize;
        } else {
            newHeight = sizeH;
        }
        DoubleDimension newSize = new DoubleDimension(newWidth, newHeight);
        if (this.target != null) {
            this.target.setDimension(newSize);
        }
        Point2D position = this.currentItem.getPosition();
        if (position.getX() + newSize.getWidth() > doc.getWidth()) {
            newSize.setWidth(doc.getWidth() - position.getX());
        }
        if (position.getY() + newSize.getHeight() > doc.getHeight()) {
            newSize.setHeight(doc.getHeight() - position.getY());
        }
        delta.setSize(newSize.getWidth() - oldSize.getWidth(), newSize.getHeight() - oldSize.getHeight());
        this.currentItem.setSize(newSize.getWidth(), newSize.getHeight());
    }

    public void onCancel() {
        this.activeHandle = this.topRight;
    }

    /**
     * For a target that is not editable, each handle is added again or passed to forItem,
     * depending on whether the target reports that handle's index as visible.
     */
    public void onEndDrag() {
        if (this.target != null && this.target.isNotEditable()) {
            paintHandleIf(this.target, this.topRight, 2);
            paintHandleIf(this.target, this.bottomRight, 4);
            paintHandleIf(this.target, this.topLeft, 8);
            paintHandleIf(this.target, this.bottomLeft, 6);
            paintHandleIf(this.target, this.topMiddle, 1);
            paintHandleIf(this.target, this.leftMiddle, 7);
            paintHandleIf(this.target, this.rightMiddle, 3);
            paintHandleIf(this.target, this.bottomMiddle, 5);
        }
    }

    protected void paintHandleIf(BasicFigure component, IconShape shape, int edge) {
        if (component.isHandleVisible(edge)) {
            addHandle(shape);
            return;
        }
        forItem(shape);
    }

    protected Point2D projectOntoEdge(Point2D p) {
        Point2D result = p;
        // slope is the target's height/width ratio; its sign is flipped for the two handles whose
        // fixed diagonal rises to the right.
        double slope = this.target.getSize().getHeight() / this.target.getSize().getWidth();
        // the corner opposite the dragged one stays fixed; the point is moved onto the diagonal through it
        if (this.activeHandle == this.topRight) {
            result = new Point2D.Double(this.currentItem.getPosition().getX(), this.currentItem.getPosition().getY() + this.currentItem.getSize().getHeight());
            slope *= -1.0d;
        } else if (this.activeHandle == this.topLeft) {
            result = new Point2D.Double(this.currentItem.getPosition().getX() + this.currentItem.getSize().getWidth(), this.currentItem.getPosition().getY() + this.currentItem.getSize().getHeight());
        } else if (this.activeHandle == this.bottomRight) {
            result = this.currentItem.getPosition();
        } else if (this.activeHandle == this.bottomLeft) {
            result = new Point2D.Double(this.currentItem.getPosition().getX() + this.currentItem.getSize().getWidth(), this.currentItem.getPosition().getY());
            slope *= -1.0d;
        } else {
            return result;
        }
        // Stepping along the axis with the smaller rate keeps the projection well-behaved. For a
        // 200×100 target dragged by bottomRight from the origin (0,0), with p=(80,90), the slope
        // is 0.5 and the result is (80,40).
        if (Math.abs(slope) <= 1.0d) {
            return new Point2D.Double(p.getX(), result.getY() + ((p.getX() - result.getX()) * slope));
        }
        return new Point2D.Double(result.getX() + ((p.getY() - result.getY()) / slope), p.getY());
    }
}
