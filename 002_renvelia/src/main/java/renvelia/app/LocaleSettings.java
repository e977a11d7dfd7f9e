/*
 * Holds three string settings plus either a list of locales or a flag that means all locales, and
 * moves them to and from a Properties stream. store writes the keys primary, secondary, tertiary
 * and locales, which load reads back; locales is either "all" or a comma-separated list. Both
 * methods close the stream they are given, even when they fail.
 */
package renvelia.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.util.StreamUtils;

public class LocaleSettings {
	private static final String KEY_A = "";
	
	private static final String KEY_B = "";
	
	private static final String KEY_C = "";
	
	private static final String KEY_D = "";
	
	private String primary = "";
	
	private String secondary = "";
	
	private String tertiary = "";
	
	private LinkedList locales = new LinkedList();
	
	private boolean flag = false;
	
	public LocaleSettings() {
	}
	
	public String getPrimary() {
		return primary;
	}
	
	public void setPrimary(String primary) {
		this.primary = primary;
	}
	
	public String getSecondary() {
		return secondary;
	}
	
	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}
	
	public String getTertiary() {
		return tertiary;
	}
	
	public void setTertiary(String tertiary) {
		this.tertiary = tertiary;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public LinkedList getLocales() {
		return locales;
	}
	
	public void setLocales(LinkedList locales) {
		this.locales = locales;
	}
	
	/**
	 * Missing keys leave the strings null. The locales key must be present, because its value is
	 * compared directly. Parsed locales are added to the end of the current list, which is not
	 * cleared first.
	 */
	public void load(InputStream is) throws IOException {
		Properties p = new Properties();
		try {
			p.load(is);
		} finally {
			StreamUtils.closeQuietly(is);
		}
		setSecondary(p.getProperty("secondary"));
		setPrimary(p.getProperty("primary"));
		setTertiary(p.getProperty("tertiary"));
		String localeList = p.getProperty("locales");
		if (localeList.equals("all")) {
			this.flag = true;
		} else {
			StringTokenizer st = new StringTokenizer(localeList, ",");
			while (st.hasMoreTokens()) {
				Locale locale = LocaleManager.parseLocale(st.nextToken());
				this.locales.add(locale);
			}
		}
	}
	
	/**
	 * The three strings must be non-null, because Properties rejects null values. Example: the
	 * locales [fr, de_DE] without the flag are stored as "fr,de_DE".
	 */
	public void store(OutputStream os) throws IOException {
		Properties p = new Properties();
		p.put("secondary", this.secondary);
		p.put("primary", this.primary);
		p.put("tertiary", this.tertiary);
		if (this.isFlag()) {
			p.put("locales", "all");
		} else {
			StringBuffer sb = new StringBuffer();
			Iterator iter = this.locales.iterator();
			while (iter.hasNext()) {
				Locale l = (Locale) iter.next();
				// A comma goes before every locale except the first, so there is no trailing
				// comma.
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(l.toString());
			}
			p.put("locales", sb.toString());
		}
		try {
			p.store(os, this.decode(""));
		} finally {
			StreamUtils.closeQuietly(os);
		}
	}
	
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			switch (i % 5) {
				case 3:
					ch ^= 49;
					break;
				case 2:
					ch ^= 104;
					break;
				case 0:
					ch ^= 14;
					break;
				default:
					ch ^= 66;
			}
			chars[i] = ch;
		}
		return new String(chars);
	}
}
