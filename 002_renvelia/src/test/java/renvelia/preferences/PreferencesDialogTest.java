package renvelia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.ProgramStart;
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
		SwingUtilities.invokeLater(() -> QPreferenceCommand.ACTION.actionPerformed(null));
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof PreferencesDialog && window.isShowing()) {
					PreferencesDialog dialog = (PreferencesDialog) window;
					List<Component> fields = new ArrayList<Component>();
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

	private static void press(Component field, boolean ok) throws Exception {
		PreferencesDialog dialog = (PreferencesDialog) SwingUtilities.getWindowAncestor(field);
		SwingUtilities.invokeAndWait(() -> (ok ? dialog.getOkButton() : dialog.getCancelButton()).doClick());
	}

	@Test
	public void proxyIsKeptAcrossOkAndReopen() throws Exception {
		// proxy check box, host, port, authentication check box, user, password
		List<Component> fields = openProxyTab();
		SwingUtilities.invokeAndWait(() -> {
			((JCheckBox) fields.get(0)).doClick();
			((JTextField) fields.get(1)).setText("proxy.example");
			((JTextField) fields.get(2)).setText("3128");
		});
		press(fields.get(0), true);

		assertTrue(ProxySettings.getInstance().isProxyEnabled());
		assertEquals("proxy.example", System.getProperty("http.proxyHost"));
		assertEquals("3128", System.getProperty("http.proxyPort"));
		// written to preferences.xml as the program does on exit
		PreferenceStore.getInstance().save();
		String saved = new String(Files.readAllBytes(new File(home, "renvelia/preferences.xml").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("<host>proxy.example</host>"));

		List<Component> again = openProxyTab();
		assertTrue(((JCheckBox) again.get(0)).isSelected());
		assertEquals("proxy.example", ((JTextField) again.get(1)).getText());
		assertEquals("3128", ((JTextField) again.get(2)).getText());
		press(again.get(0), false);
	}
}
