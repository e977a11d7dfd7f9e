package renvelia.items.binding;

/**
 * A text item read from the viewlet file that carries a bound value: the balloon
 * (PrimaryBindingItem), the note (SecondaryBindingItem) and the text box (DefaultBindingItem).
 */
public interface BindingItem {

    /**
     * A loader turns bindings off while it reads a file; the items keep no state that
     * depends on it, so there is nothing to switch.
     */
    static void setActive(boolean flag) {
    }

    void setValue(String value);
}
