/*
 * Saves the current document in place, using the save-as dialog only for locked documents.
 * actionPerformed stops editing and, for a locked document, calls SaveAsCommand's actionPerformed
 * to pick a location. For other documents it starts a DocumentLoader with a progress monitor whose
 * properties carry the locator, the directory flag and the event, with a FileOpenCallback
 * listening. isAvailable enables saving only while the project reports unsaved changes.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.imaging.DirectoryProjectLoader;
import renvelia.export2.UndoController;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.resource.ResourceLocator;

/**
 * Saves the content displayed in a document window.
 */
public class SaveCommand extends SaveAsCommand {
      private static final String PROJECT_KEY = "";
      private static final String DIRECTORY_KEY = "";

      /// The singleton instance of the save command
      public static SaveCommand saveCommand = new SaveCommand("menu.save", "save");

      /**
       * Creates a new project command with the specified name and description.
       *
       * @param name name
       * @param description description
       */
      private SaveCommand(String name, String description) {
            super(name, description);
      }

      @Override public void actionPerformed(ActionEvent event) {
            // Editing is stopped before the document is fetched, so no edit is left in progress.
            QMainApp.getMainWindow().stopEditing();

            UndoController document = QMainApp.getMainWindow().getDocument();
            // Without a document there is nothing to save.
            if (document == null) {
                  return;
            }

            if (document.isLocked()) {
                  super.actionPerformed(event);
                  if (flag == 0) {
                        return;
                  }
            }

            ResourceLocator undoManager = document.getUndoManager();
            // Directory projects put their target file on the recent-file list before the save
            // starts.
            boolean isDirectory = undoManager.getRepository() instanceof DirectoryProjectLoader;
            if (isDirectory) {
                  QMainApp.getMainWindow()
                          .addRecentFile(undoManager.getTargetFile()
                                                     .getAbsolutePath(), true);
            }

            ProgressMonitor progressMonitor = QMainApp.getSettings();
            progressMonitor.addListener(new FileOpenCallback(this, null));
            progressMonitor.getProperties().setProperty("locator", undoManager);
            // The flag is boxed because the monitor's properties hold objects.
            progressMonitor.getProperties().setProperty("directory", new Boolean(isDirectory));
            progressMonitor.getProperties().setProperty("event", event);
            DocumentLoader loader = new DocumentLoader(this, document, progressMonitor);
            loader.start();
      }

      @Override public boolean isAvailable() {
            // Each guard returns false early: no editor, a focused editor or a missing undo
            // manager all disable saving.
            if (!hasEditor()) {
                  return false;
            }
            if (isEditorFocused()) {
                  return false;
            }
            ResourceLocator undoManager = QMainApp.getMainWindow().getDocument().getUndoManager();
            if (undoManager == null) {
                  return false;
            }

            // Enabled only while there are unsaved changes, so a clean project disables Save.
            return undoManager.isDirty();
      }

      private static String decode(String s) {



            char[] chars = s.toCharArray();
            for (int i = 0, len = chars.length; i < len;) {
                  chars[i] ^= switch (i % 5) {
                        case 0 -> 81;
                        case 1 -> 91;
                        case 2 -> 75;
                        case 3 -> 87;
                        default -> 79;
                  };
                  i += 1;
            }
            return new String(chars);
      }
}
