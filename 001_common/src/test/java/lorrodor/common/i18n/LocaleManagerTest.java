package lorrodor.common.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The language chosen is written to the start options file that the launcher names and is
 * the language of the next start.
 */
public class LocaleManagerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private final Locale systemLocale = Locale.getDefault();

	@After
	public void restore() {
		// Clearing the options property and restoring the default locale keep this test's settings
		// from reaching the other tests.
		System.clearProperty("launcher.options");
		Locale.setDefault(systemLocale);
	}

	/** A start of the program: the manager as the program's first use of it makes it. */
	private static LocaleManager start() throws Exception {
		// Each call builds a new manager through its declared no-argument constructor, made
		// callable even when not public. The second manager therefore has to read back what the
		// first one wrote.
		Constructor<LocaleManager> constructor = LocaleManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	@Test
	public void chosenLanguageIsTheNextStartsLanguage() throws Exception {
		System.setProperty("user.home", home.getRoot().getPath());
		System.setProperty("launcher.options", "renvelia/launcher.properties");
		// With English as the default, a French result can only come from the saved choice.
		Locale.setDefault(Locale.ENGLISH);

		start().setLocale(Locale.FRENCH);

		assertEquals(Locale.FRENCH, start().getLocale());
	}

	/** Preferences offers the supported languages by name. */
	@Test
	public void everyOfferedLanguageHasAName() throws Exception {
		for (Object locale : start().getSupportedLocales()) {
			assertFalse(((Locale) locale).getDisplayLanguage(Locale.ENGLISH).isEmpty());
		}
	}
}
