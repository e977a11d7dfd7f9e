package lorrodor.common.widgets;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A flat icon button based on basic UI.
 *
 */
public class FlatIconButton extends JButton {

//--------------------------------------------------------------------------------
// Models.

    /**
     * Default button UI.
     */
    private static final BasicButtonUI UI = new BasicButtonUI();

//--------------------------------------------------------------------------------
// Constructors.

    /**
     * Create minimum custom button selecting normal state icon placed on it.
     */
    public FlatIconButton(Icon icon) {
        this(icon, null);
    }

    /**
     * Create button specifying 'normal' state icon and 'pressed' state icon.
     */
    public FlatIconButton(Icon def_icon, Icon click_icon) {

        super(def_icon);

        setMargin(new Insets(0, 0, 0, 0));
        setOpaque(false);
        setBorder(new EmptyBorder(0, 0, 0, 0));
        setBorderPainted(false);
        setRolloverEnabled(false);

        if (click_icon != null) {
            setPressedIcon(click_icon);
        }

    }

//--------------------------------------------------------------------------------
// UI.

    /**
     * Always use the shared basic button UI.
     */
    public void updateUI() {
        setUI(UI);
    }

}
