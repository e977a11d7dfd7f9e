package renvelia.options;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This listener is used to listen to changes in the selected panel and to
 * bring up the corresponding card whenever the selected card is changed.
 */
class ChoiceItemListener implements ItemListener{

	private boolean ready;
	private final Settings settings;

	ChoiceItemListener(Settings settings){
		this.settings = settings;
		this.ready = false;
	}

	public void itemStateChanged(ItemEvent ev){
		if(ev.getStateChange() == ItemEvent.DESELECTED){
			ListItem value = (ListItem)ev.getItem();

			settings.deselectCard(Settings.getListPanel(settings), value.getKey());
		}

		if(ev.getStateChange() == ItemEvent.SELECTED){
			ListItem value = (ListItem)ev.getItem();

			Settings.getCardLayout(settings).show(Settings.getCardPanel(settings), value.getKey());

			settings.selectCard(Settings.getListPanel(settings), value.getKey());
		}
	}

}
