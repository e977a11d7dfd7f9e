package renvelia.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.QMainApp;
import renvelia.command.tools.OptionsCommand;
import renvelia.component.CardListPanel;
import renvelia.export2.ProjectFactory;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.inline.PageCommandsTest;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsDocument;

import lorrodor.common.prefs.PreferenceStore;

/**
 * The options of an open project, set in the options dialog as a user does, and the
 * settings profile that keeps defaults for projects across starts.
 */
public class ProjectOptionsTest {
	private static File home;

	@BeforeClass
	public static void startProgram() throws Exception {
		home = ProgramStart.start();
		SwingUtilities.invokeAndWait(() -> {
			ScreenshotProject project = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
			QMainApp.getMainWindow().setDocument((UndoController) project.getModel());
		});
	}

	/** Opens the dialog as the menu item does and returns the title field of its first card. */
	private static JTextField openTitleField() throws Exception {
		SwingUtilities.invokeLater(() -> OptionsCommand.INSTANCE.actionPerformed(null));
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof OptionsDialog && window.isShowing()) {
					return find((Container) window);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the options dialog shows");
	}

	private static JTextField find(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof RecordEditorPanel) {
				return ((RecordEditorPanel) child).fields[0];
			}
			JTextField field = child instanceof Container ? find((Container) child) : null;
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	@Test
	public void optionsDialogKeepsAProjectOption() throws Exception {
		JTextField title = openTitleField();
		OptionsDialog dialog = (OptionsDialog) SwingUtilities.getWindowAncestor(title);
		List<String> found = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			titles(dialog, found);
			title.setText("First steps");
			ok(dialog);
		});
		assertEquals("First steps", QMainApp.getMainWindow().getScene().getTitle());
		assertTrue("the Timing card's groups show their titles: " + found, found.containsAll(Arrays.asList("Page Length", "Speed", "Volume")));

		JTextField again = openTitleField();
		assertEquals("First steps", again.getText());
		SwingUtilities.invokeAndWait(() -> dialog.accept());
	}

	private static void titles(Container container, List<String> found) {
		for (Component child : container.getComponents()) {
			if (child instanceof JComponent && ((JComponent) child).getBorder() instanceof TitledBorder) {
				found.add(((TitledBorder) ((JComponent) child).getBorder()).getTitle());
			}
			if (child instanceof Container) {
				titles((Container) child, found);
			}
		}
	}

	/** Clicks OK, as the user does (the dialog's default button is dropped when it closes). */
	private static void ok(OptionsDialog dialog) {
		PageCommandsTest.find(dialog, JButton.class, new ArrayList<JButton>()).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
	}

	/** Shows the card of that name as a click in the dialog's list does. */
	private static <T extends Component> T card(OptionsDialog dialog, String name, Class<T> type) {
		PageCommandsTest.find(dialog, CardListPanel.class, new ArrayList<CardListPanel>()).get(0).selectItem(name);
		return PageCommandsTest.find(dialog, type, new ArrayList<T>()).get(0);
	}

	/** The Language card shows the tag lines of the project it is opened on, none where it has none. */
	@Test
	public void languageCardShowsOnlyTheOpenProjectsTagLines() throws Exception {
		OptionsDialog dialog = (OptionsDialog) SwingUtilities.getWindowAncestor(openTitleField());
		SwingUtilities.invokeAndWait(() -> {
			PageCommandsTest.find(card(dialog, "Language", LocaleInfoPanel.class), JTextField.class, new ArrayList<JTextField>()).get(3).setText("Welcome aboard");
			ok(dialog);
			ScreenshotProject other = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
			QMainApp.getMainWindow().setDocument((UndoController) other.getModel());
		});
		openTitleField();
		SwingUtilities.invokeAndWait(() -> {
			card(dialog, "Language", LocaleInfoPanel.class);
			ok(dialog);
		});
		assertEquals("", QMainApp.getMainWindow().getScene().getTagLine3());
	}

	/** A tick in the first column of the Tables card marks the row. */
	@Test
	public void tablesCardTakesATick() throws Exception {
		OptionsDialog dialog = (OptionsDialog) SwingUtilities.getWindowAncestor(openTitleField());
		SwingUtilities.invokeAndWait(() -> {
			JComboBox<?> choice = PageCommandsTest.find(card(dialog, "Timing", Settings.class), JComboBox.class, new ArrayList<JComboBox>()).get(0);
			choice.setSelectedIndex(1);
			JTable table = PageCommandsTest.find(dialog, JTable.class, new ArrayList<JTable>()).get(0);
			table.setValueAt(Boolean.TRUE, 0, 0);
			assertEquals(Boolean.TRUE, table.getValueAt(0, 0));
			dialog.accept();
		});
	}

	@Test
	public void profileIsSavedAndLoadedBack() throws Exception {
		// the options dialog stores the navigation mode in the current profile
		NodeAttribute navigation = ProfileManager.getEntry("", "navigation");
		navigation.setValue(new Integer(2));
		// the program saves its preferences, and with them the profile, on exit
		PreferenceStore.getInstance().save();
		assertTrue(new File(home, "renvelia/settings.xml").isFile());

		// the next start loads it back
		ProfileManager.init();
		assertEquals(new Integer(2), ProfileManager.getEntry("", "navigation").getValue());
	}

	@Test
	public void readOnlyProfileKeepsItsValues() throws Exception {
		SettingsDocument profile = new SettingsDocument();
		profile.load(new ByteArrayInputStream(("<settings xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " name=\"locked\" readonly=\"true\"><node key=\"\">"
				+ "<attribute name=\"navigation\" xsi:type=\"integer\">0</attribute></node></settings>").getBytes("UTF-8")));
		NodeAttribute navigation = profile.findAttribute("", "navigation");
		navigation.setValue(new Integer(2));
		assertEquals(new Integer(0), navigation.getValue());
	}
}
