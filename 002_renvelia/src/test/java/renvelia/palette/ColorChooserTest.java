package renvelia.palette;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.QMainApp;

import lorrodor.common.prefs.PreferenceStore;

/** The colour chooser: its recent colours are kept with the preferences that the program saves at exit, and its hex field holds a colour. */
public class ColorChooserTest {
	private static final TemporaryFolder HOME = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		HOME.create();
		System.setProperty("user.home", HOME.getRoot().getAbsolutePath());
		new QMainApp("Renvelia", "", "", "", 477, false, "renvelia/resources/app");
	}

	@Test
	public void aPickedColourIsSavedAtExitAndReadBack() {
		new ColorChooserPanel().setColor(new Color(0x68ff57));
		PreferenceStore store = PreferenceStore.getInstance();
		store.save();
		store.load();
		assertEquals("#68ff57", store.getString("colors.recent.swatch-0"));
	}

	/** The chooser's hex field holds a colour's seven characters: a key typed into a full field is refused. */
	@Test
	public void aFullHexFieldTakesNoMoreCharacters() throws Exception {
		HexColorField field = new HexColorField();
		field.setColor(Color.white);
		field.getDocument().insertString(1, "a", null);
		assertEquals("#FFFFFF", field.getText());
	}
}
