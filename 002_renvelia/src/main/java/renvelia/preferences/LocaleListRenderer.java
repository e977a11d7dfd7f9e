/*
 * Renders the Locale items of a list by their display name, translated into the application's
 * current locale.
 */
package renvelia.preferences;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import lorrodor.common.i18n.LocaleManager;

// renders each locale of a list with its display name.
class LocaleListRenderer extends DefaultListCellRenderer {
    private LocaleListRenderer() {
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call applies the selection colours and focus state; only the text is
        // replaced afterwards.
        super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);

        Locale l = (Locale) value;

        setText(l.getDisplayName(LocaleManager.getInstance().getLocale()));

        return (this);
    }

    /**
     * The LocaleChangeListener argument is not used; this constructor only delegates to the
     * private one.
     */
    LocaleListRenderer(LocaleChangeListener marker) {
        this();
    }
}
