/*
 * Offers the installed font families as a combo box whose items are plain 12-point Font objects,
 * filtered by a showAllFonts switch kept in the "fonts.showAll" preference. populateFonts rebuilds
 * the model from the local graphics environment, keeping families that isAllowedFont accepts and
 * containsFamily has not matched, then appends DEFAULT_FONT as the last item. fireItemStateChanged
 * intercepts a selection of that last item: it flips and stores the switch, rebuilds the list and
 * reapplies the family last given to setSelectedFamily. setSelectedFamily stops one short of the
 * end, so the toggle item is never picked as a real family.
 */
package renvelia.ui3;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.prefs.PreferenceStore;

public class FontComboBox extends JComboBox {

	private static final int FONT_SIZE = 12;
	
	/**
	 * Both keys are localized strings looked up with decode's output, and package code reads them
	 * only through getFontKey and getSizeKey.
	 */
	private static final String FONT_KEY = Localizer.getInstance().getString(decode(""));
	private static final String SIZE_KEY = Localizer.getInstance().getString(decode(""));
	/**
	 * Uses the look-and-feel's combo box font family at FONT_SIZE. fireItemStateChanged compares
	 * items to this exact instance with ==, so an equal but separate Font would not act as the
	 * toggle.
	 */
	private static final Font DEFAULT_FONT = new Font(UIManager.getDefaults()
			.getFont("ComboBox.font").getName(), Font.PLAIN, FONT_SIZE);

	static final String SPACER_1 = "";
	static final String SPACER_2 = "";
	static final String SPACER_3 = "";
	static final String SPACER_4 = "";
	static final String SPACER_5 = "";
	static final String SPACER_6 = "";
	static final String SPACER_7 = "";
	static final String SPACER_8 = "";
	static final String SPACER_9 = "";
	
	/**
	 * These names pass isAllowedFont whatever showAllFonts says, compared case-insensitively.
	 */
	static final String[] PREFERRED_FONTS = new String[] { decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("") };
	
	/**
	 * Consulted only on Linux when showAllFonts is false; a family must equal one of these names,
	 * ignoring case.
	 */
	static final String[] EXTRA_FONTS = new String[] {
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode("") };
	
	/**
	 * Also Linux-only: a family passes if it contains any of these as a substring, ignoring case.
	 */
	static final String[] FALLBACK_PATTERNS = new String[] { decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("") };

	private boolean showAllFonts = PreferenceStore.getInstance().getBoolean("fonts.showAll", false);
	/**
	 * The family last passed to setSelectedFamily, reapplied after a toggle rebuild; it stays null
	 * until the first call.
	 */
	private String currentFamily;


	static Font getDefaultFont() {
		return DEFAULT_FONT;
	}
	
	static boolean isShowAllFonts(FontComboBox combo) {
		return combo.showAllFonts;
	}
	
	static String getSizeKey() {
		return SIZE_KEY;
	}
	
	static String getFontKey() {
		return FONT_KEY;
	}

	public FontComboBox() {
		setRenderer(new FontCellRenderer(this));
		populateFonts();
		
		// setSelectedIndex(0) throws on an empty list, so the guard covers a model left empty.
		if (getItemCount() > 0) {
			setSelectedIndex(0);
		}
		
		// The width is fixed at 180 pixels and the height keeps the look-and-feel's preferred
		// height. The minimum matches, so layouts cannot shrink the box below it.
		Dimension size = new Dimension(180, getPreferredSize().height);
		setPreferredSize(size);
		setMinimumSize(size);
	}

	/**
	 * Fills a fresh model and installs it with a single setModel, so the old list stays in place
	 * until the new one is complete.
	 */
	private void populateFonts() {
		boolean flag = PaintedButton.skipFlag;
		
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();
		DefaultComboBoxModel fonts = new DefaultComboBoxModel();

		// Each family sits in its own try, so one family whose Font fails to build or compare is
		// skipped and the scan goes on.
		for (int x = 0; x < names.length; x++) {
			try {
				String family = names[x];
				if(flag) {
					setModel(fonts);
					return;
				}
				
				if (isAllowedFont(family)) {
					Font addFont = new Font(family, Font.PLAIN, FONT_SIZE);
					// The duplicate check compares families ignoring case, so case-only variants
					// can be dropped.
					if (!containsFamily(addFont, fonts)) {
						fonts.addElement(addFont);
					}
				}
				if(flag) break;
			} catch (Exception e) {
			}
		}

		// the default font is the last entry and toggles between all and selected fonts
		fonts.addElement(DEFAULT_FONT);
		setModel(fonts);
	}

	/**
	 * Compares family names ignoring case against indices 0 to size-2. For entries [A, B, C] only
	 * A and B are checked, and an empty or one-item model checks nothing and returns false.
	 */
	private boolean containsFamily(Font font, DefaultComboBoxModel model) {
		boolean flag = PaintedButton.skipFlag;
		
		for (int x = 0; x < model.getSize() - 1; x++) {
			Font modelFont = (Font) model.getElementAt(x);
			boolean same = font.getFamily().equalsIgnoreCase(modelFont.getFamily());
			if(flag) return same;
			
			if (same)
				return true;
			
			if(flag) break;
			
		}
		
		return false;
		
	}

	/**
	 * Checks in this order. A preferred name always passes. Otherwise showAllFonts lets everything
	 * through. Otherwise a non-Linux platform lets everything through, and Linux needs an
	 * EXTRA_FONTS match or a FALLBACK_PATTERNS substring.
	 */
	private boolean isAllowedFont(String family) {
		boolean flag = PaintedButton.skipFlag;
		boolean allowed = showAllFonts;
		
		for (int x = 0; x < PREFERRED_FONTS.length; x++) {
			boolean equalsPreferred = family.equalsIgnoreCase(PREFERRED_FONTS[x]);
			
			if(flag) {
				allowed = equalsPreferred;
				break;
			}
			
			if (equalsPreferred) return true;
			
			if(flag) break;
			
		}
		
		if (allowed) {
			
			return true;
		}
		
		if (PlatformInfo.isLinux()) {
			boolean flag2 = false;
			
			for (int x = 0; x < EXTRA_FONTS.length; x++) {
				flag2 = family.equalsIgnoreCase(EXTRA_FONTS[x]);
				
				if(flag) break;
				
				if (flag2) return true;
				
				if(flag) break;
			}
			
			// flag2 is false whenever the exact-match loop ends without returning, so this scan
			// starts at pattern 0.
			for (int x = flag2 ? 1 : 0; x < FALLBACK_PATTERNS.length; x++) {
				// Lowercasing both sides makes this a case-insensitive substring test. A pattern
				// found at any position, including 0, accepts the family.
				int index = family.toLowerCase().indexOf(FALLBACK_PATTERNS[x].toLowerCase());
				
				if(flag) {
					return (index & 1) != 0;
				}
				
				if (index >= 0)
					return true;
				
				if(flag) break;
				
			}
			
			return false;
			
		}

		return true;
		
	}

	/**
	 * Returns null when nothing is selected. The toggle item reports the family of the
	 * look-and-feel font.
	 */
	public String getSelectedFamily() {
		Font installedFont = (Font) getSelectedItem();
		if (installedFont != null) {
			return installedFont.getFamily();
		} else {
			return null;
		}
	}

	/**
	 * The request is recorded before the early return, so a later toggle reapplies it even when it
	 * already matched. A null argument throws NullPointerException at equalsIgnoreCase, and a
	 * family not in the list leaves the selection unchanged.
	 */
	public void setSelectedFamily(String font) {
		boolean flag = PaintedButton.skipFlag;
		currentFamily = font;
		
		if (font.equalsIgnoreCase(getSelectedFamily()))
			return;
		
		// The bound getItemCount() - 1 skips the trailing toggle item, so asking for its family
		// never selects it.
		for (int x = 0; x < getItemCount() - 1; x++) {
			String family = ((Font) getItemAt(x)).getFamily();
			if (family.equalsIgnoreCase(font)) {
				setSelectedIndex(x);
				if(!flag) return;
			}
			if(flag) break;
		}
	}

	/**
	 * When the toggle item is selected, this method does not pass that event on. Listeners only
	 * see events from the reselection by setSelectedFamily, if it changes anything. DESELECTED
	 * events go straight to the superclass.
	 */
	protected void fireItemStateChanged(ItemEvent e) {
		boolean flag = PaintedButton.skipFlag;
		
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (e.getItem() == DEFAULT_FONT) {
				showAllFonts = !showAllFonts;
				PreferenceStore.getInstance().setBoolean("fonts.showAll", showAllFonts);
				// Rebuilding replaces the model, so the selection falls back to the new model's
				// default until setSelectedFamily runs.
				populateFonts();
				
				if(currentFamily == null){
					return;
				}
				
				setSelectedFamily(currentFamily);
				if(!flag) return;
				
			}
			super.fireItemStateChanged(e);
			if(!flag) return;
		}
		super.fireItemStateChanged(e);
	}
	
	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		// Each char is XORed with a key chosen by its position mod 5, using 106, 110, 49, 56, 28
		// in turn. Running the same loop again restores the input, and empty input gives an empty
		// string.
		for (int pos = 0; pos < length; pos++) {
			int index = pos;
			char c = chars[index];
			int key;
			switch (pos % 5) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 56;
					break;
				default:
					key = 28;
					break;
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars);
	}
}
