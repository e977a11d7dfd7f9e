/*
 * A small replacement for the spelling engine's SuggestionSet, which no registry serves,
 * written for this project's callers: keeps the best-scored suggestions, up to a limit.
 */
package com.wintertree.ssce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class SuggestionSet {

	private final int capacity;

	private final List<String> words = new ArrayList<String>();

	private final List<Integer> scores = new ArrayList<Integer>();

	public SuggestionSet(int capacity) {
		this.capacity = capacity;
	}

	/** Adds a word with its score (higher is better); a word already held keeps its best score. */
	public void add(String word, int score) {
		int old = words.indexOf(word);
		if (old >= 0) {
			if (scores.get(old) >= score) return;
			words.remove(old);
			scores.remove(old);
		}
		int i = 0;
		while (i < scores.size() && scores.get(i) >= score) i++;
		if (i >= capacity) return;
		words.add(i, word);
		scores.add(i, score);
		if (words.size() > capacity) {
			words.remove(capacity);
			scores.remove(capacity);
		}
	}

	public int size() {
		return words.size();
	}

	/** @return the words, best first */
	public Enumeration words() {
		return Collections.enumeration(new ArrayList<String>(words));
	}
}
