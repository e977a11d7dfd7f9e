/*
 * A lazily created singleton that supplies fonts, colors, spacing values and ready-made Swing
 * widgets, and renders text into antialiased images. Text drawing goes through drawCachedText,
 * which reuses or builds an ImageIcon via createTextIcon and stores it in one of five maps chosen
 * by a flags value. Static helpers build button rows, wrapped read-only text areas and HTML panes,
 * and return insets, borders and gaps that differ between Mac, Windows and other platforms through
 * PlatformInfo. Several methods read the static BaseDialog.interrupted flag, which changes the
 * branch they take.
 */
package renvelia.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;

import renvelia.component.icon.HtmlPane;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class UiFactory {
    private static UiFactory instance = null;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    private static final int LAYOUT_SINGLE = 1;
    private static final int LAYOUT_DOUBLE = 2;
    public static final int GAP_LARGE = 4;
    /**
     * These have the same values as the ALIGN constants. createButtonPanel reads 0 as glue before
     * the buttons, 1 as glue on both sides and 2 as glue after them.
     */
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_CENTER = 1;
    public static final int BUTTON_RIGHT = 2;

    /**
     * The spacing getters return these shared instances, not copies. Dimension is mutable, so a
     * caller that changes one alters it for every later caller.
     */
    private static final Dimension defaultPadding = new Dimension(12, 8);
    private static final Dimension tallGap = new Dimension(-1, 8);
    private static final Dimension shortGap = new Dimension(-1, 4);
    private static final Dimension tinyGap = new Dimension(-1, 11);
    private static final Dimension smallPadding = new Dimension(5, 3);
    private static final Dimension smallPadding2 = new Dimension(5, 3);
    private static final Dimension iconSpacing = new Dimension(8, 8);
    private static final Dimension largeIconSpacing = new Dimension(10, 10);
    private static final Dimension horizontalStrut = new Dimension(6, 0);
    private static final Dimension narrowStrut = new Dimension(3, 0);
    private static final Dimension fillerSize = new Dimension(-1, 0);
    private static final Dimension verticalSpacer = new Dimension(-1, 5);
    private static final Dimension sectionSpacer = new Dimension(10, 6);
    private static final Dimension wideSpacer = new Dimension(10, 0);

    /**
     * Computed once when the class loads, from a throwaway widget's preferred width minus 4; a
     * 21-pixel check box gives an indent of 17.
     */
    private static final int checkBoxIndent = new JCheckBox().getPreferredSize().width - 4;
    private static final int radioButtonIndent = new JRadioButton().getPreferredSize().width - 4;

    private ImageIcon cachedIcon;
    private Color accentColor = new Color(179, 142, 234);
    private Color accentLightColor = new Color(197, 154, 229);
    /**
     * createTextIcon uses this text color for even flags, and for odd flags whenever
     * BaseDialog.interrupted is set.
     */
    private Color darkTextColor = new Color(53, 32, 63);
    private Color disabledColor = new Color(96, 96, 96);
    private Color accentTranslucentColor = new Color(179, 142, 234, 240);
    private Font smallFont;
    private Font defaultFont;
    private Font baseFont;
    private Font boldFont;
    private Font mediumFont;
    private String fontFamily;
    /**
     * Holds five raw HashMaps. Slots 0 to 3 map text to the icon drawn with that flag value. Slot
     * 4 holds flags of 4 or more, and the interrupted fallbacks, under the text followed by flags
     * - 4.
     */
    private Vector imageCaches;

    public static UiFactory getInstance() {
        if (UiFactory.instance == null) {
            UiFactory.instance = new UiFactory();
        }

        return UiFactory.instance;
    }

    /**
     * The five maps must exist before drawCachedText indexes them. The default and base fonts come
     * from Label.font; if that key is missing, deriveFont throws NullPointerException. Style 1 is
     * bold and style 0 is plain.
     */
    private UiFactory() {
        this.imageCaches = new Vector();
        this.imageCaches.add(new HashMap());
        this.imageCaches.add(new HashMap());
        this.imageCaches.add(new HashMap());
        this.imageCaches.add(new HashMap());
        this.imageCaches.add(new HashMap());
        this.fontFamily = "Dialog";
        this.defaultFont = UIManager.getFont("Label.font");
        this.baseFont = UIManager.getFont("Label.font");
        this.boldFont = this.baseFont.deriveFont(1);
        this.smallFont = new Font(this.fontFamily, 0, 11);
        this.mediumFont = new Font(this.fontFamily, 0, 12);
    }

    public String getFontFamily() {
        return fontFamily;
    }

     public Font getBaseFont() {
        return baseFont;
    }

     public Font getBoldFont() {
        return boldFont;
    }

     public Color getDisabledColor() {
        return disabledColor;
    }

     public Font getMediumFont() {
        return mediumFont;
    }

    /**
     * Shows the text as a pre-rendered dark image, not as label text. Null or empty text yields a
     * null icon and so an empty label.
     */
    public JLabel createLabel(String str) {
        return new JLabel(this.createTextIcon(str, this.defaultFont, 0));
    }

    public void drawText(Graphics graphics, int i, int j, String s, Font font) {
        this.drawCachedText(s, i, j, (Graphics2D) graphics, font, 0);
    }

    /**
     * The two ints are added into one flags value. For example, 1 and 4 give 5, which is cached in
     * slot 4 under the text plus "1" and drawn dark.
     */
    public void drawText(Graphics graphics, int i, int j, String s, Font font, int k, int l) {
        this.drawCachedText(s, i, j, (Graphics2D) graphics, font, k + l);
    }

    public void drawText(Graphics graphics, int i, int j, String str, int align) {
        this.drawCachedText(str, i, j, (Graphics2D) graphics, this.defaultFont, align);
    }

    /**
     * Flags 1 has its low bit set, so createTextIcon draws the text white unless interrupted is
     * set.
     */
    public void drawText(Graphics graphics, int i, int j, String str) {
        this.drawCachedText(str, i, j, (Graphics2D) graphics, this.defaultFont, 1);
    }

    /**
     * Flags 3 is also odd, so this is white text too, cached apart from flags 1. The x and y
     * values are passed on unchanged.
     */
    public void drawTextRight(Graphics graphics, int i, int j, String str) {
        this.drawCachedText(str, i, j, (Graphics2D) graphics, this.defaultFont, 3);
    }

    /**
     * Paints a text image with its top-left corner at x, y, building it at most once per cache
     * key. Null or empty text draws nothing, and a negative flags value makes the Vector lookup
     * throw ArrayIndexOutOfBoundsException.
     */
    public void drawCachedText(String s, int x, int y, Graphics2D graphics, Font font, int flags) {
        boolean interrupted = BaseDialog.interrupted;
        if (s == null || s.length() == 0) return;

        ImageIcon icon;
        HashMap cache;

        // Flags below 4 have their own cache keyed by text; higher flags share the last cache
        if (flags < 4) {
            cache = (HashMap) this.imageCaches.get(flags);
            icon = (ImageIcon) cache.get(s);

            // Keys hold only the text, so a later call with the same text and flags but a
            // different font reuses the image built with the first font.
            if (icon != null) {
                icon.paintIcon(null, graphics, x, y);
                return;
            }

            icon = this.createTextIcon(s, font, flags);
            cache.put(s, icon);

            // With interrupted set, the new icon is stored but not painted. Control falls through
            // to slot 4, where flags 1 gives the key text plus "-3" and a dark icon is built and
            // painted instead.
            if (!interrupted) {
                icon.paintIcon(null, graphics, x, y);
                return;
            }
        }

        cache = (HashMap) this.imageCaches.get(4);
        StringBuffer sb = new StringBuffer().append(s);
        sb.append(Integer.toString(flags - 4));
        icon = (ImageIcon) cache.get(sb.toString());

        if (icon == null) {
            // Icons in slot 4 are built with align 0, so they are always dark whatever the flag.
            icon = this.createTextIcon(s, font, 0);
            sb = new StringBuffer().append(s);
            sb.append(Integer.toString(flags - 4));
            cache.put(sb.toString(), icon);
        }

        icon.paintIcon(null, graphics, x, y);
    }

    /**
     * Removes the text from the flags 0 map only; images cached under other flags stay and keep
     * being reused.
     */
    public void removeCachedIcon(String s) {
        ((HashMap) this.imageCaches.get(0)).remove(s);
    }

    public ImageIcon createTextIcon(String str, Font font) {
        return this.createTextIcon(str, font, 0);
    }

    /**
     * Renders the text onto a new translucent image sized by measureText and returns null for null
     * or empty text. Each call builds a fresh image; reuse is handled by drawCachedText.
     */
    public ImageIcon createTextIcon(String str, Font font, int align) {
        boolean interrupted = BaseDialog.interrupted;

        if (str != null && str.length() != 0) {
            GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration();

            FontMetrics fm = this.getMetrics(font);
            Dimension textSize = this.measureText(str, font);
            BufferedImage bufferedImage = gc.createCompatibleImage(
                    (int) textSize.getWidth(), (int) textSize.getHeight(), 3);

            Graphics2D g2d = bufferedImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2d.setFont(font);
            // Shifting by the ascent places the baseline so glyph tops start at y 0. Drawing at 2,
            // 2 then leaves the 2-pixel margin that the +4 in measureText allows for; an ascent of
            // 12 puts the baseline at y 14.
            g2d.translate(0, fm.getAscent());

            // Odd align values such as 1 or 3 draw white text and even values draw dark;
            // BaseDialog.interrupted forces dark either way.
            if ((align & 1) == 1) {
                g2d.setColor(Color.white);
                if (interrupted) {
                    g2d.setColor(this.darkTextColor);
                }
            } else {
                g2d.setColor(this.darkTextColor);
            }

            g2d.drawString(str, 2, 2);
            return new ImageIcon(bufferedImage);
        }

        return null;
    }

    /**
     * Adds 4 to each side for the 2-pixel margin that createTextIcon draws with; a width of 30 and
     * height of 15 give 34 by 19.
     */
    public Dimension measureText(String text, Font font) {
        FontMetrics fm = this.getMetrics(font);
        return new Dimension(fm.stringWidth(text) + 4, fm.getHeight() + 4);
    }

    /**
     * Makes a 1x1 translucent image on every call only to get a Graphics2D to ask for metrics. In
     * a headless environment, getDefaultScreenDevice throws HeadlessException.
     */
    public FontMetrics getMetrics(Font font) {
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        BufferedImage bufferedImage = gc.createCompatibleImage(1, 1, 3);
        Graphics2D g2d = bufferedImage.createGraphics();
        return g2d.getFontMetrics(font);
    }

    /**
     * Pins the current, preferred, minimum and maximum size to the text width and one line height,
     * with no margin, so layouts that honour these sizes keep the label exactly that big.
     */
    public void fitLabelToText(JLabel label) {
        FontMetrics fontMetrics = this.getMetrics(label.getFont());
        label.setSize(fontMetrics.stringWidth(label.getText()), fontMetrics.getHeight());
        label.setPreferredSize(label.getSize());
        label.setMinimumSize(label.getSize());
        label.setMaximumSize(label.getSize());
    }

    /**
     * Width is text width plus icon width plus 10, and height is one line. The button needs an
     * icon already set, because getIcon() is dereferenced.
     */
    public void fitButtonToText(AbstractButton button) {
        FontMetrics fontMetrics = this.getMetrics(button.getFont());
        button.setSize(fontMetrics.stringWidth(button.getText()) + button.getIcon().getIconWidth()
                + 10, fontMetrics.getHeight());
        button.setPreferredSize(button.getSize());
        button.setMinimumSize(button.getSize());
        button.setMaximumSize(button.getSize());
    }

    public Font getSmallFont() {
        return smallFont;
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * Returns a plain font at 13 times scale, truncated, so 1.5 gives 19 points, not 20.
     */
    public Font createScaledFont(double scale) {
        return new Font(this.fontFamily, 0, (int) (13.0 * scale));
    }

    public AbstractButton styleIconButton(AbstractButton button, String str, String str2) {
        return this.styleIconButton(button, str, str2, true);
    }

    /**
     * Removes fill, border and focus painting so only icons show. The first name supplies the
     * pressed and selected icons, the second the disabled ones, and a null name leaves those
     * states alone. Size comes from the icon already on the button; passing false leaves preferred
     * size to the look and feel.
     */
    public AbstractButton styleIconButton(AbstractButton button, String str, String str2, boolean flag) {
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setFocusPainted(false);

        if (str != null) {
            button.setPressedIcon(Localizer.getInstance().getIcon(str));
            button.setSelectedIcon(Localizer.getInstance().getIcon(str));
        }

        if (str2 != null) {
            button.setDisabledIcon(Localizer.getInstance().getIcon(str2));
            button.setDisabledSelectedIcon(Localizer.getInstance().getIcon(str2));
        }

        button.setSize(button.getIcon().getIconWidth(), button.getIcon().getIconHeight());
        button.setMaximumSize(button.getSize());
        button.setMinimumSize(button.getSize());

        if (flag) {
            button.setPreferredSize(button.getSize());
        }

        return button;
    }

    public JButton createIconButton(String str, String str2) {
        return this.createIconButton(str, str2, null);
    }

    /**
     * Takes the default icon from the first name, then styles it with str2 for pressed and
     * selected and str3 for disabled, with preferred size fixed.
     */
    public JButton createIconButton(String str, String str2, String str3) {
        ImageIcon imageIcon = Localizer.getInstance().getIcon(str);
        JButton jButton = new JButton(imageIcon);
        this.styleIconButton(jButton, str2, str3);
        return jButton;
    }

    public JRadioButton createRadioButton(String str, String str2) {
        return this.createRadioButton(str, str2, null, true);
    }

    public JRadioButton createRadioButton(String str, String str2, String str3, boolean flag) {
        JRadioButton jRadioButton = new JRadioButton(Localizer.getInstance().getIcon(str));
        this.styleIconButton(jRadioButton, str2, str3, flag);
        return jRadioButton;
    }

    public static JPanel createButtonPanel(String[] list, ActionListener al, AbstractButton[] arr) {
        return createButtonPanel(list, al, arr, getNoGap());
    }

    /**
     * Builds one localized button per label key in a horizontal row. Alignment 0 adds glue before
     * the buttons, pushing them right; 1 adds glue on both sides, centring them; 2 adds glue after
     * them, keeping them left. If interrupted is set and labels is not empty, no button is added.
     */
    public static JPanel createButtonPanel(String[] labels, ActionListener listener, AbstractButton[] buttons, int alignment) {
        boolean interrupted = BaseDialog.interrupted;

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, 0));

        int gap = getRowGap();
        int dialogGap;

        if (alignment == 0) {
            panel.add(Box.createHorizontalGlue());
        } else if (alignment == 1) {
            panel.add(Box.createHorizontalGlue());
        }

        dialogGap = 0;
        int i = dialogGap;
        while (true) {
            if (i < labels.length) {
                dialogGap = i;

                if (interrupted) {
                    break;
                }

                // Struts go only between buttons, so three buttons get two gaps of getRowGap
                // pixels: 12 on Mac and 6 elsewhere.
                if (dialogGap != 0) {
                    panel.add(Box.createHorizontalStrut(gap));
                }

                // The button text is the localized string, but the action command keeps the raw
                // key, so listeners compare keys such as button.ok rather than translated text.
                JButton button = createButton(Localizer.getInstance().getString(labels[i]));
                button.setActionCommand(labels[i]);

                if (listener != null) {
                    button.addActionListener(listener);
                }

                panel.add(button);

                // When given, the array must have at least labels.length slots; it is filled by
                // label index.
                if (buttons != null) {
                    buttons[i] = button;
                }

                i++;
                if (!interrupted) {
                    continue;
                }
            }

            // Reached only once all labels are processed. The interrupted exit skips this, leaving
            // dialogGap at 0, so alignment 2 then gets no trailing glue.
            dialogGap = alignment;
            break;
        }

        if (dialogGap == 2) {
            panel.add(Box.createHorizontalGlue());
        } else if (alignment == 1) {
            panel.add(Box.createHorizontalGlue());
        }

        return panel;
    }

    /**
     * Raises only the minimum width, to 96 on Mac and 75 on Windows. Elsewhere the minimum is -1,
     * so no button is widened.
     */
    public static JButton createButton(String str) {
        JButton jButton = new MinWidthButton(str);

        int minWidth = getMinButtonWidth();
        int currentWidth = jButton.getMinimumSize().width;

        if (currentWidth < minWidth) {
            jButton.setMinimumSize(new Dimension(minWidth, jButton.getMinimumSize().height));
        }

        return jButton;
    }

    public static JPanel createButtonPanel(ActionListener listener) {
        return createButtonPanel(listener, null);
    }

    /**
     * Mac lays the row out as Cancel then OK. Swapping afterwards keeps index 0 as OK and index 1
     * as Cancel on every platform, so the array needs at least two slots.
     */
    public static JPanel createButtonPanel(ActionListener listener, AbstractButton[] buttons) {
        if (!PlatformInfo.isMac()) {
            return createButtonPanel(new String[]{"button.ok", "button.cancel"}, listener, buttons);
        }

        JPanel panel = createButtonPanel(new String[]{"button.cancel", "button.ok"}, listener, buttons);

        // The first two buttons trade places in the returned array on this platform
        if (buttons != null) {
            AbstractButton temp = buttons[0];
            buttons[0] = buttons[1];
            buttons[1] = temp;
        }

        return panel;
    }

    public static JPanel createPanel(ActionListener listener) {
        return createPanel(listener, null);
    }

    public static JPanel createPanel(ActionListener listener, AbstractButton[] buttons) {
        return createButtonPanel(new String[]{"button.ok", "button.cancel"}, listener, buttons);
    }

    /**
     * Both branches build the same row: with no labels it holds only leading glue, and the
     * listener is attached to no button.
     */
    public static JPanel createEmptyPanel(ActionListener listener) {
        if (PlatformInfo.isMac()) {
            return createButtonPanel(new String[]{}, listener, null);
        }
        return createButtonPanel(new String[]{}, listener, null);
    }

    public static JPanel createEmptyPanel2(ActionListener listener) {
        return createButtonPanel(new String[]{}, listener, null);
    }

    public static JTextArea createTextArea(String text) {
        return createTextArea(text, 0);
    }

    /**
     * Makes a read-only, transparent, unfocusable, word-wrapping area in the label font that reads
     * like multi-line label text. Width 0 leaves its size to the layout.
     */
    public static JTextArea createTextArea(String text, int width) {
        JTextArea textArea = new JTextArea();
        Font font = UIManager.getFont("Label.font");
        textArea.setFont(font);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setText(text);
        textArea.setFocusable(false);
        textArea.setMargin(new Insets(0, 0, 0, 0));
        setFixedWidth(textArea, width);
        return textArea;
    }

    public static JTextArea createTextArea(String text, int width, float fontSize) {
        JTextArea textArea = new JTextArea();
        Font font = UIManager.getFont("Label.font");
        textArea.setFont(font);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setFont(textArea.getFont().deriveFont(fontSize));
        textArea.setText(text);
        textArea.setFocusable(false);
        textArea.setMargin(new Insets(0, 0, 0, 0));
        setFixedWidth(textArea, width);
        return textArea;
    }

    /**
     * Setting the size to width by 1000 first lets line wrapping work out the height the text
     * needs at that width. That preferred height then replaces the 1000, so width 300 with three
     * wrapped lines ends at 300 by three line heights. Width 0 changes nothing.
     */
    public static void setFixedWidth(JComponent component, int width) {
        if (width != 0) {
            component.setSize(width, 1000);
            component.setPreferredSize(new Dimension(width, (int) component.getPreferredSize().getHeight()));
            component.setSize(component.getPreferredSize());
        }
    }

    public static HtmlPane createLink(String html) {
        return createLink(html, 0, null);
    }

    public static HtmlPane createLink(String html, HyperlinkListener listener) {
        return createLink(html, 0, listener);
    }

    public static HtmlPane createLink(String html, int width) {
        return createLink(html, width, null);
    }

    /**
     * Applies the same width-then-preferred-height sizing as setFixedWidth, inline, to a
     * transparent, read-only HTML pane given the hyperlink listener.
     */
    public static HtmlPane createLink(String html, int width, HyperlinkListener listener) {
        HtmlPane pane = new HtmlPane(listener);
        Font font = UIManager.getFont("Label.font");
        pane.setFont(font);
        pane.setOpaque(false);
        pane.setEditable(false);
        pane.setText(html);
        pane.setFocusable(false);
        pane.setMargin(new Insets(0, 0, 0, 0));

        if (width != 0) {
            pane.setSize(width, 1000);
            pane.setPreferredSize(new Dimension(width, pane.getPreferredSize().height));
            pane.setSize(pane.getPreferredSize());
        }

        return pane;
    }

    public static EmptyBorder getDialogBorder() {
        return new EmptyBorder(getDialogInsets());
    }

    /**
     * Returns 6 on every side for Windows, 12 at the top and 20 elsewhere for Mac, and 10 for
     * other platforms; getDialogBorder wraps these in a new EmptyBorder.
     */
    public static Insets getDialogInsets() {
        if (PlatformInfo.isWindows()) {
            return new Insets(6, 6, 6, 6);
        }

        if (PlatformInfo.isMac()) {
            return new Insets(12, 20, 20, 20);
        }

        return new Insets(10, 10, 10, 10);
    }

    public static EmptyBorder getPanelBorder() {
        if (PlatformInfo.isWindows()) {
            return (EmptyBorder) BorderFactory.createEmptyBorder(10, 10, 10, 10);
        }

        if (PlatformInfo.isMac()) {
            return (EmptyBorder) BorderFactory.createEmptyBorder(16, 22, 18, 22);
        }

        return (EmptyBorder) BorderFactory.createEmptyBorder(10, 10, 10, 10);
    }

    public static Insets getPanelInsets() {
        if (PlatformInfo.isMac()) {
            return new Insets(14, 11, 11, 11);
        }

        if (PlatformInfo.isWindows()) {
            return new Insets(14, 11, 11, 11);
        }

        return new Insets(10, 10, 10, 10);
    }

    public static EmptyBorder getFrameBorder() {
        if (PlatformInfo.isWindows()) {
            return (EmptyBorder) BorderFactory.createEmptyBorder(1, 6, 8, 6);
        }

        if (PlatformInfo.isMac()) {
            return (EmptyBorder) BorderFactory.createEmptyBorder(20, 20, 20, 20);
        }

        return (EmptyBorder) BorderFactory.createEmptyBorder(10, 10, 10, 10);
    }

    public static Dimension getButtonSpacing() {
        return defaultPadding;
    }

    /**
     * Mac gets a fresh 15-pixel-high Dimension on each call; other platforms get the shared
     * 8-pixel one.
     */
    public static Dimension getSeparatorSize() {
        if (PlatformInfo.isMac()) {
            return new Dimension(-1, 15);
        }
        return tallGap;
    }

    public static Dimension getSmallGap() {
        if (PlatformInfo.isMac()) {
            return new Dimension(-1, 15);
        }
        return shortGap;
    }

    public static Dimension getTinySpacing() {
        return tinyGap;
    }

    public static Dimension getIconGap() {
        if (PlatformInfo.isMac()) {
            return smallPadding2;
        }
        return smallPadding;
    }

    public static Dimension getLargeIconGap() {
        if (PlatformInfo.isMac()) {
            return largeIconSpacing;
        }
        return iconSpacing;
    }

    public static Dimension getStrutWidth() {
        if (PlatformInfo.isMac()) {
            return narrowStrut;
        }
        return horizontalStrut;
    }

    public static Dimension getFillerSize() {
        return fillerSize;
    }

    public static Dimension getVerticalSpacer() {
        return verticalSpacer;
    }

    public static Dimension getSectionSpacer() {
        return sectionSpacer;
    }

    public static Dimension getWideSpacer() {
        return wideSpacer;
    }

    public static int getTextGap() {
        if (PlatformInfo.isWindows()) {
            return 6;
        }

        if (PlatformInfo.isMac()) {
            return 10;
        }

        return 10;
    }

    public static int getRowGap() {
        if (PlatformInfo.isMac()) {
            return 12;
        }
        return 6;
    }

    public static int getColumnGap() {
        if (PlatformInfo.isMac()) {
            return 12;
        }
        if (PlatformInfo.isWindows()) {
            return 0;
        }
        return 6;
    }

    public static int getCheckBoxIndent() {
        return checkBoxIndent;
    }

    public static int getMinButtonWidth() {
        if (PlatformInfo.isMac()) {
            return 96;
        }
        if (PlatformInfo.isWindows()) {
            return 75;
        }
        return -1;
    }

    /**
     * This is also the alignment used by the three-argument createButtonPanel, where 0 means glue
     * before the buttons.
     */
    public static int getNoGap() {
        return 0;
    }

    public static int getZeroGap() {
        return 0;
    }

    public static int getRadioButtonIndent() {
        return radioButtonIndent;
    }

    /**
     * Binds the space key press, with no modifiers and while the field has focus, to a name from
     * decodeString, and registers EmptyAction under that name. Both calls decode the same input,
     * so the two maps agree.
     */
    public static JTextField createSpacedTextField() {
        JTextField textField = new JTextField();
        textField.getInputMap(0).put(KeyStroke.getKeyStroke(32, 0), decodeString(""));
        textField.getActionMap().put(decodeString(""), new EmptyAction());
        return textField;
    }

    public static JPasswordField createSpacedPasswordField() {
        JPasswordField passwordField = new JPasswordField();
        passwordField.getInputMap(0).put(KeyStroke.getKeyStroke(32, 0), decodeString(""));
        passwordField.getActionMap().put(decodeString(""), new PlaceholderAction());
        return passwordField;
    }

    public static JSpinner createSpinner() {
        if (PlatformInfo.isWindows()) {
            return new TallSpinner();
        }
        return new JSpinner();
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(String str) {
        // The output has the input's length, and index 7 uses the same key as index 2. XOR with
        // the same key twice gives back the original text.
        char[] chars = str.toCharArray();
        int len = chars.length;

        for (int i = 0; i < len; ++i) {
            int idx = i;
            char ch = chars[idx];
            int key;
            int mod = i % 5;
            switch (mod) {
                case 0: key = 59; break;
                case 1: key = 55; break;
                case 2: key = 118; break;
                case 3: key = 115; break;
                default: key = 74; break;
            }
            chars[idx] = (char) (ch ^ key);
        }

        return new String(chars);
    }
}
