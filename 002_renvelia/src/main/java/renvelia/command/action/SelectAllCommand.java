/*
 * Selects every item of the main window's active view and repaints it, under the platform's menu
 * shortcut with A. Unlike the copy commands it needs no existing selection, only an active
 * selection that has a context.
 */
package renvelia.command.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;

/**
 * Selects every item of the active view.
 */
public class SelectAllCommand extends UndoableAction {

    public static SelectAllCommand INSTANCE = new SelectAllCommand();

    private SelectAllCommand() {
        super("selectAll");
        // getMenuShortcutKeyMaskEx gives Control on most platforms and Command on macOS, so the
        // same key stroke fits each platform.
        setKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    /**
     * An empty selection still qualifies; what is required is an editor, an active selection and a
     * non-null context for it.
     */
    public boolean isAvailable() {
        return hasEditor() && QMainApp.getMainWindow().getActiveSelection() != null
                && QMainApp.getMainWindow().getActiveSelection().getContext() != null;
    }

    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        ClipboardSelectionBase selection = QMainApp.getMainWindow().getActiveSelection();
        selection.selectAll();
        // Repaints so the new selection marks show at once.
        selection.repaint();
    }
}
