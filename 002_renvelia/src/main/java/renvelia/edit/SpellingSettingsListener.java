package renvelia.edit;

import lorrodor.common.settings.LocaleManager;
import lorrodor.common.settings.SettingsEvent;
import renvelia.profile.SettingsListener;

class SpellingSettingsListener implements SettingsListener
{
    private final SpellingManager owner;

    SpellingSettingsListener(SpellingManager owner) {
        this.owner = owner;
    }    

    @Override
    public void onSettingsEvent(SettingsEvent settingsEvent) {
        switch (settingsEvent.getType()) {
            case 0:
                owner.setLocale(LocaleManager.getInstance().getLocale());
                break;
        } 
    }
}
