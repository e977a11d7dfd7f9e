package renvelia.panel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import renvelia.component.DocumentView;

/**
 * The strip above the document view's canvas: it shows the view's subtitle (the project,
 * the page and its length) and follows its "subtitle" property.
 */
public class CanvasHeader extends JLabel implements PropertyChangeListener {

	private Component view;

	public CanvasHeader() {
		setBorder(new EmptyBorder(2, 6, 2, 6));
	}

	public void addNotify() {
		super.addNotify();
		view = SwingUtilities.getAncestorOfClass(DocumentView.class, this);
		if (view != null) {
			view.addPropertyChangeListener("subtitle", this);
			setText(((DocumentView) view).getSubtitle());
		}
	}

	public void removeNotify() {
		if (view != null) {
			view.removePropertyChangeListener("subtitle", this);
			view = null;
		}
		super.removeNotify();
	}

	public void propertyChange(PropertyChangeEvent event) {
		setText((String) event.getNewValue());
	}
}
