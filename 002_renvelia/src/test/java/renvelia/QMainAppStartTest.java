/*
 * Starts the program once for the class, in a prepared home, after adding an appender to the root
 * logger that keeps every logging event. The first test checks the shown main window and that no
 * exception was logged. The second test starts another JVM with the same home and a file argument.
 * It then expects that JVM to exit with 0 and the running program to log "open" followed by the
 * file's path.
 */
package renvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.activation.LicenseManager;

/**
 * Starts the program as the README does, through QMainApp.main, with a temporary
 * user home; then starts it a second time with a file, in another JVM.
 */
public class QMainAppStartTest {
	private static File home;
	/**
	 * The Vector is synchronized, since events may be appended from any thread, and readers
	 * iterate over a toArray snapshot.
	 */
	private static final List<LoggingEvent> events = new Vector<LoggingEvent>();

	@BeforeClass
	public static void startProgram() throws Exception {
		home = ProgramStart.prepareHome();
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				events.add(event);
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		QMainApp.main(new String[0]);
	}

	private static String loggedException() {
		for (LoggingEvent event : events.toArray(new LoggingEvent[0])) {
			// An event counts as an exception when it carries throwable information or its message
			// is itself a Throwable.
			if (event.getThrowableInformation() != null || event.getMessage() instanceof Throwable) {
				return event.getRenderedMessage();
			}
		}
		return null;
	}

	private static boolean logged(String message) {
		for (LoggingEvent event : events.toArray(new LoggingEvent[0])) {
			if (message.equals(event.getRenderedMessage())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mainWindowShowsWithItsMenus() throws Exception {
		QMainWindow window = ProgramStart.mainWindow();
		assertNotNull("the main window shows", window);
		assertTrue(window.getJMenuBar().getMenuCount() > 0);
		assertEquals(window.getHomePanel(), window.getCurrentPanel());
		// Null means no event carrying an exception was logged since the appender was added.
		assertEquals(null, loggedException());
		assertEquals("the program runs unlicensed", null, LicenseManager.getInstance().getLicense());
	}

	@Test
	public void secondStartHandsItsFileToTheFirst() throws Exception {
		assertNotNull(ProgramStart.mainWindow());
		// Set to DEBUG so that the launcher's debug events reach the root appender.
		InstanceLauncher.getLogger().setLevel(Level.DEBUG);
		File document = new File(home, "handed.rvp");
		document.createNewFile();
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		// The same user.home gives the second JVM the same preferences, and so the same command
		// port as the first.
		Process second = new ProcessBuilder(java, "-Duser.home=" + home.getPath(),
				"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
				"--add-exports", "java.base/sun.net.www=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "renvelia.QMainApp", document.getPath())
				.redirectErrorStream(true).redirectOutput(new File(home, "second.log")).start();
		assertTrue("the second start exits", second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		// Polls up to about 10 seconds, because the first program may log the handed file after
		// the second has already exited.
		for (int i = 0; i < 100 && !logged("open " + document.getPath()); i++) {
			Thread.sleep(100);
		}
		assertTrue("the first start received the file", logged("open " + document.getPath()));
	}
}
