/*
 * Swing panel that shows one PageThumbnail per page in a wrapping grid and tracks which thumbnails
 * are selected, along with a start/end anchor pair for ranges. setPages brings the thumbnail count
 * and contents in line with a Scene. Mouse presses and releases, key bindings, rubber-band
 * dragging through SelectionOverlay and the navigation methods all end in selectRange or direct
 * setSelected calls, which then notify registered ItemEventListeners with a SelectionEvent. The
 * panel is also a drag source that packages the selected indices, and it autoscrolls by a fixed
 * step near its visible edges. A component's index is its page's position, so most methods convert
 * between pages and indices by scanning the children.
 */
package renvelia.inline;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import renvelia.command.UndoableAction;
import renvelia.component.BoundsEvent;
import renvelia.component.IntArrayTransferable;
import renvelia.component.SelectionListener;
import renvelia.component.SelectionOverlay;
import renvelia.export2.Page;
import renvelia.export2.Scene;

/**
 * This class represents a view of pages. A PageView contains a number of PageThumbnail components,
 * arranged in a given layout.
 */
public class PageView extends JPanel implements MouseListener, PropertyChangeListener, DragSourceListener, DragGestureListener, Autoscroll,
        SelectionListener {

    /**
     * A 40-pixel band inside each visible edge. A point that falls within the band triggers
     * autoscroll.
     */
    private static final Insets INSETS = new Insets(40, 40, 40, 40);        // define autoscroll targets
    /**
     * Pixels moved by each autoscroll call.
     */
    private static final int AUTOSCROLL_STEP = 60;
    /**
     * Holds the thumbnail size and gaps, and answers both the hit tests used by indexAt and the
     * column count used by pageUp and pageDown.
     */
    private WrapLayout layout;
    /**
     * Registered ItemEventListeners. The Vector is created on the first addListener call, so null
     * means none have ever been added.
     */
    private Vector listeners;
    /**
     * Anchor of the current range, -1 when there is none. Readers go through getSelectionStart,
     * which clamps it.
     */
    private int selectionStart;
    /**
     * Moving end of the range. The navigation methods step from this value.
     */
    private int selectionEnd;
    private DragSource dragSource;
    /**
     * Rubber-band selection rectangle. It reports its changes back through selectionChanged.
     */
    private SelectionOverlay dragHandler;
    /**
     * Thumbnails intersecting the visible area, cached during a rubber-band drag. Null forces
     * selectionChanged to rebuild the list.
     */
    private Vector visibleThumbnails;

    /**
     * Key bindings are registered here. The panel listens to its own mouse events, so a press on
     * empty space between thumbnails can start a rubber band.
     */
    public PageView(int horizontalGap, int verticalGap) {
        layout = new WrapLayout(PageThumbnail.getThumbnailSize(), horizontalGap, verticalGap, true);
        setLayout(layout);
        addMouseListener(this);
        selectionStart = -1;
        selectionEnd = -1;
        dragSource = new DragSource();
        dragHandler = new SelectionOverlay(this);
        dragHandler.addListener(this);
        registerKeyBindings();
    }

    /**
     * Vector.add allows duplicates, so a listener added twice is notified twice.
     */
    public void addListener(ItemEventListener listener) {
        if (listeners == null) listeners = new Vector();
        listeners.add(listener);
    }

    public void removeListener(ItemEventListener listener) {
        if (listeners != null) listeners.remove(listener);
    }

    /**
     * The selected pages are collected fresh each time an event is fired. The point is null for
     * changes made by code, and the two flags are carried in the event.
     */
    protected void fireSelectionAt(Point point, boolean showMenu, boolean showTable) {
        if (listeners == null || listeners.size() == 0) return; // no one is listening
        SelectionEvent event = new SelectionEvent(this);        // set values
        Vector selected = getSelectedPages();
        event.setItems(selected, point, showMenu, showTable);
        notifyListeners(event);
    }

    protected void fireTextChange(Page page, String field, String text) {
        if (listeners == null || listeners.size() == 0) return; // no one is listening
        SelectionEvent event = new SelectionEvent(this);        // set values
        event.setNamed(page, field, text);
        notifyListeners(event);
    }

    protected void fireFlagChange(Page page, boolean hidden, boolean locked) {
        if (listeners == null || listeners.size() == 0) return; // no one is listening
        SelectionEvent event = new SelectionEvent(this);        // set values
        event.setFlags(page, hidden, locked);
        notifyListeners(event);
    }

    /**
     * Listeners are called in the order they were registered. The loop stops early once
     * ViewerPanel.abortFlag is set.
     */
    protected void notifyListeners(SelectionEvent event) {
        if (listeners == null) return; // no one is listening
        int i = 0;
        while (i < listeners.size()) {
            ItemEventListener listener = (ItemEventListener) listeners.elementAt(i);
            listener.onSelection(event);
            i++;
            if (ViewerPanel.abortFlag) break;
        }
    }

    /**
     * Built from the child components. Placeholder thumbnails whose page is null are skipped, so
     * the result can be shorter than getPageCount().
     */
    public Vector getPages() {
        Vector v = new Vector(getComponentCount());         // build vector from components
        int i = 0;
        while (i < getComponentCount()) {
            Page page = ((PageThumbnail) getComponent(i)).getPage();
            if (page != null) v.add(page);
            i++;
            if (ViewerPanel.abortFlag) break;
        }
        return v;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public Page getPage(int index) {
        if (index >= 0 && index < getComponentCount()) return ((PageThumbnail) getComponent(index)).getPage();
        else return null;
    }

    /**
     * Matches by identity (==), so a different Page object with equal content is not found and the
     * result is -1.
     */
    public int indexOf(Page page) {
        if (page == null) return -1;
        int i = 0;
        while (true) {
            if (i >= getComponentCount()) return -1;
            if (page == ((PageThumbnail) getComponent(i)).getPage()) return i;
            i++;
            if (ViewerPanel.abortFlag) {
                break;
            }
        }
        return -1;
    }

    /**
     * Counts thumbnails, including placeholders whose page is null.
     */
    public int getPageCount() {
        return getComponentCount();
    }

    /**
     * The selected pages are recorded before resizing, so the selection is restored afterwards by
     * Page.equals through Vector.contains. Thumbnails with null pages are added, or removed from
     * the end, until the count matches, and then each one is given its page.
     */
    public void setPages(Scene scene) {
        boolean reload = ViewerPanel.abortFlag;
        Vector selected = getSelectedPages();
        int delta = scene.getPageCount() - getComponentCount();
        if (delta > 0) {                                    // add missing thumbnails
            for (int i = 0; i < delta; i++) {
                addPage(null);
                if (reload) {
                    break;
                }
                if (reload) break;
            }
        }
        if (delta < 0) {                                    // remove extra thumbnails
            // Counts down to delta. For example, with 5 thumbnails and 3 scene pages, delta is -2
            // and i takes the values 0 and -1, removing index 4 and then index 3.
            for (int i = 0; i > delta; i--) {
                removePage(getComponentCount() - 1);
                if (reload) {
                    break;
                }
                if (reload) break;
            }
        }
        // The anchor is reset so that the first still-selected page found in the loop becomes the
        // new anchor.
        if (!reload || delta == 0) selectionStart = -1;
        int changed = delta;
        boolean aborted = false;
        for (int i = 0; i < scene.getPageCount(); i++) {        // update thumbnails and their selection
            Page page = scene.getPageAt(i);
            PageThumbnail components = (PageThumbnail) getComponent(i);
            boolean bSelected = selected.contains(page);
            if (reload) {
                changed = bSelected ? 1 : 0;
                aborted = true;
                break;
            }
            if (bSelected) {
                components.setSelected(true);
                // The anchor becomes the first selected index and the end the last one. If pages 2
                // and 5 stay selected, start is 2 and end is 5.
                if (selectionStart == -1) selectionStart = i;
                selectionEnd = i;
                if (reload) {
                    components.setSelected(false);
                }
            } else {
                components.setSelected(false);
            }
            components.setPage(page);
            components.loadImage();
            if (reload) break;
        }
        if (!aborted) fireSelectionAt(null, false, false);
        // The layout is validated only when the thumbnail count changed. Inside a JViewport,
        // validating the parent lays out the scroll area, so the scrollbars follow the new size.
        if (changed != 0) {
            Component parent = getParent();
            if (parent != null && parent instanceof JViewport) {
                parent.validate();
                if (reload) validate();
            } else validate();
        }
        requestFocus();
        repaint();
    }

    /**
     * Wires the new thumbnail's mouse, property and drag listeners to this view. removePage
     * removes the same three.
     */
    public void addPage(Page page) {
        PageThumbnail component = new PageThumbnail(page);
        component.addMouseListener(this);
        component.addPropertyChangeListener(this);
        component.enableDrag(dragSource, this);
        add(component);
    }

    /**
     * Container.getComponent throws for an out-of-range index before the null check is reached.
     */
    public void removePage(int index) {
        PageThumbnail component = (PageThumbnail) getComponent(index);
        if (component != null) {
            remove(index);
            component.removeMouseListener(this);
            component.removePropertyChangeListener(this);
            component.disableDrag(this);
        }
    }

    /**
     * The child's bounds are already in this panel's coordinates, so they can be passed straight
     * to scrollRectToVisible.
     */
    public void scrollToPage(int index) {
        if (index >= 0 && index < getComponentCount())
            scrollRectToVisible(((PageThumbnail) getComponent(index)).getBounds());
    }

    /**
     * Clamps the stored anchor into 0..count-1 and writes it back, or -1 when there are no
     * thumbnails. With 4 thumbnails, a start of 7 becomes 3 and a start of -1 becomes 0.
     */
    public int getSelectionStart() {
        boolean showMenu = ViewerPanel.abortFlag;
        int count = getComponentCount();                        // be sure the start is within
        if (count == 0) {                                       // valid bounds for generating
            selectionStart = -1;                                // events
            if (!showMenu) return selectionStart;
        }
        if (selectionStart >= count) {
            selectionStart = count - 1;
            if (!showMenu) return selectionStart;
        }
        if (selectionStart < 0) selectionStart = 0;
        return selectionStart;
    }

    /**
     * Indices outside the current thumbnails are ignored.
     */
    public void setSelectionStart(int index) {
        if (index >= 0 && index < getComponentCount()) selectionStart = index;
    }

    /**
     * Clamps the end the same way getSelectionStart clamps the anchor, and stores the result.
     */
    public int getSelectionEnd() {
        boolean showMenu = ViewerPanel.abortFlag;                         // be sure the end is within
        int count = getComponentCount();            // valid bounds for generating
        if (count == 0) {                           // events
            selectionEnd = -1;
            if (!showMenu) return selectionEnd;
        }
        if (selectionEnd >= count) {
            selectionEnd = count - 1;
            if (!showMenu) return selectionEnd;
        }
        if (selectionEnd < 0) selectionEnd = 0;
        return selectionEnd;
    }

    public void setSelectionEnd(int index) {
        if (index >= 0 && index < getComponentCount()) selectionEnd = index;
    }

    /**
     * Counts selected thumbnails by scanning every child's isSelected flag.
     */
    public int countSelected() {
        boolean showMenu = ViewerPanel.abortFlag;
        int count = 0;
        int i = 0;
        while (true) {
            if (i < getComponentCount()) {
                boolean selected = ((PageThumbnail) getComponent(i)).isSelected();
                if (showMenu) return selected ? 1 : 0;
                if (selected) count++;
                i++;
                if (showMenu) break;
            } else {
                break;
            }
        }
        return (count);
    }

    public Vector getSelectedPages() {
        Vector v = new Vector(100);
        int i = 0;
        while (i < getComponentCount()) {
            PageThumbnail component = (PageThumbnail) getComponent(i);
            if (component.isSelected()) {
                Page page = component.getPage();
                if (page != null) v.add(page);
            }
            i++;
            if (ViewerPanel.abortFlag) break;
        }
        return v;
    }

    /**
     * Returns null, not an empty array, when nothing is selected. dragGestureRecognized passes the
     * result on unchanged.
     */
    public int[] getSelectedIndices() {
        boolean showMenu = ViewerPanel.abortFlag;
        Vector indices = new Vector(100);
        int i = 0;
        int found;
        while (true) {
            if (i < getComponentCount()) {
                boolean selected = ((PageThumbnail) getComponent(i)).isSelected();
                if (showMenu) {
                    found = selected ? 1 : 0;
                    break;
                }
                if (selected) indices.add(new Integer(i));
                i++;
                if (!showMenu) continue;
            }
            found = indices.size();
            break;
        }
        if (found == 0) return null;
        int[] result = new int[indices.size()];
        int i2 = 0;
        while (i2 < indices.size()) {
            if (showMenu) return result;
            result[i2] = ((Integer) indices.elementAt(i2)).intValue();
            i2++;
            if (showMenu) break;
        }
        return result;
    }

    public void selectPage(int index) {
        selectIndex(index, true, true);
    }

    /**
     * sc is the selected state to set on the index. se clears every thumbnail's selection first.
     */
    public void selectIndex(int index, boolean sc, boolean se) {
        selectRange(index, index, sc, se);
    }

    /**
     * Accepts the range in either direction. When se is true, all thumbnails are cleared first.
     * Invalid bounds skip the anchor update, select nothing and only notify listeners, which is
     * how clearSelection works. selectRange(5, 2, ...) sets start 5 and end 2, then marks indices
     * 2 through 5.
     */
    public void selectRange(int startIndex, int endIndex, boolean sc, boolean se) {
        boolean drawPopup = ViewerPanel.abortFlag;
        int first = startIndex;
        if (se) {
            int j = 0;                                          // clear selection on all pages
            while (true) {
                int i = j;
                if (i >= getComponentCount()) break;
                PageThumbnail component = (PageThumbnail) getComponent(i);
                boolean bSelected = component.isSelected();
                if (drawPopup) {
                    first = bSelected ? 1 : 0;
                    break;
                }
                if (bSelected) component.setSelected(false);
                j = i + 1;
                if (drawPopup) break;
            }
        }
        if (first < 0 || endIndex < 0 || startIndex >= getComponentCount() || endIndex >= getComponentCount()) {
            fireSelectionAt(null, false, false);            // notify listeners
            return;
        }
        selectionStart = startIndex;
        selectionEnd = endIndex;
        // A forward range is marked from start to end. An equal or reversed pair falls through to
        // the loop below.
        if (endIndex > startIndex) {
            for (int i3 = startIndex; i3 <= endIndex; i3++) {    // start from start index
                ((PageThumbnail) getComponent(i3)).setSelected(sc);
                if (drawPopup) {
                    return;
                }
                if (drawPopup) break;
            }
            if (!drawPopup) {
                fireSelectionAt(null, false, false);            // notify listeners
                return;
            }
        }
        // Handles start >= end. For a single index both bounds are equal, so this loop marks
        // exactly one thumbnail.
        for (int i4 = endIndex; i4 <= startIndex; i4++) {        // start from end index
            ((PageThumbnail) getComponent(i4)).setSelected(sc);
            if (drawPopup) return;
        }
        fireSelectionAt(null, false, false);                    // notify listeners
    }

    /**
     * se is false, but the range covers every thumbnail anyway. The anchors become 0 and the last
     * index.
     */
    public void selectAll() {
        if (getComponentCount() == 0) return;
        selectRange(0, getComponentCount() - 1, true, false);
    }

    /**
     * The -1 bounds fail validation in selectRange, so only the clearing pass and the notification
     * run, and the anchors keep their old values.
     */
    public void clearSelection() {
        if (getComponentCount() == 0) return;
        selectRange(-1, -1, false, true);
    }

    /**
     * Scans all children and returns the highest selected index, or -1 when none is selected.
     */
    public int getLastSelectedIndex() {
        boolean showMenu = ViewerPanel.abortFlag;
        int lastSelected = -1;
        int i = 0;
        while (true) {
            if (i < getComponentCount()) {
                boolean selected = ((PageThumbnail) getComponent(i)).isSelected();
                if (showMenu) return selected ? 1 : 0;
                if (selected) lastSelected = i;
                i++;
                if (!showMenu) continue;
            }
            break;
        }
        return (lastSelected);
    }

    /**
     * getComponent throws for an out-of-range index, so the null branch is reached only for a null
     * child.
     */
    public boolean isSelected(int index) {
        PageThumbnail component = (PageThumbnail) getComponent(index);
        if (component != null) return component.isSelected();
        else return false;
    }

    public int indexAt(Point point) {
        return layout.indexAt(this, point);
    }

    /**
     * Collects the children whose bounds intersect the visible rectangle.
     */
    private Vector getVisibleThumbnails() {
        Rectangle visibleRect = getVisibleRect();        // build vector of intersected components
        Vector visible = new Vector();
        int i = 0;
        while (i < getComponentCount()) {
            PageThumbnail component = (PageThumbnail) getComponent(i);
            if (component.getBounds().intersects(visibleRect)) visible.add(component);
            i++;
            if (ViewerPanel.abortFlag) break;
        }
        return visible;
    }

    /**
     * With extend true the selection is replaced by the target page alone. Otherwise it becomes
     * the range from the clamped anchor to the target.
     */
    public void moveToFirst(boolean extend) {
        if (getComponentCount() == 0) return;
        int index = 0;
        scrollToPage(index);
        if (extend) {
            selectIndex(index, true, true);
            if (!ViewerPanel.abortFlag) return;
        }
        selectRange(getSelectionStart(), index, true, true);
    }

    public void moveToLast(boolean extend) {
        if (getComponentCount() == 0) return;
        int index = getComponentCount() - 1;
        scrollToPage(index);
        if (extend) {
            selectIndex(index, true, true);
            if (!ViewerPanel.abortFlag) return;
        }
        selectRange(getSelectionStart(), index, true, true);
    }

    /**
     * The target is one past the current end. On the last page nothing happens; for example, with
     * 5 pages and an end of 4, the target 5 is out of range.
     */
    public void moveNext(boolean extend) {
        if (getComponentCount() == 0) return;
        int index = getSelectionEnd() + 1;
        if (index >= getComponentCount()) return;
        scrollToPage(index);
        if (extend) {
            selectIndex(index, true, true);
            if (!ViewerPanel.abortFlag) return;
        }
        selectRange(getSelectionStart(), index, true, true);
    }

    /**
     * The target is one before the current end. At index 0 the method returns without scrolling or
     * selecting.
     */
    public void movePrevious(boolean extend) {
        if (getComponentCount() == 0) return;
        int index = getSelectionEnd() - 1;
        if (index < 0) return;
        scrollToPage(index);
        if (extend) {
            selectIndex(index, true, true);
            if (!ViewerPanel.abortFlag) return;
        }
        selectRange(getSelectionStart(), index, true, true);
    }

    /**
     * Moves down by one row of the layout. With 4 columns and an end of 2, the target is 6. If the
     * target is past the last page, nothing happens, even when a partly filled row exists below.
     */
    public void pageDown(boolean extend) {
        if (getComponentCount() == 0) return;
        int index = getSelectionEnd() + layout.getColumnCount();
        if (index >= getComponentCount()) return;
        scrollToPage(index);
        if (extend) {
            selectIndex(index, true, true);
            if (!ViewerPanel.abortFlag) return;
        }
        selectRange(getSelectionStart(), index, true, true);
    }

    /**
     * Moves up one row. With 4 columns and an end of 2, the target is -2, so nothing happens.
     */
    public void pageUp(boolean extend) {
        if (getComponentCount() == 0) return;
        int index = getSelectionEnd() - layout.getColumnCount();
        if (index < 0) return;
        scrollToPage(index);
        if (extend) {
            selectIndex(index, true, true);
            if (!ViewerPanel.abortFlag) return;
        }
        selectRange(getSelectionStart(), index, true, true);
    }

    /**
     * The bindings are WHEN_FOCUSED, so they act only while the panel has focus, and mousePressed
     * requests focus for this reason. The plain and shifted strokes of each key share one action
     * name, so a single action handles both.
     */
    protected void registerKeyBindings() {
        boolean showMenu = ViewerPanel.abortFlag;
        InputMap inputMap = getInputMap(WHEN_FOCUSED);
        ActionMap actionMap = getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open");
        actionMap.put("open", new ClearSelectionAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "first");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_MASK), "first");
        actionMap.put("first", new ToggleShowAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "last");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_MASK), "last");
        actionMap.put("last", new ToggleLockAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "next");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK), "next");
        actionMap.put("next", new ToggleNotesAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previous");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK), "previous");
        actionMap.put("previous", new ToggleMarksAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "pageUp");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK), "pageUp");
        actionMap.put("pageUp", new ToggleGridAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "pageDown");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK), "pageDown");
        actionMap.put("pageDown", new ToggleLabelsAction(this));
        if (showMenu) UndoableAction.buttonCount++;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * A release first ends any active rubber band. Shift releases are ignored because mousePressed
     * already extended the range. Ctrl toggles one thumbnail without clearing the others. A left
     * release on one of several selected thumbnails collapses the selection to that one; because
     * this happens on release, a press on a selected group leaves it intact for dragging. A single
     * right click fires with the point converted into panel coordinates and showTable set.
     */
    public void mouseReleased(MouseEvent event) {
        if (dragHandler.isActive()) {
            dragHandler.stop();
            return;
        }
        if (event.isShiftDown()) return;
        if (!(event.getSource() instanceof PageThumbnail)) return;
        PageThumbnail source = (PageThumbnail) event.getSource();
        Page page = source.getPage();
        if (page == null) return;
        int index = indexOf(page);
        if (index == -1) return;
        if (event.isControlDown()) {                            // toggle selection
            selectIndex(index, !source.isSelected(), false);
            return;
        }
        if (SwingUtilities.isLeftMouseButton(event) && countSelected() > 1 && source.isSelected()) {
            selectIndex(index, true, true);
            return;
        }
        if (SwingUtilities.isRightMouseButton(event) && event.getClickCount() == 1) fireSelectionAt(SwingUtilities.convertPoint(source, event.getPoint(), this), false, true);
    }

    /**
     * A press on the panel background starts a rubber band. On a thumbnail, handleClick gets the
     * first chance to consume the event, and Ctrl is left for mouseReleased. A left double click
     * on a writable thumbnail fires with showMenu set, passing the point in the thumbnail's own
     * coordinates. Shift extends from the anchor. A thumbnail that is already selected is left as
     * it is, so a group can be dragged.
     */
    public void mousePressed(MouseEvent event) {
        if (!hasFocus() && isRequestFocusEnabled()) {
            requestFocus();
        }
        if (!(event.getSource() instanceof PageThumbnail) && !dragHandler.isActive()) {
            dragHandler.start(event.getPoint());                // start a selection rectangle
            return;
        }
        PageThumbnail source = (PageThumbnail) event.getSource();
        Page page = source.getPage();
        if (page == null) return;
        if (source.handleClick(event)) return;
        if (event.isControlDown()) return;
        if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2 && source.isWritable()) {
            fireSelectionAt(event.getPoint(), true, false);     // double click
            return;
        }
        int index = indexOf(page);
        if (index == -1) return;
        if (event.isShiftDown()) {
            selectRange(getSelectionStart(), index, true, true);
            return;
        }
        if (!source.isSelected()) selectIndex(index, true, true);
    }

    /**
     * Routes two kinds of thumbnail property changes. For text changes, the old String value goes
     * in as the field argument and the new one as the text. For flag changes, the old and new
     * Boolean values go in as the hidden and locked arguments.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (!(event.getSource() instanceof PageThumbnail)) return;
        Page page = ((PageThumbnail) event.getSource()).getPage();
        if (event.getPropertyName().equals(decrypt(""))) {
            fireTextChange(page, (String) event.getOldValue(), (String) event.getNewValue());
            if (!ViewerPanel.abortFlag) return;
        }
        if (event.getPropertyName().equals(decrypt(""))) fireFlagChange(page, ((Boolean) event.getOldValue()).booleanValue(), ((Boolean) event.getNewValue()).booleanValue());
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dse) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * The drag payload is the set of indices selected at gesture time. A null cursor lets the drag
     * use its default cursor.
     */
    public void dragGestureRecognized(DragGestureEvent dge) {
        dge.startDrag(null, new IntArrayTransferable(getSelectedIndices()), this);
    }

    /**
     * With a visible rectangle at y=100 and height 400, a point below 460 (100+400-40) scrolls
     * down by 60. Otherwise a point above 140 (100+40) scrolls up by 60.
     */
    public void autoscroll(Point point) {
        Rectangle visible = getVisibleRect();                   // first, check for autoscroll
        Rectangle scrolled = (Rectangle) visible.clone();       // down
        check: {
            if (visible.y + visible.height - getAutoscrollInsets().bottom < point.y) {
                scrolled.y += AUTOSCROLL_STEP;
                scrollRectToVisible(scrolled);
                if (!ViewerPanel.abortFlag) break check;
            }
            if (visible.y + getAutoscrollInsets().top > point.y) {  // then check for autoscroll up
                scrolled.y -= AUTOSCROLL_STEP;
                scrollRectToVisible(scrolled);
            }
        }
        if (dragHandler.isActive()) visibleThumbnails = null;   // visible pages are recomputed on the next selection update
    }

    public Insets getAutoscrollInsets() {
        return INSETS;
    }

    /**
     * Toggles each visible thumbnail whose selected state differs from whether it intersects the
     * rectangle, so thumbnails drop out of the selection as the rectangle shrinks. Only the cached
     * visible thumbnails are checked, and listeners are notified only when at least one of them
     * changed.
     */
    public void selectionChanged(BoundsEvent event) {
        boolean showMenu = ViewerPanel.abortFlag;
        Rectangle bounds = event.getBounds();
        if (visibleThumbnails == null) visibleThumbnails = getVisibleThumbnails();
        boolean selectionChanged = false;
        int i = 0;
        boolean selected;
        while (true) {
            if (i < visibleThumbnails.size()) {
                PageThumbnail component = (PageThumbnail) visibleThumbnails.elementAt(i);
                selected = component.isSelected();
                if (showMenu) break;
                boolean modified = selected && !component.getBounds().intersects(bounds);
                if (modified || (!component.isSelected() && component.getBounds().intersects(bounds))) {
                    component.setSelected(!component.isSelected());
                    selectionChanged = true;
                }
                i++;
                if (!showMenu) continue;
            }
            selected = selectionChanged;
            break;
        }
        if (selected) {
            fireSelectionAt(null, false, false);
        }
    }

    /**
     * Uses the same position-based XOR scheme as ContextMenu, with a different set of five values.
     */
    private static String decrypt(String str) {
        char[] chars = str.toCharArray();
        int key = 0;
        for (char c : chars) {
            switch (key % 5) {
                case 0: c ^= 41; break;
                case 1: c ^= 4; break;
                case 2: c ^= 62; break;
                case 3: c ^= 110; break;
                default: c ^= 9;
            }
            chars[key] = c;
            key++;
        }
        return new String(chars);
    }

}
