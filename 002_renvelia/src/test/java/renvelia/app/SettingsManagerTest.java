/*
 * Runs SettingsManager.main to write a settings file into a temporary folder, then checks the
 * values SettingsManager and LocaleManager expose afterwards.
 */
package renvelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorrodor.common.i18n.LocaleManager;

/**
 * The settings file made by SettingsManager.main is read by the program from its
 * application folder and limits the program to the locales it names.
 */
public class SettingsManagerTest {

	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	@Test
	public void settingsWrittenByMainAreReadAtStart() throws Exception {
		// Both the home and the working folder point at the temporary folder that holds
		// settings.dat, so the program finds the file there.
		System.setProperty("user.home", TMP.getRoot().getPath());
		System.setProperty("user.dir", TMP.getRoot().getPath());
		File file = new File(TMP.getRoot(), "settings.dat");

		// The arguments are the target file, the three values read back as primary, secondary and
		// tertiary, then the locale list, here French alone.
		SettingsManager.main(new String[] {file.getPath(), "dist", "partner", "t3", "fr"});

		LocaleSettings settings = SettingsManager.getInstance().getSettings();
		assertEquals("dist", settings.getPrimary());
		assertEquals("partner", settings.getSecondary());
		assertEquals("t3", settings.getTertiary());
		assertFalse(settings.isFlag());
		assertEquals(Arrays.asList(Locale.FRENCH), settings.getLocales());
		assertEquals(Arrays.asList(Locale.FRENCH), LocaleManager.getInstance().getSupportedLocales());
		assertEquals(Locale.FRENCH, LocaleManager.getInstance().getLocale());
	}
}
