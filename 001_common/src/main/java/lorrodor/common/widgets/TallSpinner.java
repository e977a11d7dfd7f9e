package lorrodor.common.widgets;

import java.awt.Dimension;

import javax.swing.JSpinner;

/**
 * A spinner a bit taller than the standard one.
 *
 */
class TallSpinner
    extends JSpinner {

    /**
     * Get the standard preferred size; add a bit of height.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        return new Dimension(dimension.width, dimension.height + 2);
    }

}
