/*
 * Renders the Locale items of a combo box by their display name, translated into the application's
 * current locale.
 */
package renvelia.preferences;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import lorrodor.common.i18n.LocaleManager;

// renders each locale of the combo box with its display name.
class LocaleComboRenderer extends DefaultListCellRenderer {
    private LocaleComboRenderer() {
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
     * A package-level constructor that ignores its marker argument and delegates to the private
     * one, so callers may pass null.
     */
    LocaleComboRenderer(ConstructorMarker marker) {
        this();
    }
}
