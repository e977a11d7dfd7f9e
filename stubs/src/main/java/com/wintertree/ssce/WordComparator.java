/*
 * A small replacement for the spelling engine's word comparator, which no registry serves,
 * written for this project's callers: rates how alike two words are by their edit distance
 * (insertions, deletions, substitutions and swaps of neighbouring letters).
 */
package com.wintertree.ssce;

public class WordComparator {

	/** @return the edit distance between a and b, ignoring case */
	public int distance(String a, String b) {
		a = a.toLowerCase();
		b = b.toLowerCase();
		int n = a.length(), m = b.length();
		int[][] d = new int[n + 1][m + 1];
		for (int i = 0; i <= n; i++) d[i][0] = i;
		for (int j = 0; j <= m; j++) d[0][j] = j;
		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= m; j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
				if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
					d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
				}
			}
		}
		return d[n][m];
	}

	/** @return a score from 0 (unlike) to 100 (same word) */
	public int compare(String a, String b) {
		int len = Math.max(a.length(), b.length());
		return len == 0 ? 100 : 100 - 100 * distance(a, b) / len;
	}
}
