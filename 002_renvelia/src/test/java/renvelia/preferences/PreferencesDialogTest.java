package renvelia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.QMainApp;
import renvelia.audio2.OperationRunner;
import renvelia.command.QPreferenceCommand;

import lorrodor.common.app.ProxySettings;
import lorrodor.common.prefs.PreferenceStore;

/**
 * Sets the proxy up in the preferences dialog as a user does: opened by its menu command,
 * changed, OK, opened again.
 */
public class PreferencesDialogTest {
	private static File home;

	@BeforeClass
	public static void startProgram() throws Exception {
		home = ProgramStart.start();
	}

	/** Opens the dialog as the menu item does and returns the fields of its proxy tab. */
	private static List<Component> openProxyTab() throws Exception {
		// invokeLater, because the dialog is modal. The loop gives it up to 100 × 100 ms to show.
		SwingUtilities.invokeLater(() -> QPreferenceCommand.ACTION.actionPerformed(null));
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof PreferencesDialog && window.isShowing()) {
					PreferencesDialog dialog = (PreferencesDialog) window;
					List<Component> fields = new ArrayList<Component>();
					// The tab is chosen and walked on the event thread. Fields come in container
					// order, with the password field included as a JTextField.
					SwingUtilities.invokeAndWait(() -> {
						dialog.selectTab(PreferencesDialog.optionsTabTitle);
						collect(dialog.getTabs().getSelectedComponent(), fields);
					});
					return fields;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the preferences dialog shows");
	}

	private static void collect(Component component, List<Component> fields) {
		if (component instanceof JCheckBox || component instanceof JTextField) {
			fields.add(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child, fields);
			}
		}
	}

	private static void pressOk(Component field) throws Exception {
		PreferencesDialog dialog = (PreferencesDialog) SwingUtilities.getWindowAncestor(field);
		SwingUtilities.invokeAndWait(() -> dialog.getOkButton().doClick());
	}

	@Test
	public void proxyIsKeptAcrossOkAndReopenAndDroppedWhenTurnedOff() throws Exception {
		// proxy check box, host, port, authentication check box, user, password
		List<Component> fields = openProxyTab();
		SwingUtilities.invokeAndWait(() -> {
			((JCheckBox) fields.get(0)).doClick();
			((JTextField) fields.get(1)).setText("proxy.example");
			((JTextField) fields.get(2)).setText("3128");
		});
		pressOk(fields.get(0));

		// OK applies the proxy at once, through the http.proxy system properties.
		assertTrue(ProxySettings.getInstance().isProxyEnabled());
		assertEquals("proxy.example", System.getProperty("http.proxyHost"));
		assertEquals("3128", System.getProperty("http.proxyPort"));
		// written to preferences.xml as the program does on exit
		PreferenceStore.getInstance().save();
		// The host is written as a <host> element in preferences.xml under the home.
		String saved = new String(Files.readAllBytes(new File(home, "renvelia/preferences.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("<host>proxy.example</host>"));

		List<Component> again = openProxyTab();
		assertTrue(((JCheckBox) again.get(0)).isSelected());
		assertEquals("proxy.example", ((JTextField) again.get(1)).getText());
		assertEquals("3128", ((JTextField) again.get(2)).getText());
		// turned off, Java no longer goes through it
		SwingUtilities.invokeAndWait(() -> ((JCheckBox) again.get(0)).doClick());
		pressOk(again.get(0));
		// With the proxy turned off, both properties are cleared, not just emptied.
		assertNull(System.getProperty("http.proxyHost"));
		assertNull(System.getProperty("http.proxyPort"));
	}

	/**
	 * The recording countdown tab, which the dialog has on Windows and macOS, reads its title and texts; the
	 * countdown turned off there and OK are stored for the next recording.
	 */
	@Test
	public void theCountdownTabReadsItsTextsAndStoresTheCountdownTurnedOff() throws Exception {
		List<Component> shown = new ArrayList<Component>();
		// The tab is only built on Windows and macOS, so os.name is set before the dialog is made.
		// It is restored in finally, so later code sees the real value.
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The dialog is built directly, not through the menu command.
				PreferencesDialog dialog = new PreferencesDialog(QMainApp.getMainWindow(), true);
				dialog.selectTab(PreferencesDialog.secondaryTabTitle);
				collectTexts(dialog.getTabs().getSelectedComponent(), shown);
			});
		} finally {
			System.setProperty("os.name", os);
		}
		// explanation, seconds label, count down, over the page; a text under the empty key reads "\u2026"
		assertEquals(4, shown.size());
		// The tab title is checked along with the tab's texts.
		List<String> read = new ArrayList<String>();
		read.add(PreferencesDialog.secondaryTabTitle);
		for (Component text : shown) {
			read.add(text instanceof JLabel ? ((JLabel) text).getText()
					: text instanceof JCheckBox ? ((JCheckBox) text).getText() : ((JTextArea) text).getText());
		}
		for (String text : read) {
			assertTrue(read.toString(), text != null && !text.isEmpty() && !text.contains("\u2026"));
		}
		// Index 1 is the count down check box, in the order the comment above lists.
		JCheckBox countDown = (JCheckBox) shown.get(1);
		SwingUtilities.invokeAndWait(() -> {
			countDown.doClick();
			PreferencesDialog dialog = (PreferencesDialog) SwingUtilities.getWindowAncestor(countDown);
			dialog.getOkButton().doClick();
		});
		// After the box is unchecked and OK is pressed, the stored flag is false and the mode is
		// 0.
		assertFalse(OperationRunner.getStoredFlag());
		assertEquals(0, OperationRunner.getPreferredMode());
	}

	/**
	 * Labels that have an icon are left out, so only text labels count toward the four.
	 */
	private static void collectTexts(Component component, List<Component> shown) {
		if (component instanceof JCheckBox || component instanceof JTextArea
				|| component instanceof JLabel && ((JLabel) component).getIcon() == null) {
			shown.add(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collectTexts(child, shown);
			}
		}
	}
}
