/*
 * Pastes the main window's clipboard into the active selection. isAvailable and canPasteFrom both
 * read the clipboard contents. They accept only a QClipboardSelection whose transfer data is a
 * Vector, and they ask the active selection through pasteItems whether it takes those items.
 * isAvailable also requires an editor and a non-empty vector. actionPerformed repeats the
 * clipboard check at click time and then hands the whole clipboard to the active selection's paste
 * method.
 */
package renvelia.command.action;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.QClipboardSelection;

import lorrodor.common.exception.QExceptionManager;

/**
 * The Paste action.
 */
public class PasteAction extends UndoableAction {

    // Instance of a defined action
    public static PasteAction pasteAction = new PasteAction(
            "menu.paste", "paste");

    /**
     * Private constructor.
     */
    private PasteAction(String theName, String theTitle) {
        super(theName, theTitle);
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
    }

    /**
     * Checks whether the clipboard holds a non-empty list of items that can be pasted.
     */
    public boolean isAvailable() {
        if (hasEditor()) {
            // getContents is called with a null requestor, which the Clipboard API permits.
            Transferable transferable = QMainApp.getMainWindow().getClipboard().getContents(null);
            try {
                if (transferable == null || !(transferable instanceof QClipboardSelection)) {
                    return false;
                }
                // The data is requested with a null flavor, so what comes back is decided by
                // QClipboardSelection; the same call is made again for the cast below.
                Object theData = transferable.getTransferData(null);
                if (theData != null && theData instanceof Vector) {
                    Vector<?> items = (Vector<?>) transferable.getTransferData(null);
                    // isEmpty is evaluated first, so an empty vector is refused without consulting
                    // the active selection.
                    return !items.isEmpty() && pasteItems(items);
                } else {
                    return false;
                }
            } catch (UnsupportedFlavorException e) {
                // Each caught failure is reported to the exception manager, and the method then
                // falls through to return false.
                QExceptionManager.getInstance().handle(e);
            } catch (IOException e) {
                QExceptionManager.getInstance().handle(e);
            } catch (IllegalStateException e) {
                QExceptionManager.getInstance().handle(e);
            }
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        // The clipboard can change after the enabled state was computed, so it is checked again
        // here; unlike isAvailable, this check does not reject an empty vector.
        if (!canPasteFrom(QMainApp.getMainWindow().getClipboard())) {
            return;
        }
        if (QMainApp.getMainWindow() != null
                && QMainApp.getMainWindow().getActiveSelection() != null) {
            QMainApp.getMainWindow().getActiveSelection()
                    .paste(QMainApp.getMainWindow().getClipboard());
        }
    }

    /**
     * Tells whether the active selection accepts these items.
     */
    public boolean pasteItems(Vector<?> items) {
        // This is reached only after the clipboard checks; isValid on the active selection decides
        // whether the items fit.
        return QMainApp.getMainWindow().getActiveSelection().isValid(items);
    }

    /**
     * Any exception, including one raised inside pasteItems, is printed to standard output, and
     * the clipboard is then treated as not pasteable.
     */
    public boolean canPasteFrom(Clipboard clipboard) {
        Transferable transferable = clipboard.getContents(null);
        try {
            if (transferable == null || !(transferable instanceof QClipboardSelection)) {
                return false;
            }
            Object theData = transferable.getTransferData(null);
            if (theData != null && theData instanceof Vector) {
                Vector<?> items = (Vector<?>) (transferable.getTransferData(null));
                return pasteItems(items);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return false;
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its index modulo 5.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
