package renvelia.preferences;

// something that can apply its pending changes
public interface Applicable {
    void apply();
}
