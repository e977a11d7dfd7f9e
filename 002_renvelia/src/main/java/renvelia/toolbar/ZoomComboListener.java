package renvelia.toolbar;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import renvelia.QMainApp;

/**
 * Item listener that updates the zoom setting in the options panel.
 *
 */
class ZoomComboListener implements ItemListener
{
	/**
	 * Options panel whose settings are updated.
	 */
	private final BaseOptionsPanel menu;

	/**
	 * Constructs a new item listener for the given options panel.
	 */
	ZoomComboListener(BaseOptionsPanel menu)
	{
		this.menu = menu;
	}

	/**
	 * Stores the selected percentage, scaled by 1000 / 25, as zoom; the first
	 * entry stores zero.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Ignore selections while the panel itself is updating
		if (e.getStateChange() == ItemEvent.SELECTED
			&& !BaseOptionsPanel.isUpdating(menu))
		{
			String zoomS = null;
			int zoom = 0;

			if (menu.percentCombo.getSelectedIndex() == 0) {
				zoom = 0;
				
				if (CommandToolBar.flowFlag == 0) {
					// do nothing
				}
				else {
					zoomS = (String) menu.percentCombo.getSelectedItem();
					zoom = (int) (1000 * Integer.valueOf(zoomS.substring(0,zoomS.length() - 1))
							.intValue() / 25l);
				}
			}
			else {
				zoomS = (String) menu.percentCombo.getSelectedItem();
				zoom = (int) (1000 * Integer.valueOf(zoomS.substring(0,zoomS.length() - 1))
						.intValue() / 25l);
			}
			
			menu.getOptions().setDuration(zoom);
			QMainApp.getMainWindow().getCanvas().repaint();			
		}
	}

}
