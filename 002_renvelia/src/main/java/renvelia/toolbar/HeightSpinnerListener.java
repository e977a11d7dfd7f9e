package renvelia.toolbar;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import renvelia.QMainApp;

/**
 * Change listener that updates the frame settings in the options panel.
 *
 */
class HeightSpinnerListener implements ChangeListener
{
	/**
	 * Options panel whose settings are updated.
	 */
	private final BaseOptionsPanel menu;

	/**
	 * Constructs a new change listener for the given options panel.
	 */
	HeightSpinnerListener(BaseOptionsPanel menu)
	{
		this.menu = menu;
	}

	public void stateChanged(ChangeEvent e)
	{
		JSpinner source = (JSpinner) e.getSource();
		menu.getOptions().setCount((Integer) source.getValue());
		QMainApp.getMainWindow().getCanvas().repaint();
	}

}
