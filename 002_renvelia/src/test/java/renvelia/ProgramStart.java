package renvelia;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts the program in the test's JVM as the README does, through QMainApp.main, in a
 * temporary user home whose preferences give the command listener a free port of its own
 * (so a program already running elsewhere on this machine does not take the start over).
 */
public final class ProgramStart {

	private ProgramStart() {
	}

	/** A temporary user home with its own command port; returns it. */
	public static File prepareHome() throws Exception {
		File home = Files.createTempDirectory("renvelia-home").toFile();
		System.setProperty("user.home", home.getPath());
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File preferences = new File(home, "renvelia/preferences.xml");
		preferences.getParentFile().mkdirs();
		Files.write(preferences.toPath(), ("<preferences version=\"1\"><command><port>" + port
				+ "</port></command></preferences>").getBytes("UTF-8"));
		return home;
	}

	/** The showing main window, waited for up to 30 seconds; null if none shows. */
	public static QMainWindow mainWindow() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof QMainWindow && frame.isShowing()) {
					return (QMainWindow) frame;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The question a showing dialog asks, waited for up to 30 seconds; null if none shows. */
	public static JOptionPane question() throws InterruptedException {
		JOptionPane question = null;
		for (int i = 0; i < 300 && question == null; i++, Thread.sleep(100)) {
			for (Window window : Window.getWindows()) {
				for (Component shown : window.isShowing() && window instanceof JDialog ? ((JDialog) window).getContentPane().getComponents() : new Component[0]) {
					question = shown instanceof JOptionPane ? (JOptionPane) shown : question;
				}
			}
		}
		return question;
	}

	/** Starts the program in a prepared home and waits for its main window; returns the home. */
	public static File start() throws Exception {
		File home = prepareHome();
		QMainApp.main(new String[0]);
		mainWindow();
		return home;
	}
}
