/*
 * Shared base for check-box menu toggles that each show or hide one collapsible dock panel of the
 * document view. Subclasses name the panel through getTarget, which the helpers here call again
 * each time. A missing view or panel therefore reads as hidden, and writes to it are dropped. With
 * guard false, actionPerformed flips the panel while the drag pane shows, hides it if it is
 * visible, or otherwise turns the dock edges on and shows it.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.panel.CollapsiblePanel;
import renvelia.panel.LayeredDock;

public abstract class TogglePanelAction extends UndoableAction {

	public TogglePanelAction(String payload) {
		super(payload);
	}

	public TogglePanelAction(String payload, String key) {
		super(payload, key);
	}

	protected abstract CollapsiblePanel getTarget();

	public void actionPerformed(ActionEvent actionevent) {
		boolean guard = TogglePanelAction.guard;
		if (!isEnabled())
			return;
		// Captured before any change, so the later branches test the original state.
		boolean visible = isTargetVisible();
		// Null without a document view, in which case the next line throws; isAvailable is false
		// in that case.
		LayeredDock layereddock = getLayeredDock();
		if (layereddock.isDragPaneVisible()) {
			setTargetVisible(!visible);
			if (!guard)
				return;
		}
		if (visible) {
			setTargetVisible(false);
			if (!guard)
				return;
		}
		layereddock.setEdgesVisible(true);
		setTargetVisible(true);
	}

	public boolean isTargetVisible() {
		CollapsiblePanel collapsiblepanel = getTarget();
		if (collapsiblepanel != null)
			return collapsiblepanel.isVisible();
		else
			return false;
	}

	protected LayeredDock getLayeredDock() {
		DocumentView documentview = DocumentView.getInstance(false);
		if (documentview == null)
			return null;
		else
			return documentview.getDockPanel();
	}

	public void setTargetVisible(boolean visible) {
		CollapsiblePanel collapsiblepanel = getTarget();
		if (collapsiblepanel != null)
			collapsiblepanel.setVisible(visible);
	}

	public JMenuItem createMenuItem() {
		return createCheckBoxMenuItem();
	}

	public boolean isSelectedByDefault() {
		return isTargetVisible();
	}

	public boolean isAvailable() {
		DocumentView documentview = DocumentView.getInstance(false);
		if (documentview == null)
			return false;
		else
			return QMainApp.getMainWindow().getCurrentPanel() == documentview;
	}

	public static boolean guard;
}
