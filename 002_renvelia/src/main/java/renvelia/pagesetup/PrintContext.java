package renvelia.pagesetup;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.EventObject;

/**
 * The page a BookPrintable is about to print, handed to its PrintListeners; a listener may
 * cancel the print job through it.
 */
public class PrintContext extends EventObject {

    private final int pageIndex;

    private boolean cancelled;

    public PrintContext(BookPrintable source, PageFormat format, PrinterJob job, int pageIndex) {
        super(source);
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
