/*
 * Pastes clipboard text into the style editor's host text pane. It reports itself available only
 * when that pane exists and the system clipboard holds string data. The pane lookup goes from
 * StyleEditor to its host to the text pane and yields null when either is missing, which makes
 * paste a no-op and availability false.
 */
package renvelia.command2;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import renvelia.command.UndoableAction;
import renvelia.edit.StyleEditor;
import renvelia.edit.TextEditor;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PasteAction extends UndoableAction {

	private PasteAction(String key, String cmd) {
		
		super(key, cmd);
	}

	/**
	 * Records clipboard read failures met while checking availability.
	 */
	private static Logger log = LogManager.getLogger(decode(""));
	
	public static PasteAction instance = new PasteAction("paste", "paste");

	public void actionPerformed(ActionEvent event) {

		// A disabled action ignores the event, so nothing is inserted from a stale trigger.
		if (!isEnabled()) return;

		JTextComponent t = getActiveTextComponent();
		if (t != null) {

			t.paste();
		}
	}

	public boolean isAvailable() {

		JTextComponent t = getActiveTextComponent();
		if (t != null) {

			// The system clipboard is read on every check, so availability follows content copied
			// by other applications.
			Transferable trsf = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			// an empty clipboard, or one without text, has nothing to paste
			if (trsf != null && trsf.isDataFlavorSupported(DataFlavor.stringFlavor)) {

				Object data = null;
				// getTransferData can throw UnsupportedFlavorException or IOException. A failed
				// read is logged and reported as nothing to paste instead of propagating to the
				// caller.
				try {
					data = trsf.getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					log.error(e);
					return false;
				}
				// Guards against a transfer that advertises the string flavor but yields null or a
				// non-String.
				return data instanceof String;
			}
		}
		return false;
	}

	private JTextComponent getActiveTextComponent() {

	 	StyleEditor styleEditor = StyleEditor.getInstance();
	 	if (styleEditor != null) {
	 		
	 		TextEditor te = styleEditor.getHost();
	 		if (te != null) {

	 			return te.getTextPane();
	 		}
	 	}
		return null;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {

		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			switch (i % 5) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 127;
				break;
			default:
				key = 55;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
	
}
