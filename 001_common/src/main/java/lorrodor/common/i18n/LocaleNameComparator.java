package lorrodor.common.i18n;

import java.util.Comparator;
import java.util.Locale;

/**
 * A comparator used to sort Locales by a display name.
 */
class LocaleNameComparator implements Comparator {

    private final LocaleManager manager;


    /**
     * Creates a new LocaleNameComparator object.
     * @param aManager used to access the active Locale for
     *   displaying the locale name
     */
    LocaleNameComparator(LocaleManager aManager) {
        manager = aManager;
    }

    /**
     * Compare them by their display name
     * @param o First locale
     * @param o1 Second locale
     * @return outcome of String.compareTo on the display names
     */
    public int compare(Object o, Object o1) {
        Locale first = (Locale) o;
        Locale second = (Locale) o1;
        String firstDisplayName = first.getDisplayName(manager.getLocale());
        String secondDisplayName = second.getDisplayName(manager.getLocale());
        int result = firstDisplayName.compareTo(secondDisplayName);
        return result;
    }
}
