/*
 * Forwards locale change events to the owning SpellingManager; only events with index 0 make it
 * reload spelling from the LocaleManager's current locale, and other indices are ignored.
 */
package renvelia.edit;

import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.LocaleChangeEvent;
import lorrodor.common.i18n.LocaleListener;

class SpellingSettingsListener implements LocaleListener
{
    private final SpellingManager owner;

    SpellingSettingsListener(SpellingManager owner) {
        this.owner = owner;
    }    

    @Override
    public void localeChanged(LocaleChangeEvent settingsEvent) {
        switch (settingsEvent.getIndex()) {
            case 0:
                // If this locale's dictionary fails to load, setLocale falls back to the default
                // locale.
                owner.setLocale(LocaleManager.getInstance().getLocale());
                break;
        } 
    }
}
