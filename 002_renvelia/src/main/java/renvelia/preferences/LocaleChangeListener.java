/*
 * Passes each newly selected Locale from an item event to SpellingManager, unless
 * GeneralPanel2.isUpdating reports true for the panel.
 */
package renvelia.preferences;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import renvelia.edit.SpellingManager;

class LocaleChangeListener implements ItemListener {
    private final GeneralPanel2 panel;

    LocaleChangeListener(GeneralPanel2 panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        // Item events also fire for the item being deselected; only SELECTED events carry the new
        // locale.
        if ((e.getStateChange() == ItemEvent.SELECTED) && !GeneralPanel2.isUpdating(panel)) {
            final Locale newLocale = (Locale) e.getItem();

            SpellingManager.getInstance().setLocale(newLocale);
        }
    }
}
