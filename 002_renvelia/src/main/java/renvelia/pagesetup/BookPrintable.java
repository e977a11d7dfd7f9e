/*
 * Renders a scene's pages onto printer sheets through the AWT Printable contract. getPageCount
 * chooses the pages by a range setting and the shadow flag, then spreads them one, four or nine to
 * a sheet. print checks the sheet index, lets registered PrintListeners cancel the job, and passes
 * the imageable area to drawPage. drawPage draws the title, date, rule and page label and shrinks
 * the body rectangle. drawLayout splits the body into cells, and drawItem scales each page into
 * its cell from an offscreen image that paintItem fills by changing the scene's visibility,
 * bounds, style and highlights for the paint call and then resetting them.
 */
package renvelia.pagesetup;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterGraphics;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;

import renvelia.draw.Span;
import renvelia.edit.handles.ArcHandle;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.item.Figure;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.edit.link.PathMover;
import renvelia.node.ComponentNode;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;

public class BookPrintable implements Printable {

    /**
     * Holds every layout choice: range mode, cells per sheet, header and footer flags, and
     * highlight flags. It is read on each call, so a change between calls affects later sheets.
     */
    private PageSetup settings;

    private Scene document;

    /**
     * Offscreen ARGB image of the last page painted. It is created once, sized from the first page
     * drawn, and then cleared and reused for each later page.
     */
    private BufferedImage cache;

    /**
     * Index of the page held in cache, so that cached page is not painted again when it is asked
     * for twice in a row.
     */
    private int cachedIndex;

    /**
     * Stays null until the first addListener, which lets print skip building a PrintContext when
     * nobody listens.
     */
    private Vector listeners;

    private final static Font titleFont =
            new Font(decode(""), Font.BOLD, 12);

    private final static Font footerFont =
            new Font(decode(""), Font.ITALIC, 8);

    private final static Font dateFont =
            new Font(decode(""), Font.PLAIN, 10);

    /**
     * Localized word placed before the 1-based sheet number in the footer label.
     */
    private final static String pageLabel =
            Localizer.getInstance().getString("print.page");

    // Gap below the header line, and gap between cells.
    private final static double headerGap = 10;

    private final static double gutter = 10;

    private static ImageIcon logo;

    public BookPrintable(PageSetup pageSetup,
                         Scene scene) {
        settings = pageSetup;
        document = scene;
        // -1 marks the cache as empty, since valid item indices start at 0, so the first drawItem
        // always renders.
        cachedIndex = -1;
    }

    public void addListener(PrintListener listener) {
        if (listeners == null) {
            // Create vector on first add.
            listeners = new Vector();
        }
        listeners.add(listener);
    }

    public void removeListener(PrintListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Calls each listener in registration order with the same context, so any of them can mark it
     * cancelled before print checks it.
     */
    protected void notifyListeners(PrintContext context) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                PrintListener listener = (PrintListener) listeners.elementAt(i);
                listener.onPage(context);
            }
        }
    }

    public int getPageCount() {

        // for tuples, 1 page per item.
        // for duos, 1 page per four items.
        // for pairs, 1 page per nine items.

        int count = countPages();

        // An empty selection must return early, because the formula below would give 1 for a count
        // of 0: (0 - 1) / 4 is 0 in integer division.
        if (count == 0) {
            return 0;
        }

        // Sheets are the selected page count divided by the cells per sheet, rounded up. With 10
        // pages, alignment 0 gives 10 sheets, 1 gives 1 + 9/4 = 3, and any other value gives 1 +
        // 9/9 = 2.
        int i = 0;
        if (settings.getHeaderAlignment() == 0) {
            i = count;
        } else if (settings.getHeaderAlignment() == 1) {
            i = 1 + (count - 1) / 4;
        } else {
            i = 1 + (count - 1) / 9;
        }
        return i;
    }

    // helper: return a count of pages (items) in range of page settings.
    private int countPages() {

        // Footer alignment picks the range: 0 covers only the index in the top margin, 1 the span
        // from left to right margin, and any other value the whole scene.
        if (settings.getFooterAlignment() == 0) {
            return countItemsBetween(settings.getTopMargin(), settings.getTopMargin());
        } else if (settings.getFooterAlignment() == 1) {
            return countItemsBetween(settings.getLeftMargin(), settings.getRightMargin());
        }
        return countItemsBetween(0, document.getChildCount() - 1);
    }

    // helper: return a count of pages (items) in document,
    // from first to last.
    private int countItemsBetween(int first,
                                  int last) {
        // Out-of-range or reversed bounds yield 0 instead of an exception, so getPageCount
        // tolerates settings that no longer fit the scene.
        if ((first < 0) || (last >= document.getChildCount())
                || (first > last)) {
            return 0;
        }
        int i = 0;
        for (int k = first; k <= last; k++) {
            Page page = (Page) document.getChild(k);
            // The condition reduces to printing shadows or the page being visible, so hidden pages
            // are skipped only when shadows are off.
            if (((settings.isPrintShadows()))
                    || ((!settings.isPrintShadows()) && page.isVisible())) {
                i++;
            }
        }
        return i;
    }

    /**
     * Maps a 0-based position among the selected pages back to a scene page, using the same range
     * choice as countPages so that positions line up with the count.
     */
    private Page getItem(int index) {

        if (settings.getFooterAlignment() == 0) {
            return findItem(index, settings.getTopMargin(), settings.getTopMargin());
        } else if (settings.getFooterAlignment() == 1) {
            return findItem(index, settings.getLeftMargin(), settings.getRightMargin());
        }
        return findItem(index, 0, document.getChildCount() - 1);
    }

    private Page findItem(int index,
                          int first,
                          int last) {
        int count = 0;
        // Walks the range with the same filter as countItemsBetween and returns the page whose
        // running count equals index. Example: range 2..5, page 3 hidden, shadows off gives
        // positions 0, 1, 2 for pages 2, 4 and 5.
        for (int k = first; k <= last; k++) {
            Page page = (Page) document.getChild(k);
            if (((settings.isPrintShadows()))
                    || ((!settings.isPrintShadows()) && page.isVisible())) {
                if (count == index) {
                    // found it.
                    return page;
                }
                count++;
            }
        }
        // Reached when index is at or past the number of matching pages. The exception carries
        // that number and is caught by drawSafely.
        throw new ArrayIndexOutOfBoundsException(count);
    }

    // implement Printable interface.
    public int print(Graphics graphics,
                     PageFormat format,
                     int pageIndex) {

        // determine how many pages we have.
        int pageCount = getPageCount();

        // Indices outside 0..pageCount-1 return NO_SUCH_PAGE, which tells the printing system the
        // document has ended.
        if ((pageIndex >= 0) && (pageIndex < pageCount)) {

            // -------------------
            // notify printListeners.
            // -------------------
            if (listeners != null) {
                // The job is taken from the printer graphics so that a cancelling listener can
                // stop the whole job, not just this sheet.
                PrinterJob job = ((PrinterGraphics) graphics).getPrinterJob();
                PrintContext context = new PrintContext(this,
                        format, job, pageIndex);

                notifyListeners(context);
                // A cancelled context stops the job and reports this sheet as missing, which ends
                // the run.
                if (context.isCancelled()) {
                    job.cancel();
                    return Printable.NO_SUCH_PAGE;
                }
            }

            // -------------------
            // draw the page.
            // -------------------
            Graphics2D g = (Graphics2D) graphics;

            // Moves the origin to the imageable area so drawPage can work in coordinates from 0 to
            // width and from 0 to height.
            g.translate(format.getImageableX(),
                    format.getImageableY());

            // Sizes are truncated to whole units before they are used for the header, the footer
            // and the body.
            drawPage(g,
                    (int) format.getImageableWidth(),
                    (int) format.getImageableHeight(),
                    pageIndex);

            return Printable.PAGE_EXISTS;
        }
        return Printable.NO_SUCH_PAGE;
    }

    // main drawing method.
    private void drawPage(Graphics2D g,
                          int width,
                          int height,
                          int pageIndex) {

        g.setColor(Color.black);
        g.setFont(titleFont);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // These metrics are taken while the title font is set and serve only to place the title
        // baseline.
        FontMetrics titleMetrics = g.getFontMetrics();
        // body starts as the whole area and is trimmed by the header and footer before pages are
        // laid out in it.
        Rectangle2D.Double body =
                new Rectangle2D.Double(0, 0,
                        width, height);

        // clear background
        g.setColor(Color.white);
        g.fill(body);

        g.setColor(Color.black);

        // draw title, if any.
        if (settings.isCollate()) {
            // The title is drawn only when collate is set, with its top at the area's top edge.
            g.drawString(settings.getPrinterName(),
                    0,
                    titleMetrics.getMaxAscent());
        }

        // draw date, if any.
        g.setFont(dateFont);
        FontMetrics metrics = g.getFontMetrics();
        if (settings.isShowDate()) {
            String date = (DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT)).format(
                    new Date());
            // Right-aligned: x is the width minus the string width, so the text ends at the right
            // edge.
            g.drawString(date,
                    width - metrics.stringWidth(date),
                    metrics.getMaxAscent());
        }

        // calc space needed for header.
        if (settings.isCollate()
                || settings.isShowDate()) {

            // The rule sits one unit below a full line of the date font, and it is placed by that
            // font even when only the title is shown.
            int lineY = metrics.getMaxAscent()
                    + metrics.getMaxDescent() + 1;

            g.drawLine(0, lineY, width, lineY);

            // The body moves down past the rule, plus 3 units and headerGap, and loses the same
            // height. Example: ascent 10 and descent 3 give lineY 14, so body.y becomes 14 + 3 +
            // 10 = 27.
            body.y += (double) lineY + 3 + headerGap;
            body.height -= lineY + 3 + headerGap;
        }

        // draw page number, at bottom right.
        if (settings.isShowPageNumbers()) {
            String label = pageLabel + " " + (pageIndex + 1);
            // The baseline is placed one descent above the bottom, so descenders stay inside the
            // area.
            g.drawString(label,
                    width - metrics.stringWidth(label),
                    height - metrics.getMaxDescent());

            // The footer reserve is one full line of the date font, leading included.
            body.height -= (double) (metrics.getMaxDescent()
                    + metrics.getMaxAscent() + metrics.getLeading());
        }

        // draw body.
        drawLayout(g, pageIndex, body);
    }

    // draw layout within body space.
    private void drawLayout(Graphics2D g,
                            int pageIndex,
                            Rectangle2D.Double body) {

        // Determine x, y, width, height for each
        // sub-page. Pass to drawItem, within the
        // same graphics object.

        // -------------------
        // draw layout.
        // -------------------
        if (settings.getHeaderAlignment() == 0) {

            // -------------------
            // tuple.
            // -------------------
            drawSafely(g, pageIndex, body);

        } else if (settings.getHeaderAlignment() == 1) {

            // -------------------
            // duos: a 2 x 2 grid.
            // -------------------

            double cellWidth = (body.width - gutter) / 2;
            // Two cells and one gutter share each dimension. Example: a body 500 wide gives cells
            // (500 - 10) / 2 = 245, and the right column at x + 500 - 245 leaves exactly the
            // gutter between them.
            double cellHeight = (body.height - gutter) / 2;

            // Sheet n shows positions 4n to 4n+3. Each cell is drawn only if its position is below
            // the count, so the last sheet may be partly empty.
            int first = pageIndex * 4;
            int count = countPages();

            // Cells fill in reading order: top-left, top-right, bottom-left, bottom-right.
            if (first < count) {
                drawSafely(g, first,
                        new Rectangle2D.Double(body.x,
                                body.y,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 1) < count) {
                drawSafely(g, first + 1,
                        new Rectangle2D.Double(body.x + body.width - cellWidth,
                                body.y,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 2) < count) {
                drawSafely(g, first + 2,
                        new Rectangle2D.Double(body.x,
                                body.y + body.height - cellHeight,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 3) < count) {
                drawSafely(g, first + 3,
                        new Rectangle2D.Double(body.x + body.width - cellWidth,
                                body.y + body.height - cellHeight,
                                cellWidth,
                                cellHeight));
            }
        } else if (settings.getHeaderAlignment() == 2) {

            // -------------------
            // pairs: a 3 x 3 grid.
            // -------------------

            double cellWidth = (body.width - 2 * gutter) / 3;
            // Three cells and two gutters share each dimension: the middle column starts one cell
            // plus one gutter in, and the last is aligned to the right edge. Example: width 620
            // gives cells 200 wide at offsets 0, 210 and 420.
            double cellHeight = (body.height - 2 * gutter) / 3;

            // Sheet n holds positions 9n to 9n+8, filled row by row and left to right.
            int first = pageIndex * 9;
            int count = countPages();

            if (first < count) {
                drawSafely(g, first,
                        new Rectangle2D.Double(body.x,
                                body.y,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 1) < count) {
                drawSafely(g, first + 1,
                        new Rectangle2D.Double(body.x + cellWidth + gutter,
                                body.y,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 2) < count) {
                drawSafely(g, first + 2,
                        new Rectangle2D.Double(body.x + body.width - cellWidth,
                                body.y,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 3) < count) {
                drawSafely(g, first + 3,
                        new Rectangle2D.Double(body.x,
                                body.y + cellHeight + gutter,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 4) < count) {
                drawSafely(g, first + 4,
                        new Rectangle2D.Double(body.x + cellWidth + gutter,
                                body.y + cellHeight + gutter,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 5) < count) {
                drawSafely(g, first + 5,
                        new Rectangle2D.Double(body.x + body.width - cellWidth,
                                body.y + cellHeight + gutter,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 6) < count) {
                drawSafely(g, first + 6,
                        new Rectangle2D.Double(body.x,
                                body.y + body.height - cellHeight,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 7) < count) {
                drawSafely(g, first + 7,
                        new Rectangle2D.Double(body.x + cellWidth + gutter,
                                body.y + body.height - cellHeight,
                                cellWidth,
                                cellHeight));
            }
            if ((first + 8) < count) {
                drawSafely(g, first + 8,
                        new Rectangle2D.Double(body.x + body.width - cellWidth,
                                body.y + body.height - cellHeight,
                                cellWidth,
                                cellHeight));
            }
        }
    }

    // helper: draw item, and trap exceptions.
    private void drawSafely(Graphics2D g,
                            int index,
                            Rectangle2D.Double target) {
        // An exception from one cell goes to the exception manager, so the remaining cells and
        // sheets still print.
        try {
            // keep the document locked while drawing the item.
            synchronized (document) {
                drawItem(g, index, target);
            }
        } catch (Exception e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    // draw item, scaled to fit in target rectangle.
    private void drawItem(Graphics2D g,
                          int index,
                          Rectangle2D.Double target) {

        // The position is resolved to a page on every call, even when the image is already cached,
        // because the page size and name are needed for the fit.
        Page page = getItem(index);

        // -------------------
        // draw name, if any.
        // -------------------
        FontMetrics metrics = null;
        double nameHeight = 0;
        String name = null;
        // When wrap lines is set, a name line in the footer font is reserved above the page, and
        // its height enters the fit calculation below.
        if (settings.isWrapLines()) {
            name = page.getDisplayName();

            g.setColor(Color.black);
            g.setFont(footerFont);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            metrics = g.getFontMetrics();

            nameHeight = (double) (metrics.getMaxAscent()
                    + metrics.getMaxDescent());
        }

        // -------------------
        // draw item.
        // -------------------
        double itemWidth = page.getWidth();

        // item height, plus height of name, if any.
        double itemHeight = page.getHeight() + nameHeight;

        double scale = 1;
        double x = 0;
        double y = 0;

        // Fits the page plus its name into the target while keeping the aspect ratio. A relatively
        // narrower target lets width govern and centres the result vertically; otherwise height
        // governs and it is centred horizontally. Example: target 200x300, page 400x400, no name:
        // 0.67 < 1, so the scale is 0.5 and y is offset by 0.5 * (300 - 200) = 50.
        if ((target.width / target.height)
                < (itemWidth / itemHeight)) {
            scale = target.width / itemWidth;
            x = target.x;
            // y is also pushed down by the scaled name height, so the name sits in the band above
            // the page image.
            y = target.y + .5d * (target.height - scale * itemHeight)
                    + scale * nameHeight;
        } else {
            scale = target.height / itemHeight;
            x = target.x + .5d * (target.width - scale * itemWidth);
            y = target.y + scale * nameHeight;
        }

        // save transform.
        AffineTransform saved = g.getTransform();

        // center item within the rect.
        g.translate(x, y);

        if (settings.isWrapLines()) {
            // Drawn before the scale is applied, so the name text does not shrink with the page.
            g.drawString(name, 0,
                    (int) (-nameHeight) + metrics.getMaxAscent());
        }

        g.scale(scale, scale);

        // -------------------
        // draw image of item from cache.
        // -------------------

        // render the item only when a different one is requested.
        if (cachedIndex != index) {
            // The image is created once at the size of the first rendered page and reused
            // afterwards. paintItem clears it before each use.
            if (cache == null) {
                cache = new BufferedImage(page.getWidth(),
                        page.getHeight(),
                        BufferedImage.TYPE_INT_ARGB);
            }
            paintItem(page, cache);
            cachedIndex = index;
        }
        // The image is drawn at the scaled origin, so it fills the fitted area.
        g.drawImage(cache, 0, 0, null);

        // -------------------
        // draw border, if any.
        // -------------------
        if (settings.isShowBorder()) {
            // The border is drawn in the scaled space, so it follows the image outline.
            g.drawRect(cache.getMinX(), cache.getMinX(),
                    cache.getWidth(), cache.getHeight());
        }

        // Restoring the saved transform undoes the translate and scale, so the next cell starts
        // from body coordinates again.
        g.setTransform(saved);
    }

    private void paintItem(Page page,
                           BufferedImage image) {

        Graphics2D graphics = (Graphics2D) image.getGraphics();
        // the image is kept for the next item: clear what the last one left.
        graphics.setBackground(new Color(0, 0, 0, 0));
        graphics.clearRect(0, 0, image.getWidth(), image.getHeight());

        // -------------------
        // set item visible.
        // -------------------
        boolean wasVisible = page.isVisible();

        if (!wasVisible) {
            // A hidden page is made visible and the scene refreshed so that paint draws it. Only
            // pages changed here are hidden again at the end.
            page.setVisible(true);
            document.refreshAll();
        }

        // The active page is remembered so that the scene bounds can be pointed back at it after
        // painting.
        Page active = document.getActiveChild();

        // The bounds are switched to this page before painting and switched back to the active
        // page afterwards.
        document.updateBounds(
                new Rectangle(),
                new Span(page.getLeft(),
                        page.getPage()));

        // -------------------
        // hide the item's style, unless it is to be printed.
        // -------------------
        PathMover style = page.getStyleItem();

        // The style item is hidden unless the header line setting is on. In every case it is made
        // visible again after painting.
        if (!settings.isShowHeaderLine()
                && (style != null)) {
            // hide style.
            style.setVisible(false);
        }

        // -------------------
        // set highlights from the page settings.
        // -------------------
        applyHighlight(page, false);

        // -------------------
        // paint!
        // -------------------
        document.paint(graphics);

        // -------------------
        // switch highlights back on.
        // -------------------
        applyHighlight(page, true);

        if (style != null) {

            // With the footer line setting, arc handles for the style are painted on top of the
            // image.
            if (settings.isShowFooterLine()) {
                // draw edit-arcs.
                ComponentNode arcs =
                        new ComponentNode(new ArcHandle(style));
                arcs.paint(graphics);
            }

            // show style.
            style.setVisible(true);
        }

        if (active != null) {
            document.updateBounds(
                    new Rectangle(),
                    new Span(active.getLeft(),
                            active.getPage()));
        }

        if (!wasVisible) {
            page.setVisible(false);
            document.refreshAll();
        }

        // Releases the image's graphics. The image itself stays cached for the next call.
        graphics.dispose();
    }

    /**
     * Recurses depth-first, so children are handled before their parent's figure check. With
     * restore false, SelectableNode figures follow isPrintBackground and ListItem figures follow
     * isPrintColor; with restore true, both kinds are switched on.
     */
    private void applyHighlight(TreeNode node,
                                boolean restore) {
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChild(i);
            applyHighlight(child, restore);
            if (child instanceof ComponentNode) {
                Figure figure =
                        ((ComponentNode) child).getComponent();
                if (figure instanceof SelectableNode) {
                    ((SelectableNode) figure).setHighlighted(
                            (restore) ||
                                    (settings.isPrintBackground()));
                } else if (figure instanceof ListItem) {
                    ((ListItem) figure).setHighlighted(
                            (restore) ||
                                    (settings.isPrintColor()));
                }
            }
        }
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, so the same call
     * both encodes and decodes.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            char c = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 121;
                    break;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs);
    }

}
