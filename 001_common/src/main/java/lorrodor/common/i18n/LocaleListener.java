package lorrodor.common.i18n;

import java.util.EventListener;

/**
 * Listener notified by the LocaleManager when the active locale changes.
 */
public interface LocaleListener extends EventListener {

    /**
     * Called after the active locale has changed.
     *
     * @param evt the event describing the change
     */
    public void localeChanged(LocaleChangeEvent evt);
}
