/*
 * Runs a PrinterJob on a separate thread while a progress dialog is shown from the calling thread.
 * printPages works out how many sheets will print, limited by the first requested page range. It
 * then sets up the dialog, registers as a listener on the BookPrintable, starts the thread and
 * shows the dialog. run prints and closes the dialog; onPage advances the progress or cancels the
 * job once the user has cancelled. A kept printer error is rethrown by printPages after the dialog
 * returns.
 */
package renvelia.pagesetup;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;

import renvelia.QMainApp;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.ui.ProgressDialog;

public class PrintThread extends Thread implements PrintListener {

    /**
     * Localized text passed to the main app when the progress dialog is created.
     */
    private static final String lookupKey =
            Localizer.getInstance().getString(decode(""));

    private static final String emptyString = "";

    private PrinterJob printerJob;

    private PrintRequestAttributeSet attributes;

    private BookPrintable printable;

    private ProgressDialog progress;

    /**
     * Written by run and read by printPages once the dialog has closed. It stays null on success
     * and on a user cancel.
     */
    private PrinterException error;

    // category of the page range attribute, looked up on first use.
    static Class rangesCategory;

    public PrintThread(PrinterJob printerJob,
                       PrintRequestAttributeSet attributes,
                       BookPrintable printable) {
        this.printerJob = printerJob;
        this.attributes = attributes;
        this.printable = printable;

        error = null;
    }

    public void printPages()
            throws PrinterException {

        // sets up listener and monitor, then prints
        //   on this thread while the monitor is shown.

        int pageCount = printable.getPageCount();

        // Only the first range of a PageRanges attribute is used, and its inclusive length is
        // taken after capping the high end at the sheet count. Example: range 3..10 with 6 sheets
        // gives 6 - 3 + 1 = 4.
        if (attributes.containsKey(rangesCategory == null
                ? (rangesCategory = lookupClass("javax.print.attribute.standard.PageRanges")) : rangesCategory)) {

            PageRanges pr = (PageRanges) attributes.get(rangesCategory == null
                    ? (rangesCategory = lookupClass("javax.print.attribute.standard.PageRanges")) : rangesCategory);
            int[][] members = pr.getMembers();
            int low = members[0][0];
            int high = members[0][1];

            high = Math.min(high, pageCount);
            low = Math.min(low, high);
            pageCount = high - low + 1;
        }

        // With nothing to print, the method returns without showing the dialog or starting the
        // thread.
        if (pageCount < 1) {
            return;
        }

        if (progress == null) {
            progress = QMainApp.createProgressDialog(lookupKey);
        }

        progress.setMinimum(0);
        progress.setMaximum(pageCount);
        progress.setValue(0);
        progress.setIndeterminate(false);

        // Registered before start so the first sheet already reports progress, and removed after
        // the dialog closes.
        printable.addListener(this);

        // A Thread can be started only once, so each PrintThread serves a single printPages call.
        start();
        progress.showDialog();

        printable.removeListener(this);

        if (error != null) {
            throw error;
        }
    }

    public void run() {
        try {
            printerJob.print(attributes);
        } catch (PrinterException e) {
            // try to ignore errors when user cancels print.
            if (!progress.isCancelled()) {
                error = e;
            }
        }
        // Closing the dialog lets printPages continue on the calling thread.
        progress.close();
    }

    /**
     * Called from the printing thread before each sheet. The format arguments are the 1-based
     * sheet index and the dialog maximum set in printPages.
     */
    public void onPage(PrintContext context) {
        if (progress.isCancelled()) {
            context.cancel();
        } else {
            String content = Localizer.getInstance().format(
                    decode(""),
                    new Object[]{
                            new Integer(context.getPageIndex() + 1),
                            new Integer(progress.getMaximum())
                    });

            progress.setValue(context.getPageIndex() + 1);
            progress.setNote(content);
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the lookup can be used inside an
     * expression without a checked exception.
     */
    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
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
                    key = 93;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 31;
                    break;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs);
    }
}
