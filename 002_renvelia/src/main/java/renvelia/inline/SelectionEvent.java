package renvelia.inline;

import java.awt.Point;
import java.util.EventObject;
import java.util.Vector;

import renvelia.export2.Page;

/**
 * SelectionEvent a single event that wraps different selection-related
 * events from a PageView.
 */
public class SelectionEvent extends EventObject {
    //  Constants
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ITEMS = 1;
    public static final int TYPE_NAMED = 2;
    public static final int TYPE_FLAG = 3;

    //  Variables
    private int type = TYPE_NONE;
    private Page page;
    private Point point;
    private boolean additive;
    private boolean range;
    private Vector items;
    private String name;
    private String label;
    private boolean flagA;
    private boolean flagB;

    /**
     * Constructor
     *
     * @param source
     */
    public SelectionEvent(PageView source) {
        super(source);
    }

    /**
     * Sets an items event
     *
     * @param items
     * @param point
     * @param additive
     * @param range
     */
    public void setItems(Vector items, Point point, boolean additive, boolean range) {
        type = TYPE_ITEMS;
        this.items = items;
        if (this.items.size() == 1) {
            page = (Page) this.items.elementAt(0);
        }
        this.point = point;
        this.additive = additive;
        this.range = range;
    }

    /**
     * Sets a named-item event
     *
     * @param page
     * @param name
     * @param label
     */
    public void setNamed(Page page, String name, String label) {
        type = TYPE_NAMED;
        this.page = page;
        this.name = name;
        this.label = label;
    }

    /**
     * Sets a flag event
     *
     * @param page
     * @param flagA
     * @param flagB
     */
    public void setFlags(Page page, boolean flagA, boolean flagB) {
        type = TYPE_FLAG;
        this.page = page;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * Gets the page view associated with this event
     *
     * @return
     */
    public PageView getView() {
        return (PageView) getSource();
    }

    public int getType() {
        return type;
    }

    public Page getPage() {
        return page;
    }

    public Point getPoint() {
        return point;
    }

    public boolean isAdditive() {
        return additive;
    }

    public boolean isRange() {
        return range;
    }

    public Vector getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFlagA() {
        return flagA;
    }

    public boolean isFlagB() {
        return flagB;
    }
}
/* class SelectionEvent */
