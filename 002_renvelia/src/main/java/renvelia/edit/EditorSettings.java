package renvelia.edit;

import lorrodor.common.prefs.PreferenceStore;

/**
 * The editor's options, kept in the preference store.
 */
public class EditorSettings {

    private static EditorSettings instance;

    private final Option selectionOptions = new Option("editor.keepSelection", true);

    public static EditorSettings getInstance() {
        if (instance == null) {
            instance = new EditorSettings();
        }
        return instance;
    }

    /**
     * Whether a page keeps its selection shown when it is opened.
     */
    public Option getSelectionOptions() {
        return selectionOptions;
    }

    /**
     * Whether a text figure is fitted to its text when it is resized.
     */
    public boolean isAutoUpdate() {
        return PreferenceStore.getInstance().getBoolean("editor.autoUpdate", true);
    }

    /**
     * An option that is on or off.
     */
    public static class Option {
        private final String key;
        private final boolean defaultValue;

        Option(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean isEnabled() {
            return PreferenceStore.getInstance().getBoolean(key, defaultValue);
        }
    }
}
