package renvelia.item;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import renvelia.command.UndoableAction;
import renvelia.edit.ChoiceList;
import renvelia.export2.Drawable;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.drawing.style.AlphaState;
import renvelia.drawing.style.ColorState;
import renvelia.drawing.style.StrokeStyle;
import renvelia.node.SceneNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.ui.DoubleDimension;

import org.jdom.Element;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringUtils;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.xml.StrokeCodec;
import lorrodor.common.util.ValueFormatter;

/**
 * The base class for all geometric figures.
 * Supports basic styles, appearance, and selection.
 * Handles automatic style updates and persistence
 * operations.
 */
public class BasicFigure implements Figure, Drawable
{
    public static final String KEY_A = "";
    public static final String KEY_B = "";
    public static final String KEY_C = "";
    public static final String KEY_D = "";
    public static final String KEY_E = "";
    public static final String KEY_F = "";
    public static final String KEY_G = "";
    public static final String KEY_H = "";

    private SceneNode owner;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public SceneNode getOwner()
    {
        return owner;
    }

    @Override
    public void setOwner(SceneNode owner)
    {
        this.owner = owner;
    }
    
    /**
     * Creates a replica copy of this figure.
     * By default any editable attribute is copied.
     * 
     * @return the duplicate object
     */
    public Object clone()
    {
        BasicFigure cloned = null;
        try {
            cloned = (BasicFigure) super.clone();
        }
        catch (CloneNotSupportedException e) {
            QExceptionManager.getInstance().handle(e);
        }
        
        if (decoration != null) {
            cloned.decoration = (ValueItem) decoration.clone();
        }
        cloned.opacity = (AlphaState) opacity.clone();
        cloned.fillColor = (ColorState) fillColor.clone();
        cloned.lineColor = (ColorState) lineColor.clone();
        cloned.borderColor = (ColorState) borderColor.clone();
        cloned.stroke = (StrokeStyle) stroke.clone();
        return cloned;
    }

    /**
     * Update visual appearance according to node style.
     */
    public void loadStyle()
    {
        SettingsNode cfg = getStyleSource();
        if (cfg != null) {
            NodeAttribute attrInterior = cfg.findAttribute(decodeKey(KEY_A));
            if (attrInterior != null) {
                setLineColor((Color) attrInterior.getValue());
            }
            NodeAttribute attrOpacity = cfg.findAttribute(decodeKey(KEY_B));
            if (attrOpacity != null) {
                setOpacity(((Float) attrOpacity.getValue()).floatValue());
            }
            NodeAttribute attrFrame = cfg.findAttribute(decodeKey(KEY_C));
            if (attrFrame != null) {
                setBorderColor((Color) attrFrame.getValue());
            }
            NodeAttribute attrLineWidth = cfg.findAttribute(decodeKey(KEY_E));
            if (attrLineWidth != null) {
                setLineWidth(((Integer) attrLineWidth.getValue()).intValue());
            }
        }
    }
    
	public int getPage()
	{
		return 0;
	}

    public void refresh() 
    {
    }

    public void release()
    {
    }

    /**
     * Determines if this item is locked, allowing no user
     * drawing operations.
     * 
     * @return false by default.
     */
    public boolean isLocked()
    {
        return false;
    }

    /**
     * A template service to draw the generic stroke shape.
     * 
     * @param g the graphic context
     */
    public void paintStroke(Graphics2D g)
    {
    }

    /**
     * A template service to draw the generic body shape.
     * 
     * @param g the graphic context
     */
    public void paintOutline(Graphics2D g)
    {
    }

    /**
     * A service to draw the highlight shape.
     * 
     * @param g the graphic context
     */
    public void paintHighlight(Graphics2D g)
    {
    }

    /**
     * A template for drawing all included shapes.
     * 
     * @param g the graphic context
     */
    public void paintContent(Graphics2D g)
    {
        if (isHighlighted()) {
            paintHighlight(g);
        }
        if (getLineColor() != null) {
            getOpacityObject().paint(g);
            g.setColor(getLineColor());
            paintOutline(g);
        }
        BasicFigure.defaultShadow.paint(g);
        if (getStroke() != null && getBorderColor() != null) {
            g.setColor(getBorderColor());
            g.setStroke(getStroke());
            paintStroke(g);
        }
        if (getDecoration() != null && !getDecoration().isHidden()) {
            Point origin = getOrigin();
            g.drawImage(ValueItem.ICON.getImage(), origin.x, origin.y, 
                    ValueItem.ICON.getIconWidth(), 
                    ValueItem.ICON.getIconHeight(), null);
        }
        g.setColor(BasicFigure.highlightFill.getColor());
        g.setStroke(BasicFigure.defaultStroke.getStroke());
        BasicFigure.defaultShadow.paint(g);
    }

    /**
     * Returns the rectangle covered by the decoration icon.
     * 
     * @return the rectangle
     */
    public Rectangle getBoundsOnScreen()
    {
        Point origin = getOrigin();
        return new Rectangle(origin.x, origin.y, 
                ValueItem.ICON.getIconWidth(), 
                ValueItem.ICON.getIconHeight()); 
    }

    /**
     * Finds the point where the decoration icon is drawn.
     */
    public Point getOrigin()
    {
        return new Point(1, 1);
    }

    /**
     * Returns the width of the figure in model units.
     * 
     * @return the width
     */
    public double getWidth()
    {
        return getSize().getWidth();
    }

    /**
     * Returns the height of the figure in model units.
     * 
     * @return the height
     */
    public double getHeight()
    {
        return getSize().getHeight();
    }

    /**
     * The distance from the figure to the given point.
     * 
     * @param mousePosition the target coordinates
     * @return the distance in pixel, not a number by default
     */
    public double distanceTo(Point2D mousePosition)
    {
        return Double.NaN;
    }

    /**
     * Finds the center of the bounding rectangle of this figure.
     * 
     * @return a new point object
     */
    public Point2D getCenter()
    {
        Rectangle2D bounds = getBounds3();
        return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
    }

    /**
     * Moves the figure's position by a given delta.
     * 
     * @param x the horizontal displacement
     * @param y the vertical displacement
     */
    public void translate(double x, double y)
    {
    }

    /**
     * Zooms the figure by the specified amount
     * 
     * @param widthFactor the horizontal zoom factor
     * @param heightFactor the vertical zoom factor
     */
    public void resize(double widthFactor, double heightFactor)
    {
    }

    /**
     * Rotates the figure clockwise by the specified amount
     * 
     * @param angle clockwise rotation angle in degrees
     * @param x1 the x-coordinate of the pivot point
     * @param y1 the y-coordinate of the pivot point
     */
    public void rotate(double angle, double x1, double y1)
    {
    }

    /**
     * Sets the extends of the drawing.
     * Does nothing by default.
     * 
     * @param size a DoubleDimension object
     * @see DoubleDimension
     */
    public void setDimension(DoubleDimension size)
    {
    }

    private boolean resizable = true;

    /**
     * Determines if this canvas item is resizable.
     * 
     * @return true for resizable items
     */
    public boolean isResizable()
    {
        return resizable;
    }

    /**
     * Sets the drawing item as resizable.
     * 
     * @param resizable true to enable drawing resizing
     */
    public void setResizable(boolean resizable)
    {
        this.resizable = resizable;
    }

    private boolean movable;

    /**
     * Determines if this canvas object can be moved.
     * 
     * @return true if this items can be moved using the mouse and keyboard. 
     */
    public boolean isMovable()
    {
        return movable;
    }

    /**
     * Sets the drawing item as movable.
     * 
     * @param movable true to enable drawing relocation
     */
    public void setMovable(boolean movable)
    {
        this.movable = movable;
    }

    /**
     * A top-level entry for drawing a drawing item.
     * Invisible figures are not painted.
     * 
     * @param g the graphic context
     */
    public void paint(Graphics2D g)
    {
        if (!isVisible()) {
            return;
        }
        paintContent(g);
    }

    /**
     * Determines if this item drawing item will never accept
     * user drawing operations.
     * 
     * @return true if the item can be ignored.
     */
    public boolean isNotEditable()
    {
        return !isDraggable();
    }

    /**
     * Determines if the resize handle on the given edge is offered.
     * 
     * @param edge the edge, 1 (top) clockwise to 8 (top left)
     * @return true by default
     */
    public boolean isHandleVisible(int edge)
    {
        return true;
    }

    /**
     * Determines if this item can be moved using a drag
     * gesture with the given modifier.
     * 
     * @return true if the item is draggable.
     */
    public boolean isDraggableMode(int modifier)
    {
        return isDraggable();
    }

    /**
     * Determines if this figure overlaps with a high precision rectangle.
     * 
     * @param bounds
     * @return true if the figure is at least partially inside the given bounds.
     */
    public boolean intersects(Rectangle2D bounds)
    {
        return false;
    }

    /**
     * Determines if the cursor is unambiguously over this figure.
     * 
     * @param mousePosition the test coordinates
     * @return true if tested point qualifies to be over this figure.
     */
    public boolean isNear(Point2D mousePosition, double tolerance)
    {
        return false;
    }

    /**
     * Retrieves the dimension of the bounding rectangle of the
     * drawing item.
     * 
     * @return a DoubleDimension object
     */
    public DoubleDimension getSize()
    {
        Rectangle2D bounds = getBounds3();
        return new DoubleDimension(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Retrieves the dimension of the bounding rectangle of the
     * drawing item.
     * 
     * @return a Rectangle2D object
     */
    public Rectangle2D getBounds3()
    {
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * Move to location.
     * 
     * @param x3
     * @param y3
     */
    public void setLocation(double x3, double y3)
    {
    }

    private boolean draggable = true;

    /**
     * Determines if this graphical element can be moved.
     * 
     * @return true - if this items can be moved using the mouse gestures.
     */
    public boolean isDraggable()
    {
        return draggable;
    }

    /**
     * Sets the ability to be dragged as a whole.
     * 
     * @param draggable
     */
    public void setDraggable(boolean draggable)
    {
        this.draggable = draggable;
    }

    private boolean rotatable = true;

    /**
     * Determines if this graphical element is able to be rotated.
     * 
     * @return true - if this item can be rotated using the mouse and keyboard.
     */
    public boolean isRotatable()
    {
        return rotatable;
    }

    /**
     * Sets the ability to rotate motion.
     * 
     * @param rotatable conditionally disabled
     */
    public void setRotatable(boolean rotatable)
    {
        this.rotatable = rotatable;
    }

    private boolean visible = true;

    /**
     * Determines if this figure is currently visible.
     * 
     * @return if this item is made visible.
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Sets the visibility of this figure.
     */
    public void setEnabled(boolean visible)
    {
        this.visible = visible;
    }

    public void setVisible(boolean visible)
    {
        setEnabled(visible);
    }

    public void storeState(Hashtable state)
    {

        int i = BasicFigure.stateVersion;
        state.put("draggable", Boolean.valueOf(isDraggable()));
        state.put("rotatable", Boolean.valueOf(isRotatable()));
        state.put("visible", Boolean.valueOf(isVisible()));
        state.put("highlighted", Boolean.valueOf(isHighlighted()));
        if (getDecoration() != null && !getDecoration().isHidden()) {
            Hashtable control = new Hashtable();
            getDecoration().storeState(control);
            state.put("decoration", control);
        }
        Hashtable control = new Hashtable();
        state.put("style", control);
        if (getOpacityObject() != null) {
            Hashtable hs = new Hashtable();
            control.put("opacity", hs);
            getOpacityObject().storeState(hs);
        }
        if (fillColor != null) {
            Hashtable hs = new Hashtable();
            control.put("fill", hs);
            fillColor.storeState(hs);
        }
        if (lineColor != null) {
            Hashtable hs = new Hashtable();
            control.put("line", hs);
            lineColor.storeState(hs);
        }
        if (borderColor != null) {
            Hashtable hs = new Hashtable();
            control.put("border", hs);
            borderColor.storeState(hs);
        }
        if (stroke != null) {
            Hashtable hs = new Hashtable();
            stroke.storeState(hs);
            control.put("stroke", hs);
        }
        if (UndoableAction.buttonCount != 0) {
            BasicFigure.stateVersion = i + 1;
        }
    }

    public void restoreState(Hashtable state)
    {

        if (state.containsKey("draggable")) {
            setDraggable(((Boolean) state.get("draggable")).booleanValue());
        }
        if (state.containsKey("rotatable")) {
            setRotatable(((Boolean) state.get("rotatable")).booleanValue());
        }
        if (state.containsKey("visible")) {
            setEnabled(((Boolean) state.get("visible")).booleanValue());
        }
        if (state.containsKey("highlighted")) {
            setHighlighted(((Boolean) state.get("highlighted"))
                    .booleanValue());
        }
        if (state.containsKey("decoration")) {

            Hashtable control = (Hashtable) state.get("decoration");
            if (getDecoration() == null) {
                setDecoration(new ValueItem());
            }
            getDecoration().restoreState(control);
        }
        if (state.containsKey("style")) {

            Hashtable ctrl = (Hashtable) state.get("style");
            if (ctrl.containsKey("opacity")) {
                Hashtable control = (Hashtable) ctrl.get("opacity");
                getOpacityObject().restoreState(control);
            }
            if (ctrl.containsKey("fill")) {
                Hashtable control = (Hashtable) ctrl.get("fill");
                fillColor.restoreState(control);
            }
            if (ctrl.containsKey("line")) {
                Hashtable control = (Hashtable) ctrl.get("line");
                lineColor.restoreState(control);
            }
            if (ctrl.containsKey("border")) {
                Hashtable control = (Hashtable) ctrl.get("border");
                borderColor.restoreState(control);
            }
            if (ctrl.containsKey("stroke")) {
                Hashtable control = (Hashtable) ctrl.get("stroke");
                stroke.restoreState(control);
                if (isSnapEnabled()) {
                    stroke.normalizeStroke();
                }
                if (BasicFigure.stateVersion == 0) {
                    return;
                }
            }
            stroke.setStroke(null);
        }
    }

    protected void writeStroke(XmlElement e)
    {
        BasicStroke basic = (BasicStroke) getStroke();
        if (basic != null) {
            XmlUtil.setElementAttribute(e, "stroke",
                    ValueFormatter.formatColor(getBorderColor()));
            StrokeCodec.writeStroke(e, basic);
            if (BasicFigure.stateVersion == 0) {
                return;
            }
        }
        StrokeCodec.setDouble(e, 0.0);
    }

    protected void writeLineColor(XmlElement e)
    {
        XmlUtil.setElementAttribute(e, "color",
                ValueFormatter.formatColor(getLineColor()));
    }

    protected void writeOpacity(XmlElement e)
    {
        if (getOpacity() != 1) {
            XmlUtil.setElementAttribute(e, "opacity",
                    Float.toString(getOpacity()));
        }
    }

    protected void writeDecoration(XmlElement e)
    {
        if (decoration != null) {
            XmlElement data = new XmlElement("note");
            e.addContent(decoration.writeTo(data));
        }
    }

    public XmlElement convertTo(XmlElement e)
    {
        if (!StringUtils.isEmpty(name)) {
            XmlUtil.setElementAttribute(e, "name", name);
        }
        writeLineColor(e);
        writeOpacity(e);
        writeStroke(e);
        writeDecoration(e);
        if (!isDraggable()) {
            XmlUtil.setElementAttribute(e, "draggable",
                    Boolean.toString(isDraggable()));
        }
        if (!isRotatable()) {
            XmlUtil.setElementAttribute(e, "rotatable",
                    Boolean.toString(isRotatable()));
        }
        if (isHighlighted()) {
            XmlUtil.setElementAttribute(e, "highlight",
                    "true");
        }
        if (!StringUtils.isEmpty(getLinkUrl())) {
            XmlUtil.setElementAttribute(e, "link", getLinkUrl());
        }
        if (!StringUtils.isEmpty(getLinkTarget())) {
            XmlUtil.setElementAttribute(e, "target", getLinkTarget());
        }
        return e;
    }

    public void load(Element e, Map map)
    {
        int i = BasicFigure.stateVersion;
        setLineColor(ValueFormatter.getColorOrDefault(e, "color", Color.BLACK));
        setOpacity(AttributeReader.getFloatAttribute(e, "opacity", 1.0F));
        setBorderColor(StrokeCodec.getStrokeColor(e));
        BasicStroke basic = StrokeCodec.readStroke(e);
        if (basic.getLineWidth() == 0) {
            basic = null;
        }
        setStroke(basic);
        Element dElement = e.getChild("note");
        if (dElement != null) {
            setDecoration(new ValueItem(dElement, map));
        }
        setDraggable(AttributeReader.getBooleanAttribute(e, "draggable", true));
        setRotatable(AttributeReader.getBooleanAttribute(e, "rotatable", true));
        String val = e.getAttributeValue("highlight");
        setHighlighted("true".equalsIgnoreCase(val));
        setLinkUrl(e.getAttributeValue("link"));
        setLinkTarget(e.getAttributeValue("target"));
        if (i != 0) {
            UndoableAction.buttonCount++;
        }
    }

    /**
     * A hook for additional preparations during adding
     * into composition. Does nothing by default.
     */
    public void onAdded()
    {
    }

    /**
     * Retrieve configuration panel for DrawingManager to manipulate shape properties.
     * 
     * @return an initialized tool bar
     */
    public CommandToolBar getSettings()
    {
        return null;
    }

    /**
     * The context specific popup menu for this kind of
     * of drawing.
     * 
     * @return an initialized menu
     */
    public ContextPopupMenu getMenu()
    {
        return null;
    }

    private ValueItem decoration = null;

    /**
     * The decoration item of this figure.
     * Null by default.
     * 
     * @return the decoration item object
     */
    public ValueItem getDecoration()
    {
        return decoration;
    }

    /**
     * Sets the figure's decoration.
     * @param decoration the decoration item object
     */
    public void setDecoration(ValueItem decoration)
    {
        this.decoration = decoration;
    }

    private boolean highlighted = false;

    /**
     * Checks if this figure is displayed as highlighted.
     * 
     * @return true if display as highlighted
     */
    public boolean isHighlighted()
    {
        return highlighted;
    }

    /**
     * Sets this object to be displayed as highlighted.
     * 
     * @param highlighted true if display as highlighted
     */
    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

	private AlphaState opacity = new AlphaState();

	/**
	 * Retrieves the current opacity value of this figure.
	 * 
	 * @return opacity the opacity value.
	 */
	public float getOpacity()
	{
		return opacity.getAlpha();
	}

	/**
	 * Retrieves the current opacity state of this figure.
	 * 
	 * @return the opacity state object
	 */
	public AlphaState getOpacityObject()
	{
		return opacity;
	}

	/**
	 * Sets the opacity value of this figure.
	 */
	public void setOpacity(float opacity)
	{
		this.opacity.setAlpha(opacity);
	}

	/**
	 * Applies the opacity settings to the graphics context.
	 */
	public void paintOpacity(Graphics2D g)
	{
		opacity.paintValue(g, null);
	}

	private ColorState fillColor = new ColorState(Color.black);

	/**
	 * Retrieves the fill color used for the drawing item.
	 * 
	 * @return the fill color.
	 */
	public Color getFillColor()
	{
		return fillColor.getColor();
	}

	/**
	 * Sets the fill color used for the drawing item.
	 * 
	 * @param fill the fill color.
	 */
	public void setFillColor(Color fill)
	{
		fillColor.setColor(fill);
	}

	private ColorState lineColor = new ColorState(Color.white);

	/**
	 * Retrieves the line fill color used for the drawing item.
	 * 
	 * @return the fill color.
	 */
	public Color getLineColor()
	{
		return lineColor.getColor();
	}

	/**
	 * Sets the line fill color used for the drawing item.
	 * 
	 * @param fill the fill color.
	 */
	public void setLineColor(Color fill)
	{
		lineColor.setColor(fill);
	}

	/**
	 * Checks if a line fill color is set.
	 */
	public boolean hasStrokeColor()
	{
		return getLineColor() != null;
	}

	// Frame features

	private ColorState borderColor = new ColorState(Color.black);

    /**
	 * Retrieves the perimeter color used for the drawing item.
	 * 
	 * @return the stroke color.
	 */
	public Color getBorderColor()
	{
		return borderColor.getColor();
	}

	/**
	 * Sets the perimeter color used for the drawing item.
	 * 
	 * @param strokeColor the stroke color.
	 */
	public void setBorderColor(Color strokeColor)
	{
		borderColor.setColor(strokeColor);
	}

	private StrokeStyle stroke = new StrokeStyle();

	/**
	 * Gets the stroke component of the drawing item.
	 * 
	 * @return the current stroke style
	 */
	public Stroke getStroke()
	{
		return stroke.getStroke();
	}

	/**
	 * Sets the Stroke component.
	 * 
	 * @param style the stroke style
	 */
	public void setStroke(Stroke style)
	{
		stroke.setStroke(style);
	}

	/**
	 * Gets the width of the default line weight.
	 * 
	 * @return the line width in model units, 0 if no line
	 */
	public int getLineWidth()
	{
		Stroke stroke = getStroke();
		if (stroke == null) {
			return 0;
		}
		return (int) ((BasicStroke) stroke).getLineWidth();
	}

	/**
	 * Sets the stroke component using a new line width value.
	 * 
	 * @param lineWidth the new line width
	 */
	public void setLineWidth(int lineWidth)
	{
		BasicStroke stroke = (BasicStroke) getStroke();
		BasicStroke newStroke = null;
		if (lineWidth > 0) {
			if (stroke == null) {
				newStroke = new BasicStroke(lineWidth, BasicStroke.CAP_SQUARE,
						BasicStroke.JOIN_MITER, 3, new float[] { 1 }, 0);
			}
			else {
				newStroke = new BasicStroke(lineWidth, stroke.getEndCap(),
						stroke.getLineJoin(), stroke.getMiterLimit(),
						stroke.getDashArray(), stroke.getDashPhase());
			}
		}
		setStroke(newStroke);
	}

	/**
     * Sets whether a restored stroke gets normalized.
     * 
     * @param snapEnabled true to normalize restored strokes
     */
	public void setSnapEnabled(boolean snapEnabled)
	{
		this.snapEnabled = snapEnabled;
	}

	private boolean snapEnabled = true;

	/**
	 * Determines if a restored stroke gets normalized.
	 * 
	 * @return true to normalize restored strokes.
	 */
	public boolean isSnapEnabled()
	{
		return snapEnabled;
	}

	public int getPriority()
	{
		return 50;
	}

	public SettingsNode getStyleSource()
	{
		return null;
	}

    public void onToggle()
    {
        
    }

	// template shape

	protected static final AlphaState defaultShadow = new AlphaState();

	protected static final ColorState defaultFill = new ColorState(Color.black);
	protected static final ColorState highlightFill = new ColorState(Color.white);
	protected static final ColorState defaultBorder = new ColorState(Color.black);

	protected static final StrokeStyle defaultStroke = new StrokeStyle();

	protected String name;

	private String linkUrl;
	private String linkTarget;

	/**
	 * Retrieves the URL string for this canvas item.
	 */
	public String getLinkUrl()
	{
		return linkUrl;
	}

	/**
	 * Retrieves the hyperlink target for the hyperlink drawing item.
	 */
	public String getLinkTarget()
	{
		return linkTarget;
	}

	/**
	 * Sets the URL string for this canvas item.
	 * 
	 * @param string the hyperlink reference.
	 */
	public void setLinkUrl(String string)
	{
		linkUrl = string;
	}

	/**
	 * Sets the hyperlink target for this canvas item.
	 * 
	 * @param target the optional browser target.
	 */
	public void setLinkTarget(String target)
	{
		linkTarget = target;
	}

	public String getLocalizedName()
	{
		return Localizer.getInstance().getString(decodeKey(KEY_G));
	}
	
	public static int stateVersion = 0;

	private static String decodeKey(String key)
	{
		char[] c = key.toCharArray();
		int length = c.length;
		for (int i = 0; i < length; i++) {
			char m;
			switch (i % 5) 
			{
			case 0:
				m = (char) 0x24;
				break;
			case 1:
				m = (char) 0x16;
				break;
			case 2:
				m = (char) 0x0E;
				break;
			case 3:
				m = (char) 0x32;
				break;
			default:
				m = (char) 0x7E;
			}
			c[i] = (char) (c[i] ^ m);
		}
		return new String(c);
	}
}
