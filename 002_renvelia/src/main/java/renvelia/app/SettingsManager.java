/*
 * Eagerly created singleton that loads LocaleSettings on first request and narrows the
 * application's locales to the ones those settings list. Loading reads settings.dat from the
 * application directory if it exists, otherwise the class-path copy. The file is always read
 * through keyCipher. main writes files through the same cipher, so its output is input that
 * loadSettings can read.
 */
package renvelia.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.log4j.Logger;

import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.LogUtils;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.StreamUtils;

public class SettingsManager {
	private static final Logger log = LogUtils.getLogger(decode(""));
	
	private static final CipherFactory keyCipher = new CipherFactory(decode("").getBytes());

	private static SettingsManager instance = new SettingsManager();
	
	private LocaleSettings settings;
	
	public static SettingsManager getInstance() {
		return instance;
	}
	
	private SettingsManager() {
	}
	
	/**
	 * A failed load returns null and leaves the field null, so each later call tries to load
	 * again.
	 */
	public LocaleSettings getSettings() {
		if (this.settings == null) {
			this.settings = loadSettings();
		}
		return this.settings;
	}
	
	private LocaleSettings loadSettings() {
		LocaleSettings settings = new LocaleSettings();
		File propFile = new File(PlatformInfo.getAppDirectory(), "settings.dat");
		InputStream fis = null;
		InputStream is = null;
		try {
			// an installation keeps it beside the program; else the copy that ships on the class path
			fis = propFile.exists() ? new FileInputStream(propFile) : Localizer.getInstance().openStream("settings.dat");
			is = keyCipher.wrapInput(fis);
			settings.load(is);
		} catch (Exception e) {
			log.error(decode(""));
			// Any failure, including a missing or malformed file, gives null rather than partly
			// filled settings.
			return null;
		} finally {
			StreamUtils.closeQuietly(fis);
			StreamUtils.closeQuietly(is);
		}
		if (!settings.isFlag()) {
			LinkedList settingLocales = settings.getLocales();
			LinkedList missingLocales = new LinkedList();
			LinkedList supportedLocales = LocaleManager.getInstance().getSupportedLocales();
			Iterator iter = supportedLocales.iterator();
			// Missing locales are collected first and removed in a second pass, because removing
			// from the list while iterating it would throw ConcurrentModificationException.
			boolean contains = false;
			while (iter.hasNext()) {
				Locale l = (Locale) iter.next();
				contains = settingLocales.contains(l);
				if (!contains) {
					missingLocales.add(l);
				}
			}
			iter = missingLocales.iterator();
			while (iter.hasNext()) {
				supportedLocales.remove(iter.next());
			}
			// If the current locale was removed, the first listed locale becomes both the current
			// and the fallback locale. The list must then be non-empty, or getFirst throws
			// NoSuchElementException.
			if (!supportedLocales.contains(LocaleManager.getInstance().getLocale())) {
				Locale firstLocale = (Locale) settingLocales.getFirst();
				log.info(decode("") + firstLocale);
				LocaleManager.getInstance().setLocale(firstLocale);
				LocaleManager.getInstance().setFallbackLocale(firstLocale);
				Localizer.getInstance().setLocale(firstLocale);
				Localizer.getInstance().setLocale(Localizer.getInstance().getLocale());
			}
		}
		return settings;
	}
	
	/**
	 * Example: the arguments settings.dat a b c fr store the three strings and the single locale
	 * fr. Passing all as the last argument sets the flag instead and stores no list.
	 */
	public static void main(String[] argv) throws Exception {
		if (argv.length != 5) {
			System.out.println("Usage: java renvelia.app.SettingsManager SETTINGS_FILE PRIMARY SECONDARY TERTIARY LOCALE (a locale such as fr, or all)");
			return;
		}
		File propFile = new File(argv[0]);
		String primary = argv[1];
		String secondary = argv[2];
		String tertiary = argv[3];
		String localeString = argv[4];
		LocaleSettings settings = new LocaleSettings();
		settings.setPrimary(primary);
		settings.setSecondary(secondary);
		settings.setTertiary(tertiary);
		if (localeString.equals("all")) {
			settings.setFlag(true);
		} else {
			settings.setFlag(false);
			settings.getLocales().add(PlatformInfo.parseLocale(localeString));
		}
		System.out.println("Writing " + propFile);
		FileOutputStream fos = new FileOutputStream(propFile);
		OutputStream os = keyCipher.wrapOutput(fos);
		settings.store(os);
		os.close();
	}
	
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			switch (i % 5) {
				case 3:
					ch ^= 50;
					break;
				case 2:
					ch ^= 91;
					break;
				case 1:
					ch ^= 62;
					break;
				case 0:
					ch ^= 112;
					break;
				default:
					ch ^= 65;
			}
			chars[i] = ch;
		}
		return new String(chars);
	}
}
