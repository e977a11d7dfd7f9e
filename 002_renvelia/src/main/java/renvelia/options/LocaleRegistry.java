/*
 * A singleton that stores an index preference, lists the locales supported by LocaleManager, and
 * runs a SwfExportTask for a given locale id as a modal, non-cancellable progress task.
 * applyLocale clears the style settings' modified flag. It passes the task, scene and old flag as
 * monitor properties and registers itself as listener. taskFinished reads them back, reports any
 * task error, restores the flag and rebinds the document view if it is showing. It then refreshes
 * the main document.
 */
package renvelia.options;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.component.DocumentView;
import renvelia.edit.StyleEditor;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.SwfExportTask;
import renvelia.export2.UndoController;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.util.LogUtils;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.util.ProgressMonitor;

import org.apache.log4j.Logger;

public class LocaleRegistry implements TaskListener {
    private static final Logger log = LogUtils.getLogger (decodeString(""));
    public static final String taskTitle = Localizer.getInstance().getString ("publish.build");
    public static final String secondTitle = Localizer.getInstance().getString ("publish.build.writing");
    /**
     * The instance is created eagerly when the class loads. The constructor is protected, yet
     * getInstance always returns this one instance.
     */
    private static LocaleRegistry instance = new LocaleRegistry();
    private static final String emptyString = "";

    public static LocaleRegistry getInstance () {
        return instance;
    }

    protected LocaleRegistry() {

    }

    public int getStoredIndex () {
        // Returns 5 when no value has been stored.
        return PreferenceStore.getInstance().getInt (decodeString(""), 5);
    }

    public void setStoredIndex (int oldStoredIndex) {
        PreferenceStore.getInstance().setInt (decodeString(""), oldStoredIndex);
    }

    public boolean isSupported (Locale locale) {
        boolean altFlow = Settings.debugMode;
        LinkedList locales = getAvailableLocales();
        Iterator iter = locales.iterator();
        while (iter.hasNext ()) {
            Locale loc = (Locale)iter.next();
            boolean bl = loc.equals(locale);
            if (altFlow) return bl;
            if (bl) return true;
            if (altFlow) break;
        }
        return false;
    }

    public LinkedList getAvailableLocales () {
        return LocaleManager.getInstance().getSupportedLocales();
    }

    public void applyLocale (String localeId) {
        log.debug (decodeString(""));

        boolean oldDirty = StyleEditor.getInstance().getSettings().isModified();
        // The flag stays cleared while the task runs. taskFinished puts it back only if it was set
        // before and the task was not cancelled.
        if (oldDirty) StyleEditor.getInstance().getSettings().setModified(false);

        Scene scene = QMainApp.getMainWindow().getScene();
        UndoController controller = scene.getController();
        ScreenshotProject project = controller.getUndoManager();
        SwfExportTask exportTask = new SwfExportTask(project.getTempDir(), project.getBaseName(), localeId);

        ProgressMonitor settings = QMainApp.createSettings(taskTitle);
        settings.setCancelEnabled(false);
        settings.setModal(true);
        // taskFinished reads these values from its event under the same three keys and casts them
        // back. Renaming a key on one side breaks the other.
        settings.getProperties().setProperty("task", exportTask);
        settings.getProperties().setProperty("scene", scene);
        settings.getProperties().setProperty("dirty", new Boolean(oldDirty));
        // The monitor is started, then this registers as listener, then the task is wired to the
        // monitor. Only after all this is the task triggered through documentChanged.
        settings.start();
        settings.addListener(this);
        exportTask.setListener(settings);

        exportTask.documentChanged(controller);
    }

    public void taskStarted(TaskEvent cancellationSignal) {

    }

    public void taskFinished(TaskEvent completionSignal) {
	ProgressMonitor settings = completionSignal.getTask();
	SwfExportTask exportTask = (SwfExportTask)completionSignal.getProperty("task");
        Scene scene = (Scene)completionSignal.getProperty("scene");
        boolean oldDirty = ((Boolean)completionSignal.getProperty("dirty")).booleanValue();
	// On cancel, error reporting, flag restore and rebinding are all skipped. The main document is
	// still refreshed.
	if (!settings.isCancelled()) {
	    if (exportTask.getError() != null) {
                JOptionPane.showMessageDialog(
			null, exportTask.getError().getMessage(),
			Localizer.getInstance().getString (decodeString("")),
			JOptionPane.WARNING_MESSAGE);
	    }
            if (oldDirty) StyleEditor.getInstance().getSettings().setModified(true);
            // The document is rebound only when the document view is the current panel.
            if(QMainApp.getMainWindow().getCurrentPanel() == DocumentView.getOrCreateInstance()) {
                DocumentView.getOrCreateInstance().bindDocument();
            }
	}
	QMainApp.getMainWindow().refreshDocument();
        System.gc();
    }
        
	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decodeString(String s) {
		char[] charArray = s.toCharArray();
		int l = charArray.length;
		for (int i = 0; i < l; i++) {
			charArray[i] ^= (char) (i % 5) == 0 ? (char) (55): (i % 5) == 1 ? (char) (9): (i % 5) == 2 ? (char) (74): (i % 5) == 3 ? (char) (31): 1;
		}
		return new String(charArray);
	}
}
