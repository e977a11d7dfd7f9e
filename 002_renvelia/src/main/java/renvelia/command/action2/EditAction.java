/*
 * Opens an IconPalettePanel for the current PathMover and shows it at the component that fired the
 * event. The action records no undo step of its own.
 */
package renvelia.command.action2;

import java.awt.event.ActionEvent;

import renvelia.edit.link.PathMover;
import renvelia.edit.palette.IconPalettePanel;
import lorrodor.common.i18n.Localizer;

public class EditAction extends ItemAction {

	/**
	 * XORs each char with one of five values chosen by its index modulo 5. Running it twice
	 * returns the input.
	 */
	private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            int keyIndex = i;
            char aChar = chars[i];
            int arg;
            switch (i % 5) {
		        case 0:
		            arg = 3;
		            break;
		        case 1:
		            arg = 40;
		            break;
		        case 2:
		            arg = 126;
		            break;
		        case 3:
		            arg = 123;
		            break;
		        default:
		            arg = 38;
		            break;
		    }
            chars[keyIndex] = (char) (aChar ^ arg);
        }
        return new String(chars);
    }
	
	public static final EditAction INSTANCE = new EditAction("menu.pointerImage", null);

	private EditAction(String caption, String accelerator) {
		super(caption, accelerator);
		setTitle(Localizer.getInstance().getString("menu.pointerImage"));
		this.setIconKey(decode(""));
		setSelectedIconKey(decode(""));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isEnabled())
			return;

		// The value from currentItem goes to the panel without a null check.
		final PathMover source = currentItem();

		IconPalettePanel panel = new IconPalettePanel(source);
		// The event's source is the anchor passed to showAt.
		showAt(panel, e.getSource());
	}

}
