/*
 * Writes images into a PDF file with the iText com.lowagie API, one image per page. The
 * constructor creates and opens the document, addImage scales each image to the page area inside
 * the margins and places it on a new page, and close finishes the file. Calls must therefore run
 * constructor first, then addImage any number of times, then close.
 */
package renvelia.dialog;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfImageWriter {

    private Document document;

    private boolean withFooter;

    public PdfImageWriter(String path, boolean withFooter)
            throws DocumentException, FileNotFoundException {
        this.withFooter = withFooter;

        document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(path));

        if (this.withFooter) {
            // An empty phrase with page numbering turned on gives a centred, borderless footer
            // that shows just the page number.
            HeaderFooter footer = new HeaderFooter(new Phrase(""), true);
            footer.setAlignment(Element.ALIGN_CENTER);
            footer.setBorder(Rectangle.NO_BORDER);
            document.setFooter(footer);
        }

        document.open(); // we can now start adding pages to the PDF
    }

    public void close() {
        document.close();
    }

    public void addImage(BufferedImage image) throws BadElementException,
            DocumentException, IOException {
        if (document == null)
            return;

        // The usable area is the page size minus the margins; scaleToFit keeps the aspect ratio
        // while fitting inside both limits.
        float width = document.getPageSize().getWidth() - document.leftMargin()
                - document.rightMargin();
        float height = document.getPageSize().getHeight() - document.topMargin()
                - document.bottomMargin();

        Image image2 = Image.getInstance(image, null);
        image2.scaleToFit(width, height);
        document.newPage();
        document.add(image2);
    }
}
