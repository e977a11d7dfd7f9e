package renvelia.command.action;

import java.awt.event.KeyEvent;

import renvelia.QMainApp;
import renvelia.component.ClipboardSelectionBase;

/**
 * Cuts the items selected in the active view to the clipboard.
 */
public class CutCommand extends SelectionCommand {

    public static CutCommand INSTANCE = new CutCommand();

    private CutCommand() {
        super("cut", KeyEvent.VK_X);
    }

    protected void apply(ClipboardSelectionBase selection) {
        selection.cut(QMainApp.getMainWindow().getClipboard());
    }
}
