package renvelia.profile;

/**
 * A view that follows the current profile: it is told through onEvent when
 * ProfileManager makes another profile current.
 */
public interface ProfileListener extends SettingsListener
{
}
