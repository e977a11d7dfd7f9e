package renvelia.command.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;

/**
 * Cuts the items selected in the active view to the clipboard.
 */
public class CutCommand extends UndoableAction {

    public static CutCommand INSTANCE = new CutCommand();

    private CutCommand() {
        super("cut");
        setKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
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
            selection.cut(QMainApp.getMainWindow().getClipboard());
        }
    }
}
