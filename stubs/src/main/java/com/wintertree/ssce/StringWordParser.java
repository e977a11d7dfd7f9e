/*
 * A small replacement for the spelling engine's StringWordParser, which no registry serves,
 * written for this project's callers: walks the words of a string. A word is a run of
 * non-blank characters without its leading and trailing punctuation.
 */
package com.wintertree.ssce;

public class StringWordParser {

	private final String text;

	private final boolean skipMarkup;

	private int wordStart;

	private int wordEnd;

	/**
	 * @param text       the text to parse
	 * @param skipMarkup whether HTML/XML tags (text between '<' and '>') are passed over
	 */
	public StringWordParser(String text, boolean skipMarkup) {
		this.text = text == null ? "" : text;
		this.skipMarkup = skipMarkup;
		find(0);
	}

	/** Finds the first word at or after position from. */
	private void find(int from) {
		int i = from;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (skipMarkup && c == '<') {
				int close = text.indexOf('>', i);
				i = close < 0 ? n : close + 1;
			} else if (Character.isLetterOrDigit(c)) {
				int j = i;
				while (j < n && !Character.isWhitespace(text.charAt(j)) && !(skipMarkup && text.charAt(j) == '<')) j++;
				int k = j;
				while (k > i && !Character.isLetterOrDigit(text.charAt(k - 1))) k--;
				wordStart = i;
				wordEnd = k;
				return;
			} else {
				i++;
			}
		}
		wordStart = wordEnd = n;
	}

	/** @return the current word, or null past the last word */
	public String getWord() {
		return wordStart < wordEnd ? text.substring(wordStart, wordEnd) : null;
	}

	/** @return the offset of the current word in the text */
	public int getCursor() {
		return wordStart;
	}

	/** Moves to the next word; returns false when there is none. */
	public boolean nextWord() {
		find(wordEnd);
		return getWord() != null;
	}
}
