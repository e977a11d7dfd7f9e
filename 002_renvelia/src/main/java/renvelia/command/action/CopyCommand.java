package renvelia.command.action;

import java.awt.event.KeyEvent;

import renvelia.QMainApp;
import renvelia.component.ClipboardSelectionBase;

/**
 * Copies the items selected in the active view to the clipboard.
 */
public class CopyCommand extends SelectionCommand {

    public static CopyCommand INSTANCE = new CopyCommand();

    private CopyCommand() {
        super("copy", KeyEvent.VK_C);
    }

    protected void apply(ClipboardSelectionBase selection) {
        selection.copy(QMainApp.getMainWindow().getClipboard());
    }
}
