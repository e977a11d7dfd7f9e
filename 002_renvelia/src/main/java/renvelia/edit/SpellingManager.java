package renvelia.edit;

import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.LicenseKey;
import com.wintertree.ssce.MemTextLexicon;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.StringWordParser;
import com.wintertree.ssce.SuggestionSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;

import renvelia.activation.Config;
import renvelia.command2.ChangeListener2;
import renvelia.component.DocumentView;
import renvelia.border.StyledTextBlock;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.StringUtils;

/**
 * Manages spell checking for the editor: locale dictionaries, checker options,
 * suggestions, corrections and the lexicons words are learned into.
 */
public class SpellingManager {

	private static Logger log = LogManager.getLogger(decodeString(""));

	private static SpellingManager instance = new SpellingManager();

	private static final String EMPTY_C = "";

	private static final String EMPTY_D = "";

	private static final String EMPTY_E = "";

	private static final String EMPTY_F = "";

	private static final String EMPTY_G = "";
	
	private static final String EMPTY_H = "";
	
	private static final String EMPTY_I = "";
	
	private static final String EMPTY_J = "";

	/** License key for the spelling engine */
	private static final int LICENSE_KEY = 0;
	
	private PreferenceStore settings;

	/** The text pane being edited */
	private JTextPane textPane;

	private StyledTextBlock editor;

	/** The current session with engine state */
	private PropSpellingSession session;

	/** Stored position of the word being corrected */
	private int wordStart = -1;

	private int wordEnd = -1;

	private String currentWord;

	/** Whether spell checking feature is turned on */
	private boolean spellCheckEnabled;

	/** Default locale */
	private Locale defaultLocale;

	/** Current locale */
	private Locale currentLocale;

	/** Available locales */
	private Vector locales;

	/** Cache of installed locales */
	private Vector installedLocales;

	private Vector listeners;

	/** Whether the document has been modified */
	private boolean modified = false;

	public static SpellingManager getInstance() {
		return instance;
	}

	/** Creates new session and loads preferences */
	private SpellingManager() {
		LicenseKey.setKey(LICENSE_KEY);
		listeners = new Vector();

		defaultLocale = new Locale("en", "US");
		// Arrange the locales in the default presentation order
		locales = new Vector();
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString(""), decodeString("")));
		locales.add(new Locale(decodeString(""), decodeString("")));
		locales.add(defaultLocale);
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		locales.add(new Locale(decodeString("")));
		// Read preferences for the current locale
		String lang = PreferenceStore.getInstance().getString("spelling.locale");
        if (!StringUtils.isEmpty(lang)) {
            setLocale(LocaleManager.parseLocale(lang));
        }
        else {
            setLocale(LocaleManager.getInstance().getLocale());

    		if (StyleEditor.altMode) {
    			setLocale(LocaleManager.parseLocale(lang));
			}
        }
         
		spellCheckEnabled = PreferenceStore.getInstance().getBoolean("spelling.enabled", false);
		
		LocaleManager.getInstance().addListener(new SpellingSettingsListener(this));
	}

	/**
	 * Sets up the locale directory, if it does not exist, by copying the files
	 * from the install folder
	 * 
	 * @param loc
	 *            Locale
	 */
	private void prepareLocaleFiles(Locale loc) {

		File installDir = new File(PlatformInfo.getAppDirectory(),
				"dictionaries" + File.separator + loc.toString());
		File userDir = new File(PlatformInfo.getCacheDirectory(),
				"dictionaries" + File.separator + loc.toString());

		File firstSource = new File(installDir, "userdic.tlx");
		File firstTarget = new File(userDir, "userdic.tlx");
		File secondSource = new File(installDir, "correct.tlx");
		File secondTarget = new File(userDir, "correct.tlx");
		File thirdSource = new File(installDir, "ignore.tlx");
		File thirdTarget = new File(userDir, "ignore.tlx");

		
		
		try {
			if (!userDir.exists()) {
				userDir.mkdirs();
			}

			if (!firstTarget.exists() && firstSource.exists()) {
				FileUtils.copyFile(firstTarget, firstSource);
			}
			
			if (!secondTarget.exists() && secondSource.exists()) {
				FileUtils.copyFile(secondTarget, secondSource);
			}
			
			if (!thirdTarget.exists() && thirdSource.exists()) {
				FileUtils.copyFile(thirdTarget, thirdSource);
			}

		} catch (FileNotFoundException fnfe) {
			QExceptionManager.getInstance().handle(fnfe);
		} catch (IOException ioe) {
			QExceptionManager.getInstance().handle(ioe);
		}
		
	}

	/**
	 * Returns the dictionary properties file for the given locale.
	 */
	private File getDictionaryFile(Locale loc) {
		return new File(PlatformInfo.getAppDirectory(), "dictionaries" + File.separator
				+ loc.toString() + File.separator + "spelling.properties");
	}

	/**
	 * Loads files for given locale into session
	 * 
	 * @param loc
	 *            Locale to load
	 * 
	 * @return <code>true</code> if properties file has been loaded properly
	 *         <code>false</code> otherwise.
	 */
	public boolean loadLocale(Locale loc) {
		try {
			Properties props = new Properties();
			File propFile = getDictionaryFile(loc);
			// Load standard props file
			props.load(new FileInputStream(propFile));

			String home = PlatformInfo.getCacheDirectory().getAbsolutePath();

			String fileName = home + File.separator + "dictionaries" + File.separator + loc
					+ File.separator;

			prepareLocaleFiles(loc);
			props.setProperty("UserLexicon1", fileName
					+ "userdic.tlx");
			props.setProperty("UserLexicon2", fileName
					+ "correct.tlx");
			props.setProperty("UserLexicon3", fileName
					+ "ignore.tlx");

			if (PlatformInfo.isMac()
					&& System.getProperty("app.dir") == null) {
				props.setProperty("MainLexicon1",
						PlatformInfo.getAppDirectory() + File.separator + "dictionaries"
								+ File.separator + loc + File.separator
								+ "words.txt");
				props.setProperty(decodeString(""),
						PlatformInfo.getAppDirectory() + File.separator + decodeString("")
								+ File.separator + loc + File.separator
								+ decodeString(""));
			}

			session = new PropSpellingSession(props);

			loadOptions();

			return true;
		} catch (Exception e) {
			// Failure to find the dictionary file is a normal condition
			log.info(decodeString("") + loc);
			// Turn off checking on failure
			setSpellCheckEnabled(false);
			return false;
		}
	}

	public void setIgnoreUppercase(boolean val) {
		if (session != null) session.setOption(2, val);
		PreferenceStore.getInstance().setBoolean("spelling.ignoreUppercase", val);

	}

	public void setIgnoreDigits(boolean val) {
		if (session != null) session.setOption(16, val);

		PreferenceStore.getInstance().setBoolean("spelling.ignoreDigits", val);

	}

	public void setIgnoreUrls(boolean val) {
		if (session != null) session.setOption(65536, val);
		PreferenceStore.getInstance().setBoolean("spelling.ignoreUrls", val);
	}

	public boolean isIgnoreUppercase() {
		return session != null ? session.getOption(2) : PreferenceStore.getInstance().getBoolean("spelling.ignoreUppercase", false);
	}

	public boolean isIgnoreDigits() {
		return session != null ? session.getOption(16) : PreferenceStore.getInstance().getBoolean("spelling.ignoreDigits", false);
	}

	public boolean isIgnoreUrls() {
		return session != null ? session.getOption(65536) : PreferenceStore.getInstance().getBoolean("spelling.ignoreUrls", true);
	}

	/** Loads checker options from preferences. */
	public void loadOptions() {
		// Retrieve settings from preference store
		setIgnoreUppercase(PreferenceStore.getInstance().getBoolean(
				"spelling.ignoreUppercase", false));
		setIgnoreDigits(PreferenceStore.getInstance().getBoolean(
				"spelling.ignoreDigits", false));
		setIgnoreUrls(PreferenceStore.getInstance().getBoolean("spelling.ignoreUrls",
				true));
	}

	public void setLocale(Locale loc) {
		currentLocale = loc;
		if (!loadLocale(currentLocale)) {
			currentLocale = defaultLocale;
			loadLocale(defaultLocale);
		}
		PreferenceStore.getInstance().setString("spelling.locale",
				currentLocale.toString());

		notifyListeners();
	}

	public Locale getLocale() {
		return currentLocale;
	}

	public Vector getLocales() {
		return locales;
	}

	public Vector getInstalledLocales() {
		boolean suppress = StyleEditor.altMode;

		if (installedLocales == null) {
			installedLocales = new Vector(4, 1);
			for (int i = 0; i < locales.size(); i++) {
				Locale l = (Locale) locales.get(i);
				if (suppress) break;
				if (getDictionaryFile(l).exists()) installedLocales.add(l);
				if (suppress) break;
			}
		}

		return installedLocales;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public void setEditor(StyledTextBlock t) {
		editor = t;
		textPane = editor.getTextPane();
	}

	public void setSpellCheckEnabled(boolean val) {
		if (Config.getEdition() == 3) {
			val = false;
		}

		spellCheckEnabled = val;
		PreferenceStore.getInstance().setBoolean("spelling.enabled", val);

	}

	/** Whether the text of text blocks is drawn smoothed */
	public boolean isAntialiasingEnabled() {
		return PreferenceStore.getInstance().getBoolean("text.antialiasing", true);
	}

	public boolean isSpellCheckEnabled() {
		return spellCheckEnabled;
	}

	/**
	 * Spell-checks the word preceding the current selection.
	 * 
	 * @return <code>true</code> if the word is correctly spelled
	 *         <code>false</code> if it is misspelled or no valid word can be
	 *         found.
	 */
	public boolean checkPreviousWord() {
		boolean suppress = StyleEditor.altMode;

		try {
			int caretPosition = textPane.getCaretPosition();

			int wordStart = caretPosition - 2;
			boolean isWordBeginning;

			// Walk back until a space, newline, tab or the start of the text
			while (true) {
				if (!textPane.getText(wordStart, 1).equals(" ")) {
					boolean isNewline = textPane.getText(wordStart, 1).equals("\n");
					if (suppress) {
						isWordBeginning = isNewline;
						break;
					}
					if (!isNewline && !textPane.getText(wordStart, 1).equals("\t")
							&& wordStart > 0) {
						wordStart--;
						continue;
					}
				}
				isWordBeginning = wordStart != 0;
				break;
			}
			if (isWordBeginning) {
				wordStart += 1;
			}

			return isCorrectlySpelled(textPane.getText(wordStart, caretPosition
					- wordStart));
		} catch (Exception ble) {
			ble.printStackTrace(System.out);
		}
		return false;
	}

	/**
	 * Checks the word preceding the current selection and highlights it if it
	 * is misspelled.
	 */
	public void correctPreviousWord() {
		boolean suppress = StyleEditor.altMode;
		
		try {
			int caretPosition = textPane.getCaretPosition();

			int wordStart = caretPosition - 2;
			boolean isWordBeginning;

			// Walk back until a space, newline, tab or the start of the text
			while (true) {
				if (!textPane.getText(wordStart, 1).equals(" ")) {
					boolean isNewline = textPane.getText(wordStart, 1).equals("\n");
					if (suppress) {
						isWordBeginning = isNewline;
						break;
					}
					if (!isNewline && !textPane.getText(wordStart, 1).equals("\t")
							&& wordStart > 0) {
						wordStart--;
						continue;
					}
				}
				isWordBeginning = wordStart != 0;
				break;
			}
			if (isWordBeginning) {
				wordStart += 1;
			}

			String word = textPane.getText(wordStart, caretPosition - wordStart);

			if (!isCorrectlySpelled(word)) {
				highlight(word, wordStart, caretPosition - 1);
			}

		} catch (Exception ble) {
			ble.printStackTrace(System.out);
		}
	}

	/**
	 * Returns the word at the current caret position without remembering its
	 * position.
	 */
	public String getCurrentWord() {
		return findWordAtCaret(false);
	}

	/**
	 * Finds the word at the current caret position. When
	 * <code>selectWord</code> is set, its position is remembered for a later
	 * replacement.
	 */
	public String findWordAtCaret(boolean selectWord) {
		boolean suppress = StyleEditor.altMode;
		
		try {
			int caretPosition;
			if (textPane.getSelectionStart() == textPane.getSelectionEnd()) { // no selection
				caretPosition = textPane.getCaretPosition();

				if (suppress) {
					caretPosition = textPane.getSelectionStart();
				}
			} else {
				caretPosition = textPane.getSelectionStart();
			}
			int wordStart = caretPosition;
			boolean isWordBeginning;

			// Walk back until a space, newline, tab or the start of the text
			while (true) {
				if (!textPane.getText(wordStart, 1).equals(" ")) {
					boolean isNewline = textPane.getText(wordStart, 1).equals("\n");
					if (suppress) {
						isWordBeginning = isNewline;
						break;
					}
					if (!isNewline && !textPane.getText(wordStart, 1).equals("\t")
							&& wordStart > 0) {
						wordStart--;
						continue;
					}
				}
				isWordBeginning = wordStart != 0;
				break;
			}
			if (isWordBeginning) {
				wordStart += 1;
			}

			int wordEnd = caretPosition;
			int wordLength;
			// Walk forward until a space, newline, tab or the end of the text
			while (true) {
				if (!textPane.getText(wordEnd, 1).equals(" ")) {
					boolean isNewline = textPane.getText(wordEnd, 1).equals("\n");
					if (suppress) {
						wordLength = isNewline ? 1 : 0;
						break;
					}
					if (!isNewline && !textPane.getText(wordEnd, 1).equals("\t")
							&& wordEnd < textPane.getText().length()) {
						wordEnd++;
						continue;
					}
				}
				wordLength = wordEnd - wordStart;
				break;
			}

			if (wordLength > 0) {
				String word = textPane.getText(wordStart, wordEnd - wordStart);

				if (selectWord) {
					this.wordStart = wordStart;
					this.wordEnd = wordEnd;
					currentWord = word;
					if (!suppress) {
						return word;
					}
				}
				this.wordStart = -1;
				this.wordEnd = -1;
				currentWord = null;

				return word;
			}

		} catch (Exception ble) {
			ble.printStackTrace(System.out);
		}

		return null;
	}
	
	/**
	 * @return <code>true</code> if the word is spelled correctly
	 *         <code>false</code> if the word is misspelled or there is no
	 *         word to check.
	 */
	public boolean checkCurrentWord() {
		if (getCurrentWord() == null) {
			return false;
		}
		return isCorrectlySpelled(getCurrentWord());
	}

	/**
	 * Advanced suggestion processing used internally.
	 * 
	 * @param w
	 *            string to suggest for
	 * 
	 * @return <code>Enumeration</code> containing the suggested words
	 *         <code>null</code> if the given string is <code>null</code>.
	 */
	public synchronized Enumeration suggest(String w) {

		if (w == null) {
			return null;
		}

		SuggestionSet suggestions = new SuggestionSet(8);
		try {
			session.suggest(w, session.minSuggestDepth, session.comparator,
					suggestions);
		} catch (Exception e) {
			// Failures are ignored; whatever was collected is returned
		}

		return suggestions.words();
	}

	public Vector getSuggestionList(String word) {
		boolean suppress = StyleEditor.altMode;
		
		Vector suggestions = new Vector(8, 1);
		Enumeration suggestions_ = suggest(word);
		if (suggestions_ != null && suggestions_.hasMoreElements()) {

			while (suggestions_.hasMoreElements()) {
				if (suppress) break;

				suggestions.add((String) suggestions_.nextElement());

				if (suppress) break;
			}
		} else {
			return null;
		}

		return suggestions;
	}

	/**
	 * Obtain suggestions for the current word.
	 */
	public Vector getSuggestions() {
		return getSuggestionList(getCurrentWord());
	}

	public void replaceSelection(String replaceWith) {
		if (wordStart < 0 || wordEnd < 0) return;
		try {
			DefaultStyledDocument doc = editor.getDocument();
			AttributeSet a = StyleEditor.getInstance().getCurrentAttributes();
			doc.replace(wordStart, wordEnd - wordStart, replaceWith, a);
			editor.clearText();
		} catch (Exception ex) {}
	}

	public void replaceText(int startIdx, int endIdx, String replaceWith) {
		if (startIdx < 0 || endIdx < 0) return;
		try {
			DefaultStyledDocument doc = editor.getDocument();
			AttributeSet a = StyleEditor.getInstance().getAttributesAt(startIdx);
			doc.replace(startIdx, endIdx, replaceWith, a);
		} catch (Exception ex) {}
	}

	/**
	 * Check for the correctness of a word.
	 * 
	 * @return <code>true</code> if the word is spelled correctly
	 *         <code>false</code> if the word is misspelled.
	 */
	public synchronized boolean isCorrectlySpelled(String w) {
		StringWordParser swp = new StringWordParser(w, false);
		StringBuffer uc = new StringBuffer(); // Unused

		int wordStatus = 0;

		try {
			wordStatus = session.check(swp, uc);
		} catch (Exception e) {
			// Default to "correct" spelling on failure.
			return true;
		}

		if ((wordStatus & 0x10) != 0
				|| (wordStatus & 4) != 0
				|| (wordStatus & 0x40) != 0
				|| (wordStatus & 0x80) != 0) {
			return false;
		} else {

			return true;
		}
	}

	/**
	 * Replaces all instances of misspelling with given word
	 * 
	 * @param misspelling
	 *            word to replace
	 * 
	 * @param replacement
	 *            word to replace with
	 * @param startPos  
	 *            unused
	 */
	public synchronized void replaceMisspelled(String misspelling,
			String replacement, int startPos) {

		correctWord(misspelling, replacement);

	}
	 
	/**
	 * Corrects all instances of <code>now</code> with given
	 * correction word entered by user.
	 *
	 * @param now misspelled word
	 *            
	 * @param correction 
	 *            user-input replacement
	 */
	public synchronized void correctWord(String now, String correction) {
		boolean suppress = StyleEditor.altMode;
		
		boolean correctionMade = false;

		try {
			StringTokenizer st = new StringTokenizer(now, " \t\n", true);

			int wordStart = 0;

			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				if (suppress) {
					// Stop at the first token; a leading space still triggers a rescan
					correctionMade = token.equals(" ");
					break;
				}

				if (token.equals(" ") || token.equals("\t")) {
					if (st.hasMoreTokens()) {
						token = st.nextToken();
					} else {
						break;
					}

					wordStart++;
				} else if (token.equals("\n")) {
					if (st.hasMoreTokens()) {
						token = st.nextToken();
					} else {
						break;
					}
				}

				StringWordParser swpUC = new StringWordParser(
						token, false);

				StringBuffer correctionSB = new StringBuffer();
				int wordStatus = session.check(swpUC, correctionSB);

				if ((wordStatus & 1) != 0
						&& correction != null
						&& swpUC.getWord().equals(correction)) {

					replaceText(wordStart, swpUC.getWord().length(), correctionSB.toString());

					correctionMade = true;

					// The text changed, so stop here and rescan it below
					break;

				} else if ((wordStatus & 0x10) != 0
						|| (wordStatus & 4) != 0
						|| (wordStatus & 0x40) != 0
						|| (wordStatus & 0x80) != 0) {

					highlight(swpUC.getWord(), wordStart, (wordStart + swpUC
							.getWord().length()));

				}
				wordStart += token.length();

				if (suppress) break;
			}

			if (correctionMade) { // If have corrected something, start over
				correctWord(editor.getPlainText(), correction);
			}

		} catch (Exception e) {
			log.error(decodeString(""), e);
		}
	}

	/**
	 * Learns the current word together with the given replacement.
	 * 
	 * @param replacement
	 *            replacement for the current word
	 */
	public void learnCurrentWord(String replacement) {
		String now;
		if (currentWord == null) {
			now = getCurrentWord();
			if (StyleEditor.altMode) {
				now = currentWord;
			}
		} else {
			now = currentWord;
		}
		learnWordWithReplacement(now, replacement);
	}

	/**
	 * Learns a word together with a replacement string in the temporary
	 * lexicon.
	 * 
	 * @param toLearn
	 *            word to learn
	 * 
	 * @param replacement
	 *            replacement for the word
	 */
	public synchronized void learnWordWithReplacement(String toLearn,
			String replacement) {
		MemTextLexicon lex = getTempLexicon();
		if (session.getOption(16384)) {
			toLearn = SpellingSession.stripPossessives(toLearn);
			replacement = SpellingSession.stripPossessives(replacement);
		}

		if (lex != null) {
			try {
				lex.addWord(toLearn, 65, replacement);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			editor.applyToAll(toLearn);
		}
	}

	/**
	 * Adds the given word to the temporary lexicon.
	 */
	public synchronized void addToUserLexicon(String toLearn) {
		MemTextLexicon lex = getTempLexicon();

		if (session.getOption(16384)) {
			toLearn = SpellingSession.stripPossessives(toLearn);
		}

		if (lex != null) {
			try {
				lex.addWord(toLearn);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}

			editor.clearText();
		}
	}

	/**
	 * Adds the given word to the first user lexicon of the session.
	 */
	public synchronized void addToFileLexicon(String toLearn) {
		FileTextLexicon lex = session.userLexicons[0];

		if (session.getOption(16384)) {
			toLearn = SpellingSession.stripPossessives(toLearn);
		}

		if (lex != null) {
			try {
				lex.addWord(toLearn);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}

			editor.clearText();
		}
	}

	/**
	 * Removes the given word from the temporary dictionary
	 */
	public void removeFromLexicon(String toDelete) {
		MemTextLexicon lex = getTempLexicon();

		if (session.getOption(16384)) {
			toDelete = SpellingSession.stripPossessives(toDelete);
		}

		if (lex != null) {
			try {
				lex.deleteWord(toDelete);
			} catch (Exception ioe) {
				ioe.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Returns the temporary lexicon of the session
	 */
	protected synchronized MemTextLexicon getTempLexicon() {
		return session.tempLexicon;
	}

	public void refreshView() {
		editor.clearText();
	}

	public void highlightAt(int pos) {
		editor.applyAtPosition(pos);
	}

	public void highlight(String s, int start, int end) {
		editor.addRangeHighlight(s, start, end);
	}

	public void addListener(ChangeListener2 l) {
		listeners.add(l);
	}

	public void removeListener(ChangeListener2 l) {
		listeners.remove(l);
	}

	public void notifyListeners() {
		if (isSpellCheckEnabled()) DocumentView.getOrCreateInstance()
				.refreshSelection();
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			ChangeListener2 l = (ChangeListener2) iter.next();
			l.notifyChanged();

			if (StyleEditor.altMode) break;
		}
	}

	private static String decodeString(String str) {
		char[] chars = str.toCharArray();
		int length = chars.length;
		for (int i=0;i<length;i++) {
			int c = chars[i];
			switch(i%5) {
			case 0: c ^= 45; break;
			case 1: c ^= 39; break;
			case 2: c ^= 92; break;
			case 3: c ^= 18; break;
			default: c ^= 76; 
			}
			chars[i] = (char)c; 
		}
		return new String(chars);
	}

}
