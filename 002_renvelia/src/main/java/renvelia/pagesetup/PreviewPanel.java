/*
 * A Swing panel that paints a scaled preview of one sheet of a Book, with a fading drop shadow.
 * The caller sets the book and the sheet index. paintComponent fits the format's paper into the
 * panel minus room for the shadow, fills it white, draws shadow lines with falling alpha, then
 * scales the graphics and calls that sheet's Printable to paint into the preview. The preferred
 * and minimum sizes are both the size given at construction.
 */
package renvelia.pagesetup;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

import lorrodor.common.exception.QExceptionManager;

public class PreviewPanel extends JPanel {

    private Dimension pageSize;

    private int shadowCount;

    private AlphaComposite[] shadows;

    private AlphaComposite fullComposite;

    private Book book;

    private int pageIndex;

    public PreviewPanel(Dimension size,
                        int count) {
        super();

        pageSize = size;

        shadowCount = count;

        shadows = new AlphaComposite[shadowCount];

        float alpha = .65F;
        float decay = .4F;

        // each shadow line is fainter than the one before.
        for (int i = 0; i < shadowCount; i++) {
            shadows[i] =
                    AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER,
                            alpha);

            // Each line keeps 60% of the previous line's opacity: .65, then .39, then .234, and so
            // on.
            alpha -= alpha * decay;
        }
        fullComposite = AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, 1F);
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

        if (book == null) {
            return;
        }
        if (pageIndex < 0) {
            return;
        }

        PageFormat format = book.getPageFormat(pageIndex);
        Graphics2D g = (Graphics2D) graphics;

        double scale = 1;
        double offsetX = 0;
        double offsetY = 0;

        double pageWidth = format.getWidth();
        double pageHeight = format.getHeight();

        // shadowCount + 1 pixels are kept free on the right and bottom for the shadow lines.
        double areaWidth = getWidth() - (shadowCount + 1);
        double areaHeight = getHeight() - (shadowCount + 1);

        // A page that is relatively narrower than the area is fitted by height and centred
        // horizontally; otherwise it is fitted by width and centred vertically.
        if ((pageWidth / pageHeight) < (areaWidth / areaHeight)) {
            scale = areaHeight / pageHeight;
            offsetX = .5d * (areaWidth - scale * pageWidth);
        } else {
            scale = areaWidth / pageWidth;
            offsetY = .5d * (areaHeight - scale * pageHeight);
        }

        Rectangle page = new Rectangle(
                (int) offsetX, (int) offsetY,
                (int) (scale * pageWidth),
                (int) (scale * pageHeight));

        g.setColor(Color.white);
        g.fillRect(page.x, page.y, page.width, page.height);

        graphics.setColor(Color.black);

        // Line i sits i pixels further out under the bottom edge and beside the right edge, and
        // uses the i-th, fainter composite.
        for (int i = 0; i < shadowCount; i++) {
            g.setComposite(shadows[i]);
            g.drawLine(
                    page.x + i,
                    page.y + page.height + i,
                    page.x + page.width + i,
                    page.y + page.height + i);

            g.drawLine(
                    page.x + page.width + i,
                    page.y + i,
                    page.x + page.width + i,
                    page.y + page.height + i - 1);
        }

        // Opaque compositing is restored before the content is painted, so the content is not
        // faded like the shadow.
        g.setComposite(fullComposite);
        // The sheet is painted in page-format coordinates scaled down to the preview rectangle.
        // print then shifts further by the imageable origin.
        g.translate((float) offsetX, (float) offsetY);
        g.scale((float) scale, (float) scale);

        Printable printable = book.getPrintable(pageIndex);
        try {
            // Printer errors go to the exception manager instead of breaking painting.
            printable.print(g, format, pageIndex);
        } catch (PrinterException e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    public Dimension getPreferredSize() {
        return pageSize;
    }

    public Dimension getMinimumSize() {
        return pageSize;
    }
}
