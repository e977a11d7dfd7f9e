package lorrodor.common.widgets;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A button that does not implement readable label but only shows the icons
 * bound. Cannot get focus.
 *
 */
public class MultiIconButton extends JButton {

//--------------------------------------------------------------------------------
// Constructors.

    /**
     * Just a single icon, minimal management.
     */
    public MultiIconButton(Icon icon) {
        this(icon, null, null, null, null);
    }

    /**
     * Set up default icons.
     */
    public MultiIconButton(Icon def_icon, Icon press_icon, Icon off_icon) {
        this(def_icon, press_icon, off_icon, null, null);
    }

    /**
     * Set up all icons; null icons are skipped.
     */
    public MultiIconButton(Icon def_icon, Icon press_icon, Icon off_icon, Icon disabled_selected_icon, Icon selected_icon) {

        if (def_icon != null) setIcon(def_icon);
        if (press_icon != null) setPressedIcon(press_icon);
        if (off_icon != null) setDisabledIcon(off_icon);
        if (disabled_selected_icon != null) setDisabledSelectedIcon(disabled_selected_icon);
        if (selected_icon != null) setSelectedIcon(selected_icon);

        setOpaque(false);
        setFocusable(false);
        setFocusPainted(false);
        setFocusable(false);
        setMargin(new Insets(0, 0, 0, 0));
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setBorderPainted(false);
        setRolloverEnabled(false);

    }

//--------------------------------------------------------------------------------
// Text.

    /**
     * Stub -text getter always returns null.
     *
     */
    public String getText() {
        return null;
    }

    /**
     * Stub -text setter always ignores the actual setting text.
     */
    public void setText(String text) {
    }

//--------------------------------------------------------------------------------
// Refresh.

    /**
     * Standard behaviour plus reset of the UI.
     */
    public void updateUI() {
        super.updateUI();
        setUI(BasicButtonUI.createUI(this));
    }

}
