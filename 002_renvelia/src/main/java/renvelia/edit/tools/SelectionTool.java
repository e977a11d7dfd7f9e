/*
 * Turns mouse input on the editor canvas into selection, hover feedback and item activation. A
 * press runs pickItem to find the node under the pointer and updates the view's selection.
 * restoreSelection and selectItem then wrap the chosen node in a ChildNode that carries its
 * EditTool, add it to the canvas model as selectionWrapper, and record that edit in currentEdit. A
 * left drag that starts on an edit handle, or while a group resize is current, is handed to a new
 * DragTool. That DragTool sends its release back here through replayPress. Double clicks and long
 * presses activate items, right clicks open a context menu, and document selection events rerun
 * restoreSelection; many branches also change when BaseTool.abortFlag is nonzero.
 */
package renvelia.edit.tools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.command.UndoableAction;
import renvelia.command.actions2.CycleStateAction;
import renvelia.component.ClipboardSelectionBase;
import renvelia.component.DocumentView;
import renvelia.edit.AlignmentActions;
import renvelia.edit.FontChooserDialog;
import renvelia.edit.TextEditor;
import renvelia.edit.handles.ArcHandle;
import renvelia.edit.handles.EditTool;
import renvelia.edit.handles.GroupResizeTool;
import renvelia.edit.handles.IconShape;
import renvelia.export2.DocumentListener;
import renvelia.export2.ProjectEvent;
import renvelia.export2.TreeNode;
import renvelia.item.BasicFigure;
import renvelia.item.Figure;
import renvelia.item.ValueItem;
import renvelia.border.SelectableNode;
import renvelia.border.SizedItem;
import renvelia.border.StyledTextBlock;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.PathMover;
import renvelia.edit.link.Segment;
import renvelia.shape.RectShape;
import renvelia.shape.TextFieldShape;
import renvelia.shape.TextLabelShape;
import renvelia.node.ChildNode;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.EditToolBar;
import renvelia.toolbar.MenuHost;
import renvelia.toolbar.RecentFilesBaseMenu;
import renvelia.ui.CommonUtils;

import lorrodor.common.exception.QExceptionManager;

public class SelectionTool extends BaseTool implements DocumentListener {
	/**
	 * On release, a click duration above this value activates the hit items, the same way a left
	 * double click does.
	 */
	private static final int HOLD_MILLIS = 750;
	static final Cursor TEXT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);
	static final Cursor CUSTOM_CURSOR = CommonUtils.createCursor(decodeString(""), new Point(8, 8), 13);
	/**
	 * Shared hit list that pickItem clears and refills on each press and click. activateItems,
	 * cycleChoices and showPopup read it afterwards, so they see the hits of the latest press or
	 * click.
	 */
	private List hits;
	/**
	 * Node under the last press, picked without touching hits. mouseDragged and mouseReleased use
	 * it to find an edit handle to drive.
	 */
	private TreeNode pressedItem;
	private TreeNode lastItem;
	private TreeNode anchorItem;
	private TreeNode previousItem;
	private TreeNode activeItem;
	/**
	 * Stored so that the DragTool started later can be fed the original press.
	 */
	private MouseEvent pressEvent;
	/**
	 * Set by each press and cleared by the first drag event after it, so only that event may start
	 * a DragTool.
	 */
	private boolean dragPending;
	/**
	 * Text editor opened by activateItem. The next real press closes it and sets deferredRelease.
	 */
	private TextEditor tracker;
	/**
	 * Set when a press closed the text editor; replayPress then reapplies activation. Selecting a
	 * different node, or any release, clears it.
	 */
	private boolean deferredRelease = false;
	/**
	 * True only inside replayPress, so a replayed press leaves the text editor open.
	 */
	private boolean replaying = false;
	private EditTool currentEdit;
	private EditTool hoverEdit;
	private EditTool lastHoverEdit;
	/**
	 * ChildNode added to the canvas model around the selected node or group. selectItem and
	 * restoreSelection remove it before adding another, and deactivate removes it.
	 */
	private SceneNode selectionWrapper = null;
	private boolean updating = false;
	/**
	 * Text block whose layout is drawn highlighted. While highlightLocked is set (by selecting a
	 * text block), hovering neither moves nor clears the highlight; a press on a non-edit item
	 * unlocks it.
	 */
	private StyledTextBlock highlighted = null;
	private boolean highlightLocked = false;
	/**
	 * Filled on first use by selectItem through loadClass, and reused after that.
	 */
	static Class itemClass;

	public SelectionTool(final ClipboardSelectionBase editor) {
		super(editor);
		this.hits = new Vector();

		// Registers for document events only when the editor has a model; onSelected is the only
		// handler that acts.
		if (editor.getModel() != null) {
			editor.getModel().addListener(this);
		}
	}

	public void onSelect() {
		super.onSelect();
		this.hits.clear();
		this.pressedItem = null;
		this.pressEvent = null;
		this.activeItem = null;
		this.currentEdit = null;
		this.selectionWrapper = null;
	}

	public JComponent getCanvas() {
		return this.getEditor().getCanvas();
	}

	public EditTool getCurrentEdit() {
		return this.currentEdit;
	}

	public void setCurrentEdit(final EditTool edit) {
		// Clears the old edit's items only when a different edit replaces it, so setting the same
		// edit again keeps them. EditTool.setCurrent mirrors the choice in EditTool's static
		// current value.
		if (this.currentEdit != edit && this.currentEdit != null)
			this.currentEdit.clearItems();

		this.currentEdit = edit;
		EditTool.setCurrent(this.currentEdit);
	}

	public TreeNode pickItem(List hitList, final int x, final int y) {
		TreeNode picked = null;
		final Point2D.Double point = new Point2D.Double((double) x, (double) y);

		// A null list is replaced by a local one, so callers passing null get only the returned
		// node.
		if (hitList == null)
			hitList = new Vector();

		hitList.clear();
		final SceneNode documentModel = this.getEditor().getDocumentModel();
		final SceneNode canvasModel = this.getEditor().getCanvasModel();

		// Canvas-model hits, such as selectionWrapper, are collected first and take precedence.
		// Document hits are appended to the same list.
		if (canvasModel != null) {
			final boolean canvasHit = canvasModel.collectHits(hitList, point);

			if (canvasHit) {
				picked = (TreeNode) ((Vector) hitList).firstElement();
			}
		}

		if (documentModel != null) {
			final boolean documentHit = documentModel.collectHits(hitList, point);

			if (documentHit) {
				if (picked == null) {
					picked = (TreeNode) ((Vector) hitList).firstElement();

					// With no canvas hit and a zero abortFlag, the first document hit is returned
					// at once.
					if (BaseTool.abortFlag == 0)
						return picked;
				}

				// With a canvas hit and more than three hits, the third entry counts as the node
				// beneath. A ChildNode wrapper whose owner is not that node gives way to it unless
				// the point lies on a handle of the current edit. Example: hits [wrapper, a, b, c]
				// with the wrapper's owner not b and no handle under the point gives b.
				if (hitList.size() > 3) {
					final TreeNode underlying = (TreeNode) hitList.get(2);

					if (picked instanceof ChildNode && ((ChildNode) picked).getOwner() != underlying) {
						IconShape handle = null;

						if (this.currentEdit != null) {
							// Maps the point into the wrapper's local space through the inverse of
							// its parent transform before calling handleAt. If the transform has
							// no inverse, handle stays null and the node beneath wins.
							final Point2D.Double local = new Point2D.Double();
							final AffineTransform transform = new AffineTransform();
							this.selectionWrapper.applyParentTransform(transform);

							try {
								transform.inverseTransform(point, local);
								handle = this.currentEdit.handleAt(local);
							} catch (final NoninvertibleTransformException e) {
								// without an inverse no handle can be resolved
							}
						}

						if (handle == null) {
							picked = underlying;
						}
					}
				}
			}
		}

		return picked;
	}

	/**
	 * Uses the shared EditToolBar while a group resize is current, and otherwise the settings of
	 * the first item, which must be a MenuHost. A null or empty collection sets a null panel.
	 */
	public void syncSelection(final Collection items) {
		CommandToolBar panel = null;

		if (EditTool.getCurrent() instanceof GroupResizeTool) {
			panel = EditToolBar.getInstance();
		} else if (items != null && !items.isEmpty()) {
			final MenuHost host = (MenuHost) items.iterator().next();

			if (host != null) {
				panel = host.getSettings();
			}
		}

		this.getEditor().setCurrentPanel(panel);
	}

	/**
	 * Rebuilds the wrapper from the view's selection. A single item, or any selection in
	 * restricted mode, goes through selectItem; several items only update the toolbar. With
	 * nothing selected and a zero abortFlag, the old wrapper is removed and the canvas repainted.
	 */
	public void restoreSelection() {
		final int flag = BaseTool.abortFlag;
		this.updating = true;
		final SceneNode canvasModel = this.getEditor().getCanvasModel();

		if (this.selectionWrapper != null) {
			canvasModel.removeChild(this.selectionWrapper);
		}

		final Iterator selected = this.getEditor().getSelected().iterator();

		if (this.getEditor().getSelected().size() != 0 || flag != 0) {
			if (this.getEditor().getSelected().size() == 1 || Config.isRestricted()) {
				this.selectItem((TreeNode) selected.next());

				if (flag != 0) {
					this.syncSelection(this.getEditor().getSelected());
				}
			} else {
				this.syncSelection(this.getEditor().getSelected());
			}
		}

		this.getEditor().repaint();
	}

	/**
	 * Wraps a SceneNode in a ChildNode carrying the EditTool from EditTool.forItem, adds it to the
	 * canvas model and makes that edit current. The ArcHandle found in the canvas model loses
	 * snapping first, and only a PathMover item that reaches the end of the method turns snapping
	 * back on.
	 */
	public void selectItem(final TreeNode item) {
		final SceneNode canvasModel = this.getEditor().getCanvasModel();
		final ArcHandle arcHandle = (ArcHandle) this.getEditor().getCanvasModel().findByClass(itemClass == null ? (itemClass = loadClass("renvelia.edit.handles.ArcHandle")) : itemClass);

		if (arcHandle != null) {
			arcHandle.setSnapping(false);
		}

		if (this.selectionWrapper != null) {
			canvasModel.removeChild(this.selectionWrapper);
		}

		if (item instanceof SceneNode) {
			final SceneNode sceneNode = (SceneNode) item;

			// Choosing a different node drops a pending deferred release.
			if (this.activeItem != item) {
				this.deferredRelease = false;
			}

			this.activeItem = item;
			final EditTool edit = EditTool.forItem(sceneNode);
			final ChildNode wrapper = new ChildNode(edit, sceneNode);
			this.selectionWrapper = wrapper;
			edit.setCurrentItem(wrapper);
			canvasModel.addChild(this.selectionWrapper);
			this.setCurrentEdit(edit);

			// Selecting a text block moves the highlight onto it and locks it, so hovering
			// elsewhere leaves it lit until the next press on a non-edit item.
			if (item instanceof ComponentNode && ((ComponentNode) item).getComponent() instanceof StyledTextBlock) {
				if ((StyledTextBlock) ((ComponentNode) item).getComponent() != this.highlighted && this.highlighted != null) {
					this.highlighted.getLayout().setHighlighted(false);
				}

				((StyledTextBlock) ((ComponentNode) item).getComponent()).getLayout().setHighlighted(true);
				this.highlighted = (StyledTextBlock) ((ComponentNode) item).getComponent();
				this.highlightLocked = true;
			}

			if (BaseTool.abortFlag == 0) {
				this.getEditor().repaint();
				this.updating = false;
				return;
			}
		}

		if (item instanceof PathMover && arcHandle != null) {
			arcHandle.setSnapping(true);
		}

		this.getEditor().repaint();
		this.updating = false;
	}

	/**
	 * Builds a rectangle node sized to the union of the items' bounds and wraps it with a
	 * GroupResizeTool whose handles start hidden. For example, items at (0,0,10,10) and
	 * (20,5,10,10) give a 30 by 15 group at (0,0).
	 */
	public void createGroup(final Collection items) {
		final SceneNode canvasModel = this.getEditor().getCanvasModel();
		final Rectangle2D bounds = this.unionBounds(items);
		final SceneNode groupNode = new ComponentNode(new RectShape(bounds.getWidth(), bounds.getHeight()));
		groupNode.setLocation(bounds.getX(), bounds.getY());
		final EditTool edit = new GroupResizeTool(items);
		final ChildNode wrapper = new ChildNode(edit, groupNode);
		this.selectionWrapper = wrapper;
		edit.beginNode(groupNode);
		edit.setCurrentItem(wrapper);
		edit.setTarget(new RectShape(bounds.getWidth(), bounds.getHeight()));
		edit.setHandlesVisible(false);
		canvasModel.addChild(this.selectionWrapper);
		this.setCurrentEdit(edit);
		this.getEditor().repaint();
		this.updating = false;
	}

	/**
	 * Grows the first SceneNode's bounds by each later SceneNode's bounds and skips other objects.
	 * It returns null when no item is a SceneNode. A nonzero abortFlag stops the loop after the
	 * first element.
	 */
	protected Rectangle2D unionBounds(final Collection items) {
		final int flag = BaseTool.abortFlag;
		Rectangle2D union = null;
		final Iterator iterator = items.iterator();

		while (iterator.hasNext()) {
			final Object item = iterator.next();

			if (item instanceof SceneNode) {
				final Rectangle2D bounds = ((SceneNode) item).getBounds();

				if (union == null) {
					union = bounds;

					if (flag != 0) {
						union.add(bounds);
					}
				} else {
					union.add(bounds);
				}
			}

			if (flag != 0)
				break;
		}

		return union;
	}

	/**
	 * True only for a ComponentNode whose figure is an EditTool.
	 */
	boolean isEditItem(final TreeNode item) {
		return item instanceof ComponentNode && ((ComponentNode) item).getComponent() instanceof EditTool ? true : false;
	}

	/**
	 * True when an edit is current and the first hit of the latest press or click is a
	 * ComponentNode showing the given edit.
	 */
	protected boolean isHitEdit(final EditTool edit) {
		if (!this.hits.isEmpty() && this.currentEdit != null) {
			final Object firstHit = this.hits.get(0);
			return firstHit instanceof ComponentNode ? edit == ((ComponentNode) firstHit).getComponent() : false;
		}
		return false;
	}

	private EditTool getEditShape(final TreeNode item) {
		if (item instanceof ComponentNode) {
			final Figure figure = ((ComponentNode) item).getComponent();

			if (figure instanceof EditTool)
				return (EditTool) figure;
		}

		return null;
	}

	/**
	 * Simulates a single click at the item's top-left corner with no button mask: a press (501), a
	 * release (502) and a click (500) follow one another. A move (503) to (-100,-100), outside the
	 * component's bounds, then refreshes hover.
	 */
	public void clickItem(final TreeNode item) {
		int flag = BaseTool.abortFlag;
		final MouseEvent pressed = new MouseEvent(this.getEditor(), 501, (new Date()).getTime(), 0, (int) item.getBounds().getX(), (int) item.getBounds().getY(), 1, false, 1);
		this.mousePressed(pressed);
		// a click made here is a single click: with the press before it, it makes no double click
		this.lastPressTime = 0;
		final MouseEvent released = new MouseEvent(this.getEditor(), 502, (new Date()).getTime(), 0, (int) item.getBounds().getX(), (int) item.getBounds().getY(), 1, false, 1);
		this.mouseReleased(released);
		final MouseEvent clicked = new MouseEvent(this.getEditor(), 500, (new Date()).getTime(), 0, (int) item.getBounds().getX(), (int) item.getBounds().getY(), 1, false, 1);
		this.mouseClicked(clicked);
		final MouseEvent moved = new MouseEvent(this.getEditor(), 503, (new Date()).getTime(), 0, -100, -100, 1, false, 1);
		this.mouseMoved(moved);

		// A nonzero UndoableAction.buttonCount raises abortFlag by one from the value read on
		// entry.
		if (UndoableAction.buttonCount != 0) {
			++flag;
			BaseTool.abortFlag = flag;
		}
	}

	public void mouseClicked(final MouseEvent event) {
		this.pickItem(this.hits, event.getX(), event.getY());
		this.getEditor().requestFocus();
		// A double click always qualifies; a single click qualifies only when an edit is current.
		final boolean handlesClick = event.getClickCount() == 2 || event.getClickCount() == 1 && this.currentEdit != null;

		clickHandling: {
			if (handlesClick) {
				// A shift-click on a SelectableNode under the current edit moves that start item
				// so its stored offset lands under the pointer, then selects it again. For
				// example, offset (4,6) and a click at (100,50) place it at (96,44).
				if (this.currentEdit != null && event.isShiftDown() && ((ComponentNode) this.currentEdit.getStartItem()).getComponent() instanceof SelectableNode) {
					final SceneNode startItem = this.currentEdit.getStartItem();
					((SelectableNode) ((ComponentNode) startItem).getComponent()).containsPoint(event.getPoint());
					final Point offset = ((SelectableNode) ((ComponentNode) startItem).getComponent()).getOffset();
					startItem.setLocation(new Point(event.getX() - (int) offset.getX(), event.getY() - (int) offset.getY()));
					this.selectItem(startItem);
					this.selectItem((TreeNode) startItem);

					if (BaseTool.abortFlag == 0)
						break clickHandling;
				}

				// Only a left double click activates the hit items; a right click opens the popup
				// whatever the click count.
				if (event.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(event)) {
					this.activateItems(this.hits);
				}
			}
		}

		if (SwingUtilities.isRightMouseButton(event)) {
			this.showPopup(this.hits, event);
		}
	}

	public void applySelection() {
		this.activateItems(this.hits);
	}

	/**
	 * Runs a press without closing the text editor. If the real press before it closed one, the
	 * items under the new point are activated again. Both flags are reset afterwards.
	 */
	public void replayPress(final MouseEvent event) {
		this.replaying = true;
		this.mousePressed(event);

		if (this.deferredRelease) {
			this.applySelection();
		}

		this.replaying = false;
		this.deferredRelease = false;
	}

	protected void handlePress(final MouseEvent event) {
		final int flag = BaseTool.abortFlag;
		final DocumentView view = this.getEditor();
		final TreeNode item = this.pickItem(this.hits, event.getX(), event.getY());

		// Presses on edit items leave the selection alone. Otherwise, shift toggles the item, a
		// plain press on an unselected item makes it the only selection, and a press on empty
		// space clears everything.
		if (!this.isEditItem(item)) {
			selection: {
				if (item != null) {
					if (event.isShiftDown()) {
						if (view.isSelected(item)) {
							view.deselect(item);

							if (flag == 0)
								break selection;
						}

						view.select(item);

						if (flag == 0)
							break selection;
					}

					// A plain press on an already selected item keeps the whole selection as it
					// is.
					if (!view.isSelected(item)) {
						view.clearSelection();
						view.select(item);

						if (flag != 0) {
							view.clearSelection();
						}
					}
				} else {
					view.clearSelection();
				}
			}

			this.highlightLocked = false;
			this.restoreSelection();

			if (flag == 0) {
				this.updateHover(event);
				AlignmentActions.getInstance().updateEnabledState();
				return;
			}
		}

		// Reached for presses on edit items; a current group resize is then removed by deactivate.
		if (this.currentEdit instanceof GroupResizeTool) {
			this.deactivate();
		}

		this.updateHover(event);
		AlignmentActions.getInstance().updateEnabledState();
	}

	public void mousePressed(final MouseEvent event) {
		super.mousePressed(event);

		// A real press closes any open text editor and marks deferredRelease, so a later
		// replayPress reapplies activation. Failures while closing are reported, not thrown.
		if (this.tracker != null && !this.replaying) {
			try {
				this.tracker.deactivate();
			} catch (Exception e) {
				QExceptionManager.getInstance().handle(e);
			}

			this.tracker = null;
			this.deferredRelease = true;
		}

		this.handlePress(event);
		// Picks with a fresh list, so hits keeps the result handlePress produced for the same
		// point.
		this.pressedItem = this.pickItem(null, event.getX(), event.getY());
		this.pressEvent = event;
		this.dragPending = true;
		// the toolbar follows the item picked, also when it lies inside the item selected before
		this.syncSelection(this.pressedItem == null ? null : Collections.singletonList(this.pressedItem));
		QMainApp.getMainWindow().setEditMode(false, true);
	}

	public void mouseReleased(final MouseEvent event) {
		super.mouseReleased(event);

		// A duration of 800 activates the hits; a duration of 750 does not.
		if (this.getClickDuration() > (long) HOLD_MILLIS) {
			this.activateItems(this.hits);
		}

		// An edit handle under the press also receives the release directly.
		if (this.pressedItem != null) {
			final EditTool edit = this.getEditShape(this.pressedItem);

			if (edit != null) {
				edit.mouseReleased(event);
			}
		}

		// A double click also cycles the states of ChoicePanel hits.
		if (this.isDoubleClick()) {
			this.cycleChoices(this.hits);
		}

		this.deferredRelease = false;
	}

	public void mouseDragged(final MouseEvent event) {
		try {
			// Only the first drag event after a press is examined. dragPending is cleared whatever
			// the outcome, so later drag events of the same gesture do nothing here.
			if (this.dragPending) {
				if (SwingUtilities.isLeftMouseButton(event)) {
					if (this.pressedItem != null) {
						EditTool edit = null;

						// A drag starts on an edit item directly, or on any other item while a
						// group resize is current.
						if (this.isEditItem(this.pressedItem)) {
							edit = (EditTool) ((ComponentNode) this.pressedItem).getComponent();
						} else if (this.currentEdit instanceof GroupResizeTool) {
							edit = this.currentEdit;
						}

						if (edit != null) {
							// The new DragTool is registered with the editor, then fed the stored
							// press and this event, so its slop test measures from the original
							// press point.
							final DragTool dragTool = new DragTool(this.getEditor());
							dragTool.setShape(edit);
							this.getEditor().addEditHandler(dragTool);
							dragTool.mousePressed(this.pressEvent);
							dragTool.mouseDragged(event);
						}
					}
				}

				this.dragPending = false;
			}
		} catch (Exception e) {
			QExceptionManager.getInstance().handle(e);
		}
	}

	public void mouseMoved(final MouseEvent event) {
		try {
			this.updateHover(event);
		} catch (Exception e) {
			QExceptionManager.getInstance().handle(e);
		}
	}

	public void mouseEntered(final MouseEvent event) {
	}

	public void mouseExited(final MouseEvent event) {
	}

	protected void updateHover(final MouseEvent event) {
		final int flag = BaseTool.abortFlag;
		boolean highlightShown = false;
		final int x = event.getX();
		final int y = event.getY();

		// While a group resize is current, its cursor is used whenever it returns one, and no
		// other hover work is done.
		if (this.currentEdit instanceof GroupResizeTool) {
			final Cursor editCursor = this.currentEdit.getCursorAt(event.getPoint());

			if (editCursor != null) {
				this.getEditor().setCursor(editCursor);
				return;
			}
		}

		final TreeNode hovered = this.pickItem(null, x, y);
		Cursor cursor = Cursor.getDefaultCursor();
		Object target = null;

		if (hovered != null && hovered instanceof ComponentNode) {
			final ComponentNode node = (ComponentNode) hovered;
			final Figure figure = node.getComponent();

			// A visible decoration shows its text as a tooltip while the pointer is inside the
			// figure's screen bounds shifted by the node position. For example, bounds (5,5,20,10)
			// on a node at (100,200) cover x from 105 up to 125 and y from 205 up to 215.
			if (figure instanceof BasicFigure && ((BasicFigure) figure).getDecoration() != null && !((BasicFigure) figure).getDecoration().isHidden()) {
				final BasicFigure basicFigure = (BasicFigure) figure;
				final ValueItem decoration = basicFigure.getDecoration();
				final Rectangle area = basicFigure.getBoundsOnScreen();
				final Point2D position = node.getPosition();
				area.x = (int) ((double) area.x + position.getX());
				area.y = (int) ((double) area.y + position.getY());

				if (area.contains(x, y)) {
					this.showTooltip(decoration.toString());

					if (flag != 0) {
						this.hideTooltip();
					}
				} else {
					this.hideTooltip();
				}

				if (flag != 0) {
					this.hideTooltip();
				}
			} else {
				this.hideTooltip();
			}

			editHover: {
				if (figure instanceof EditTool) {
					// Maps the pointer into the edit's local space before asking for a cursor. A
					// transform with no inverse ends the method with the cursor unchanged.
					final Point2D.Double local = new Point2D.Double();
					final Point2D.Double screen = new Point2D.Double((double) x, (double) y);
					final AffineTransform transform = new AffineTransform();
					node.applyParentTransform(transform);

					try {
						transform.inverseTransform(screen, local);
					} catch (NoninvertibleTransformException e) {
						return;
					}

					cursor = ((EditTool) figure).getCursorAt(local);

					if (cursor == null) {
						cursor = Cursor.getDefaultCursor();
					}

					this.hoverEdit = (EditTool) figure;

					// Moving from one edit to another sends exited to the old edit and entered to
					// the new one; the first edit hovered only receives entered.
					enterExit: {
						if (this.lastHoverEdit != null && this.lastHoverEdit != this.hoverEdit) {
							this.lastHoverEdit.mouseExited(event);
							this.hoverEdit.mouseEntered(event);
							this.lastHoverEdit = this.hoverEdit;

							if (flag == 0)
								break enterExit;
						}

						if (this.lastHoverEdit == null) {
							this.hoverEdit.mouseEntered(event);
							this.lastHoverEdit = this.hoverEdit;
						}
					}

					if (flag == 0)
						break editHover;
				}

				// Hovering a node that is not an edit ends any earlier edit hover.
				if (this.lastHoverEdit != null) {
					this.lastHoverEdit.mouseExited(event);
					this.lastHoverEdit = null;
				}
			}

			// When no highlight is locked, hovering a text block highlights it and shows
			// CUSTOM_CURSOR, overriding any edit cursor.
			if (!this.highlightLocked && ((ComponentNode) hovered).getComponent() instanceof StyledTextBlock) {
				final StyledTextBlock textBlock = (StyledTextBlock) ((ComponentNode) hovered).getComponent();

				if (textBlock != this.highlighted && this.highlighted != null) {
					this.highlighted.getLayout().setHighlighted(false);
				}

				((StyledTextBlock) ((ComponentNode) hovered).getComponent()).getLayout().setHighlighted(true);
				this.highlighted = textBlock;
				cursor = CUSTOM_CURSOR;
				highlightShown = true;
			}
		} else if (this.lastHoverEdit != null) {
			this.lastHoverEdit.mouseExited(event);
			this.lastHoverEdit = null;
		}

		// A highlight that this hover did not renew and that is not locked is switched off.
		if (this.highlighted != null && !highlightShown && !this.highlightLocked) {
			this.highlighted.getLayout().setHighlighted(false);
		}

		this.getEditor().setCursor(cursor);
	}

	/**
	 * Runs CycleStateAction with a null event once for each ChoicePanel hit that reports a pair. A
	 * nonzero abortFlag stops after the first item.
	 */
	protected void cycleChoices(final List items) {
		final Iterator iterator = items.iterator();

		while (iterator.hasNext()) {
			final Object item = iterator.next();

			if (item instanceof ChoicePanel && ((ChoicePanel) item).hasPair(true)) {
				CycleStateAction.INSTANCE.actionPerformed(null);
			}

			if (BaseTool.abortFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Every item must be a TreeNode for the cast to succeed. A nonzero abortFlag tries only the
	 * first item.
	 */
	public void activateItems(final List items) {
		final int flag = BaseTool.abortFlag;
		final Iterator iterator = items.iterator();

		// stops at the first item that could be activated
		while (iterator.hasNext()) {
			final Object item = iterator.next();

			if (this.activateItem((TreeNode) item) && flag == 0)
				break;

			if (flag != 0)
				break;
		}
	}

	/**
	 * Reports whether the node can be activated. An ArcHandle needs no action, a TextLabelShape
	 * opens the font dialog, a StyledTextBlock opens a TextEditor kept in tracker, and a
	 * TextFieldShape shows its own editor. A Segment that is not a ComponentNode counts as
	 * activated without any action. With a zero abortFlag, the first matching case wins.
	 */
	public boolean activateItem(final TreeNode item) {
		final int flag = BaseTool.abortFlag;
		boolean activated = false;

		if (item instanceof ComponentNode) {
			final Figure figure = ((ComponentNode) item).getComponent();

			activation: {
				if (figure instanceof ArcHandle) {
					activated = true;

					if (flag == 0)
						break activation;
				}

				if (figure instanceof TextLabelShape) {
					FontChooserDialog.showFor((TextLabelShape) figure);
					activated = true;

					if (flag == 0)
						break activation;
				}

				if (figure instanceof StyledTextBlock) {
					activated = true;
					final TextEditor textEditor = TextEditor.createAndAttach((StyledTextBlock) figure);
					this.tracker = textEditor;
					this.getEditor().setCurrentPanel(textEditor.getSettings());

					// A text block that is a SizedItem keeps the selection wrapper while its text
					// is edited; other text blocks lose it.
					if (!(figure instanceof SizedItem)) {
						this.deactivate();
					}

					this.getEditor().setCursor(TEXT_CURSOR);
					QMainApp.getMainWindow().setEditMode(true, true);
					// If the edited block is the selected item, the current edit is refreshed and
					// the canvas repainted.
					if (this.currentEdit != null && this.getEditor().isSelected(item)) {
						this.currentEdit.refresh2();
						this.getEditor().repaint();
					}

					if (flag == 0)
						break activation;
				}

				if (figure instanceof TextFieldShape) {
					activated = true;
					final TextFieldShape textField = (TextFieldShape) figure;
					this.deactivate();
					textField.showEditor();
				}
			}

			if (flag == 0)
				return activated;
		}

		if (item instanceof Segment) {
			activated = true;
		}

		return activated;
	}

	/**
	 * Removes the wrapper and clears the current edit, then switches off and forgets the text
	 * highlight. The view's selected items are left unchanged.
	 */
	public void deactivate() {
		if (this.selectionWrapper != null) {
			this.getEditor().getCanvasModel().removeChild(this.selectionWrapper);
			this.selectionWrapper = null;
			this.setCurrentEdit((EditTool) null);
		}

		if (this.highlighted != null) {
			this.highlighted.getLayout().setHighlighted(false);
			this.highlighted = null;
		}
	}

	/**
	 * Uses the first hit's own menu when it has one, and otherwise the shared RecentFilesBaseMenu;
	 * the first item must be a MenuHost. The event is converted from its source component into
	 * canvas coordinates before the menu is shown.
	 */
	public void showPopup(final List items, final MouseEvent event) {
		ContextPopupMenu menu = null;

		if (items != null && !items.isEmpty()) {
			final MenuHost host = (MenuHost) items.iterator().next();

			if (host != null) {
				menu = host.getMenu();
			}
		}

		if (menu == null) {
			menu = RecentFilesBaseMenu.getInstance();
		}

		final MouseEvent converted = SwingUtilities.convertMouseEvent((JComponent) event.getSource(), event, this.getCanvas());
		menu.showAt(this.getCanvas(), converted.getPoint());
	}

	public String getHint() {
		return decodeString("");
	}

	public Cursor getCursor() {
		return Cursor.getDefaultCursor();
	}

	public boolean isBusy() {
		return false;
	}

	public void onUpdated(final ProjectEvent event) {
	}

	public void onAdded(final ProjectEvent event) {
	}

	public void onRemoved(final ProjectEvent event) {
	}

	public void onMoved(final ProjectEvent event) {
	}

	public void onItemResized(final ProjectEvent event) {
	}

	/**
	 * Selection changes in the document rebuild the wrapper and toolbar through restoreSelection.
	 */
	public void onSelected(final ProjectEvent event) {
		this.restoreSelection();
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError that carries the ClassNotFoundException as
	 * its cause.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Returns a copy of the input with each character XORed against a key chosen by its position
	 * modulo five, so applying it twice restores the input.
	 */
	private static String decodeString(final String encoded) {
		final char[] chars = encoded.toCharArray();
		final int length = chars.length;

		for (int index = 0; index < length; ++index) {
			final int position = index;
			final char current = chars[index];
			int key;

			switch (index % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 96;
			}

			chars[position] = (char) (current ^ key);
		}

		return new String(chars);
	}
}
