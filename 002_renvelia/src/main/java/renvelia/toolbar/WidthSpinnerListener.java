package renvelia.toolbar;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import renvelia.QMainApp;
import renvelia.profile.SettingsNode;

/**
 * Change listener that updates the frame settings in the options panel.
 *
 */
class WidthSpinnerListener implements ChangeListener
{
	/**
	 * Options panel whose settings are updated.
	 */
	private final BaseOptionsPanel menu;

	/**
	 * Constructs a new change listener for the given options panel.
	 */
	WidthSpinnerListener(BaseOptionsPanel menu)
	{
		this.menu = menu;
	}

	public void stateChanged(ChangeEvent e)
	{
		JSpinner source = (JSpinner) e.getSource();
		menu.getOptions().setStartIndex((Integer) source.getValue());
		QMainApp.getMainWindow().getCanvas().repaint();

		SettingsNode settings = menu.getOptions().getAdapter();
		
		if (settings != null) {
			settings.findAttribute("tries").setValue((Integer) source.getValue());
		}
	}

    private static String xorDecode(String s) { char[] c=s.toCharArray(); final int l=c.length; for (int j=0; j<l; j++){char k;switch (j%5) {case 0: k= 'y'; break;case 1: k= 'S'; break;case 2: k= 'X'; break;case 3: k= 's'; break;default: k= 'x'; }c[j]=(char)(c[j]^k);}return new String(c);}

}
