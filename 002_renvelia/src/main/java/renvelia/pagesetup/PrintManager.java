/*
 * A shared entry point for page setup and printing. Construction loads the saved settings and
 * seeds the print attributes with the saved page format's orientation. showPreview clamps the
 * range, shows the setup dialog, calls printNow when wasCancelled reports true, and saves the
 * settings. printNow wraps a BookPrintable in a one-section Book, shows the system print dialog
 * and, when it is accepted, runs the job through PrintThread, showing any PrinterException in a
 * message dialog.
 */
package renvelia.pagesetup;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;

public class PrintManager {

    private static PrintManager instance;

    private PageSetup settings;

    private PageSetupDialog session;

    private PrintRequestAttributeSet attributes;

    public static PrintManager getInstance() {
        // Created on the first call and shared afterwards, so settings and attributes persist from
        // one print to the next.
        if (instance == null) {
            instance = new PrintManager();
        }
        return instance;
    }

    private PrintManager() {

        settings = new PageSetup();
        settings.loadSettings();

        attributes = new HashPrintRequestAttributeSet();

        // The orientation is seeded from the saved format, so the system print dialog opens with
        // it.
        if (settings.getPageFormat().getOrientation()
                == PageFormat.LANDSCAPE) {
            attributes.add(OrientationRequested.LANDSCAPE);
        } else {
            attributes.add(OrientationRequested.PORTRAIT);
        }
    }

    public void showPreview(Scene scene) {

        // The dialog is created once, with the main window as owner, and reused.
        if (session == null) {
            session = new PageSetupDialog(QMainApp.getMainWindow());
        }

        // The range is clamped first so the dialog sees values that fit this scene.
        clampRange(scene);

        session.showPageSetup(settings,
                attributes,
                scene);

        if (session.wasCancelled()) {
            printNow(scene);
        }

        // Settings are saved whether or not printing happened.
        settings.saveSettings();
    }

    public void printNow(Scene scene) {

        clampRange(scene);

        BookPrintable printable = new BookPrintable(settings, scene);

        int totalPages = printable.getPageCount();

        Book book = new Book();
        // Every sheet uses the saved page format and the same printable, in a single Book section.
        book.append(printable, settings.getPageFormat(), totalPages);

        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(decode(""));
        job.setPageable(book);

        // printDialog may change the attributes, and the same set is then passed to the job
        // through PrintThread.
        if (job.printDialog(attributes)) {
            PrintThread printThread = new PrintThread(job,
                    attributes,
                    printable);
            try {
                printThread.printPages();
            } catch (PrinterException e) {
                JOptionPane.showMessageDialog(null, e);
            }
        }
    }

    /**
     * Stores the active page's index in the top margin, which the single-page range reads, then
     * clamps the left and right margins. Example: with 8 children, left 3 and right 0 become 3..7,
     * and left 5 with right 2 become 5..5.
     */
    private void clampRange(Scene scene) {

        // remember the index of the active page.
        Page active = scene.getActiveChild();
        if (active != null) {
            int activeIndex = scene.indexOfChild((TreeNode) active);

            settings.setTopMargin(activeIndex);
        }

        int start = settings.getLeftMargin();
        int end = settings.getRightMargin();
        int count = scene.getChildCount();

        if (start < 0) {
            start = 0;
        } else if (start > count) {
            start = count - 1;
        }
        // an end of 0 means up to the last child.
        if (end < 0) {
            end = 0;
        } else if (end == 0) {
            end = count - 1;
        } else if (end > count) {
            end = count - 1;
        }
        if (end < start) {
            end = start;
        }
        settings.setLeftMargin(start);
        settings.setRightMargin(end);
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
                    key = 63;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 46;
                    break;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs);
    }
}
