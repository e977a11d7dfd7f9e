package renvelia.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.border.SizedItem;
import renvelia.command2.ToggleViewAction;

/**
 * Starts the program as the README does and checks words with the spelling manager it sets
 * up from the shipped dictionary.
 */
public class SpellingTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramStart.start();
	}

	@Test
	public void aMisspeltWordIsFoundAndAWordAddedToTheUserDictionaryIsKnownOnTheNextLoad() throws Exception {
		SpellingManager spelling = SpellingManager.getInstance();
		Locale english = new Locale("en", "US");
		assertEquals(english, spelling.getLocale());
		assertTrue(spelling.getInstalledLocales().contains(english));
		assertTrue(spelling.isCorrectlySpelled("world"));
		assertFalse(spelling.isCorrectlySpelled("wrold"));
		assertTrue(spelling.getSuggestionList("wrold").contains("world"));

		// The calls that touch the SizedItem run on the event thread. A failed assertion in here
		// reaches the test wrapped in the InvocationTargetException that invokeAndWait throws.
		SwingUtilities.invokeAndWait(() -> {
			SizedItem box = new SizedItem();
			box.setText("renvelia");
			spelling.setEditor(box);
			assertFalse(spelling.isCorrectlySpelled("renvelia"));
			spelling.addToFileLexicon("renvelia");
		});
		// the dictionaries are read again as at the next start
		spelling.setLocale(english);
		// This passes only if addToFileLexicon kept the word somewhere the reload reads. Before
		// the addition the word was unknown.
		assertTrue(spelling.isCorrectlySpelled("renvelia"));
	}

	/** The text toolbar's spelling button, made as ToolbarPanel makes it, says what a click does. */
	@Test
	public void theSpellingButtonOfTheTextToolbarHasItsTooltip() throws Exception {
		// A lambda can only capture effectively final locals, so the tooltip comes back out
		// through this one-element array.
		String[] tip = new String[1];
		SwingUtilities.invokeAndWait(() -> tip[0] = ToggleViewAction.instance.createMenuComponent().getToolTipText());
		assertEquals("Check spelling as you type", tip[0]);
	}
}
