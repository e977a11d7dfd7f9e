/*
 * Builds a panel offering two mutually exclusive choices below a header text. Each choice is a
 * radio button shown with an icon and a localized hint. The constructor stores the text width and
 * calls buildLayout, which builds both option rows through buildOption and puts both buttons in
 * one ButtonGroup, so the radio fields are set once construction finishes. The second choice
 * starts selected, and callers read or change the choice through isFirstSelected and
 * setFirstSelected. Hint font sizes, and which choice setFirstSelected leaves selected, also
 * depend on the shared static ScreenshotDialog.flowFlag.
 */
package renvelia.capture;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;
import renvelia.dialog.OptionRow;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

public class ChoicePanel extends BaseButton {
    /**
     * Each text is fetched from the localizer once, at class initialization, and kept in a static
     * constant shared by all instances.
     */
    private static final String titleText = Localizer.getInstance().getString("capture.screen.title");

    private static final String subtitleText = Localizer.getInstance().getString("capture.screen.subtitle");

    private static final String headerText = Localizer.getInstance().getString("capture.screen.header");

    private static final String firstOptionText = Localizer.getInstance().getString("capture.screen.adjust");

    /**
     * Hints may contain a newline, and buildOption lays out the text before the first newline
     * apart from the rest.
     */
    private static final String firstOptionHint = Localizer.getInstance().getString("capture.screen.adjust.hint");

    private static final String secondOptionText = Localizer.getInstance().getString("capture.screen.keep");

    private static final String secondOptionHint = Localizer.getInstance().getString("capture.screen.keep.hint");

    protected JRadioButton firstRadio;

    protected JRadioButton secondRadio;

    /**
     * Total width for the text areas; buildOption subtracts the icon width and the row gap from it
     * for the first hint line.
     */
    private int textWidth;

    public ChoicePanel(ScreenshotDialog dialog, int width) {
        super(titleText, subtitleText, null, true);

        // textWidth must be set before buildLayout runs, because the header and option areas are
        // sized from it.
        textWidth = width;
        buildLayout();
    }

    /**
     * Stacks the header and the two option rows in one column, anchored top-left (anchor 18 is
     * NORTHWEST) and stretched horizontally (fill 2 is HORIZONTAL); sharing one group makes
     * selecting one row deselect the other.
     */
    protected void buildLayout() {
        ButtonGroup group = new ButtonGroup();

        JPanel holder = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;
        gbc.anchor = 18;
        gbc.fill = 2;

        holder.add(UiFactory.createTextArea(headerText, textWidth), gbc);
        gbc.gridy += 1;

        // The top inset is never reset, so both option rows get 12 pixels above them; reusing one
        // constraints object works because GridBagLayout copies the constraints on each add.
        gbc.insets.top = 12;
        holder.add(buildFirstOption(group), gbc);
        gbc.gridy += 1;

        holder.add(buildSecondOption(group), gbc);

        getContentPanel().add(holder, decode(""));
    }

    /**
     * On Windows the label is made bold (style 1 is Font.BOLD) before the button joins the group.
     */
    protected JPanel buildFirstOption(ButtonGroup group) {
        firstRadio = new JRadioButton(firstOptionText);
        if (PlatformInfo.isWindows()) {
            firstRadio.setFont(firstRadio.getFont().deriveFont(1));
        }

        group.add(firstRadio);

        ImageIcon icon = Localizer.getInstance().getIcon(decode(""));
        return buildOption(firstRadio, firstOptionHint, icon);
    }

    protected JPanel buildSecondOption(ButtonGroup group) {
        secondRadio = new JRadioButton(secondOptionText);
        if (PlatformInfo.isWindows()) {
            secondRadio.setFont(secondRadio.getFont().deriveFont(1));
        }

        group.add(secondRadio);
        // The second choice is the default selection when the panel first appears.
        secondRadio.setSelected(true);

        ImageIcon icon = Localizer.getInstance().getIcon(decode(""));
        return buildOption(secondRadio, secondOptionHint, icon);
    }

    /**
     * The hint becomes a column of text areas that OptionRow places beside the button and icon.
     * Text before the first newline gets textWidth minus the icon width and gap, for example 400 -
     * (48 + 10) = 342.
     */
    protected JPanel buildOption(JRadioButton radio, String hintText, Icon icon) {
        int flagA = ScreenshotDialog.flowFlag;

        JPanel holder = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;
        gbc.fill = 2;
        gbc.anchor = 17;

        int width = textWidth - (icon.getIconWidth() + OptionRow.getGap());

        float fontSizeA = 12.0F;
        JTextArea area;
        // For a hint "A\nB\nC", the first area holds "A" and "B\nC" stays together in one area
        // below it; a hint with no newline skips this block.
        if (hintText.indexOf("\n") != -1) {
            String text = hintText.substring(0, hintText.indexOf("\n"));
            if (PlatformInfo.isWindows()) {
                area = UiFactory.createTextArea(text, width, fontSizeA);
                // With a nonzero flowFlag the area is rebuilt without a size, so the factory's
                // default font applies.
                if (flagA != 0) {
                    area = UiFactory.createTextArea(text, width);
                }
            } else {
                area = UiFactory.createTextArea(text, width);
            }

            // Lines after the first one use a smaller font
            fontSizeA = 10.0F;
            holder.add(area, gbc);
            gbc.gridy += 1;
            hintText = hintText.substring(hintText.indexOf("\n") + 1, hintText.length());
        }

        // This area always uses width 350; on Windows with flowFlag 0 its size is 12 if no newline
        // was found, or 10 after a split.
        int areaWidth = 350;
        if (PlatformInfo.isWindows()) {
            area = UiFactory.createTextArea(hintText, areaWidth, fontSizeA);
            if (flagA != 0) {
                area = UiFactory.createTextArea(hintText, areaWidth);
            }

        } else {
            area = UiFactory.createTextArea(hintText, areaWidth);
        }

        holder.add(area, gbc);
        // OptionRow is returned as the JPanel, so it must be a JPanel subclass.
        return new OptionRow(radio, icon, holder);
    }

    public boolean isFirstSelected() {
        return firstRadio.isSelected();
    }

    /**
     * true selects the first choice and, when flowFlag is 0, stops there; false, or true with a
     * nonzero flowFlag, ends with the second selected, which the group turns into deselecting the
     * first.
     */
    public void setFirstSelected(boolean ja) {
        if (ja) {
            firstRadio.setSelected(true);
            if (ScreenshotDialog.flowFlag == 0) {
                return;
            }

        }

        secondRadio.setSelected(true);
    }

    /**
     * XORs each char with a key chosen by its position modulo 5; the output keeps the length and
     * applying it twice restores the input.
     */
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;

        for (int i = 0; i < len; i++) {
            int idx = i;
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 106;
                    break;

                default:
                  key = 113;
            }

            chars[idx] = (char) (ch ^ key);
        }

        return new String(chars);
    }
}
