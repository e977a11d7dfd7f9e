package renvelia.component;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.undo.StateEditable;

import renvelia.edit.link.LinkEdge;
import renvelia.export2.UndoablePosition;
import lorrodor.common.i18n.Localizer;

/**
 * Options dialog bound to the start line of a link edge.
 * 
 */
public class BackgroundEditDialog extends OptionsDialogBase
        implements ActionListener {
    protected static final String titleKey = Localizer.getInstance().getString(decode(""));
    protected static final String messageKey = Localizer.getInstance().getString(decode(""));
    protected UndoablePosition editable;

    /**
     * Creates a dialog.
     */
    public BackgroundEditDialog(Frame parent, boolean modal) {
        super(parent, titleKey, modal);
    }

    /**
     * Returns the main panel.
     */
    protected JPanel createMainPanel2() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;

        // Create icon label.
        ImageIcon icon = Localizer.getInstance().getIcon(decode(""));
        JLabel label = new JLabel(icon);
        panel.add(label, c);

        // Create text area
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets.left = UiFactory.getWideSpacer().width;
        panel.add(UiFactory.createTextArea(messageKey), c);

        return panel;
    }

    /**
     * Loads the item and binds its start line.
     */
    public void loadFromItem(LinkEdge item) {
        super.setFileFilter(item);

        if (item.getStartLine() != null)
            bindEditable(item.getStartLine());
    }

    /**
     * Binds the item to the dialog.
     */
    public void bindEditable(StateEditable item) {
        super.bindEditable(item);

        editable = (UndoablePosition) item;
        bindItem(editable.getHandler(), editable.getName());
    }

    /**
     * Passes the dialog's item to the editable.
     */
    protected void refreshAfterApply() {
        editable.setHandler(getItem());
    }

    /**
     * Applies the most recent edits and cancels the dialog.
     */
    public void cancel() {
        editable.setName(super.getSelectedType()); // Apply most recent
                                                       // edits.
        super.cancel();
    }
    private static String decode(String s) {
            final char[] c = s.toCharArray();
            for (int i = 0, length = c.length; i < length; i++) {
                final int n = i % 5;
                c[i] ^= (n == 0) ? 0x77 :
                        (n == 1) ?  0x68 :
                        (n == 2) ? 0x31 : 
                        (n == 3) ?  0x53 : 0x49;
            }
            return new String(c);
        }
}
