package renvelia.viewletfarm;

import java.io.File;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.export2.ScreenshotProject;
import lorrodor.common.i18n.Localizer;

/**
 * Checks on the local copies of the account's files: whether one is open in the editor,
 * and the messages telling the user about one that is in use or missing.
 */
public class FileUtils {

	private FileUtils() {
	}

	/** True when the file is the project open in the editor. */
	public static boolean isInUse(File file) {
		ScreenshotProject project = QMainApp.getMainWindow() != null ? QMainApp.getMainWindow().getProject() : null;
		File open = project != null ? project.getTargetFile() : null;
		return file != null && open != null && open.getAbsoluteFile().equals(file.getAbsoluteFile());
	}

	/** True when the file is open in the editor, whose changes are to be saved before it is sent. */
	public static boolean isLocked(File file) {
		return isInUse(file);
	}

	public static void reportInUse(File file) {
		report(Localizer.getInstance().getString("viewletfarm.fileInUse"), file);
	}

	public static void reportMissing(File file) {
		report(Localizer.getInstance().getString("viewletfarm.fileMissing"), file);
	}

	private static void report(String message, File file) {
		JOptionPane.showMessageDialog(WorkspacePanel.getInstance().getFrame(),
				message + " " + (file != null ? file.getAbsolutePath() : ""),
				Localizer.getInstance().getString("viewletfarm.title"), JOptionPane.WARNING_MESSAGE);
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
