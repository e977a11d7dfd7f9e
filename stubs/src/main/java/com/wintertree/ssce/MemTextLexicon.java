/*
 * A small replacement for the spelling engine's MemTextLexicon, which no registry serves,
 * written for this project's callers: an in-memory word list. Each word carries an action
 * (IGNORE_ACTION: the word is correct; AUTO_CHANGE_ACTION: replace it by its other word).
 * Text form, one entry a line: "word" or "word<TAB>action<TAB>other".
 */
package com.wintertree.ssce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemTextLexicon {

	public static final int IGNORE_ACTION = 'i';

	public static final int AUTO_CHANGE_ACTION = 'A';

	/** Words as stored, each mapped to its entry */
	protected final Map<String, Entry> words = new LinkedHashMap<String, Entry>();

	/** Lower-case words mapped to the stored spelling */
	private final Map<String, String> folded = new LinkedHashMap<String, String>();

	static class Entry {
		final int action;
		final String other;

		Entry(int action, String other) {
			this.action = action;
			this.other = other;
		}
	}

	public MemTextLexicon() {
	}

	/** Reads a word list (UTF-8) from the stream and closes it. */
	public MemTextLexicon(InputStream in) throws IOException {
		load(in);
	}

	protected void load(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.trim().split("\t");
				if (f[0].length() == 0) continue;
				int action = f.length > 1 && f[1].length() > 0 ? f[1].charAt(0) : IGNORE_ACTION;
				put(f[0], action, f.length > 2 ? f[2] : null);
			}
		} finally {
			r.close();
		}
	}

	protected void save(Writer out) {
		PrintWriter w = new PrintWriter(out);
		for (Map.Entry<String, Entry> e : words.entrySet()) {
			Entry v = e.getValue();
			w.println(v.action == IGNORE_ACTION && v.other == null ? e.getKey()
					: e.getKey() + "\t" + (char) v.action + (v.other == null ? "" : "\t" + v.other));
		}
		w.flush();
	}

	private void put(String word, int action, String other) {
		words.put(word, new Entry(action, other));
		folded.put(word.toLowerCase(), word);
	}

	public void addWord(String word) throws IOException {
		addWord(word, IGNORE_ACTION, null);
	}

	public void addWord(String word, int action, String other) throws IOException {
		if (word == null || word.length() == 0) return;
		put(word, action, other);
	}

	public void deleteWord(String word) throws IOException {
		if (words.remove(word) != null) {
			folded.remove(word.toLowerCase());
			for (String w : words.keySet()) {
				if (w.equalsIgnoreCase(word)) folded.put(w.toLowerCase(), w);
			}
		}
	}

	/**
	 * Looks a word up. Without case sensitivity the stored spelling may differ in case.
	 *
	 * @return the stored spelling, or null if the word is not in the lexicon
	 */
	public String findWord(String word, boolean caseSensitive) {
		if (words.containsKey(word)) return word;
		return caseSensitive ? null : folded.get(word.toLowerCase());
	}

	/** The action of a stored spelling (see findWord); the other word goes into other. */
	public int getAction(String stored, StringBuffer other) {
		Entry e = words.get(stored);
		if (e == null) return -1;
		if (other != null && e.other != null) other.append(e.other);
		return e.action;
	}

	public Iterator<String> words() {
		return words.keySet().iterator();
	}

	public int size() {
		return words.size();
	}
}
