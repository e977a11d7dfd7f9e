package renvelia.translation;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import lorrodor.common.i18n.Localizer;

/**
 * Customize how translation entries are displayed in the main list.
 */
class EntryCellRenderer extends DefaultListCellRenderer {

    // Declared before the icons so it is initialized when they are loaded.
    private static final char[] SEED16_CODE = "`<FeF".toCharArray();

    /**
     * Icon to be used for displaying status.
     */
    private final static Icon untranslatedIcon = Localizer.getInstance().getIcon(seed16(""));
    private final static Icon fuzzyIcon = Localizer.getInstance().getIcon(seed16(""));
    private final static Icon doneIcon = Localizer.getInstance().getIcon(seed16(""));

    /**
     * Default constructor.
     */
    EntryCellRenderer() {
    }

    /**
     * Return the Component for the list cell.
     *
     * @param list         The JList we're painting.
     * @param value        The value returned by list.getModel().getElementAt(index).
     * @param index        The cells index.
     * @param isSelected   True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return A Component whose paint() method will render the specified value.
     * @see javax.swing.JList
     * @see javax.swing.ListSelectionModel
     * @see javax.swing.ListModel
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        TranslationEntry entry = (TranslationEntry) value;
        setText(entry.getKey());

        if (entry.getState() == 2) {
            setIcon(doneIcon);
        }
        if (entry.getState() == 0) {
            setIcon(untranslatedIcon);
        }
        if (entry.getState() == 1) {
            setIcon(fuzzyIcon);
        }

        return this;
    }

    // Decodes an obfuscated string by XOR with a repeating key.
    private static String seed16(String s) {
        char[] array = s.toCharArray();
        for (int i = 0, count = array.length; i < count; i++) array[i] ^= SEED16_CODE[i % SEED16_CODE.length];
        return new String(array);
    }
}
