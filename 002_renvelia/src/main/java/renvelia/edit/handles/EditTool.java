/*
 * Implements the editing overlay drawn over a selected scene node: it picks a handle set for the
 * node's figure, tracks a mouse drag, and writes the result back to the node with undo support.
 * forItem chooses or reuses a tool and calls beginNode. beginMouse records the start state and
 * opens a compound edit. Each dragTo call moves either the whole working item or the active
 * handle, then applyChanges copies the working item's size and origin onto the selection.
 * finishDrag commits and posts the undo edit. The static strictMode flag changes several branches,
 * and currentTool and the cursor cache are shared by all instances.
 */
package renvelia.edit.handles;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import renvelia.QMainApp;
import renvelia.border.StyledTextBlock;
import renvelia.export2.Document2;
import renvelia.v.undo.StateChangeEdit;
import renvelia.v.xml.XmlElement;
import renvelia.edit.EditorSettings;
import renvelia.edit.TextEditor;
import renvelia.node.ChildNode;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.node.ViewTransform;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.MenuHost;
import renvelia.item.BasicFigure;
import renvelia.item.Figure;
import renvelia.shape.BoxShape;
import renvelia.shape.EllipseShape;
import renvelia.shape.LineShape;
import renvelia.shape.PolygonShape;
import renvelia.shape.PolylineShape;
import renvelia.shape.RectShape;
import renvelia.shape.TextLabelShape;
import renvelia.ui.CommonUtils;
import renvelia.ui.DoubleDimension;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;

/**
 * The edit tool.
 */
public class EditTool implements Figure, Cloneable {
    /**
     * Undo title used when the gesture starts on a ResizeShape handle; editName is the title for
     * every other gesture.
     */
    private static final String shapeEditName = Localizer.getInstance()
            .getString("edit.resize");
    private static final String editName = Localizer.getInstance()
            .getString("edit.move");
    /**
     * IconShape handles in hit-test order: findHandle returns the first visible one that matches,
     * so earlier entries win where handles overlap.
     */
    protected ArrayList handles;
    /**
     * Node being edited, also returned as the start item; applyChanges writes size and position
     * back into it.
     */
    protected SceneNode selection;
    protected BasicFigure target;
    /**
     * Working item that the drag changes (the end item); it must be set through setCurrentItem
     * before beginAt runs, because beginAt reads its transform and position.
     */
    protected SceneNode currentItem;
    /**
     * Copy of the working item's origin taken at each beginAt.
     */
    protected ViewTransform startBounds;
    /**
     * Working item's position at the last beginAt; moveBy adds drag deltas to this point rather
     * than to the current position.
     */
    protected Point2D anchorPoint;
    /**
     * Handle under the mouse when the drag began, or null, which means the whole item moves.
     */
    protected IconShape activeHandle;
    /**
     * View point where the current drag step started; dragTo measures deltas from here.
     */
    protected Point2D dragStart;
    protected double lastValue;
    /**
     * Rectangle the size of the selection's bounds, rebuilt by initBounds; painting, bounds,
     * centre and hit tests go through it.
     */
    protected Figure previewShape;
    protected Figure backupShape;
    /**
     * Parent transform of the selection; selectHandleAt inverts it to map view points into handle
     * space.
     */
    protected AffineTransform viewTransform;
    /**
     * When true, dragTo skips applying changes and re-basing, so moves accumulate relative to the
     * original start.
     */
    protected boolean suppressUpdate;
    /**
     * Draws the handles when true; setTarget sets it from the target's editability.
     */
    protected boolean handlesVisible;
    /**
     * Draws the dashed red preview outline when true.
     */
    protected boolean selected;
    /**
     * Shift applied to painting and subtracted before hit tests; beginNode sets it to zero.
     */
    protected Point2D offset;
    /**
     * When true, the next gesture records no undo edit; finishDrag clears it.
     */
    protected boolean skipEdit;
    /**
     * Captures the selection's state and itemEdit captures the target's; both are closed by
     * endUndo.
     */
    private StateChangeEdit nodeEdit;
    private StateChangeEdit itemEdit;
    /**
     * Groups both state edits for one gesture; it is null when skipEdit was set, and then nothing
     * is posted.
     */
    protected CompoundEdit compoundEdit;
    protected SceneNode originalItem;
    /**
     * Tool shared application-wide through setCurrent and getCurrent.
     */
    private static EditTool currentTool;
    /**
     * Lazily built default cursor, shared by all tools.
     */
    private static Cursor cursor;
    static final float[] dashPattern = {10f};
    /**
     * One-pixel stroke with ten-unit dashes, used for the preview outline.
     */
    protected static final Stroke dashStroke = new BasicStroke(1f,
            BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER,
            10f,
            dashPattern,
            0f);
    protected static final Paint highlightPaint = Color.red;
    protected static Stroke defaultStroke = new BasicStroke();
    protected static Paint defaultPaint = null;
    protected static Point2D zeroPoint = new Point2D.Double(
            0.0, 0.0);
    protected static Point2D unitPoint = new Point2D.Double(
            1.0, 1.0);
    /**
     * Reset to zero at each beginAt.
     */
    protected static double accumulatedDelta;
    /**
     * Global switch read by setTarget, dragTo, applyChanges, findHandle, paint and snapPoint to
     * take their alternative branches.
     */
    public static boolean strictMode = false;


    public static void setCurrent(EditTool currentTool) {
        EditTool.currentTool = currentTool;
    }

    public static EditTool getCurrent() {
        return currentTool;
    }


    public void clearItems() {
        currentItem = null;
        originalItem = null;
    }

    public int getPage() {
        return 0;
    }

    public SceneNode getOwner() {
        return originalItem;
    }

    public void setOwner(SceneNode selection) {
        originalItem = selection;
    }

    public void loadStyle() {

    }


    /**
     * Uses Object.clone, so the copy is shallow and shares the handles list, points and transforms
     * with the original; if cloning fails, the exception goes to the exception manager and null is
     * returned.
     */
    public Object clone() {
        EditTool result = null;
        try {
            result = (EditTool) super.clone();
        } catch (CloneNotSupportedException e) {
            QExceptionManager.getInstance().handle(e);
        }
        return result;
    }


    public void refresh() {
    }


    public void release() {
    }


    /**
     * Only ComponentNode gets a tool; any other node, and null, yields null.
     */
    public static EditTool forItem(SceneNode node) {
        if (node instanceof ComponentNode)
            return toolForComponent((ComponentNode) node);
        return null;
    }

    private static EditTool toolForComponent(ComponentNode node) {
        Object component = null;
        Figure figure = node.getComponent();
        EditTool result;
        // A component that is itself an EditTool is reused as is; otherwise a new tool is chosen
        // for the figure and bound to the node before drag setup.
        if (figure instanceof EditTool) {
            result = (EditTool) figure;
            result.initDrag();
        } else {
            result = toolForFigure((Figure) figure);
            result.beginNode(node);
            result.initDrag();
        }
        return result;
    }

    /**
     * Chooses the handle set by figure type: lines get LineEndHandle, polylines, polygons, boxes,
     * styled text and ellipses get ResizeHandles, and any other Figure gets a plain EditTool.
     */
    private static EditTool toolForFigure(Figure figure) {
        EditTool tool = null;
        if (figure instanceof PolylineShape || figure instanceof PolygonShape)
            tool = new ResizeHandles();
        else if (figure instanceof BoxShape)
            tool = new ResizeHandles();
        else if (figure instanceof StyledTextBlock)
            tool = new ResizeHandles();
        else if (figure instanceof LineShape)
            tool = new LineEndHandle();
        else if (figure instanceof EllipseShape)
            tool = new ResizeHandles();
        else if (figure instanceof Figure)
            tool = new EditTool();

        // Reached only when figure is null; outside strict mode, a ResizeHandles without a target
        // is returned.
        if (tool == null) {
            tool = new ResizeHandles();
            if (!strictMode)
                return tool;
        }
        tool.setTarget((BasicFigure) figure);
        return tool;
    }


    /**
     * Starts with no handles, an identity view transform, handles shown and no preview outline.
     */
    public EditTool() {
        handles = new ArrayList();
        dragStart = new Point2D.Double();
        viewTransform = new AffineTransform();
        suppressUpdate = false;
        handlesVisible = true;
        selected = false;
        startBounds = new ViewTransform();
        anchorPoint = null;
    }


    public boolean isLocked() {
        return false;
    }

    public void setSuppressUpdate(boolean flag) {
        suppressUpdate = flag;
    }


    public void setSkipEdit(boolean b) {
        skipEdit = b;
    }

    /**
     * Outside strict mode, handle visibility follows the target's editability, and the preview
     * outline ends up on only when the target has no stroke colour; in strict mode handles are
     * always shown and the outline is left off.
     */
    public void setTarget(BasicFigure target) {
        boolean strict = strictMode;

        this.target = target;
        if (target.isNotEditable()) {
            selected = false;
            handlesVisible = false;
            if (strict) {
                selected = true;
                handlesVisible = true;
            }
        } else {
            selected = true;
            handlesVisible = true;
        }

        // Early return keeps selected true for figures without a stroke; every other path falls
        // through and clears it.
        if (!target.hasStrokeColor()) {
            selected = true;
            if (!strict)
                return;
        }
        selected = false;
    }

    public BasicFigure getTarget() {
        return target;
    }


    public void setHandlesVisible(boolean flag) {
        handlesVisible = flag;
    }


    protected void onBeginDrag() {
    }

    protected void onDrag() {
    }


    /**
     * Resets the drag state through the onEndDrag hook, so subclasses start each drag clean.
     */
    protected void initDrag() {
        onEndDrag();
    }


    public void onEndDrag() {
    }


    /**
     * Builds fresh preview and backup rectangles the size of the selection's bounds; for example,
     * bounds of 120 by 40 give two 120 by 40 RectShapes.
     */
    protected void initBounds() {
        Rectangle2D bounds = selection.getBounds();
        previewShape = new RectShape(bounds.getWidth(),
                bounds.getHeight());
        backupShape = new RectShape(bounds.getWidth(),
                bounds.getHeight());
    }


    /**
     * Binds the tool to a node, drops the old handles so onBeginDrag can add new ones, and resets
     * the paint offset.
     */
    public void beginNode(SceneNode node) {
        selection = node;
        handles.clear();
        onBeginDrag();
        offset = new Point2D.Double(0, 0);
    }


    /**
     * Changing the working item rebuilds the preview from the selection's bounds right away.
     */
    public void setCurrentItem(SceneNode item) {
        currentItem = item;
        refresh2();
    }


    public SceneNode getEndItem() {
        return currentItem;
    }

    public SceneNode getStartItem() {
        return selection;
    }


    public void moveHandle(IconShape handle, double dx, double dy) {
    }


    public void beginMouse(MouseEvent me) {
        beginMouse(me, true);
    }


    /**
     * Records the start state first, so the handle under the mouse decides the undo title; with
     * skipEdit set, no compound edit is opened.
     */
    public void beginMouse(MouseEvent me, boolean select) {
        Point2D viewPosition = new Point2D.Double(me.getX(),
                me.getY());
        String title = null;

        beginAt(viewPosition, select);
        if (!skipEdit) {
            if (activeHandle instanceof ResizeShape)
                title = shapeEditName;
            if (title == null)
                title = editName;

            compoundEdit = new CompoundEdit();
            beginUndo(title);
        } else
            compoundEdit = null;
    }


    /**
     * Both edits are created at gesture start, so they capture the before-state of the selection
     * node and the target figure.
     */
    protected void beginUndo(String title) {
        nodeEdit = new StateChangeEdit(selection, title, true);
        itemEdit = new StateChangeEdit(target, title, true);

        compoundEdit.addEdit(nodeEdit);
        compoundEdit.addEdit(itemEdit);
    }


    /**
     * Closes both state edits; beginUndo must have run first, or the edit fields are null.
     */
    protected void endUndo() {
        nodeEdit.end();
        itemEdit.end();
    }


    /**
     * The view point goes through the inverse parent transform and then has the offset subtracted;
     * if the transform cannot be inverted, the previously active handle is kept.
     */
    public void selectHandleAt(Point2D dp) {
        Point2D viewPosition = new Point2D.Double();
        try {
            viewTransform.inverseTransform(dp, viewPosition);
            viewPosition.setLocation(
                    viewPosition.getX() - offset.getX(),
                    viewPosition.getY() - offset.getY());
        } catch (NoninvertibleTransformException e) {
            return;
        }
        activeHandle = handleAt(viewPosition);
    }


    /**
     * Takes a snapshot of the working item's origin and position and of the selection's parent
     * transform, so later deltas are measured from this point.
     */
    protected void beginAt(Point2D dp, boolean select) {
        zeroPoint.setLocation(0.0, 0.0);
        unitPoint.setLocation(0.0, 0.0);
        accumulatedDelta = 0;
        startBounds.setOriginFrom(currentItem.getTransform());
        anchorPoint = currentItem.getPosition();
        viewTransform.setToIdentity();
        selection.applyParentTransform(viewTransform);
        dragStart.setLocation(dp.getX(), dp.getY());
        refresh2();
        if (select)
            selectHandleAt(dp);
    }


    /**
     * Rebuilds the preview rectangles, then lets the subclass reposition its handles through
     * onDrag.
     */
    public void refresh2() {
        initBounds();
        onDrag();
    }

    /**
     * The drag vector is loc minus dragStart, for example (110,105) minus (100,100) gives (10,5);
     * unless suppressUpdate is set, each call applies the result and re-bases at loc, so the next
     * call moves only by the new increment; the method always returns null.
     */
    public Rectangle2D dragTo(Point2D loc, boolean canConstrain) {

        drag:
        if (canStart(loc)) {
            // With no active handle the whole working item moves; outside strict mode the handle
            // branch below is then skipped.
            if (activeHandle == null) {
                double dx = loc.getX() - dragStart.getX();
                double dy = loc.getY() - dragStart.getY();
                Point2D dragVector = new Point2D.Double(dx, dy);

                moveBy(dragVector.getX(), dragVector.getY());
                onDrag();
                if (!strictMode)
                    break drag;
            }
            // Ellipse targets always go through adjustPoint, whatever the caller asked for.
            if (target instanceof EllipseShape)
                canConstrain = true;
            if (canConstrain)
                loc = adjustPoint(loc);
            double dx = loc.getX() - dragStart.getX();
            double dy = loc.getY() - dragStart.getY();
            Point2D dragVector = new Point2D.Double(dx, dy);

            moveHandle(activeHandle, dragVector.getX(), dragVector.getY());
            onDrag();
        }
        if (!suppressUpdate) {
            applyChanges(false);
            beginAt(loc, false);
        }
        return null;
    }



    protected Point2D adjustPoint(Point2D loc) {
        return loc;
    }


    /**
     * Copies the working item onto the selection; the translation is working origin minus
     * selection origin, so origins (15,18) and (10,20) give (5,-2); with commit set and an open
     * compound edit, the undo edit is closed and posted to the document.
     */
    protected void applyChanges(boolean commit) {
        boolean strict = strictMode;

        // Nothing to copy when the working item is the selection itself; no undo edit is posted in
        // that case either.
        if (selection == currentItem)
            return;
        ViewTransform tf = currentItem.getTransform(), tf2 = selection.getTransform();

        DoubleDimension nodeSize = selection.getSize(),
                componentSize = currentItem.getSize();
        Point2D delta = tf2.getOrigin(), nodeOffset = tf.getOrigin();

        delta = new Point2D.Double(
                nodeOffset.getX() - delta.getX(),
                nodeOffset.getY() - delta.getY());

        // Dragging handle 7 of a TextLabelShape that is not resizable changes its size only, so
        // the translation is cancelled.
        if (activeHandle != null && activeHandle instanceof ResizeShape && ((ResizeShape) activeHandle).getIndex() == 7
                && target instanceof TextLabelShape && !((TextLabelShape) target).isResizable()) {
            delta.setLocation(0.0, 0.0);
        }

        // Sizes are synced only when they differ; the selection gets the working item's size,
        // except for styled text outside strict mode.
        if (nodeSize.getWidth() != componentSize.getWidth()
                || nodeSize.getHeight() != componentSize.getHeight()) {
            if (selection instanceof ComponentNode) {
                Figure comp = ((ComponentNode) selection).getComponent();
                if (comp instanceof StyledTextBlock) {
                    // Lay the text out in a temporary editor to find the size it really needs
                    TextEditor te = new TextEditor(selection, (StyledTextBlock) comp, false);

                    QMainApp.getMainWindow().getDocumentView().getCanvas().add(te);
                    te.resizeTo((int) componentSize.getWidth() - (int) te.getChromeSize().getWidth(),
                            (int) componentSize.getHeight() - (int) te.getChromeSize().getHeight());
                    te.getParent().validate();
                    if (EditorSettings.getInstance().isAutoUpdate())
                        te.refresh();
                    componentSize = comp.getSize();
                    te.release();

                    if (strict)
                        selection.setSize(componentSize.getWidth(), componentSize.getHeight());
                } else {
                    selection.setSize(componentSize.getWidth(),
                            componentSize.getHeight());
                }
                if (strict)
                    selection.setSize(componentSize.getWidth(),
                            componentSize.getHeight());
            } else
                selection.setSize(componentSize.getWidth(),
                        componentSize.getHeight());
            currentItem.setSize(componentSize.getWidth(),
                    componentSize.getHeight());
        }

        // After translating, the working item's origin is reset from the selection, so both share
        // one origin for the next step.
        selection.translate(delta);
        tf.setOriginFrom(selection.getTransform());
        if (commit && compoundEdit != null) {
            endUndo();
            compoundEdit.end();

            QMainApp.getMainWindow().getDocument().setUndoEnabled(false);
            QMainApp.getMainWindow().getDocument().postEdit((UndoableEdit) compoundEdit);
            QMainApp.getMainWindow().getDocument().setUndoEnabled(true);
        }
    }


    /**
     * Commits the gesture and clears skipEdit, so the next gesture records undo again.
     */
    public void finishDrag() {
        applyChanges(true);
        skipEdit = false;
    }


    public void mouseDragged(MouseEvent me) {
    }


    public void mousePressed(MouseEvent me) {
    }


    public void mouseReleased(MouseEvent me) {
    }


    public void mouseEntered(MouseEvent me) {
    }


    public void mouseExited(MouseEvent me) {
    }


    /**
     * The caller's point is changed in place by subtracting the offset; over a handle, its cursor
     * is returned, otherwise the shared default.
     */
    public Cursor getCursorAt(Point2D loc) {
        if (offset != null)
            loc.setLocation(loc.getX() - offset.getX(),
                    loc.getY() - offset.getY());
        IconShape shape = handleAt(loc);
        if (shape != null)
            return shape.getCursor();

        return getDefaultCursor();
    }

    /**
     * Built once and cached in the static field, with its hot spot at (8,8).
     */
    protected Cursor getDefaultCursor() {
        if (cursor == null)
            cursor = CommonUtils.createCursor(
                    decodeXor(""),
                    new Point(8, 8), 13);
        return cursor;
    }

    public IconShape handleAt(Point2D loc) {
        return findHandle(loc, 0);
    }

    /**
     * Returns the first visible handle whose hit test passes, or null; in strict mode only the
     * first handle in the list is tested.
     */
    protected IconShape findHandle(Point2D loc, int edge) {
        IconShape t;
        boolean strict = strictMode;
        for (Iterator iter = handles.iterator(); iter.hasNext(); ) {
            t = (IconShape) iter.next();
            if (t.isVisible() && t.hitTest(loc, edge))
                return t;
            if (strict)
                break;
        }
        return null;
    }

    /**
     * Ignores duplicates, so a handle appears once in hit tests and painting.
     */
    protected void addHandle(IconShape handle) {
        if (!handles.contains(handle))
            handles.add(handle);
    }

    /**
     * Removes the handle from hit testing and painting.
     */
    protected void forItem(IconShape handle) {
        handles.remove(handle);
    }


    protected IconShape getHandle(int index) {
        return (IconShape) handles.get(index);
    }


    /**
     * The offset is applied around all drawing; the dashed red preview is drawn with the caller's
     * paint and stroke restored afterwards.
     */
    public void paint(Graphics2D g) {
        boolean strict = strictMode;

        if (offset != null)
            g.translate(offset.getX(), offset.getY());
        if (selected) {
            Paint p = g.getPaint();
            Stroke s = g.getStroke();

            g.setPaint(highlightPaint);
            g.setStroke(dashStroke);
            paintPreview(g);
            g.setPaint(p);
            g.setStroke(s);
        }
        if (handlesVisible) {
            for (Iterator iter = handles.iterator(); iter.hasNext(); ) {
                ((IconShape) iter.next()).paint(g);
                if (strict)
                    return;
            }
        }
        if (offset != null)
            g.translate(-offset.getX(), -offset.getY());
    }


    protected void paintPreview(Graphics2D g) {
        if (previewShape != null && selected) {
            previewShape.paint(g);
        }
    }


    public Rectangle2D getBounds3() {
        return previewShape.getBounds3();
    }

    /**
     * True if the point is near the preview rectangle or on any visible handle.
     */
    public boolean isNear(Point2D loc, double zoom) {
        if (previewShape.isNear(loc, zoom))
            return true;
        return handleAt(loc) != null;
    }

    public boolean intersects(Rectangle2D area) {
        return false;
    }


    public void onPress(Point2D loc) {
    }


    public void moveBy(double dx, double dy) {
        moveBy(dx, dy, true);
    }

    /**
     * Adds the delta to the anchor point, optionally clamps it to the page, and moves the working
     * item only when its owner's component is a rotatable BasicFigure.
     */
    protected void moveBy(double dx, double dy, boolean constrain) {
        Point2D point = new Point2D.Double(anchorPoint.getX() + dx,
                anchorPoint.getY() + dy);

        if (constrain)
            snapPoint(point, true);
        try {
            // The working item must be a ChildNode whose owner is a ComponentNode holding a
            // BasicFigure; if a cast fails, the exception goes to the exception manager and the
            // item does not move.
            SceneNode node = (ComponentNode) ((ChildNode) currentItem).getOwner();

            if (((BasicFigure) ((ComponentNode) node).getComponent()).isRotatable())
                currentItem.setLocation(point.getX(), point.getY());
        } catch (Exception e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    /**
     * Clamps the point so the item stays inside the document page, for example on a page 500 wide
     * with an item 100 wide, x 450 becomes 400; in strict mode, or without constrain, the item
     * size is taken as zero.
     */
    protected void snapPoint(Point2D point, boolean constrain) {
        boolean strict = strictMode;
        Document2 hub = QMainApp.getMainWindow().getDocument();
        DoubleDimension size;
        if (constrain && !strict)
            size = currentItem.getSize();
        else
            size = new DoubleDimension(0.0, 0.0);

        if (point.getX() + size.getWidth() > hub.getWidth())
            point.setLocation(hub.getWidth() - size.getWidth(), point.getY());
        if (point.getY() + size.getHeight() > hub.getHeight())
            point.setLocation(point.getX(), hub.getHeight() - size.getHeight());
        // The left and top clamps run last, so an item larger than the page ends up at 0.
        if (point.getX() < 0.0)
            point.setLocation(0.0, point.getY());
        if (point.getY() < 0.0)
            point.setLocation(point.getX(), 0.0);
    }


    public void setZoom(double zoomF) {
    }


    public Point getOrigin() {
        return null;
    }

    protected boolean canStart(Point2D loc) {
        return true;
    }

    protected Point2D getDragStart() {
        return dragStart;
    }

    protected Point2D getAnchor() {
        return getCenter();
    }

    public void onCancel() {
    }


    /**
     * Centre of the preview rectangle, or null when it has no bounds.
     */
    public Point2D getCenter() {
        Rectangle2D b = getBounds3();
        if (b == null)
            return null;
        else
            return new Point2D.Double(b.getCenterX(), b.getCenterY());
    }


    public void setLocation(double x, double y) {
        previewShape.setLocation(x, y);
        onDrag();
    }

    public DoubleDimension getSize() {
        Rectangle2D b = getBounds3();
        return new DoubleDimension(b.getWidth(), b.getHeight());
    }

    public void translate(double dx, double dy) {
    }


    public void resize(double dx, double dy) {
    }

    public void rotate(double a, double cx, double cy) {
    }


    public void setEnabled(boolean b) {

    }

    public boolean isVisible() {
        return true;
    }

    public void storeState(Hashtable gstate) {
    }

    public void restoreState(Hashtable gstate) {
    }

    public XmlElement convertTo(XmlElement node) {
        return null;
    }


    /**
     * The toolbar and the menu come from the working item when it is a MenuHost, otherwise null.
     */
    public CommandToolBar getSettings() {

        if (getEndItem() != null
                && getEndItem() instanceof MenuHost)
            return getEndItem().getSettings();
        else
            return null;
    }

    public ContextPopupMenu getMenu() {

        if (getEndItem() != null
                && getEndItem() instanceof MenuHost)
            return getEndItem().getMenu();
        else
            return null;
    }

    public int getPriority() {
        return 200;
    }

    // Reverses the five-key XOR applied to embedded strings.
    private static String decodeXor(String encoded) {

        char[] arr = encoded.toCharArray();

        // Works from the last character back, XORing each with a mask chosen by its index modulo
        // 5; XOR is its own inverse, so the same routine encodes and decodes.
        for (int i = arr.length; i-- > 0;) {
            int mask = i % 5 == 0 ? 31 : i % 5 == 1 ? 78 : i
                    % 5 == 2 ? 55 : i % 5 == 3 ? 95 : 95;
            arr[i] = (char) (arr[i] ^ mask);
        }

        return new String(arr);

    }
}
