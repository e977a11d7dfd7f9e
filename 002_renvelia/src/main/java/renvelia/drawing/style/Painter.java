package renvelia.drawing.style;

import java.awt.Graphics2D;

/**
 * Attribute that paints using the passed value.
 */
public abstract class Painter extends PaintAttribute
{
    /**
     * Paints the attribute using the passed value.
     */
    public abstract void paintValue(Graphics2D g2d, Object value);
}
