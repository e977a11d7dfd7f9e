/*
 * Callbacks tying a component to a Scene: binding, loading, saving, storing values and
 * applicability.
 */
package renvelia.options;

import renvelia.export2.Scene;

public interface Selectable {
    public void bind (Scene scene);
    public void load (Scene scene);
    public void save (Scene scene);
    public boolean isApplicable (Scene scene);
    public void saveValue (Scene scene);
}
