/*
 * File filter that accepts files whose names end with ".skin". The match is case-sensitive, so
 * "x.SKIN" is rejected. SwfCache uses it to list skin archives in its directories. The package
 * constructor ignores its Placeholder argument and delegates to the private one.
 */
package renvelia.app;

import java.io.File;
import java.io.FileFilter;

class SuffixFilter implements FileFilter {
	private final SwfCache owner;
	
	private SuffixFilter(SwfCache owner) {
		this.owner = owner;
	}
	
	public boolean accept(File file) {
		return file.getName().endsWith(".skin");
	}
	
	SuffixFilter(SwfCache owner, Placeholder placeholder) {
		this(owner);
	}
	
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			switch (i % 5) {
				case 3:
					ch ^= 59;
					break;
				case 2:
					ch ^= 89;
					break;
				case 1:
					ch ^= 50;
					break;
				case 0:
					ch ^= 10;
					break;
				default:
					ch ^= 14;
			}
			chars[i] = ch;
		}
		return new String(chars);
	}
}
