/*
 * Carries out one drag of an edit handle that SelectionTool starts on a left drag. setShape names
 * the EditTool before any mouse event arrives. mousePressed records the press point and starts the
 * handle, and mouseDragged moves it once the pointer leaves a small slop square. mouseReleased
 * finishes the drag and replays the release as a press on the active SelectionTool.
 */
package renvelia.edit.tools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.component.BasePanel;
import renvelia.edit.handles.EditTool;

import lorrodor.common.exception.QExceptionManager;

public class DragTool extends BaseTool implements KeyListener {
	private EditTool shape;
	long pressTime2;
	public static final int DRAG_SLOP = 3;
	private boolean dragged;
	private int lastX = 0;
	private int lastY = 0;

	public DragTool(final BasePanel panel) {
		super(panel);
		this.getEditor().getCanvas().requestFocus();
	}

	public void onSelect() {
		super.onSelect();
		this.shape = null;
	}

	public void setShape(final EditTool edit) {
		this.shape = edit;
	}

	/**
	 * Needs setShape to have been called first, because the handle is used without a null check;
	 * it also resets dragged for the new gesture.
	 */
	public void mousePressed(final MouseEvent event) {
		this.pressPoint = event.getPoint();
		this.shape.beginMouse(event);
		this.dragged = false;
	}

	public void mouseDragged(final MouseEvent event) {
		if (!this.dragged) {
			// Movement must exceed 3 pixels on either axis: from a press at (10,10), a drag to
			// (13,10) stays a click and (14,10) starts the drag. The flag then stays set until the
			// next press.
			if (Math.abs((double) event.getX() - this.pressPoint.getX()) > 3.0D || Math.abs((double) event.getY() - this.pressPoint.getY()) > 3.0D) {
				this.dragged = true;
			}
		}

		if (this.dragged) {
			try {
				final Rectangle2D oldBounds = this.shape.getOwner().getBounds();
				Rectangle2D repaintArea = this.shape.dragTo(new Point2D.Double((double) event.getX(), (double) event.getY()), event.isShiftDown());
				// If dragTo returns null, the repaint area becomes the union of the owner's bounds
				// before and after the move; a nonzero abortFlag forces that union even when an
				// area came back.
				if (repaintArea != null) {
					if (BaseTool.abortFlag != 0) {
						repaintArea = oldBounds.createUnion(this.shape.getOwner().getBounds());
					}
				} else {
					repaintArea = oldBounds.createUnion(this.shape.getOwner().getBounds());
				}

				// Pads the area by 10 pixels on each side, so bounds (50,60,100,40) repaint
				// (40,50,120,60).
				this.getEditor().getCanvas().repaint((int) repaintArea.getX() - 10, (int) repaintArea.getY() - 10, (int) repaintArea.getWidth() + 20, (int) repaintArea.getHeight() + 20);
			} catch (Exception e) {
				QExceptionManager.getInstance().handle(e);
			}
		}
	}

	public void mouseReleased(final MouseEvent event) {
		if (this.shape != null) {
			this.shape.finishDrag();
		}

		this.getEditor().finishEdit();
		// the keys go to the page again, not to the status bar that held them during the drag
		this.getEditor().requestFocus();

		// Passes the release event to the active SelectionTool as a replayed press, which runs its
		// hit test again at the drop point.
		if (ToolManager.getInstance().getActiveTool() instanceof SelectionTool) {
			final SelectionTool selectionTool = (SelectionTool) ToolManager.getInstance().getActiveTool();
			selectionTool.replayPress(event);
		}

		this.getEditor().repaint();
	}

	public void keyPressed(final KeyEvent event) {
	}

	public void keyReleased(final KeyEvent event) {
	}

	public void keyTyped(final KeyEvent event) {
	}

	public boolean isBusy() {
		return true;
	}

	public Cursor getCursor() {
		return null;
	}
}
