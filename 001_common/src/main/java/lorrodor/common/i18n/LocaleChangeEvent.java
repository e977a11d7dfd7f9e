package lorrodor.common.i18n;

import java.util.EventObject;

/**
 * A LocaleChangeEvent notifies listeners of a change of locale.
 */
public class LocaleChangeEvent extends EventObject {

    public static final int CHANGED = 0;

    // the value passed with the event
    private int index;


    /**
     * Creates a new LocaleChangeEvent object.
     *
     * @param source the object causing the event.
     * @param anIndex the value passed with the event
     */
    public LocaleChangeEvent(Object source, int anIndex) {
        super(source);
        index = anIndex;
    }


    /**
     * Returns the value passed with the event.
     *
     * @return the value passed with the event
     */
    public int getIndex() {
        return index;
    }
}
