/*
 * Checks the settings store: values of each supported type set under dotted keys, written to its
 * file and loaded back, and the defaults returned for keys that are missing or hold text of the
 * wrong form. Both tests use the one shared instance from getInstance, so values set in one test
 * stay in the store for the other. The home folder is made and set before the store is first used.
 */
package lorrodor.common.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorrodor.common.system.SystemInfo;

/** The settings store: typed values under dotted paths, kept in an XML file. */
public class PreferenceStoreTest {

	/**
	 * Not a rule, so JUnit does not create or delete it; application() creates it.
	 */
	private static final TemporaryFolder HOME = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		HOME.create();
		// user.home is set before SystemInfo is built and before the store is first requested.
		System.setProperty("user.home", HOME.getRoot().getAbsolutePath());
		new SystemInfo("Renvelia", "1", "test", "1", 1, false, "");
	}

	@Test
	public void valuesSurviveSaveAndLoad() {
		PreferenceStore store = PreferenceStore.getInstance();
		store.setString("publish.ftp.host", "localhost");
		store.setInt("publish.ftp.port", 2121);
		store.setBoolean("capture.sound", true);
		store.setColor("editor.fill", new Color(0x336699));
		store.setPoint("window.location", new Point(10, 20));
		store.setDimension("window.size", new Dimension(800, 600));
		store.setRectangle("window.bounds", new Rectangle(1, 2, 3, 4));
		store.setList("recent.files", Arrays.asList("a.rvl", "b.rvl"));
		store.save();
		assertTrue(store.getFile().exists());

		// An edit made after the save and never saved; load must replace it with the saved value.
		store.setString("publish.ftp.host", "changed");
		store.load();

		assertEquals("localhost", store.getString("publish.ftp.host"));
		assertEquals(2121, store.getInt("publish.ftp.port"));
		assertTrue(store.getBoolean("capture.sound"));
		// 0x336699 is red 0x33, green 0x66 and blue 0x99.
		assertEquals(new Color(0x336699), store.getColor("editor.fill"));
		assertEquals(new Point(10, 20), store.getPoint("window.location"));
		assertEquals(new Dimension(800, 600), store.getDimension("window.size"));
		assertEquals(new Rectangle(1, 2, 3, 4), store.getRectangle("window.bounds"));
		assertEquals(Arrays.asList("a.rvl", "b.rvl"), store.getList("recent.files"));
	}

	@Test
	public void missingOrMalformedValuesGiveTheDefault() {
		PreferenceStore store = PreferenceStore.getInstance();
		assertNull(store.getString("no.such.key"));
		// A missing key gives the default passed in.
		assertEquals(7, store.getInt("no.such.key", 7));
		store.setString("bad.number", "seven");
		// Text that is not a number gives -1, the default of the one-argument getInt.
		assertEquals(-1, store.getInt("bad.number"));
		assertFalse(store.getBoolean("no.such.key", false));
	}
}
