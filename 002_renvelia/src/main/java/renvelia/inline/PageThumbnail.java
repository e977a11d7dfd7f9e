/*
 * Draws one page as a fixed-size Swing component: a grey placeholder or the page image, a state
 * icon chosen from the selection and the page's visibility, optional flag and note icons, and a
 * right-aligned, clipped label. Painting happens under the component's scale, and the hit tests
 * scale the same static rectangles so clicks and tooltips match what was drawn. When the page has
 * no image, painting queues the thumbnail on SwingTaskQueue. That thread later posts a
 * RepaintTask, which builds the image through the page container's controller and then repaints. A
 * click on the label starts an edit in one InlineTextField that all thumbnails share.
 */
package renvelia.inline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;

import renvelia.component.UiFactory;
import renvelia.export2.Page;
import renvelia.item.BasicFigure;
import renvelia.item.ValueItem;
import renvelia.ui.ThumbnailCache;
import lorrodor.common.i18n.Localizer;

/**
 * PageThumbnail
 * <p>
 * Component that renders a page's image together with its label text
 * and state icons.
 */
public class PageThumbnail extends JComponent {

    //  Constants
    public static final String EMPTY_TEXT_2="";
    public static final String EMPTY_TEXT="";


    /**
     * refreshThumbnail asks for the image at this size, and the placeholder fill uses the same
     * size; IMAGE_BOUNDS puts the image at (11, 26) in unscaled component coordinates.
     */
    public static final Dimension THUMB_SIZE = new Dimension(128, 96);
    public static final Rectangle IMAGE_BOUNDS = new Rectangle(11, 26, THUMB_SIZE.width, THUMB_SIZE.height);
    /**
     * Grey fill painted in place of the image while none is available or while thumbnails are
     * switched off.
     */
    public static final Color PLACEHOLDER_COLOR = new Color(0xcc, 0xcc, 0xcc);

    /**
     * Origins are in unscaled coordinates: the label starts at (20, 11), the flag icon at (123,
     * 124), and the note icon 18 pixels to its left at (105, 124).
     */
    private static final Point TEXT_ORIGIN = new Point(20, 11);
    private static final Point ICON_ORIGIN = new Point(123, 124);
    private static final Point SECOND_ICON_ORIGIN = new Point(105, 124);
    /**
     * Half-opacity source-over composite, used for the image and label of a page whose
     * isWritable() is false.
     */
    private static final AlphaComposite DIMMED = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    //  Tooltip strings
    private static final String
            TOOLTIP_DEFAULT = Localizer.getInstance().getString("thumbnail.name"),
            TOOLTIP_LOCKED = Localizer.getInstance().getString("thumbnail.hidden"),
            TOOLTIP_ANNOTATED = Localizer.getInstance().getString("thumbnail.sound"),
            TOOLTIP_NOTES = Localizer.getInstance().getString("thumbnail.links"),
            TOOLTIP_CHECK = Localizer.getInstance().getString("thumbnail.selected"),
            TOOLTIP_ACTION = Localizer.getInstance().getString("thumbnail.edit");

    //  Images
    private static final UiFactory FONTS = UiFactory.getInstance();
    /**
     * Page-state icons are painted at (0, 0), one per combination of selected or not and writable
     * or not.
     */
    private static final Icon
            ICON_PLAIN = Localizer.getInstance().getIcon("thumbnail_plain.png"),
            ICON_CHECKED = Localizer.getInstance().getIcon("thumbnail_plain_checked.png"),
            ICON_LOCKED = Localizer.getInstance().getIcon("thumbnail_locked.png"),
            ICON_LOCKED_CHECKED = Localizer.getInstance().getIcon("thumbnail_locked_checked.png");
    /**
     * The fixed component size comes from the plain page icon; all four size methods return it,
     * and the label width is derived from it.
     */
    private static Dimension SIZE = new Dimension(ICON_PLAIN.getIconWidth(), ICON_PLAIN.getIconHeight());
    /**
     * Flag icons follow the same four-state scheme; their resource names are passed through
     * decode.
     */
    private static final Icon
            ICON_FLAG = Localizer.getInstance().getIcon(decode(EMPTY_TEXT)),
            ICON_FLAG_CHECKED = Localizer.getInstance().getIcon(decode(EMPTY_TEXT)),
            ICON_FLAG_LOCKED = Localizer.getInstance().getIcon(decode(EMPTY_TEXT)),
            ICON_FLAG_LOCKED_CHECKED = Localizer.getInstance().getIcon(decode(EMPTY_TEXT));
    /**
     * The flag rectangle serves both for painting and for tooltip hit testing; its size comes from
     * the unchecked flag icon.
     */
    private static Rectangle FLAG_BOUNDS = new Rectangle(ICON_ORIGIN.x, ICON_ORIGIN.y, ICON_FLAG.getIconWidth(), ICON_FLAG.getIconHeight());
    /**
     * Note icons follow the same four-state scheme as the flag icons.
     */
    private static final Icon
            ICON_NOTE = Localizer.getInstance().getIcon(decode(EMPTY_TEXT_2)),
            ICON_NOTE_CHECKED = Localizer.getInstance().getIcon(decode(EMPTY_TEXT_2)),
            ICON_NOTE_LOCKED = Localizer.getInstance().getIcon(decode(EMPTY_TEXT_2)),
            ICON_NOTE_LOCKED_CHECKED = Localizer.getInstance().getIcon(decode(EMPTY_TEXT_2));
    /**
     * The note rectangle is placed at SECOND_ICON_ORIGIN and takes its size from the unchecked
     * note icon.
     */
    private static Rectangle NOTE_BOUNDS = new Rectangle(SECOND_ICON_ORIGIN.x, SECOND_ICON_ORIGIN.y, ICON_NOTE.getIconWidth(), ICON_NOTE.getIconHeight());

    //  Selection handler
    private static InlineTextField HANDLER;

    //  Variables
    private static Rectangle TEXT_BOUNDS;

    /**
     * Factor applied to all painting and hit testing; 1.0 leaves coordinates unchanged.
     */
    private float scale = 1.0f;
    /**
     * May be null; every method that reads it checks for null first.
     */
    private Page page;
    private boolean selected = false;
    /**
     * Assigned only by enableDrag.
     */
    private DragGestureRecognizer dragRecognizer;
    /**
     * isEnabled and setEnabled read and write only this flag without calling super, so
     * JComponent's own enabled property is left unchanged.
     */
    private boolean enabledFlag = true;

    static {
        // Line metrics are taken once from the base font under an identity render context; only
        // their height is used.
        LineMetrics lm = FONTS.getBaseFont().getLineMetrics(
                decode(EMPTY_TEXT),
                new FontRenderContext(null, false, false));
        // The label area starts at (20, 11). Its width is the icon width minus 20 on each side,
        // and its height is one line of the base font.
        TEXT_BOUNDS = new Rectangle(
                TEXT_ORIGIN.x,
                TEXT_ORIGIN.y,
                SIZE.width - TEXT_ORIGIN.x * 2,
                (int) lm.getHeight());

        // A single editor serves every thumbnail; handleClick passes it the thumbnail that was
        // clicked.
        HANDLER = new InlineTextField();
    }

    /**
     * @return Returns the SIZE.
     */
    public static Dimension getThumbnailSize() {
        // Returns the shared static Dimension, so changing it would change the reported size of
        // every thumbnail.
        return SIZE;
    }

    /**
     * Creates a thumbnail for the given page
     *
     * @param page
     */
    public PageThumbnail(Page page) {
        super();
        setPage(page);
        // Setting any tooltip text registers the component with Swing's tooltip manager; the text
        // actually shown comes from getToolTipText(MouseEvent).
        setToolTipText(EMPTY_TEXT);
        setDoubleBuffered(true);
        // The component has no child components to arrange; everything is painted.
        setLayout(null);
    }

    /**
     * @param source
     * @param listener
     */
    public void enableDrag(DragSource source, DragGestureListener listener) {
        // Recognises copy or move drag gestures on this component and keeps the recognizer so
        // disableDrag can detach the listener.
        dragRecognizer = source.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, listener);
    }

    /**
     * @param listener
     */
    public void disableDrag(DragGestureListener listener) {
        // enableDrag must have been called first; otherwise dragRecognizer is still null.
        dragRecognizer.removeDragGestureListener(listener);
    }

    /**
     * @return Returns the page.
     */
    public Page getPage() {
        return page;
    }

    /**
     * @param page The page to set.
     */
    public void setPage(Page page) {
        this.page = page;
        if (this.page != null) {
            // Gives the page a back-reference to this component; a null page is stored without
            // linking.
            this.page.setComponent(this);
        }
    }

    /**
     * @return Returns the enabled.
     */
    public boolean isEnabled() {
        return enabledFlag;
    }

    /**
     * @param enabled The enabled to set.
     */
    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
    }

    /**
     * @param selected
     */
    public void setSelected(boolean selected) {
        // Repaints only when the value changes, and not at all while ignoreRepaint is set.
        if (selected != this.selected) {
            this.selected = selected;
            if (!getIgnoreRepaint()) {
                repaint();
            }
        }
    }

    /**
     * @return state
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the drawing scale
     *
     * @param scale Scaling factor to multiply by the item location
     */
    public void setScale(float scale) {
        // Same change check and ignoreRepaint rule as setSelected.
        if (scale != this.scale) {
            this.scale = scale;
            if (!getIgnoreRepaint()) {
                repaint();
            }
        }
    }

    /**
     * Gets the drawing scale
     *
     * @return scalingFactor
     */
    public float getScale() {
        return scale;
    }

    /**
     * Gets the label's area
     *
     * @return area (read-only)
     */
    public Rectangle getTextBounds() {
        // Shared static rectangle in unscaled coordinates; callers must not modify it.
        return TEXT_BOUNDS;
    }

    /**
     * @return Returns the hasMarks.
     */
    public boolean hasMarks() {
        // Marks exist when the left box, the right box or the page itself reports isReady(); the
        // checks run in that order.
        if (page == null) {
            return false;
        }
        if (page.getLeftBox() != null && page.getLeftBox().isReady()) {
            return true;
        }
        if (page.getRightBox() != null && page.getRightBox().isReady()) {
            return true;
        }
        if (page.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * @return Returns the hasNote.
     */
    public boolean hasNotes() {
        if (page == null) {
            return false;
        }

        // Every box item is cast to BasicFigure. The first one whose decoration is non-null and
        // selected yields true; if ViewerPanel.abortFlag is set, the scan stops and returns false.
        Vector notelist = page.getBoxItems();
        for (int i = 0; i < notelist.size(); i++) {
            ValueItem decoration = ((BasicFigure) notelist.elementAt(i)).getDecoration();
            if (decoration != null && decoration.isSelected()) {
                return true;
            }
            if (ViewerPanel.abortFlag) {
                break;
            }
        }
        return false;
    }

    /**
     * @return Returns the writable.
     */
    public boolean isWritable() {
        if (page == null) {
            // A thumbnail without a page counts as writable; otherwise the page's visibility
            // decides, and a hidden page gets the dimmed, locked look.
            return true;
        }
        return page.isVisible();
    }

    /**
     * Sets the visible label of the item
     *
     * @param name
     */
    public void setLabel(String name) {
        if (this.page != null) {
            String oldLabel = getLabel();
            // Compares against the formatted label from getLabel, not the stored name, before it
            // writes the name, repaints and fires a property change with the old and new labels.
            if (oldLabel.equals(name)) {
                return;
            }
            page.setName(name);
            if (!getIgnoreRepaint()) {
                repaint();
            }
            firePropertyChange(decode(EMPTY_TEXT), oldLabel, name);
        }
    }

    /**
     * Gets the visible label of this thumbnail
     */
    public String getLabel() {
        if (this.page == null) {
            return EMPTY_TEXT;
        }
        // The label shown is the page's formatName(true) result, not the raw name passed to
        // setLabel.
        return page.formatName(true);
    }

    /**
     * Queues this thumbnail for image loading on a secondary thread
     */
    public void loadImage() {
        if (this.page != null && page.getImage() == null) {
            // Nothing prevents the same thumbnail being queued more than once while its image is
            // null; each entry later causes another refresh and repaint.
            SwingTaskQueue.getInstance().enqueue(this);
        }
    }

    /**
     * Renders the page image at thumbnail size
     */
    public void refreshThumbnail() {
        if (this.page != null && this.page.getContainer() != null) {
            // Needs both a page and its container; the image is built at THUMB_SIZE and stored on
            // the page, where paintBackground reads it.
            page.setImage(page.getContainer().getController().createThumbnail(page, THUMB_SIZE, true));
        }
    }


    /**
     * Defines the standard rendering for a label
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        // The transform is saved and restored so that the scale applied below does not carry over
        // into super.paintComponent.
        AffineTransform transform = g2D.getTransform();

        // All painting below uses unscaled coordinates; at scale 0.5 the flag icon at (123, 124)
        // lands at about (61, 62).
        g2D.scale(scale, scale);

        paintBackground(g);
        paintIcons(g);

        paintText(g);

        g2D.setTransform(transform);

        super.paintComponent(g);
    }

    /**
     * @param g
     */
    protected void paintBackground(Graphics g) {
        // The abort flag is read once per paint.
        boolean abort = ViewerPanel.abortFlag;

        // The placeholder is drawn when there is no page, no image yet, or thumbnails are switched
        // off in ThumbnailCache, and loadImage queues the missing image.
        if (this.page == null || this.page.getImage() == null || !ThumbnailCache.getInstance().isShowThumbnails()) {
            // draw the standard 128 x 96 placeholder background if image not defined
            g.setColor(PLACEHOLDER_COLOR);
            g.fillRect(IMAGE_BOUNDS.x, IMAGE_BOUNDS.y, IMAGE_BOUNDS.width, IMAGE_BOUNDS.height);
            loadImage();
            if (!abort) {
                return;
            }
        }

        Image image = this.page.getImage();
        if (image != null) {
            // A writable page's image is drawn at full opacity; otherwise it is drawn with the
            // half-opacity composite, which is then restored.
            if (isWritable()) {
                g.drawImage(image, IMAGE_BOUNDS.x, IMAGE_BOUNDS.y, null);
                if (!abort) {
                    return;
                }
            }
            Graphics2D g2D = (Graphics2D) g;
            Composite o = g2D.getComposite();
            g2D.setComposite(DIMMED);
            g.drawImage(image, IMAGE_BOUNDS.x, IMAGE_BOUNDS.y, null);
            g2D.setComposite(o);

        }
    }

    /**
     * Paints the page, flag and note icons individually.
     *
     * @param g
     */
    protected void paintIcons(Graphics g) {
        // The labelled block picks one page icon: plain for unselected and writable, checked for
        // selected and writable, locked for unselected and not writable, and locked-checked for
        // selected and not writable.
        boolean abort = ViewerPanel.abortFlag;

        // paint the page icons as plain or checked
        pageIcon:
        {
            if (!isSelected() && isWritable()) { // unchecked
                ICON_PLAIN.paintIcon(this, g, 0, 0);
                if (!abort) {
                    break pageIcon;
                }
            }
            if (isSelected() && isWritable()) {
                ICON_CHECKED.paintIcon(this, g, 0, 0);
                if (!abort) {
                    break pageIcon;
                }
            }
            if (!isSelected() && !isWritable()) {
                ICON_LOCKED.paintIcon(this, g, 0, 0);
                if (abort) {
                    ICON_LOCKED_CHECKED.paintIcon(this, g, 0, 0);
                }
            } else {
                ICON_LOCKED_CHECKED.paintIcon(this, g, 0, 0);
            }
        }

        // paint the flag icon if the page has marks/flags
        flagIcon:
        {
            // The flag icon is drawn only when hasMarks() is true, using the same four-way choice
            // at FLAG_BOUNDS.
            if (hasMarks())
            {
                if (!isSelected() && isWritable()) {
                    ICON_FLAG.paintIcon(this, g, FLAG_BOUNDS.x, FLAG_BOUNDS.y);
                    if (!abort) {
                        break flagIcon;
                    }
                }
                if (isSelected() && isWritable()) {
                    ICON_FLAG_CHECKED.paintIcon(this, g, FLAG_BOUNDS.x, FLAG_BOUNDS.y);
                    if (!abort) {
                        break flagIcon;
                    }
                }

                if (!isSelected() && !isWritable()) {
                    ICON_FLAG_LOCKED.paintIcon(this, g, FLAG_BOUNDS.x, FLAG_BOUNDS.y);
                    if (abort) {
                        ICON_FLAG_LOCKED_CHECKED.paintIcon(this, g, FLAG_BOUNDS.x, FLAG_BOUNDS.y);
                    }
                } else {
                    ICON_FLAG_LOCKED_CHECKED.paintIcon(this, g, FLAG_BOUNDS.x, FLAG_BOUNDS.y);
                }
            }
        }

        //  Paint the note icon if the page has notes/decorations
        if (hasNotes())
        {
            // unchecked
            if (!isSelected() && isWritable()) {
                // Drawn only when hasNotes() is true, which scans the page's box items on every
                // paint; the four-way choice is the same as for the page icon.
                ICON_NOTE.paintIcon(this, g, NOTE_BOUNDS.x, NOTE_BOUNDS.y);
                if (!abort) {
                    return;
                }
            }
            // checked
            if (isSelected() && isWritable()) {
                ICON_NOTE_CHECKED.paintIcon(this, g, NOTE_BOUNDS.x, NOTE_BOUNDS.y);
                if (!abort) {
                    return;
                }
            }
            //locked
            if (!isSelected() && !isWritable()) {
                ICON_NOTE_LOCKED.paintIcon(this, g, NOTE_BOUNDS.x, NOTE_BOUNDS.y);
                if (!abort) {
                    return;
                }
            }
            //checked and locked
            ICON_NOTE_LOCKED_CHECKED.paintIcon(this, g, NOTE_BOUNDS.x, NOTE_BOUNDS.y);
        }
    }

    /**
     * @param g
     */
    protected void paintText(Graphics g) {
        // Paint the label text
        Graphics2D g2 = (Graphics2D) g.create();
        // Black base font; antialiasing is switched on only when the thumbnail is scaled.
        g2.setColor(java.awt.Color.black);
        g2.setFont(FONTS.getBaseFont());
        if (scale != 1.0) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        FontMetrics metrics = g2.getFontMetrics();

        // Right-justify the text
        int drawX = TEXT_BOUNDS.x + TEXT_BOUNDS.width - metrics.stringWidth(getLabel());
        // Right-justifies the label: drawX is the right edge minus the text width. For example, x
        // 20, width 80 and text 100 wide give 0, which is clamped to 20 so the text starts at the
        // left edge and the overflow is clipped on the right.
        if (drawX < TEXT_BOUNDS.x) {
            drawX = TEXT_BOUNDS.x;
        }
        // The baseline sits one maximum ascent below the top of the label area.
        int drawY = TEXT_BOUNDS.y + metrics.getMaxAscent();

        // Dim read-only labels and clip the text within the TEXT_BOUNDS
        Composite o = g2.getComposite();
        if (!isWritable()) {
            g2.setComposite(DIMMED);
        }

        // g2 is a copy of g made after scaling, so the clip to TEXT_BOUNDS and the dimming stay
        // off the caller's Graphics.
        g2.setClip(g2.getClipBounds().intersection(TEXT_BOUNDS));

        g2.drawString(getLabel(), drawX, drawY);

        g2.setComposite(o);
    }

    //  Swing-specific sizing methods
    public Dimension getMaximumSize() {
        // The size is fixed at the icon size whatever the scale.
        return SIZE;
    }

    public Dimension getMinimumSize() {
        return SIZE;
    }

    public Dimension getPreferredSize() {
        return SIZE;
    }

    /**
     * Reports the fixed size even if the component's actual bounds differ.
     */
    public Dimension getSize() {
        return SIZE;
    }

    /**
     * Handle tooltip text generation
     *
     * @param event
     */
    public String getToolTipText(MouseEvent event) {
        // No tooltip while the thumbnail's own flag is disabled. The regions are tried in the
        // order label, flag, note, and the flag and note texts appear only when that indicator is
        // present.
        if (!isEnabled()) {
            return null;
        }
        Point point = event.getPoint();
        if (isOverText(point)) {
            return TOOLTIP_DEFAULT;
        } else if (isOverFlag(point)) {
            if (hasMarks()) {
                return TOOLTIP_ANNOTATED;
            }
        } else if (isOverNote(point)) {
            if (hasNotes()) {
                return TOOLTIP_NOTES;
            }
        }
        return null;
    }

    /**
     * Handle clicks
     *
     * @param event
     * @return
     */
    public boolean handleClick(MouseEvent event) {
        // Returns true when the click landed on the label and started an edit in the shared
        // editor, so the caller can treat the click as handled.
        if (isEnabled() && isOverText(event.getPoint())) {
            HANDLER.startEditing(this);
            return true;
        }
        return false;
    }

    //  Utility methods
    protected boolean isOverText(Point point) {
        // Event points are in component coordinates, so the unscaled rectangles are scaled before
        // the test.
        return scaleRect(TEXT_BOUNDS).contains(point);
    }

    protected boolean isOverFlag(Point point) {
        return scaleRect(FLAG_BOUNDS).contains(point);
    }

    protected boolean isOverNote(Point point) {
        return scaleRect(NOTE_BOUNDS).contains(point);
    }

    protected Rectangle scaleRect(Rectangle rect) {
        // At scale 1.0 this returns the shared static rectangle itself; otherwise it returns a
        // new, truncated copy, so FLAG_BOUNDS at scale 0.5 starts at (61, 62) with half the width
        // and height.
        if (scale == 1.0) {
            return rect;
        } else {
            return new Rectangle(
                    (int) (rect.getX() * scale),
                    (int) (rect.getY() * scale),
                    (int) (rect.getWidth() * scale),
                    (int) (rect.getHeight() * scale));
        }
    }

    /**
     * XORs each character with one of five constants chosen by its index mod 5; the output has the
     * same length, and applying it twice gives back the input.
     */
    private static String decode(String msg) {
        int i = 0;
        final char[] msgArray = msg.toCharArray();
        for (int l = msgArray.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    msgArray[i] ^= 84;
                    break;
                case 1:
                    msgArray[i] ^= 36;
                    break;
                case 2:
                    msgArray[i] ^= 32;
                    break;
                case 3:
                    msgArray[i] ^= 59;
                    break;
                default:
                    msgArray[i] ^= 96;
                    break;
            }
        }
        return new String(msgArray);
    }
}
/* class PageThumbnail */
