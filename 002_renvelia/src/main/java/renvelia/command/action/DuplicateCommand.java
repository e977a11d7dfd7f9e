package renvelia.command.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;

/**
 * Duplicates the items selected in the active view, leaving the clipboard as it is.
 */
public class DuplicateCommand extends UndoableAction {

    public static DuplicateCommand INSTANCE = new DuplicateCommand();

    private DuplicateCommand() {
        super("duplicate");
        setKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    public boolean isAvailable() {
        if (hasEditor()) {
            ClipboardSelectionBase selection = QMainApp.getMainWindow().getActiveSelection();
            return selection != null && !selection.isSelectionEmpty();
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        ClipboardSelectionBase selection = QMainApp.getMainWindow().getActiveSelection();
        Clipboard copies = new Clipboard("duplicate");
        selection.copy(copies);
        selection.paste(copies);
    }
}
