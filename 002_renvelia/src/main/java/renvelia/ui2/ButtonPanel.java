/*
 * Gives a PaintedButton2 three sets of IconFrame painters: normal, rollover and pressed.
 * applyState maps a state code to nine-slot icon layouts. The icons are static, so they are loaded
 * from Localizer once, when the class is first used, and every button shares them. Each call to
 * applyState builds three new IconFrame objects, even when the state has not changed.
 */
package renvelia.ui2;

import javax.swing.Action;
import javax.swing.Icon;

import renvelia.component.IconFrame;
import renvelia.ui3.PaintedButton2;

import lorrodor.common.i18n.Localizer;

/**
 * <B>PURPOSE: </B>Button whose painters are chosen by a state.
 */
public class ButtonPanel extends PaintedButton2 {
    
    /**
     * The three state codes that applyState acts on. Any other int leaves the current painters as
     * they are.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;

    /**
     * Every icon field here asks Localizer for the same key, so the image in each slot depends
     * only on what Localizer returns for that key.
     */
    private static final Icon blankIcon = Localizer.getInstance().getIcon("background");

    private static final Icon toolIconI = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconJ = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconK = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconL = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconM = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconN = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconO = Localizer.getInstance().getIcon("background");
    private static final Icon toolIconP = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconQ = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconR = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconS = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconT = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconU = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconV = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconW = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconX = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconY = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconZ = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconAa = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconBb = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconCc = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconDd = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconEe = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconFf = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconGg = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconHh = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconIi = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconJj = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconKk = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconLl = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconMm = Localizer.getInstance().getIcon(
        "background"
    );
    private static final Icon toolIconNn = Localizer.getInstance().getIcon(
        "background"
    );

    // public constructors

    public ButtonPanel() {
        // No constructor calls applyState, so a new button keeps whatever painters PaintedButton2
        // gives it until a state is applied.
        super();
    }

    public ButtonPanel(String text) {
        super(text);
    }

    public ButtonPanel(Action action) {
        super(action);
    }

    public ButtonPanel(Icon icon) {
        super(icon);
    }

    public ButtonPanel(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * <B>PURPOSE: </B>Set the normal, rollover and pressed painters for the given state.
     */
    public void applyState(int state) {
        // State 0 puts M, O and Q (and their rollover and pressed partners) in slots 1, 7 and 8.
        // State 1 instead uses J, L and blankIcon there.
        if (state == STATE_0) {
            setNormalPainter(new IconFrame(toolIconM, toolIconJ, toolIconJ, toolIconI, toolIconL, toolIconL, toolIconO,
                    toolIconQ, toolIconK));
            setRolloverPainter(new IconFrame(toolIconX, toolIconU, toolIconU, toolIconT, toolIconW, toolIconW,
                    toolIconZ, toolIconBb, toolIconV));
            setPressedPainter(new IconFrame(toolIconIi, toolIconFf, toolIconFf, toolIconEe, toolIconHh, toolIconHh,
                    toolIconKk, toolIconMm, toolIconGg));
            // Each branch returns at once, so a matched state never reaches the later checks.
            return;
        }

        if (state == STATE_2) {
            setNormalPainter(new IconFrame(toolIconJ, toolIconJ, toolIconN, toolIconR, toolIconP, toolIconL, toolIconL,
                    blankIcon, toolIconK));
            setRolloverPainter(new IconFrame(toolIconU, toolIconU, toolIconY, toolIconCc, toolIconAa, toolIconW,
                    toolIconW, toolIconS, toolIconV));
            setPressedPainter(new IconFrame(toolIconFf, toolIconFf, toolIconJj, toolIconNn, toolIconLl, toolIconHh,
                    toolIconHh, toolIconDd, toolIconGg));
            return;
        }
        // The last check needs no return. A value that matches none of the three codes falls out
        // of the method without changing any painter.
        if (state == STATE_1) {
            setNormalPainter(new IconFrame(toolIconJ, toolIconJ, toolIconJ, toolIconI, toolIconL, toolIconL, toolIconL,
                    blankIcon, toolIconK));
            setRolloverPainter(new IconFrame(toolIconU, toolIconU, toolIconU, toolIconT, toolIconW, toolIconW,
                    toolIconW, toolIconS, toolIconV));
            setPressedPainter(new IconFrame(toolIconFf, toolIconFf, toolIconFf, toolIconEe, toolIconHh, toolIconHh,
                    toolIconHh, toolIconDd, toolIconGg));
        }
    }

    private static String xorDecode(String str) {
        char[] c = str.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ "\u007fg\u007ff<".charAt(i % 5));
        }
        return new String(c);
    }

}
