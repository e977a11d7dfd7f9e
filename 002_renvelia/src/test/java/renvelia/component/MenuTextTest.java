package renvelia.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.QMainWindow;

/**
 * The File menu of the started program keeps the text of its items once the menu has been
 * opened, which refreshes the state of each item's command.
 */
public class MenuTextTest {

	@Test
	public void fileMenuItemsKeepTheirTextWhenTheMenuOpens() throws Exception {
		ProgramStart.start();
		final QMainWindow window = ProgramStart.mainWindow();
		assertNotNull(window);
		final String[] texts = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			JMenu file = window.getJMenuBar().getMenu(0);
			// Selecting the menu refreshes the state of each item's command; it is deselected
			// again in the same task.
			file.setSelected(true);
			texts[0] = file.getText();
			texts[1] = ((JMenuItem) file.getMenuComponent(0)).getText();
			file.setSelected(false);
		});
		assertEquals("File", texts[0]);
		assertEquals("Open\u2026", texts[1]);
	}
}
