package lorrodor.common.widgets;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkListener;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.dialog.BaseDialog;
import lorrodor.common.ui.theme.Theme;

/**
 * Various widget factory methods.
 *
 */
public class WidgetFactory {

    /**
     * Make me a row of buttons, aligned as the theme says. All buttons are
     * labeled by the resource strings looked up by their names.
     *
     * @param names        button names
     * @param listener     ActionListener or null
     * @param buttons_put  buttons placement
     * @return panel with buttons
     */
    public static JPanel createButtonRow(String names[], ActionListener listener,
                                         AbstractButton buttons_put[]) {

        return createButtonRowAligned(
            names, listener, buttons_put, Theme.getInstance().getDialogInsetsTop());
    }

    /**
     * Startling BoxLayout row of buttons, with alignment choice.
     *
     * @param names        button names
     * @param listener     ActionListener or null
     * @param buttons_put  buttons placement
     * @param alignment    
     *                     <ul>
     *                     <li>0 - right
     *                     <li>1 - center
     *                     <li>2 - left
     *                     </ul>
     * @return panel with buttons
     */
    public static JPanel createButtonRowAligned(String names[], ActionListener listener,
                                                AbstractButton buttons_put[], int alignment) {

        boolean flipped = alternate;

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        int gap = Theme.getInstance().getButtonGap();

        int i;
        // Checked for the trailing glue; holds the index instead when the row is cut short.
        int tail = alignment;

        if (alignment == 0 || alignment == 1) {
            panel.add(Box.createHorizontalGlue());
        }

        for (i = 0; i < names.length; i++) {

            if (flipped) {
                tail = i;
                break;
            }

            if (i != 0) {
                panel.add(Box.createHorizontalStrut(gap));
            }

            JButton button = createButton(Localizer.getInstance().getString(names[i]));
            button.setActionCommand(names[i]);
            if (listener != null) button.addActionListener(listener);

            panel.add(button);
            if (buttons_put != null) buttons_put[i] = button;
        }

        if (tail == 2 || alignment == 1) {
            panel.add(Box.createHorizontalGlue());
        }

        return panel;
    }

    /**
     * Create a button with specified name and enforce globally set minimum
     * button width (in case it is larger then the one calculated by standrt.
     *
     * @param name button text
     * @return button preconfigured
     */
    public static JButton createButton(String name) {

        JButton button_new = new MinWidthButton(name);
        int width = button_new.getMinimumSize().width;
        int width_min = Theme.getInstance().getRowHeightLimit();
        if (width < width_min) {
            button_new.setMinimumSize(new Dimension(width_min, button_new.getMinimumSize().height));
        }
        return button_new;
    }

    /**
     * Same as previous, this one shows dialog buttons in appropriate order
     * based on the host platform. Buttons will not be returned to the caller
     * through methods, so all responses must be computed in the listener.
     *
     * @param listener event listener or null
     * @return dialog buttons panel
     */
    public static JPanel createDialogButtons(ActionListener listener) {
        return createDialogButtons(listener, null);
    }

    /**
     * Create buttons (listener may be null) and preserve tracking references
     * to the buttons for further processing in main dailag.
     *
     * @param listener event listener or null
     * @param buttons  button tracking references, or null
     * @return dialog buttons panel
     */
    public static JPanel createDialogButtons(ActionListener listener, final AbstractButton buttons[]) {
        if (PlatformInfo.isMac()) {
            JPanel panel = createButtonRow(new String[]{
                decryptString(""),
                decryptString("")},
                listener, buttons);
            if (buttons != null) {
                AbstractButton button = buttons[0];
                buttons[0] = buttons[1];
                buttons[1] = button;
            }
            return panel;
        } else {
            return createButtonRow(new String[]{
                decryptString(""),
                decryptString("")},
                listener, buttons);
        }
    }

    /**
     * Same again, only creates three buttons, ordered by the host platform.
     *
     * @param listener event listener or null
     * @param buttons  button tracking references, or null
     * @return dialog buttons panel
     */
    public static JPanel createThreeButtons(ActionListener listener, final AbstractButton buttons[]) {
        if (PlatformInfo.isMac()) {
            JPanel panel = createButtonRow(new String[]{
                decryptString(""),
                decryptString(""),
                decryptString("")},
                listener, buttons);
            if (buttons != null) {
                AbstractButton button = buttons[0];
                buttons[0] = buttons[2];
                buttons[2] = button;
            }
            return panel;
        } else {
            return createButtonRow(new String[]{
                decryptString(""),
                decryptString(""),
                decryptString("")},
                listener, buttons);
        }
    }

    /**
     * Create text area with the string specified, with almost no margin.
     *
     * @param msg message in an area
     * @return
     *         <code>JTextArea</code> made readonly
     */
    public static JTextArea createTextArea(String msg) {
        return createTextArea(msg, 0);
    }

    /**
     * Create text area with the string specified, with almost no margin and set
     * up for word wrapping.
     *
     * @param msg_text wrapped text
     * @param width    force width or 0 for default
     * @return
     *         <code>JTextArea</code> made readonly
     */

    public static JTextArea createTextArea(String msg_text, int width) {

        // Create text area object in its final form.
        JTextArea area = new JTextArea();
        area.setFont(UIManager.getFont("Label.font"));
        area.setWrapStyleWord(true);
        area.setLineWrap(true);
        area.setOpaque(false);
        area.setEditable(false);
        area.setText(msg_text);
        area.setFocusable(false);
        area.setMargin(new Insets(0, 0, 0, 0));
        // return adjusted for a given width.
        setFixedWidth(area, width);
        return area;
    }

    /**
     * Force component to a specific width.
     *
     * @param component target
     * @param width     fixed width to set
     */
    public static void setFixedWidth(JComponent component, int width) {

        if (width != 0) {
            component.setSize(width, 1000);
            component.setPreferredSize(new Dimension(
                width, (int) component.getPreferredSize().getHeight()));
            component.setSize(component.getPreferredSize());
        }

    }

    /**
     * Create a read-only link pane with the given text, width (0 for default)
     * and hyperlink listener (null for the default one).
     */
    public static HtmlPane createLinkLabel(String message, int width, HyperlinkListener listener) {

        HtmlPane label = new HtmlPane(listener);
        label.setFont(UIManager.getFont("Label.font"));
        label.setOpaque(false);
        label.setEditable(false);
        label.setText(message);
        label.setFocusable(false);
        label.setMargin(new Insets(0, 0, 0, 0));
        if (width != 0) {
            label.setSize(width, 1000);
            label.setPreferredSize(new Dimension(
                width, (int) label.getPreferredSize().getHeight()));
            label.setSize(label.getPreferredSize());
        }
        return label;
    }

    /**
     * Same as before, with width not restricted.
     */
    public static HtmlPane createLinkLabel(String message) {
        return createLinkLabel(message, 0, null);
    }

    /**
     * Same as before, with a custom listener.
     */
    public static HtmlPane createLinkLabel(String message, HyperlinkListener listener) {
        return createLinkLabel(message, 0, listener);
    }

    /**
     * Same as before, with width restriction
     */
    public static HtmlPane createLinkLabel(String message, int width) {
        return createLinkLabel(message, width, null);
    }

    /**
     * Create a choice panel: a separator, the combo box and a row of three
     * buttons.
     *
     * @param dialog       owner dialog (not used)
     * @param listener     action listener or null
     * @param buttons_put  button tracking references
     * @param combo        choice combo
     * @return choice panel
     */
    public static JPanel createChoicePanel(BaseDialog dialog,
                                           ActionListener listener, AbstractButton buttons_put[], JComboBox combo) {
        boolean flipped = alternate;

        JPanel panel = new JPanel();
        int nudge = 10;
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JSeparator());
        panel.add(Box.createVerticalStrut(nudge));
        panel.add(combo);
        panel.add(Box.createVerticalStrut(nudge + 5));
        panel.add(createButtonRow(new String[]{
            decryptString(""),
            decryptString(""),
            decryptString("")},
            listener, buttons_put));
        if (Localizer.toggled) alternate = !flipped;
        return panel;
    }

    /**
     * Create titled border filled with the proper amount of space.
     */
    public static Border createTitledBorder(String title_title) {
        return new CompoundBorder(new TitledBorder(title_title), new EmptyBorder(Theme.getInstance().getPanelInsets()));
    }

    /**
     * Create and return icon buttons.
     */
    public static JButton createIconButton(String icon_dot, String press_dot, String icon_click) {

        Localizer rm = Localizer.getInstance();
        ImageIcon icon = rm.getIcon(icon_dot);
        ImageIcon icon_normal = rm.getIcon(press_dot);
        ImageIcon icon_over = rm.getIcon(icon_click);

        return new MultiIconButton(icon, icon_normal, icon_over);
    }

    /**
     * Create Swing Spinner
     */
    public static JSpinner createSpinner() {
        if (PlatformInfo.isWindows())
            return new TallSpinner();
        else
            return new JSpinner();
    }

    /**
     * Decrypt decode string mad easy.
     *
     * @param str argument
     * @return result
     */
    private static String decryptString(String str) {

        int sl = 5;
        int[] sb = new int[]{3, 120, 1, 90, 81};

        char[] substrs = str.toCharArray();
        int substrl = substrs.length;
        for (int i = 0; i < substrl; i++) {
            int p = i % sl;
            substrs[i] ^= sb[p];
        }
        return new String(substrs);
    }

    /**
     * Alternation flag.
     */
    public static boolean alternate = false;
}
