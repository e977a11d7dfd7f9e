/*
 * Opens project files, either chosen in a file chooser or given as a path, then checks license
 * limits and shows the loaded project. execute asks for a file and calls openFile. openFile checks
 * that the file exists, stops editing, optionally closes the current document, and starts an
 * asynchronous load through CacheRegistry with a ProjectLoadHandler on the progress monitor.
 * openDocument takes a loaded Document2, runs checkTrial, installs it in the main window, reports
 * registered classes through showSkippedClasses and asks confirmOverwrite before recording the
 * file as recent. The document field is cleared before each user action and is shared with
 * subclasses.
 */
package renvelia.command;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.component.ConfirmDialog;
import renvelia.ui.AppFileChooser;
import renvelia.ui.HyperlinkDialog;
import renvelia.imaging.DocumentReader;
import renvelia.imaging.ZipProjectLoader;
import renvelia.export2.Document2;
import renvelia.export2.ProjectFactory;
import renvelia.imaging.ProjectLoader;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.export2.ValueCodec;
import renvelia.activation.Config;
import renvelia.activation.LicenseManager;
import renvelia.audio2.OperationRunner;
import renvelia.preferences.KeyBindings;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.app.CacheRegistry;
import lorrodor.common.app.ResourceLoader;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;

/**
 * User interface command that opens project files and displays their content.
 */
public class DocumentCommand extends ConfirmableAction {
      private static final Logger logger = LogManager.getLogger(decode(""));
      /**
       * Shared instance created during static initialization; it comes before the localized
       * strings below, so those fields still hold null while its constructor runs.
       */
      public static DocumentCommand instance = new DocumentCommand("menu.open", decode(""));
      /**
       * These strings are looked up once, when the class is initialized, so later changes in
       * Localizer state do not reach them.
       */
      private static final String LOCALIZED_TEXT = Localizer.getInstance().getString(decode(""));
      private static final String LOCALIZED_TITLE = Localizer.getInstance().getString(decode(""));
      private static final String LOCALIZED_LABEL = Localizer.getInstance().getString(decode(""));
      private static final String LOCALIZED_HINT = Localizer.getInstance().getString(decode(""));
      private static final String LOCALIZED_PROMPT = Localizer.getInstance().getString(decode(""));
      private static final String LOCALIZED_NOTE = Localizer.getInstance().getString(decode(""));
      private static final String TRIAL_MESSAGE = Localizer.getInstance().getString(decode(""));
      private static final String TRIAL_TITLE = Localizer.getInstance().getString(decode(""));
      static final String CONFIRM_MESSAGE = Localizer.getInstance().getString(decode(""));
      /**
       * A new chooser is assigned here by execute on each open; it is protected so subclasses can
       * reach it.
       */
      protected AppFileChooser fileChooser;

      /// The file's document
      public UndoController document;
      private ProjectLoader loader;
      /**
       * Path of the latest openFile call, stored before the asynchronous load begins.
       */
      private String filePath;

      /// The parent component.
      protected Component parentComponent;

      /**
       * Creates a new project command with the specified name and description.
       *
       * @param name name
       * @param description description
       */
      protected DocumentCommand(String name, String description) {
            super(name, description);
            // Both the icon and the keystroke are looked up by key, the keystroke through the
            // user's KeyBindings.
            setIconKey(decode(""));
            setKeyStroke(KeyBindings.getKeyStroke(decode("")));
      }

      /**
       * Loads the project at the specified file path, optionally closing the current document first.
       *
       * @param filePath file path
       * @param closeCurrent whether to close the current document before loading
       */
      public void openFile(String filePath, boolean closeCurrent) {
            // A missing file only produces a warning that names the path; the method then returns
            // and the current document stays open.
            File f = new File(filePath);
            if (!f.exists()) {
                  JOptionPane.showMessageDialog(QMainApp.getMainWindow(), Localizer.getInstance().getString("open.missing") + " " + filePath,
                          Localizer.getInstance().getString("open.missing.title"), JOptionPane.WARNING_MESSAGE);
                  return;
            }

            // Editing is stopped before the current document may be closed, so no edit is still in
            // progress when it goes.
            QMainApp.getMainWindow().stopEditing();
            if (closeCurrent) {
                  QMainApp.getMainWindow().closeDocument();
            }

            // Stored before the load starts, so the path is already set while the load runs in the
            // background.
            this.filePath = filePath;
            ResourceManager mainContext = ProjectFactory.getInstance();
            // The monitor is reset, then given a ProjectLoadHandler bound to this command, before
            // loadAsync starts, so the handler is in place for all of the load's events.
            ProgressMonitor settings = mainContext.createProgressListener();
            try {
                  settings.reset();
                  settings.addListener(new ProjectLoadHandler(this, null));
                  CacheRegistry.loadAsync(f, mainContext, settings);
            } catch (IOException ex) {
                  ex.printStackTrace();
            }
      }

      /**
       * The previous document is dropped, then confirm(), inherited from ConfirmableAction, runs
       * instead of opening anything directly.
       */
      @Override public void actionPerformed(ActionEvent event) {
            if (isEnabled()) {
                  document = null;
                  confirm();
            }
      }

      /**
       * Checks whether the provided project may be opened under the current license and shows a notice when it may not.
       *
       * @param undoManager project to check
       * @return true if the project may be opened
       */
      public boolean checkTrial(ScreenshotProject undoManager) {
            Scene document = undoManager.getProjectData();

            // Edition 0, having no license at all, or having an unlimited license lets every
            // project open without further checks.
            if ((Config.getEdition() == 0) || (LicenseManager.getInstance().getLicense() == null)
                    || LicenseManager.getInstance().getLicense().isUnlimited()) {
                  return true;
            }

            // A project whose source reports itself exempt opens under any license.
            if (document.getSource().isExempt()) {
                  return true;
            }

            // Only projects whose path sorts at or after a fixed key string are restricted; a null
            // path or one sorting earlier reaches the final return and opens.
            if ((document.getPath() != null) && (document.getPath().compareTo(decode("")) >= 0)) {
                  // Allowed only in a time-limited edition with an unexpired license, less than a day before the project's date.
                  if (Config.isTrial()) {
                        if (!LicenseManager.getInstance().isExpired()) {
                              // DAY is one day in milliseconds (24 × 60 × 60 × 1000). Any modified
                              // date in the past passes, as does one less than a day ahead. A date
                              // two hours ahead gives 7,200,000, below 86,400,000, so it opens;
                              // one two days ahead gives 172,800,000 and falls through to the
                              // notice.
                              int DAY = 86400000;

                              Date now = new Date();
                              if (document.getModifiedDate().getTime() - now.getTime() < DAY) {
                                    return true;
                              }
                        }
                  }

                  // Every restricted project that fails the trial test ends here: the notice is
                  // shown and false tells the caller not to open it.
                  HyperlinkDialog dia = new HyperlinkDialog(QMainApp.getMainWindow(), TRIAL_TITLE, TRIAL_MESSAGE, true);
                  dia.setVisible(true);
                  return false;
            }

            return true;
      }

      /**
       * Opens the provided project and displays its content.
       *
       * @param target file to open
       */
      public void openDocument(Document2 target) {
            try {
                  // A null document is ignored without any message.
                  if (target == null) {
                        return;
                  }

                  ScreenshotProject project = target.getUndoManager();
                  // When checkTrial refuses, nothing in the window changes and only its notice is
                  // shown.
                  if (checkTrial(project)) {
                        target.updateModel();
                        QMainApp.getMainWindow().setDocument(target);
                        // Registered classes trigger a refresh of the document and a dialog
                        // listing them.
                        if (project.hasRegisteredClasses()) {
                              target.refresh();
                              showSkippedClasses(project);
                        }

                        // When the user declines confirmation, the document just installed is
                        // closed again.
                        if (!confirmOverwrite(project)) {
                              QMainApp.getMainWindow().closeDocument();
                              if (flag == 0) {
                                    return;
                              }
                        }

                        // The file joins the recent list and the window refreshes only after the
                        // checks above.
                        QMainApp.getMainWindow().addRecentFile(project.getTargetFile().getAbsolutePath(), true);
                        QMainApp.getMainWindow().refreshDocument();
                  }
            } catch (Exception ex) {
                  // Any exception while installing the document goes to the shared exception
                  // manager rather than up to the Swing event code.
                  QExceptionManager.getInstance().handle(ex);
            }
      }

      /**
       * Shows skipped classes, if any, for the provided undo handler.
       *
       * @param undoHandler undo handler
       */
      public static void showSkippedClasses(ScreenshotProject undoHandler) {



            Collection classes = undoHandler.getRegisteredClasses();
            // A null or empty collection means nothing to report, so no dialog is shown.
            if ((classes == null) || classes.isEmpty()) {
                  return;
            }

            String message =
                    Localizer.getInstance().getString(decode("")) + decode("");

            // complete stays true only if the loop finishes without breaking; only then is the
            // closing text appended.
            boolean complete = true;
            for (Iterator iter = classes.iterator(); iter.hasNext();) {
                  // Elements are cast to Class, so any other element type throws
                  // ClassCastException.
                  Class clazz = (Class) iter.next();

                  if (flag != 0) {
                        complete = false;
                        break;
                  }

                  // The last entry is written in its own form.
                  if (Config.getEdition() == 3) {
                        if (iter.hasNext()) {
                              message += decode("") + ValueCodec.primaryNameOfClass(clazz) + decode("");
                        } else {
                              message += decode("") + ValueCodec.primaryNameOfClass(clazz) + decode("");
                        }
                  } else if (Config.isLimited()) {
                        if (iter.hasNext()) {
                              message += decode("") + ValueCodec.secondaryNameOfClass(clazz) + decode("");
                        } else {
                              message += decode("") + ValueCodec.secondaryNameOfClass(clazz) + decode("");
                        }
                  }
            }

            if (complete) {
                  message += Localizer.getInstance().getString(decode(""));
            }

            // The dialog is built after the loop, so every name appears in one message.
            HyperlinkDialog dialog = new HyperlinkDialog(QMainApp.getMainWindow(), Localizer.getInstance().getString(decode("")), message, true);
            dialog.setVisible(true);
      }

      @Override public void execute() {


            // A new chooser with the localized open title is created on every call.
            fileChooser = createBoundary(Localizer.getInstance().getString("chooser.open.title"));

            // Only an approved selection continues; cancelling leaves the current document
            // untouched.
            if (fileChooser.runOpen(QMainApp.getMainWindow()) == JFileChooser.APPROVE_OPTION) {
                  rememberDirectory(fileChooser);

                  QMainApp.getMainWindow().stopEditing();
                  // closeCurrent is true, so the chosen file replaces the current document.
                  openFile(fileChooser.getSelectedFile().getAbsolutePath(), true);
            }
      }

      /**
       * Confirms overwriting the provided resource (with user interaction).
       *
       * @param resource resource to overwrite
       * @return false if the user declined
       */
      public boolean confirmOverwrite(ResourceLocator resource) {



            // The whole check depends on a system boolean that defaults to true; when it is false
            // the method returns true without asking.
            if (SystemInfo.getInstance().getBoolean(decode(""), true)) {
                  Scene document = ((UndoController) resource.getModel()).getModel2();
                  ResourceLoader documentSource = resource.getRepository();
                  // Confirmation is asked when the project comes from a ZipProjectLoader or passes
                  // the DocumentReader path test.
                  if ((documentSource instanceof ZipProjectLoader)
                          || ((documentSource instanceof DocumentReader) && (document.getPath().compareTo("") < 0))) {
                        int confirm = ConfirmDialog.show(QMainApp.getMainWindow(), Localizer.getInstance().getString(decode("")), CONFIRM_MESSAGE);
                        // Any answer other than 0 counts as declining.
                        if (confirm != 0) {
                              return false;
                        }

                        // After acceptance the target file joins the recent list and the project
                        // is marked dirty if it was clean.
                        QMainApp.getMainWindow().addRecentFile(resource.getTargetFile().getAbsolutePath(), true);
                        resource.markDirtyIfClean();
                  }
            }

            return true;
      }

      @Override public boolean isAvailable() {
            // The command is disabled while OperationRunner reports an operation in progress.
            return !OperationRunner.isBusy();
      }

      static Logger getLogger() {
            return logger;
      }

      /**
       * Each character is XORed with a key that repeats every five positions; index 7, for
       * example, uses the third key because 7 % 5 is 2. Running the result through again returns
       * the input.
       */
      private static String decode(String s) {



            char[] chars = s.toCharArray();
            for (int i = 0, len = chars.length; i < len;) {
                  chars[i] ^= switch (i % 5) {
                        case 0 -> 106;
                        case 1 -> 99;
                        case 2 -> 74;
                        case 3 -> 110;
                        default -> 11;
                  };
                  i += 1;
            }
            return new String(chars);
      }

}
