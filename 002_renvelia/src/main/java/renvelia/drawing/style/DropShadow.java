package renvelia.drawing.style;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Hashtable;

import renvelia.command.UndoableAction;

/**
 * Drop shadow painter. Angle is in radians. Opacity is between 0 and 1.
 */
public class DropShadow extends Painter
{
    /**
     * Default shadow color.
     */
    private static Color SHADOW_COLOR = Color.gray;

    /**
     * Angle of drop shadow.
     */
    private double angle;

    /**
     * Opacity of shadow.
     */
    private float opacity;

    /**
     * Distance of the shadow offset.
     */
    private double distance;

    /**
     * Offset.
     */
    private Point2D offset;

    /**
     * Stored opacity.
     */
    private Composite composite;

    /**
     * Create a drop shadow painter.
     */
    public static DropShadow createDefault()
    {
        return create(-Math.PI / 8, .8f, 5);
    }

    /**
     * Create a drop shadow painter.
     */
    public static DropShadow create(double value, float solid, double size)
    {
    	return new DropShadow(value, solid, size);
	}

    /**
     * Constructs a drop shadow painter. Won't refresh the stored values
     * until the first time you render it!
     */
    public DropShadow()
    {
        super();
    }

    /**
     * Constructs a drop shadow painter. Won't refresh the stored values
     * until the first time you render it!
     */
    private DropShadow(double value, float solid, double size)
    {
        super();
        angle = value;
        opacity = solid;
        distance = size;
    }

    /**
     * Does nothing; the shadow needs a value to paint.
     */
    public void paint(Graphics2D g2d)
    {
    }

    /**
     * Rebuilds the cached offset and composite.
     */
    private void refresh()
    {
        offset = new Point2D.Double(distance * Math.cos(angle), distance * Math.sin(angle));
        composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    /**
     * Paint the drop shadow. The value should be a list containing the object
     * shape and two Boolean objects. The first value is the shape; the second
     * is whether to fill the shadow; the third is whether to draw the shadow.
     */
    public void paintValue(Graphics2D g2d, Object value)
    {
        Composite oldComposite = g2d.getComposite();

        if (value != null && value instanceof ArrayList)
        {
            if (offset == null)
            {
                refresh();
            }

            // add the shadow
            Area area = (Area) ((ArrayList) value).get(0);
            Boolean fill = (Boolean) ((ArrayList) value).get(1);
            Boolean draw = (Boolean) ((ArrayList) value).get(2);
            g2d.translate(offset.getX(), offset.getY());
            g2d.setComposite(composite);
            g2d.setPaint(SHADOW_COLOR);
            if (fill.equals(Boolean.TRUE))
                g2d.fill(area);
            if (draw.equals(Boolean.TRUE))
                g2d.draw(area);
            g2d.translate(-offset.getX(), -offset.getY());
            g2d.setComposite(oldComposite);
        }
    }

    /**
     * Gets the value of this attribute.
     */
    public Object getValue()
    {
        return null;
    }

    /** 
     * Sets the value of this attribute.
     */
    public void setValue(Object value)
    {
    }
	
    /**
     * Gets the angle for the shadow.
     */
    public double getAngle()
    {
        return angle;
    }
    
    /**
     * Gets the distance that the shadow is offset.
     */
    public double getDistance()
    {
        return distance;
    }
    
    /**
     * Gets the opacity for the shadow. Ranges from 0 to 1.
     */
    public float getOpacity()
    {
        return opacity;
    }
    
    /**
     * Sets the angle for the shadow.
     */
    public void setAngle(double angle)
    {
        this.angle = angle;
        offset = null;
    }
    
    /**
     * Sets the distance that the shadow is offset.
     */
    public void setDistance(double distance)
    {
        this.distance = distance;
        offset = null;
    }
    
    /**
     * Sets the opacity for the shadow. Ranges from 0 to 1.
     */
    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
        offset = null;
    }

    /**
     * Stores the state of this attibute.
     */
    public void storeState(Hashtable table)
    {
    	boolean oldToggled = PaintAttribute.toggled;
        table.put("angle", new Double(angle));
        table.put("distance", new Double(distance));
        table.put("opacity", new Double(opacity));
        if(oldToggled)
        	UndoableAction.buttonCount++;
    }

    /**
     * Restores the state of this attibute.
     */
    public void restoreState(Hashtable table)
    {
        if (table.containsKey("angle"))
            angle = ((Number) table.get("angle")).doubleValue();
        if (table.containsKey("distance"))
            distance = ((Number) table.get("distance")).doubleValue();
        if (table.containsKey("opacity"))
            opacity = ((Number) table.get("opacity")).floatValue();
        offset = null;
    }
    
    /** 
     * Decodes an XOR-obfuscated string.
     */
    private static String xorString(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 34;
                    break;
                case 1:
                    j = 12;
                    break;
                case 2:
                    j = 25;
                    break;
                case 3:
                    j = 121;
                    break;
                default:
                    j = 59;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
