/*
 * Component that paints the owning InfoDialog's info at its top-left corner and asks layouts for
 * 200 by 200 pixels.
 */
package renvelia.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class PreviewPanel extends JComponent {

	PreviewPanel(InfoDialog dialog) {
		this.owner = dialog;
	}

	protected void paintComponent(Graphics g) {
		InfoDialog.getInfo(owner).drawAt(g, 0, 0);
	}

	public Dimension getPreferredSize() {
		return new Dimension(200, 200);
	}
	
	private final InfoDialog owner;
}
