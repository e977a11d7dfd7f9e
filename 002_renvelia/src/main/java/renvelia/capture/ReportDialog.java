/*
 * Shows numbered step-by-step instructions on one of two cards in a CardLayout, with wording and
 * extra notes chosen by platform. The constructor builds both cards up front from the
 * ScreenshotDialog settings and the given text width. Each time the panel is shown, setVisible
 * writes the settings' output path into a text area on each card and picks the card. The info card
 * is used when the settings are ready to capture and ScreenshotDialog.flowFlag is 0; otherwise the
 * detail card, which adds setup steps and a platform illustration, is shown. Every numbered row
 * comes from labeledRow, with a per-card counter supplying the numbers.
 */
package renvelia.capture;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

public class ReportDialog extends BaseButton {
    private static final String titleText = Localizer.getInstance().getString("capture.shot.title");

    private static final String subtitleText = Localizer.getInstance().getString("capture.shot.subtitle");

    private static final String hintOneText = Localizer.getInstance().getString("capture.shot.single1");

    private static final String hintTwoText = Localizer.getInstance().getString("capture.shot.single2");

    private static final String labelOne = Localizer.getInstance().getString("capture.shot.step1");

    private static final String labelTwo = Localizer.getInstance().getString("capture.shot.step2");

    private static final String labelThree = Localizer.getInstance().getString("capture.shot.step3");

    /**
     * infoPrefix and infoSuffix frame the output path in both path areas; setVisible rebuilds that
     * text each time the panel is shown.
     */
    private static final String infoPrefix = Localizer.getInstance().getString("capture.shot.keyBefore");

    private static final String infoSuffix = Localizer.getInstance().getString("capture.shot.keyAfter");

    private static final String noteOne = Localizer.getInstance().getString("capture.shot.stopTaskBar");

    private static final String noteTwo = Localizer.getInstance().getString("capture.shot.stopTray");

    private static final String noteThree = Localizer.getInstance().getString("capture.shot.stop");

    private static final String warningText = Localizer.getInstance().getString("capture.shot.windows");

    private static final String blankTextA = "";

    private static final String blankTextB = "";

    private int textWidth;

    /**
     * Switches cardPanel between the cards named "first" and "second"; those names must match in
     * buildCards and setVisible.
     */
    private CardLayout cardLayout;

    private JPanel cardPanel;

    private JPanel firstPage;

    private JPanel secondPage;

    private ScreenshotDialog settings;

    /**
     * summaryArea lives on the first card and detailArea on the second; both receive the same path
     * text.
     */
    private JTextArea summaryArea;

    private JTextArea detailArea;

    private UiFactory styles;

    public ReportDialog(ScreenshotDialog dialog, int width) {
        super(titleText, subtitleText, null, false);

        // settings and textWidth must be assigned before buildCards, because buildDetailPage asks
        // settings about single-shot mode and every area is sized from textWidth.
        settings = dialog;
        styles = UiFactory.getInstance();
        textWidth = width;

        buildCards();
        // Validating both cards lays each out once, including the one not currently shown.
        firstPage.validate();
        secondPage.validate();
    }

    /**
     * The panel becomes visible before the text and card change; hiding it changes nothing else.
     * Ready to capture with flowFlag 0 shows "first"; not ready, or a nonzero flowFlag, shows
     * "second".
     */
    public void setVisible(boolean show) {
        super.setVisible(show);
        if (show) {
            String prefix = infoPrefix + settings.getOutputPath() + infoSuffix;
            summaryArea.setText(prefix);
            detailArea.setText(prefix);

            if (settings.isReadyToCapture()) {
                cardLayout.show(cardPanel, "first");
                // With a nonzero flowFlag the method falls through, and the second card replaces
                // the first one just shown.
                if (ScreenshotDialog.flowFlag == 0) {
                    return;
                }
            }

            cardLayout.show(cardPanel, "second");
        }
    }

    private void buildCards() {
        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        firstPage = buildInfoPage();
        secondPage = buildDetailPage();

        cardPanel.add(firstPage, "first");
        cardPanel.add(secondPage, "second");

        getContentPanel().add(cardPanel, decode(""));
    }

    /**
     * Numbers rows from 1 through order++, so numbering stays continuous whichever platform rows
     * are added; on Windows with flowFlag 0 the rows are 1 labelTwo, 2 path, 3 warning, 4 noteTwo.
     */
    private JPanel buildInfoPage() {
        JPanel holder = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        int order = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.fill = 2;
        // 15 pixels below each row; anchor 18 (NORTHWEST) and fill 2 (HORIZONTAL) keep rows
        // left-aligned and full width.
        gbc.insets = new Insets(0, 0, 15, 0);
        gbc.anchor = 18;

        holder.add(labeledRow(order++, UiFactory.createTextArea(labelTwo, textWidth)), gbc);
        gbc.gridy++;
        // The path portion is a placeholder until setVisible inserts the real output path.
        summaryArea = UiFactory.createTextArea(infoPrefix + decode("") + infoSuffix, textWidth);
        holder.add(labeledRow(order++, summaryArea), gbc);

        // Platform notes appear only on systems that are neither Linux nor Mac; Windows gets its
        // own set, and any other system gets noteOne alone.
        if ((!PlatformInfo.isLinux()) && (!PlatformInfo.isMac())) {
            gbc.gridy++;
            if (PlatformInfo.isWindows()) {
                holder.add(labeledRow(order++, UiFactory.createTextArea(warningText, textWidth)), gbc);

                gbc.gridy++;
                holder.add(labeledRow(order++, UiFactory.createTextArea(noteTwo, textWidth)), gbc);

                if (ScreenshotDialog.flowFlag != 0) {
                    holder.add(labeledRow(order++, UiFactory.createTextArea(noteOne, textWidth)), gbc);
                }
            } else {
                holder.add(labeledRow(order++, UiFactory.createTextArea(noteOne, textWidth)), gbc);
            }
        }

        gbc.gridy++;
        // The glue fills both ways (fill 1 is BOTH) with weighty 1, taking all spare height so the
        // rows above stay packed at the top.
        gbc.fill = 1;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.insets = new Insets(0, 0, 0, 0);
        holder.add(Box.createGlue(), gbc);

        return holder;
    }

    /**
     * Builds the detail card: a lead hint chosen by single-shot mode, three step rows, an
     * unnumbered illustration, the path row and platform notes. On Linux outside single-shot mode
     * the numbers run 1 hintTwo, 2 to 4 the step labels, 5 path, 6 noteThree.
     */
    private JPanel buildDetailPage() {
        // flowFlag is read once, so every choice in this method uses the same value.
        int flagA = ScreenshotDialog.flowFlag;
        JPanel holder = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        int order = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 0, 6, 0);
        gbc.anchor = 18;

        // In single-shot mode hintTwo follows hintOne only when flowFlag is nonzero; otherwise
        // hintTwo alone leads the card.
        if (settings.isSingleShot()) {
            holder.add(labeledRow(order++, UiFactory.createTextArea(hintOneText, textWidth)), gbc);
            if (flagA != 0) {
                holder.add(labeledRow(order++, UiFactory.createTextArea(hintTwoText, textWidth)), gbc);
            }

        } else {
            holder.add(labeledRow(order++, UiFactory.createTextArea(hintTwoText, textWidth)), gbc);
        }

        gbc.gridy++;
        holder.add(labeledRow(order++, UiFactory.createTextArea(labelOne, textWidth)), gbc);
        gbc.gridy++;
        holder.add(labeledRow(order++, UiFactory.createTextArea(labelTwo, textWidth)), gbc);
        gbc.gridy++;
        holder.add(labeledRow(order++, UiFactory.createTextArea(labelThree, textWidth)), gbc);

        gbc.gridy++;
        // The illustration is indented 30 pixels and takes no number, so order is not advanced for
        // it.
        gbc.insets = new Insets(0, 30, 6, 0);
        Icon icon = pickIcon();
        // Alignment 2 is SwingConstants.LEFT.
        JLabel imageLabel = new JLabel(icon, 2);

        Dimension d = new Dimension(icon.getIconWidth(), icon.getIconHeight());
        // Fixing the minimum and preferred size to the icon's dimensions keeps the layout from
        // shrinking the image.
        imageLabel.setMinimumSize(d);
        imageLabel.setPreferredSize(d);

        holder.add(imageLabel, gbc);

        gbc.gridy++;
        gbc.insets = new Insets(0, 0, 6, 0);
        detailArea = UiFactory.createTextArea(infoPrefix + decode("") + infoSuffix, textWidth);
        holder.add(labeledRow(order++, detailArea), gbc);

        if ((!PlatformInfo.isLinux()) && (!PlatformInfo.isMac())) {
            gbc.gridy++;
            if (PlatformInfo.isWindows()) {
                holder.add(labeledRow(order++, UiFactory.createTextArea(warningText, textWidth)), gbc);

                gbc.gridy++;
                holder.add(labeledRow(order++, UiFactory.createTextArea(noteTwo, textWidth)), gbc);

                if (flagA != 0) {
                    holder.add(labeledRow(order++, UiFactory.createTextArea(noteOne, textWidth)), gbc);
                }
            } else {
                holder.add(labeledRow(order++, UiFactory.createTextArea(noteOne, textWidth)), gbc);
            }

        }

        // Linux is excluded from the block above, so noteThree is its only platform note.
        if (PlatformInfo.isLinux()) {
            gbc.gridy++;
            holder.add(labeledRow(order++, UiFactory.createTextArea(noteThree, textWidth)), gbc);
        }

        gbc.gridy++;
        gbc.fill = 1;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.insets = new Insets(0, 0, 0, 0);
        holder.add(Box.createGlue(), gbc);

        return holder;
    }

    /**
     * Lays out one numbered row: the "N. " label keeps its natural width with 3 pixels after it,
     * and the component takes the remaining width.
     */
    private JPanel labeledRow(int order, JComponent comp) {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints step = new GridBagConstraints();
        step.gridx = 0;
        step.gridy = 0;
        step.insets = new Insets(0, 0, 0, 3);
        step.anchor = 18;

        row.add(new JLabel(order + ". "), step);
        step.gridx = 1;
        step.insets = new Insets(0, 0, 0, 0);
        step.weightx = 1.0D;
        step.fill = 2;
        row.add(comp, step);

        return row;
    }

    // Picks the platform-specific illustration, falling back to the default one
    private Icon pickIcon() {
        // With flowFlag 0, the icon of the first matching platform is returned, checking Mac,
        // Linux, then Windows; with a nonzero flag every branch falls through, so the last lookup
        // decides the result.
        int flag = ScreenshotDialog.flowFlag;
        ImageIcon icon;
        if (PlatformInfo.isMac()) {
            icon = Localizer.getInstance().getIcon(decode(""));
            if (flag == 0) {
                return icon;
            }

        }

        if (PlatformInfo.isLinux()) {
            icon = Localizer.getInstance().getIcon(decode(""));
            if (flag == 0) {
                return icon;
            }

        }

        if (PlatformInfo.isWindows()) {
            icon = Localizer.getInstance().getIcon(decode(""));
            if (flag == 0) {
                return icon;
            }

        }

        icon = Localizer.getInstance().getIcon(decode(""));
        return icon;
    }

    /**
     * XORs each char with one of five keys picked by position modulo 5; the output keeps the
     * input's length, and a second pass restores the input.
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
                    key = 21;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 20;
                    break;

                default:
                  key = 53;
            }

            chars[idx] = (char) (ch ^ key);
        }

        return new String(chars);
    }
}
