package renvelia.translation;

/**
 * One key of a resource bundle being translated: its text in the master bundle,
 * its translation and the master text that translation was made from.
 */
class TranslationEntry implements Comparable {

    private final String key;
    private final String defaultValue;
    private String notes = "";
    private String original = "";

    TranslationEntry(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    /** The text of the key in the master bundle. */
    public String getDefaultValue() {
        return defaultValue;
    }

    /** The translation. */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /** The master text the translation was made from. */
    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    /**
     * @return 0 untranslated, 1 fuzzy (the master text changed since it was
     * translated), 2 done
     */
    public int getState() {
        if (notes.length() == 0) {
            return 0;
        }
        return original.equals(defaultValue) ? 2 : 1;
    }

    public int compareTo(Object other) {
        return key.compareTo(((TranslationEntry) other).key);
    }

    public String toString() {
        return key;
    }
}
