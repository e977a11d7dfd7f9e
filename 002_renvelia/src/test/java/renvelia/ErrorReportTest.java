package renvelia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.stubserver.ServiceStandIn;
import lorrodor.common.exception.ExceptionDialog;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.system.SystemInfo;

/**
 * An error raised on the event thread of the running program shows the error dialog with its
 * message, and the report that the dialog's Send posts reaches the error-report stand-in.
 */
public class ErrorReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects the text of every JTextArea in the component tree, depth first; other components
	 * add nothing of their own.
	 */
	private static String text(Component component) {
		if (component instanceof JTextArea) {
			return ((JTextArea) component).getText();
		}
		String text = "";
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				text += text(child);
			}
		}
		return text;
	}

	@Test
	public void errorOnTheEventThreadIsShownAndItsReportReachesTheStandIn() throws Exception {
		ProgramStart.start();
		ServiceStandIn service = new ServiceStandIn(0, tmp.newFolder(), Collections.<String, String>emptyMap());
		service.start();
		SystemInfo.getInstance().getProperties().setProperty("report.url", service.getUrl());
		final IllegalStateException error = new IllegalStateException("The project file cannot be read");
		SwingUtilities.invokeLater(() -> {
			throw error;
		});
		ExceptionDialog dialog = null;
		// Polls 100 times at 100 ms, about 10 seconds in all; when several showing
		// ExceptionDialogs exist, the last one found in a pass is kept.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof ExceptionDialog && window.isShowing()) {
					dialog = (ExceptionDialog) window;
				}
			}
		}
		assertNotNull("the error dialog shows", dialog);
		assertTrue(text(dialog).contains("The project file cannot be read"));

		// what Send does before the program ends
		QExceptionManager.getInstance().submit(error);

		InputStream in = new URL(service.getUrl().replace("soap", "reports/")).openStream();
		String kept = new String(in.readAllBytes(), "UTF-8");
		in.close();
		service.stop();
		assertTrue("the stand-in keeps the report", kept.contains("The project file cannot be read"));
		// The exception was created in this test method, so its stack trace names this class.
		assertTrue(kept.contains("ErrorReportTest"));
	}
}
