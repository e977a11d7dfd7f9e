/*
 * Drives the licence wizard end to end: it starts the program, runs a LicenseStandIn server,
 * points the license.url property at it and fires ConfirmAction on the event thread. The test
 * thread then polls for the showing WizardDialog, enters a key, and polls until the localized
 * invalid-licence text shows before checking the step and that LicenseManager holds no licence.
 */
package renvelia.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.command.ConfirmAction;
import renvelia.stubserver.LicenseStandIn;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

/**
 * The licence wizard, opened as the publish wizard's offer page opens it, refuses a made-up key and
 * shows the refusal; the program stays unlicensed.
 */
public class LicenceActivationTest {

	/**
	 * Depth-first search in child order; returns the first JTextField found, or null when the tree
	 * has none, which would make the setText call in the test throw.
	 */
	private static JTextField firstField(Component component) {
		if (component instanceof JTextField) {
			return (JTextField) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTextField field = firstField(child);
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}

	/** Looks on the event thread, where the wizard writes its panes. */
	private static boolean showsNow(Component component, String text) throws Exception {
		boolean[] found = new boolean[1];
		SwingUtilities.invokeAndWait(() -> found[0] = shows(component, text));
		return found[0];
	}

	private static boolean shows(Component component, String text) {
		if (component instanceof JEditorPane && ((JEditorPane) component).getText().contains(text)) {
			// A pane holding the text but not on screen gives false, and the search goes on with
			// its siblings.
			return component.isShowing();
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				if (shows(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void madeUpKeyIsRefusedAndTheWizardShowsIt() throws Exception {
		ProgramStart.start();
		LicenseStandIn server = new LicenseStandIn(0);
		server.start();
		SystemInfo.getInstance().getProperties().setProperty("license.url", server.getUrl());
		// Posted with invokeLater so the test thread stays free to poll; the wait below is at most
		// 100 tries of 100 ms, and the last showing WizardDialog in the window list wins.
		SwingUtilities.invokeLater(() -> ConfirmAction.instance.actionPerformed(new ActionEvent(this, 0, "")));
		WizardDialog wizard = null;
		for (int i = 0; i < 100 && wizard == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof WizardDialog && window.isShowing()) {
					wizard = (WizardDialog) window;
				}
			}
		}
		assertNotNull("the licence wizard opens", wizard);
		final WizardDialog dialog = wizard;
		SwingUtilities.invokeAndWait(() -> {
			// The first next leaves the opening step; the first text field of the step then shown
			// takes the key, and the second next submits it.
			dialog.next();
			firstField(dialog.getStep(dialog.getCurrentStep())).setText("ABCD-1234-EFGH-5678");
			dialog.next();
		});
		String refused = Localizer.getInstance().getString("license.result.invalid.text");
		for (int i = 0; i < 100 && !showsNow(dialog, refused); i++) {
			Thread.sleep(100);
		}
		server.stop();
		assertEquals("progress", dialog.getCurrentStep());
		assertEquals("the wizard shows the refusal", true, showsNow(dialog, refused));
		assertNull("the program stays unlicensed", LicenseManager.getInstance().getLicense());
		SwingUtilities.invokeAndWait(dialog::cancel);
	}
}
