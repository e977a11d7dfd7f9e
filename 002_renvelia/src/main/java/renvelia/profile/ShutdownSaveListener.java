/*
 * Saves the default profile, not the current one, to ProfileManager's state file whenever a
 * preference event of type 0 arrives. ProfileManager.init registers it. A null default is skipped,
 * and a failed save is logged instead of thrown, so the exception never reaches whoever fires the
 * event.
 */
package renvelia.profile;

import lorrodor.common.prefs.PreferenceEvent;
import lorrodor.common.prefs.PreferenceListener;

class ShutdownSaveListener
        implements PreferenceListener
{
    public void onChange(PreferenceEvent event)
    {
        // Events of any other type are ignored.
        if (event.getType() == 0)
        {
            try
            {
                // The default is null until ProfileManager.init has loaded it, so an early event
                // does nothing.
                if (ProfileManager.peekDefault() != null)
                {
                    ProfileManager.peekDefault().save(ProfileManager.getStateFile());
                }
            }
            catch (Exception e)
            {
                ProfileManager.getLogger().error(decrypt5(""), e);
            }
        }

    }

    /**
     * XORs each character with one of five fixed values, chosen by the index modulo 5. An empty
     * input gives an empty string.
     */
    private static String decrypt5(String text)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; ++index)
        {
            int position = index;
            char original = chars[index];
            char key;
            switch (index % 5)
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 32;
            }
            chars[position] = (char) (original ^ key);
        }

        return new String(chars);
    }
}
