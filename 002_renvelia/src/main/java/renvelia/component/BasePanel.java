/*
 * Abstract Swing panel base that installs a BorderLayout and leaves the title, subtitle, name and
 * reload2 to subclasses; setMenuBar does nothing.
 */
package renvelia.component;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

public abstract class BasePanel extends JPanel {

	public BasePanel() {
		final BorderLayout layout = new BorderLayout();
		setLayout(layout);
	}

	public void setMenuBar(JMenuBar menuBar) {
	}

	public abstract String getTitle();

	public abstract String getSubtitle();

	public abstract String getName();

	public abstract void reload2();
}
