/*
 * An OK/Cancel dialog that offers three modes as radio buttons, each followed by an indented
 * explanatory text area. The header shows the title, a hint and ViewletItem.ICON, and the footer
 * shows a separator. All texts are fetched through Localizer into static fields when the class
 * loads. getSelectedMode maps whichever button is selected to MODE_KEEP, MODE_FIRST or
 * MODE_SECOND, and it reads buttons that exist only after createMainPanel has run.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import renvelia.component.InfoHeaderPanel;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;

import lorrodor.common.i18n.Localizer;

public class PublishOptionsPanel extends OkCancelDialog {

    /**
     * getSelectedMode returns one of these three values. MODE_FIRST matches replaceRadio and
     * MODE_SECOND matches appendRadio.
     */
    public static final int MODE_KEEP = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    private final static String panelTitle = Localizer.getInstance().getString(decode(""));
    private final static String panelHint = Localizer.getInstance().getString(decode(""));
    private final static String keepLabel = Localizer.getInstance().getString(decode(""));
    private final static String keepNote = Localizer.getInstance().getString(decode(""));
    private final static String firstLabel = Localizer.getInstance().getString(decode(""));
    private final static String firstNote = Localizer.getInstance().getString(decode(""));
    private final static String secondLabel = Localizer.getInstance().getString(decode(""));
    private final static String secondNote = Localizer.getInstance().getString(decode(""));
    /**
     * The width given to each explanatory text area, and so the width at which its text wraps.
     */
    private final static int textWidth = 350;

    /**
     * The two constructors differ only in whether the owner is a Dialog or a Frame.
     */
    public PublishOptionsPanel(Dialog parent) {
        super(parent, panelTitle);
    }

    public PublishOptionsPanel(Frame parent) {
        super(parent, panelTitle);
    }

    protected JComponent createMainPanel() {
        keepRadio = new JRadioButton(keepLabel);
        Font buttonFont = keepRadio.getFont();
        keepRadio.setFont(buttonFont.deriveFont(Font.BOLD));
        keepRadio.setSelected(true);
        replaceRadio = new JRadioButton(firstLabel);
        buttonFont = replaceRadio.getFont();
        replaceRadio.setFont(buttonFont.deriveFont(Font.BOLD));
        replaceRadio.setSelected(true);
        appendRadio = new JRadioButton(secondLabel);
        buttonFont = appendRadio.getFont();
        appendRadio.setFont(buttonFont.deriveFont(Font.BOLD));
        // Adding the three buttons to one group lets at most one of them be selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(keepRadio);
        group.add(replaceRadio);
        group.add(appendRadio);

        // Rows from top to bottom: keep button, its note, replace button, its note, append button,
        // its note, all in a single column.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = constraints.NORTHWEST;
        p.add(keepRadio, constraints);
        // Note rows stretch across the width and are indented by the radio-button indent, so the
        // text lines up with the button label rather than its circle.
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.fill = constraints.HORIZONTAL;
        constraints.insets.top = UiFactory.getIconGap().height;
        constraints.insets.left = UiFactory.getRadioButtonIndent();
        p.add(UiFactory.createTextArea(keepNote, textWidth), constraints);

        // Button rows must reset weight, fill and left inset, because the constraints object
        // carries the note row's values forward. Each button after the first gets a button-spacing
        // gap above it, while the first keeps a top inset of 0.
        constraints.gridy++;
        constraints.weightx = 0;
        constraints.fill = constraints.NONE;
        constraints.insets.top = UiFactory.getButtonSpacing().height;
        constraints.insets.left = 0;
        p.add(replaceRadio, constraints);
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.fill = constraints.HORIZONTAL;
        constraints.insets.top = UiFactory.getIconGap().height;
        constraints.insets.left = UiFactory.getRadioButtonIndent();
        p.add(UiFactory.createTextArea(firstNote, textWidth), constraints);
        constraints.gridy++;
        constraints.weightx = 0;
        constraints.fill = constraints.NONE;
        constraints.insets.top = UiFactory.getButtonSpacing().height;
        constraints.insets.left = 0;
        p.add(appendRadio, constraints);
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.fill = constraints.HORIZONTAL;
        constraints.insets.top = UiFactory.getIconGap().height;
        constraints.insets.left = UiFactory.getRadioButtonIndent();
        p.add(UiFactory.createTextArea(secondNote, textWidth), constraints);
        return p;
    }

    public int getSelectedMode() {
        // Only the replace and append buttons are tested; if neither is selected, including when
        // keep is, the result is MODE_KEEP.
        if (replaceRadio.isSelected()) {
            return MODE_FIRST;
        } else if (appendRadio.isSelected()) {
            return MODE_SECOND;
        } else {
            return MODE_KEEP;
        }
    }

    protected JComponent createTopPanel() {
        // The header shows the same title as the window together with the hint text.
        return new InfoHeaderPanel(panelTitle, panelHint, ViewletItem.ICON);
    }

    protected JComponent createBottomPanel() {
        return new JSeparator();
    }

    // Restores a string kept in masked form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 104;
                    break;
            }
            // The XOR key is chosen by index mod 5, so the same routine both masks and restores.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    /**
     * These buttons are created only in createMainPanel.
     */
    private JRadioButton keepRadio;
    private JRadioButton replaceRadio;
    private JRadioButton appendRadio;
}
