/*
 * Saves the publish list through its manager when a preference event of type 0 arrives; it ignores
 * every other type.
 */
package renvelia.publish;

import lorrodor.common.prefs.PreferenceEvent;
import lorrodor.common.prefs.PreferenceListener;

class ConfigChangeHandler implements PreferenceListener {

    ConfigChangeHandler(PublishManager manager) {
        this.manager = manager;
    }

    public void onChange(PreferenceEvent event) {
        if (event.getType() == 0) {
            manager.save();
        }
    }

    private final PublishManager manager;

}
