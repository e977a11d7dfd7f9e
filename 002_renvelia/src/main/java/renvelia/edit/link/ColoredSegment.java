/*
 * A link edge variant that holds a fixed three-colour palette and layout defaults, and otherwise
 * relies on LinkEdge. Node and handle creation, updates and XML reading pass straight to the
 * superclass. Export requests its element for a plain LinkEdge and fills it with this object's
 * content. The options toolbar and context menu are shared singleton instances.
 */
package renvelia.edit.link;

import java.awt.Color;
import java.util.Map;

import renvelia.item.ValueItem;
import renvelia.drawing.style.ColorState;
import renvelia.export2.UndoablePosition;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.node.ComponentNode;
import renvelia.toolbar.BaseOptionsPanel;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.ImageAdjustMenu;

import org.jdom.Element;

public class ColoredSegment extends LinkEdge {

    public static final Color NEUTRAL_COLOR;

    public static final Color RED_COLOR;

    public static final Color GREEN_COLOR;

    private static final int DEFAULT_WIDTH = 150;

    private static final int DEFAULT_HEIGHT = 75;

    private static final int DEFAULT_GAP = 3;

    public static int mode = 0;

    private int startOffset;

    private int endOffset;

    private UndoablePosition titleColor;

    private UndoablePosition bodyColor;

    private ValueItem headerItem;

    private ValueItem footerItem;

    private boolean expanded;

    private String prefix;

    private String suffix;

    private String label;

    private boolean highlighted;

    private ColorState leftEdge;

    private ColorState rightEdge;

    /**
     * Runs the no-argument constructor first, so the empty prefix and suffix are in place before
     * fromXml reads the element.
     */
    public ColoredSegment(final Element rootElement, final Map attributes) {
        this();
        this.fromXml(rootElement, attributes);
    }

    public ColoredSegment() {
        this.expanded = false;
        this.prefix = "";
        this.suffix = "";
    }

    protected ComponentNode createNode() {
        return super.createNode((Map) null);
    }

    protected ComponentNode createStartHandle() {
        return super.createStartHandle();
    }

    protected ComponentNode createEndHandle() {
        return super.createEndHandle();
    }

    public void onUpdate() {
        super.onUpdate();
    }

    public XmlElement toXml(final XmlElement xmlElement) {
        // The element is requested for a fresh LinkEdge rather than for this object, then filled
        // by this segment's writeContent. When no element is produced, null is returned and
        // nothing is written.
        XmlElement element = XmlUtil.createElementFor(new LinkEdge());
        if (element != null) {
            this.writeContent(element);
        }
        return element;
    }

    public void fromXml(final Element rootElement, final Map attributes) {
        super.fromXml(rootElement, attributes);
    }

    public CommandToolBar getSettings() {
        final CommandToolBar toolBar = BaseOptionsPanel.getInstance();
        // The toolbar is a shared instance, so each call rebinds its action handler to this
        // segment, and the last caller receives its actions.
        toolBar.setActionHandler(this);
        return toolBar;
    }

    public ContextPopupMenu getMenu() {
        return ImageAdjustMenu.getInstance8();
    }

    static {
        // The palette is fixed once at class load; the neutral colour is the standard AWT gray.
        NEUTRAL_COLOR = Color.gray;
        RED_COLOR = new Color(123, 31, 32);
        GREEN_COLOR = new Color(36, 109, 37);
    }
}
