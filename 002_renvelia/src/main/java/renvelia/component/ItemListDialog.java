package renvelia.component;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComponent;

import lorrodor.common.i18n.Localizer;

/**
 * Dialog used to show a list of items.
 * 
 */
public class ItemListDialog extends OkCancelDialog {
    private static final String titleKey = Localizer.getInstance().getString("imagelist.title");
    private static final int listWidth = 500; // Total width.

    private RecordPanel list;

    /**
     * Creates an item dialog.
     */
    public ItemListDialog(Frame parent, boolean modal) {
        super(parent, titleKey, modal, false);

        list = new RecordPanel(listWidth);

        initLayout();
        setSize(new Dimension(listWidth, 325));
        centerOnScreen();
    }

    /**
     * Returns the main panel.
     */
    protected JComponent createMainPanel() {
        return list;
    }

    /**
     * Shows or hides this component depending on the value of visible.
     */
    public void setVisible(boolean visible) {
        list.setVisible(visible);
        super.setVisible(visible);
    }

    /**
     * Passes the given size to the list.
     */
    public void setListSize(Dimension delta) {
        list.showSize(delta);
    }

    /**
     * Returns the list's items.
     */
    public Vector getItems() {
        return list.getItems();
    }
    private static String decode(String s) {
            final char[] c = s.toCharArray();
            for (int i = 0, length = c.length; i < length; i++) {
                final int n = i % 5;
                c[i] ^= (n == 0) ? 0x1B :
                        (n == 1) ?  0x06 :
                        (n == 2) ? 0x2B : 
                        (n == 3) ?  0x25 : 0x22;
            }
            return new String(c);
        }
}
