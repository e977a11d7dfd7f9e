/*
 * Wraps a string as clipboard content offered under one data flavor, and clears the editor's
 * stored clipboard text once another owner takes over the clipboard.
 */
package renvelia.edit;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import lorrodor.common.exception.QExceptionManager;

public class QTextClipboardObject implements Transferable, ClipboardOwner {
    /**
     * Set by the static initializer, which ends by assigning the standard string flavor, so the
     * custom flavor built first is replaced.
     */
    public static DataFlavor FLAVOR	= null;
    String text;

    public QTextClipboardObject(String text) {
        this.text = text;
    }

    /**
     * Returns the text for whatever flavor is asked for, without comparing it to FLAVOR.
     */
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
        return text;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor [] {FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if(FLAVOR.equals(flavor)) {
            return true;
        }
        return false;
    }

    /**
     * Called by the clipboard when new content replaces this object; the editor then drops its
     * copied text.
     */
    public void lostOwnership(Clipboard clip, Transferable content) {
        StyleEditor.getInstance().setClipboardText(null);
    }

    static {
	// Any exception while building the flavor is passed to the shared exception manager instead of
	// escaping class initialization.
	try {
	    FLAVOR	= new DataFlavor(decodeString(""), decodeString(""));
	    FLAVOR	= DataFlavor.stringFlavor;
	}
	catch (Exception ex) {
	    QExceptionManager.getInstance().handle(ex);
	}
    }

    private static String decodeString(String source) {
	int i, j;

	char[] res	= source.toCharArray();
	for(j = res.length, i = 0; i < j; i++) {
	    res[i]	= (char)(res[i] ^ (i % 5 == 0 ? 0x19 : i % 5 == 1 ? 0x3 : i % 5 == 2 ? 0x28 : i % 5 == 3 ? 0x74 : 0xf));
	}
	return new String(res);
    }
}
