package renvelia.viewletfarm;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

class SplitResizeListener extends ComponentAdapter {

	/** The managed panel. */
	private final WorkspacePanel pane;

	/**
	 * Creates a new instance.
	 * 
	 * @param pane
	 *            the pane to manage
	 */
	SplitResizeListener(final WorkspacePanel pane) {
		super();
		this.pane = pane;
	}

	/*
	 * Change the divider.
	 */
	public void componentResized(final ComponentEvent e) {
		final Dimension d = e.getComponent().getSize();
		WorkspacePanel.getSplitPane(this.pane).setDividerLocation(d.height / 2);
		final JSplitPane leftSplit = ((JSplitPane) WorkspacePanel
				.getSplitPane(this.pane).getTopComponent());
		leftSplit.setDividerLocation((d.width / 3));
	}

}
