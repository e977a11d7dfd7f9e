/*
 * Saves the current document to a location the user picks. actionPerformed derives a default name
 * and directory from the document, runs a save chooser and passes the choice to saveToFile.
 * saveToFile resolves the target and asks before replacing a different existing file. It then
 * names locked documents after the file and hands the write to a FileSaver, whose progress monitor
 * carries the file and the event as properties. SaveCommand extends this class and falls back to
 * actionPerformed for locked documents.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.ui.AppFileChooser;
import renvelia.imaging.DirectoryProjectLoader;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.Localizer;

/**
 * Command that saves the current document in a new location.
 */
public class SaveAsCommand extends ConfirmableAction {
      private static final String FILE_KEY = "";
      private static final String EVENT_KEY = "";
      private static final String NAME_KEY = "";
      private static final String FOLDER_KEY = "";

      /// The singleton instance of the save-as command
      public static SaveAsCommand saveAsCommand = new SaveAsCommand("menu.saveAs", "saveAs");

      /**
       * Creates a new project command with the specified name and description.
       *
       * @param name name
       * @param description description
       */
      protected SaveAsCommand(String name, String description) {
            super(name, description);
      }

      @Override public void actionPerformed(ActionEvent event) {
            UndoController document = QMainApp.getMainWindow().getDocument();
            ScreenshotProject undoManager = document.getUndoManager();
            String defaultName = null, defaultDirectory = null;
            // Computed before the dialog, so saveToFile knows whether the project was stored as a
            // directory.
            boolean isDirectory = undoManager.getRepository() instanceof DirectoryProjectLoader;

            // A locked document offers no file location to reuse. Its default name is the company
            // field when one is set, otherwise the project name, with no default directory.
            if (document.isLocked()) {
                  if (!StringUtils.isEmpty(document.getModel2().getCompany())) {
                        defaultName = document.getModel2().getCompany();
                  } else {
                        defaultName = undoManager.getName();
                  }
            } else {
                  // Otherwise the chooser starts with the current target file's name and folder.
                  File oldFile = undoManager.getTargetFile();
                  defaultName = oldFile.getName();
                  defaultDirectory = oldFile.getParent();
            }

            AppFileChooser fileSaveChooser = createAlternate(Localizer.getInstance()
                                                                        .getString("chooser.saveAs.title"));

            // Run the dialog
            int returnValue = fileSaveChooser.runSave(QMainApp.getMainWindow(), defaultName, defaultDirectory);
            if (returnValue == AppFileChooser.APPROVE_OPTION) {
                  rememberDirectory(fileSaveChooser);
                  saveToFile(undoManager, fileSaveChooser.getSelectedFile().getAbsolutePath(), event, isDirectory);
            }
      }

      /**
       * Saves the specified undo manager in a selected file.
       *
       * @param undoManager undo manager to save
       * @param filePath file into which the manager data should be saved
       * @param event action's event (used for access later)
       * @param isDirectory true if the project is stored as a directory
       */
      public void saveToFile(ScreenshotProject undoManager, String filePath, ActionEvent event, boolean isDirectory) {
            // resolveTarget may adjust the chosen path; all later checks and the save use the
            // resolved file.
            File selectedFile = undoManager.resolveTarget(new File (filePath));

            // Saving over the project's own file needs no question; only a different existing file
            // does.
            if (selectedFile.exists() && !selectedFile.equals(undoManager.getTargetFile())) {
                  int choice = JOptionPane.showConfirmDialog(QMainApp.getMainWindow(), Localizer.getInstance().getString("saveAs.exists"),
                          Localizer.getInstance().getString("saveAs.exists.title"), JOptionPane.YES_NO_CANCEL_OPTION);
                  // Cancelling or closing the question abandons the save.
                  if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
                        return;
                  }

                  if (choice == JOptionPane.NO_OPTION) {
                        // No reopens the save-as chooser, with a null event, so another name can
                        // be picked; Yes falls through and overwrites.
                        actionPerformed(null);

                        return;
                  }
            }

            QMainApp.getMainWindow().stopEditing();

            // For directory projects the current target, still the old location, is put on the
            // recent-file list.
            if (isDirectory) {
                  QMainApp.getMainWindow()
                          .addRecentFile(undoManager.getTargetFile().getAbsolutePath(), true);
            }

            UndoController document = QMainApp.getMainWindow().getDocument();
            // A locked document without a company takes the file name minus its last extension:
            // 'report.v2.prj' becomes 'report.v2'. A name with no dot is kept whole.
            if (document.isLocked() && (document.getModel2().getCompany() == null)) {
                  String name = selectedFile.getName();
                  int index = name.lastIndexOf('.');
                  if (index != -1) {
                        name = name.substring(0, index);
                  }

                  document.getModel2().setCompany(name);
            }

            // The listener and the file and event properties are set on the shared monitor before
            // the saver starts, so they are present once it runs.
            ProgressMonitor progressMonitor = QMainApp.getSettings();
            progressMonitor.addListener(new FileOpenHandler(this, null));
            progressMonitor.getProperties().setProperty("file", selectedFile);
            progressMonitor.getProperties().setProperty("event", event);
            FileSaver loader = new FileSaver (this, document, selectedFile, progressMonitor);
            loader.start();
      }

      @Override public boolean isAvailable() {
            // Disabled without an editor or while the editor has focus.
            return hasEditor() && !isEditorFocused();
      }

      private static String decode(String s) {



            char[] chars = s.toCharArray();
            for (int i = 0, len = chars.length; i < len;) {
                  chars[i] ^= switch (i % 5) {
                        case 0 -> 44;
                        case 1 -> 17;
                        case 2 -> 101;
                        case 3 -> 5;
                        default -> 17;
                  };
                  i += 1;
            }
            return new String(chars);
      }
}
