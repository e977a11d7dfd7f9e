package renvelia.command.action;

import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;

import renvelia.component.ClipboardSelectionBase;

/**
 * Duplicates the items selected in the active view, leaving the clipboard as it is.
 */
public class DuplicateCommand extends SelectionCommand {

    public static DuplicateCommand INSTANCE = new DuplicateCommand();

    private DuplicateCommand() {
        super("duplicate", KeyEvent.VK_D);
    }

    protected void apply(ClipboardSelectionBase selection) {
        Clipboard copies = new Clipboard("duplicate");
        selection.copy(copies);
        selection.paste(copies);
    }
}
