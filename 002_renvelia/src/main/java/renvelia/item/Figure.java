package renvelia.item;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.undo.StateEditable;

import renvelia.v.xml.XmlElement;
import renvelia.node.SceneNode;
import renvelia.toolbar.MenuHost;
import renvelia.ui.DoubleDimension;

/**
 * A figure is the graphical representation of a node that
 * allows the user to interact with the node.
 * 
 */
public interface Figure extends Cloneable, StateEditable, MenuHost
{
    public Object clone();
    
    public SceneNode getOwner();
    
    public void setOwner(SceneNode owner);
    
    public void refresh();
    
    public void release();

    /**
     * Sets the visibility of this figure.
     */
    public void setEnabled(boolean visible);

    /**
     * Determines if this figure is currently visible.
     * 
     * @return true if the figure is not made invisible.
     */
    public boolean isVisible();

    /**
     * Moves the figure's position by a given delta.
     * 
     * @param x the horizontal displacement
     * @param y the vertical displacement
     */
    public void translate(double x, double y);

    /**
     * Paints the drawing representation to the given graphics context.
     * 
     * @param g the graphics context
     */
    public void paint(Graphics2D g);

    /**
     * Determines if this figure overlaps with a high precision rectangle.
     * 
     * @param bounds
     * @return true if the figure is at least partially inside the given bounds.
     */
    public boolean intersects(Rectangle2D bounds);

    /**
     * Determines if a the mouse is unambiguously over this figure.
     * 
     * @param mousePosition the test coordinates
     * @return true if the mouse is over this figure.
     */
    public boolean isNear(Point2D mousePosition, double tolerance);

    /**
     * Retrieves the dimension of the bounding rectangle of the
     * drawing item.
     * 
     * @return a DoubleDimension object
     */
    public DoubleDimension getSize();

    /**
     * Retrieves the dimension of the bounding rectangle of the
     * drawing item.
     * 
     * @return a Rectangle2D object
     * @see java.awt.geom.Rectangle2D
     */
    public Rectangle2D getBounds3();

    public void setLocation(double x, double y);

    /**
     * Zooms the figure by the specified amount
     * 
     * @param widthFactor the horizontal zoom factor
     * @param heightFactor the vertical zoom factor
     */
    public void resize(double widthFactor, double heightFactor);

    /**
     * Rotates the figure clockwise by the specified amount
     * 
     * @param angle clockwise rotation angle in degrees
     * @param x1 the x-coordinate of the pivot point
     * @param y1 the y-coordinate of the pivot point
     */
    public void rotate(double angle, double x1, double y1);

    public boolean isLocked();

    public XmlElement convertTo(XmlElement e);

    public int getPriority();

    /**
     * Copies all style properties from its node.
     */
    public void loadStyle();
    
	public int getPage();
}
