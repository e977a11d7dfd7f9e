/*
 * Starts the translation editor once for the class and drives it only through its menus, entry
 * list and text area on the Swing event thread. The single test translates one French entry and
 * checks the saved properties file. It then switches language away and back and checks that the
 * entry is listed as done, and finally uses the find-and-replace dialog. The helpers find menu
 * items by label along a path and collect dialog components in tree order, so the test depends on
 * those labels and on the field order in the dialog.
 */
package renvelia.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The translation editor, started through its main: translates an entry of the program's
 * app bundle into French, saves it, opens it again and finds and replaces in it.
 */
public class QTranslatorTest {

	private static QTranslator translator;

	@BeforeClass
	public static void start() throws Exception {
		// The home directory points at a new temporary folder before main runs, so the editor
		// starts from an empty home.
		System.setProperty("user.home", Files.createTempDirectory("translator-home").toString());
		QTranslator.main(new String[0]);
		// Once main returns, the editor window is found among all open frames by its type; if
		// several match, the last one is kept.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof QTranslator) {
				translator = (QTranslator) frame;
			}
		}
		assertNotNull(translator);
	}

	/**
	 * Searches depth first below the given element; the first item whose label equals the text
	 * wins, even if it is nested several levels down.
	 */
	private static JMenuItem item(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
				return (JMenuItem) e;
			}
			JMenuItem found = item(e, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Each label is searched below the item found for the previous one, so an unknown label makes
	 * the next step or the final cast fail.
	 */
	private static void click(String... path) {
		MenuElement menu = translator.getJMenuBar();
		for (String text : path) {
			menu = item(menu, text);
		}
		((JMenuItem) menu).doClick();
	}

	/**
	 * Adds matches in depth-first pre-order, so in the dialog fields.get(0) is the first text
	 * field in the tree and fields.get(1) is the second.
	 */
	private static void collect(Container c, Class<?> type, List<Component> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}

	/**
	 * If several entries share the key, the last one stays selected.
	 */
	private static void select(String key) {
		ListModel model = QTranslator.getEntryList(translator).getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (key.equals(model.getElementAt(i).toString())) {
				QTranslator.getEntryList(translator).setSelectedIndex(i);
			}
		}
	}

	@Test
	public void translateSaveReopenAndReplace() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			click("File", "app", "French");
			select("splash.version");
			QTranslator.getTranslationArea(translator).setText("Version {0} fr");
			click("Edit", "Apply");
			click("File", "Save");
		});
		File saved = new File(QTranslator.getFile(translator), "renvelia.resources.app_fr.properties");
		Properties props = new Properties();
		props.load(Files.newInputStream(saved.toPath()));
		assertEquals("Version {0} fr", props.getProperty("splash.version"));

		SwingUtilities.invokeAndWait(() -> {
			// Opening German and then French again makes the editor load the French entries
			// afresh, so the checks below see what was saved.
			click("File", "app", "German");
			click("File", "app", "French");
			click("Edit", "Show Done");
			// The caret goes to the start so that Find searches the whole text.
			QTranslator.getTranslationArea(translator).setCaretPosition(0);
			click("Search", "Find");
		});
		ListModel done = QTranslator.getEntryList(translator).getModel();
		assertEquals(1, done.getSize());
		assertEquals("splash.version", done.getElementAt(0).toString());
		assertEquals("Version {0} fr", QTranslator.getTranslationArea(translator).getText());

		SwingUtilities.invokeAndWait(() -> {
			Window dialog = null;
			for (Window w : translator.getOwnedWindows()) {
				if (w instanceof FindReplaceDialog) {
					dialog = w;
				}
			}
			List<Component> fields = new ArrayList<Component>();
			collect(dialog, JTextField.class, fields);
			((JTextField) fields.get(0)).setText("FR");
			((JTextField) fields.get(1)).setText("(fr)");
			List<Component> buttons = new ArrayList<Component>();
			collect(dialog, AbstractButton.class, buttons);
			// Find runs before Replace so that there is a current match. "FR" matches the "fr" in
			// "Version {0} fr" regardless of case, and replacing it with "(fr)" gives "Version {0}
			// (fr)".
			for (String text : new String[] {"Find", "Replace"}) {
				for (Component b : buttons) {
					if (text.equals(((AbstractButton) b).getText())) {
						((AbstractButton) b).doClick();
					}
				}
			}
		});
		assertEquals("Version {0} (fr)", QTranslator.getTranslationArea(translator).getText());
	}
}
