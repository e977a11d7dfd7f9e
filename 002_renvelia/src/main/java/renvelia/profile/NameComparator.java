/*
 * Orders SettingsDocument objects alphabetically by name, in a case-sensitive way, so that the
 * profile list can be sorted. Both arguments must be documents with non-null names.
 */
package renvelia.profile;

import java.util.Comparator;

class NameComparator
        implements Comparator
{
    public int compare(Object first, Object second)
    {
        SettingsDocument firstProfile = (SettingsDocument) first;
        SettingsDocument secondProfile = (SettingsDocument) second;
        int result = firstProfile.getName().compareTo(secondProfile.getName());
        return result;
    }
}
