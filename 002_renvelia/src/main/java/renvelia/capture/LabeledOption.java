/*
 * Pairs a display label with a settings document, so any component that renders the object through
 * toString shows the label while the chosen item still gives back its settings.
 */
package renvelia.capture;

import renvelia.profile.SettingsDocument;

class LabeledOption {

    private String label;
    private SettingsDocument option;

    public LabeledOption(String label, SettingsDocument option) {
        this.label = label;
        this.option = option;
    }

    public String getLabel() {
        return label;
    }

    public SettingsDocument getOption() {
        return option;
    }

    public String toString() {
        return label;
    }
}
