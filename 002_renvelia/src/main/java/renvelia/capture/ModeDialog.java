/*
 * Shows a count message above three mutually exclusive radio choices and reports the chosen one as
 * an int code. The constructor builds everything in one grid column and selects the first choice.
 * setMode later rewrites the message for a new count and resets the selection, and getMode maps
 * the selected button to 0, 1 or 2, the values of the MODE_ constants. Constructing an instance
 * also raises the shared static ScreenshotDialog.flowFlag by one when UndoableAction.buttonCount
 * is nonzero.
 */
package renvelia.capture;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import renvelia.command.UndoableAction;
import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;
import lorrodor.common.i18n.Localizer;

public class ModeDialog extends BaseButton {
    /**
     * Codes that getMode returns for the first, second and third radio buttons.
     */
    public static final int MODE_DEFAULT = 0;

    public static final int MODE_SECOND = 1;

    public static final int MODE_THIRD = 2;

    private static final String titleText = Localizer.getInstance().getString("capture.done.title");

    private static final String emptyText = "";

    private static final String firstLabel = Localizer.getInstance().getString("capture.done.add");

    private static final String secondLabel = Localizer.getInstance().getString("capture.done.more");

    private static final String thirdLabel = Localizer.getInstance().getString("capture.done.again");

    protected ScreenshotDialog settings;

    protected JTextArea messageArea;

    protected JRadioButton firstRadio;

    protected JRadioButton secondRadio;

    protected JRadioButton thirdRadio;

    public ModeDialog(ScreenshotDialog dialog, int width) {
        super(titleText, "", null, true);
        // The flag is read on entry, so the increment at the end builds on its value at that
        // point.
        int flagA = ScreenshotDialog.flowFlag;

        settings = dialog;

        ButtonGroup group = new ButtonGroup();
        JPanel holder = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;
        gbc.anchor = 18;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 0, 0, 0);

        // Starts with a count of 0 until setMode supplies the real one.
        messageArea = UiFactory.createTextArea(Localizer.getInstance().format("capture.done.count", new Integer(0)), width);

        holder.add(messageArea, gbc);
        gbc.gridy += 1;
        // The first radio sits a small gap below the message; the second and third both use the
        // strut size's height as their top inset, since the constraints are reused without a
        // reset.
        gbc.insets = new Insets(UiFactory.getSmallGap().height, 0, 0, 0);

        firstRadio = new JRadioButton(firstLabel);
        group.add(firstRadio);

        holder.add(firstRadio, gbc);
        gbc.gridy += 1;
        gbc.insets = new Insets(UiFactory.getStrutWidth().height, 0, 0, 0);

        secondRadio = new JRadioButton(secondLabel);
        group.add(secondRadio);

        holder.add(secondRadio, gbc);
        gbc.gridy += 1;

        thirdRadio = new JRadioButton(thirdLabel);
        group.add(thirdRadio);

        holder.add(thirdRadio, gbc);
        // The first button is the default choice when the dialog opens.
        firstRadio.setSelected(true);

        getContentPanel().add(holder, decode(""));

        // Carries the shared control flag forward
        if (UndoableAction.buttonCount != 0) {
            flagA++;
            ScreenshotDialog.flowFlag = flagA;
        }
    }

    /**
     * The argument is the count shown in the message, not a MODE_ code: setMode(3) formats
     * capture.done.count with 3, then resets the choice to the first button so the next pick
     * starts from the default.
     */
    public void setMode(int myMode) {
        String txt = Localizer.getInstance().format("capture.done.count", new Integer(myMode));

        messageArea.setText(txt);
        firstRadio.setSelected(true);
    }

    /**
     * Checks the second button and then the third; if neither is selected, the result is 0, which
     * is MODE_DEFAULT.
     */
    public int getMode() {
        int screenShotMode = 0;
        if (secondRadio.isSelected()) {
            screenShotMode = 1;
        } else if (thirdRadio.isSelected()) {
            screenShotMode = 2;
        }

        return screenShotMode;
    }

    /**
     * Same position-keyed XOR scheme with its own five keys; running it twice returns the input.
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
                    key = 126;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 86;
                    break;

                default:
                  key = 118;
            }

            chars[idx] = (char) (ch ^ key);
        }

        return new String(chars);
    }
}
