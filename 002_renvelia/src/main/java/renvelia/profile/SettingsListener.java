package renvelia.profile;

import java.util.EventListener;

/**
 * Interface for implementing a settings listener.
 */
public interface SettingsListener extends EventListener
{
    /**
     * Called when an event occurs.
     * @param event the event
     */
    public void onEvent(ProfileEvent event);
}
