/*
 * Inserts SVG files through the picture-insert flow. actionPerformed and the loading steps are
 * inherited unchanged; only the title, icon keys, file chooser and edit-state entry differ.
 */
package renvelia.command.actions;

import renvelia.ui.AppFileChooser;
import renvelia.ui.CommonUtils;
import renvelia.ui.MultiFilterChooser;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import lorrodor.common.i18n.Localizer;

public class OpenDirectCommand extends OpenImageCommand {

	private OpenDirectCommand(String name, String tooltip) {
		// The parent constructor has already set a title and icon keys; the lines below overwrite
		// them with this action's values.
		super(name, tooltip);
		setTitle(label3 + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));

		setIconKey(decode(""));
		setLargeIconKey(decode(""));
		setSmallIconKey(decode(""));
	}

	public static final String optionCode = "";
	private static final String TITLE2 = "";

	/**
	 * Initialized before INSTANCE below, so the constructor finds it set during static
	 * initialization.
	 */
	private static final String label3 = Localizer.getInstance().getString(
			"menu.insertSvg");

	private static final String FILTER_KEY2 = "";

	public static OpenDirectCommand INSTANCE = new OpenDirectCommand(
			"menu.insertSvg",
			decode(""));

	@Override
	public AppFileChooser createFileChooser() {
		// The inherited actionPerformed calls this method through dynamic dispatch, so this
		// chooser replaces the parent's.
		return MultiFilterChooser.createChooser(Localizer.getInstance().getString("chooser.svg.title"));
	}

	@Override
	public NodeAttribute createEditState() {
		return ProfileManager.getEntry(decode(""), decode(""));
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		// The XOR key is picked by position modulo 5, and applying the same pass twice returns the
		// original characters.
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 71;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 69;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}

}
