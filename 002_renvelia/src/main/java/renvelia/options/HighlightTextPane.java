/*
 * A text pane whose lines are not wrapped to the viewport width, so long lines scroll sideways.
 */
package renvelia.options;

import javax.swing.JTextPane;

class HighlightTextPane extends JTextPane {
	final private DiffPanel diffPanel;

	HighlightTextPane(DiffPanel diffPanel) {
		super();
		this.diffPanel = diffPanel;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

}
