package lorrodor.common.widgets;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * Basically, just a regular JButton that has its minimum allowed dimension
 * enforced.
 *
 */
class MinWidthButton
    extends JButton {

    /**
     * Supply text to the button upon instantiation.
     *
     * @param text title
     */
    MinWidthButton(String text) {
        super(text);
    }

    /**
     * Return the minimum size when it is wider than the standard preferred
     * size.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        Dimension dimension_min = getMinimumSize();
        if (dimension_min.width > dimension.width) {
            return dimension_min;
        }
        return dimension;
    }
}
