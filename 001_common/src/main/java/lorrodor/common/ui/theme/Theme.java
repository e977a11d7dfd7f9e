package lorrodor.common.ui.theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.UIManager;

import lorrodor.common.util.PlatformInfo;

/**
 * Fonts, colors and spacings of the dialogs and panels, following the host platform.
 */
public class Theme {

    private static Theme instance;

    private final Font defaultFont;
    private final Font titleFont;

    public static Theme getInstance() {
        if (instance == null) {
            instance = new Theme();
        }
        return instance;
    }

    protected Theme() {
        Font font = UIManager.getFont("Label.font");
        if (font == null) {
            font = new Font("Dialog", Font.PLAIN, 12);
        }
        defaultFont = font;
        titleFont = font.deriveFont(Font.BOLD);
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public Color getBackground() {
        return Color.white;
    }

    /** @return Outer insets of a dialog's content */
    public Insets getDialogInsets() {
        if (PlatformInfo.isWindows()) {
            return new Insets(6, 6, 6, 6);
        }
        if (PlatformInfo.isMac()) {
            return new Insets(12, 20, 20, 20);
        }
        return new Insets(10, 10, 10, 10);
    }

    /** @return Insets inside a panel or titled border */
    public Insets getPanelInsets() {
        if (PlatformInfo.isMac() || PlatformInfo.isWindows()) {
            return new Insets(14, 11, 11, 11);
        }
        return new Insets(10, 10, 10, 10);
    }

    /** @return Alignment of a row of dialog buttons: 0 right, 1 center, 2 left */
    public int getDialogInsetsTop() {
        return 0;
    }

    /** @return Gap between rows and between components of a dialog */
    public int getGap() {
        return PlatformInfo.isMac() ? 12 : 6;
    }

    /** @return Gap between two buttons of a row */
    public int getButtonGap() {
        return getGap();
    }

    /** @return Minimum width of a button, or -1 for none */
    public int getRowHeightLimit() {
        if (PlatformInfo.isMac()) {
            return 96;
        }
        if (PlatformInfo.isWindows()) {
            return 75;
        }
        return -1;
    }

    /** @return Horizontal and vertical spacing around labelled content */
    public Dimension getSpacing() {
        return new Dimension(12, 8);
    }

    public Insets getNoInsets() {
        return new Insets(0, 0, 0, 0);
    }

    /** @return Padding of a title on the left of a header panel */
    public Insets getLeftPadding() {
        return new Insets(10, 10, 0, 10);
    }

    /** @return Padding of a subtitle, indented below its title */
    public Insets getIndentedPadding() {
        return new Insets(4, 20, 10, 10);
    }

    public Insets getUniformPadding() {
        return new Insets(10, 10, 10, 10);
    }

    public JComponent getSeparator() {
        return new JSeparator();
    }
}
