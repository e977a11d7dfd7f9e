package renvelia.command.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;

/**
 * Copies the items selected in the active view to the clipboard.
 */
public class CopyCommand extends UndoableAction {

    public static CopyCommand INSTANCE = new CopyCommand();

    private CopyCommand() {
        super("copy");
        setKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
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
        if (selection != null) {
            selection.copy(QMainApp.getMainWindow().getClipboard());
        }
    }
}
