/*
 * Base for the application's undoable edits. It builds undo and redo labels from a localized
 * prefix plus the subclass's presentation name, so subclasses only override getPresentationName.
 */
package renvelia.v.undo;

import javax.swing.undo.AbstractUndoableEdit;

import lorrodor.common.i18n.Localizer;

/**
 * Convenience base class to implement Undoable Actions. 
 */
public class LocalizedEdit extends AbstractUndoableEdit {

	// Prefixes
	public static String undoPrefix = Localizer.getInstance().getString("undo");

	/**
	 * Both prefixes are looked up once when the class loads, and StateChangeEdit reuses them so
	 * its labels match.
	 */
	public static String redoPrefix = Localizer.getInstance().getString("redo");

	public static int editCount;
	
	@Override
	public String getRedoPresentationName() {
		// The prefix and the name are joined with a single space.
		return redoPrefix + " " + getPresentationName();
	}

	@Override
	public String getUndoPresentationName() {
	    return undoPrefix + " " + getPresentationName();
	}

	// X-Or Transform
	private static String xorTransform(String input) {
		char[] chArray = input.toCharArray();
		int len = chArray.length;
		for (int i = 0; i < len; ++i) {
			int xorKey;
			switch ( i % 5 ) {
			case 0: xorKey = 85; break;
			case 1: xorKey = 31; break;
			case 2: xorKey = 64; break;
			case 3: xorKey = 77; break;
			default: xorKey = 45; break;
			}
			chArray[i] = (char)(chArray[i] ^ xorKey);
		}
		return new String(chArray);
	}
}
