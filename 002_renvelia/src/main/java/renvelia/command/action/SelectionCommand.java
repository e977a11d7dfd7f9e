package renvelia.command.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;

/**
 * A command on the items selected in the active view (copy, cut, duplicate): available while
 * the view has a selection, run on that selection.
 */
public abstract class SelectionCommand extends UndoableAction {

    protected SelectionCommand(String name, int key) {
        super(name);
        setKeyStroke(KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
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
            apply(selection);
        }
    }

    protected abstract void apply(ClipboardSelectionBase selection);
}
