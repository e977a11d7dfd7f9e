/*
 * A small replacement for the spelling engine's SpellingSession, which no registry serves,
 * written for this project's callers: checks words against a list of lexicons and
 * suggests the lexicon words nearest to a misspelling.
 */
package com.wintertree.ssce;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpellingSession {

	/** check result: the word is correct */
	public static final int OK_RSLT = 0;

	/** check result: the word has an auto-change replacement, given in the other word */
	public static final int AUTO_CHANGE_WORD_RSLT = 0x1;

	/** check result: the word repeats the word before it */
	public static final int DOUBLED_WORD_RSLT = 0x4;

	/** check result: the word is in no lexicon */
	public static final int MISSPELLED_WORD_RSLT = 0x10;

	/** check result: the word is known, but its capitals are wrong (the known spelling is the other word) */
	public static final int MIXED_CASE_WORD_RSLT = 0x40;

	/** check result: the word is known only with a capital (given in the other word) */
	public static final int UNCAPPED_WORD_RSLT = 0x80;

	public static final int IGNORE_ALL_CAPS_WORD_OPT = 0x2;

	public static final int IGNORE_MIXED_DIGITS_OPT = 0x10;

	public static final int STRIP_POSSESSIVES_OPT = 0x4000;

	public static final int IGNORE_DOMAIN_NAMES_OPT = 0x10000;

	/** The edit distance up to which suggestions are searched */
	public int minSuggestDepth = 2;

	public WordComparator comparator = new WordComparator();

	/** Lexicons searched, in order */
	protected final List<MemTextLexicon> lexicons = new ArrayList<MemTextLexicon>();

	private int options = STRIP_POSSESSIVES_OPT;

	public void addLexicon(MemTextLexicon lex) {
		lexicons.add(lex);
	}

	public boolean getOption(int opt) {
		return (options & opt) != 0;
	}

	public void setOption(int opt, boolean val) {
		options = val ? options | opt : options & ~opt;
	}

	/** Removes a trailing "'s" or "'" from the word. */
	public static String stripPossessives(String word) {
		if (word == null) return null;
		if (word.endsWith("'s") || word.endsWith("'S")) return word.substring(0, word.length() - 2);
		if (word.endsWith("'") && word.length() > 1) return word.substring(0, word.length() - 1);
		return word;
	}

	/**
	 * Checks the words from the parser's current one on, and stops at the first word that
	 * is not OK, leaving the parser on it.
	 *
	 * @param otherWord receives the replacement or known spelling, where the result has one
	 * @return OK_RSLT, or the result bits of the word stopped at
	 */
	public int check(StringWordParser parser, StringBuffer otherWord) {
		String prev = null;
		for (String w = parser.getWord(); w != null; parser.nextWord(), w = parser.getWord()) {
			int r = checkWord(w, prev, otherWord);
			if (r != OK_RSLT) return r;
			prev = w;
		}
		return OK_RSLT;
	}

	protected int checkWord(String word, String prev, StringBuffer otherWord) {
		if (getOption(STRIP_POSSESSIVES_OPT)) word = stripPossessives(word);
		boolean hasLetter = false, hasDigit = false, allCaps = true;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (Character.isLetter(c)) {
				hasLetter = true;
				if (!Character.isUpperCase(c)) allCaps = false;
			} else if (Character.isDigit(c)) {
				hasDigit = true;
			}
		}
		if (!hasLetter) return OK_RSLT;
		if (getOption(IGNORE_ALL_CAPS_WORD_OPT) && allCaps) return OK_RSLT;
		if (getOption(IGNORE_MIXED_DIGITS_OPT) && hasDigit) return OK_RSLT;
		if (getOption(IGNORE_DOMAIN_NAMES_OPT) && isDomainName(word)) return OK_RSLT;
		if (prev != null && prev.equalsIgnoreCase(word)) return DOUBLED_WORD_RSLT;

		MemTextLexicon found = null;
		String stored = null;
		for (Iterator<MemTextLexicon> it = lexicons.iterator(); it.hasNext() && stored == null;) {
			found = it.next();
			stored = found.findWord(word, true);
		}
		for (Iterator<MemTextLexicon> it = lexicons.iterator(); it.hasNext() && stored == null;) {
			found = it.next();
			stored = found.findWord(word, false);
		}
		if (stored == null) return MISSPELLED_WORD_RSLT;

		StringBuffer other = new StringBuffer();
		int action = found.getAction(stored, other);
		boolean capitalized = Character.isUpperCase(word.charAt(0))
				&& word.substring(1).equals(word.substring(1).toLowerCase());
		if (action == MemTextLexicon.AUTO_CHANGE_ACTION && other.length() > 0) {
			String to = other.toString();
			if (allCaps && word.length() > 1) to = to.toUpperCase();
			else if (capitalized) to = Character.toUpperCase(to.charAt(0)) + to.substring(1);
			otherWord.append(to);
			return AUTO_CHANGE_WORD_RSLT;
		}
		if (stored.equals(word) || allCaps
				|| (capitalized && stored.substring(1).equals(word.substring(1)))) {
			return OK_RSLT;
		}
		otherWord.append(stored);
		return word.equals(word.toLowerCase()) ? UNCAPPED_WORD_RSLT : MIXED_CASE_WORD_RSLT;
	}

	private static boolean isDomainName(String word) {
		return word.indexOf("://") > 0 || word.indexOf('@') > 0
				|| word.toLowerCase().startsWith("www.") || word.matches("[\\w-]+(\\.[\\w-]+)*\\.[a-zA-Z]{2,}(/\\S*)?");
	}

	/**
	 * Adds to the set the lexicon words within the given edit distance of the word, scored
	 * by the comparator; an auto-change replacement of the word comes first.
	 */
	public void suggest(String word, int depth, WordComparator comparator, SuggestionSet suggestions) {
		if (getOption(STRIP_POSSESSIVES_OPT)) word = stripPossessives(word);
		boolean capitalized = word.length() > 0 && Character.isUpperCase(word.charAt(0));
		for (MemTextLexicon lex : lexicons) {
			String stored = lex.findWord(word, false);
			StringBuffer other = new StringBuffer();
			if (stored != null && lex.getAction(stored, other) == MemTextLexicon.AUTO_CHANGE_ACTION && other.length() > 0) {
				suggestions.add(matchCase(other.toString(), capitalized), 101);
			}
			for (Iterator<String> it = lex.words(); it.hasNext();) {
				String cand = it.next();
				if (Math.abs(cand.length() - word.length()) > depth) continue;
				StringBuffer ignored = new StringBuffer();
				if (lex.getAction(cand, ignored) == MemTextLexicon.AUTO_CHANGE_ACTION) continue;
				if (comparator.distance(word, cand) <= depth) {
					suggestions.add(matchCase(cand, capitalized), comparator.compare(word, cand));
				}
			}
		}
	}

	private static String matchCase(String w, boolean capitalized) {
		return capitalized && w.length() > 0 ? Character.toUpperCase(w.charAt(0)) + w.substring(1) : w;
	}
}
