/*
 * Passes each newly selected Locale to LocaleInfoPanel.updateLocale for the owning panel.
 * Deselection events are ignored, so each switch triggers a single update.
 */
package renvelia.options;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

class LocaleItemListener implements ItemListener{

	private final LocaleInfoPanel owner;

	LocaleItemListener(LocaleInfoPanel owner){
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent ev){
		if(ev.getStateChange() == ItemEvent.SELECTED)
			LocaleInfoPanel.updateLocale(owner, (Locale)ev.getItem());
	}

}
