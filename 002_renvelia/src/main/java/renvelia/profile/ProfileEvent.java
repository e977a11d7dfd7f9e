/*
 * Carries a settings document as the event source, so that listeners can read which profile became
 * current.
 */
package renvelia.profile;

import java.util.EventObject;

public class ProfileEvent extends EventObject
{
    public ProfileEvent(SettingsDocument profile)
    {
        super(profile);
    }

    public SettingsDocument getProfile()
    {
        return (SettingsDocument) getSource();
    }
}
