/*
 * A small replacement for the spelling engine's LicenseKey, which no registry serves,
 * written for this project's callers. The key is only stored: nothing reads it to
 * unlock anything.
 */
package com.wintertree.ssce;

public class LicenseKey {

	private static int key;

	public static void setKey(int k) {
		key = k;
	}

	public static int getKey() {
		return key;
	}
}
