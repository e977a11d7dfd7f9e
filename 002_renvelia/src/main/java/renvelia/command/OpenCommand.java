/*
 * Imports pages into the open document and loads projects from a file chooser without displaying
 * them. actionPerformed checks the reminder dialog, lets the user pick items, then starts an
 * ItemImporter that inserts them at the viewer panel's current index. The importer is tracked by a
 * progress monitor whose range equals the item count and which carries a ProjectReloadListener.
 * chooseAndOpen loads a project synchronously through BackgroundTask.runAndWait, runs the
 * inherited trial check and skipped-class notice, and returns the document or null. Both work
 * through the document field inherited from DocumentCommand.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;

import renvelia.QMainApp;
import renvelia.component.FileChooserDialog;
import renvelia.component.ReminderDialog;
import renvelia.ui.AppFileChooser;
import renvelia.imaging.PageLoader;
import renvelia.inline.ViewerPanel;
import renvelia.ui3.PaintedButton;
import renvelia.export2.ProjectFactory;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.border.StyledTextBlock;
import renvelia.preferences.KeyBindings;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.app.BackgroundTask;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.resource.ResourceLocator;

/**
 * Provides an application interface for opening existing files, either asynchronously via {@link #actionPerformed} or synchronously via
 * {@link #chooseAndOpen}.
 */
public class OpenCommand extends DocumentCommand {

      /// The singleton instance of the open command
      public static OpenCommand openCommand = new OpenCommand("menu.importPages", null);

      /// The pane for preloading the selected page
      protected PageLoader documentModel;

      /**
       * Private, so the shared openCommand field holds the only instance this code creates.
       */
      private OpenCommand(String actionName, String description) {
            super(actionName, description);
            // The tooltip text goes straight to SHORT_DESCRIPTION because a null description is
            // passed to the parent.
            putValue(SHORT_DESCRIPTION, Localizer.getInstance().getString("menu.importPages.hint"));
            setIconKey(decode(""));
            // These calls replace the icon and keystroke that DocumentCommand's constructor set
            // just before.
            setKeyStroke(KeyBindings.getKeyStroke("open"));
      }

      /**
       * Optionally creates a menu component.
       *
       * @return UIComponent
       */
      public PaintedButton createMenuComponent() {
            PaintedButton menuComponent = new PaintedButton(this);
            // The listener is registered so later changes to this action's properties reach the
            // button.
            addPropertyChangeListener(new ButtonPropertyListener(menuComponent));
            return menuComponent;
      }


      @Override public void actionPerformed(ActionEvent event) {

            if (!isEnabled()) {
                  return;
            }

            // A false result from the reminder dialog stops the import before any chooser appears.
            if (!ReminderDialog.showIfNeeded(QMainApp.getMainWindow())) {
                  return;
            }


            FileChooserDialog chooserDialog = new FileChooserDialog(QMainApp.getMainWindow(), true);
            if (chooserDialog.showModal()) {
                  Collection selectedItems = chooserDialog.getSelectedItems();
                  // An empty selection starts nothing, even though the dialog was confirmed.
                  if (!selectedItems.isEmpty()) {
                        // Load files
                        ProgressMonitor progressWindow = QMainApp.createSettings(Localizer.getInstance().getString("importPages.progress"));
                        // The range runs from 0 to the item count: importing three items gives a
                        // maximum of 3.
                        progressWindow.setMinimum(0);
                        progressWindow.setMaximum(selectedItems.size());
                        progressWindow.addListener(new ProjectReloadListener(this, null));

                        ViewerPanel documentView = QMainApp.getMainWindow().getViewerPanel();
                        // The importer is started before the progress window, so the window
                        // follows work already under way.
                        ItemImporter importer = new ItemImporter(this, selectedItems, documentView.getIndex(), progressWindow);
                        importer.start();

                        // Show progress
                        progressWindow.start();
                  }
            }
      }

      /**
       * Loads the project selected in the given file chooser. The created document is not shown in the main window.
       *
       * @param fileChooser file chooser to use
       * @return created document
       */
      public UndoController chooseAndOpen(AppFileChooser fileChooser) {
            try {
                  // Cleared so that a missing, rejected or failed load returns null rather than an
                  // earlier document.
                  document = null;

                  rememberDirectory((JFileChooser) fileChooser);
                  File file = new File(fileChooser.getSelectedFile().getAbsolutePath());

                  ResourceManager mainContext = ProjectFactory.getInstance();
                  ResourceLocator undoManager = QMainApp.getMainWindow().getProject();
                  // runAndWait blocks the calling thread until the project has loaded.
                  ScreenshotProject loadedProject = (ScreenshotProject) BackgroundTask.runAndWait(file, mainContext, null);

                  if (loadedProject != null) {
                        StyledTextBlock.setFallbackFlag(false);

                        // Built before the trial check, so documentModel and document already
                        // refer to the project even when the check then rejects it.
                        documentModel = new PageLoader (loadedProject, undoManager);
                        document = (UndoController) loadedProject.getModel();

                        // A rejected project returns null, although the document field keeps the
                        // loaded document.
                        if (!checkTrial(loadedProject)) {
                              return null;
                        }

                        // The model is updated only after the trial check passes.
                        document.updateModel();

                        // Inform the user about skipped classes, if any.
                        if (loadedProject.hasRegisteredClasses()) {
                              showSkippedClasses(loadedProject);
                        }
                  }
            } catch (Exception ex) {
                  // The exception is handled here and the method returns whatever document holds,
                  // null if the failure came before it was assigned.
                  QExceptionManager.getInstance().handle(ex);
            }

            return document;
      }

      @Override public boolean isAvailable() {
            // Availability depends only on hasEditor, not on the parent's busy check.
            return hasEditor();
      }

      private static String decode(String s) {



            // Same five-position XOR as the parent's helper, with its own key values.
            char[] chars = s.toCharArray();
            for (int i = 0, len = chars.length; i < len;) {
                  chars[i] ^= switch (i % 5) {
                        case 0 -> 83;
                        case 1 -> 61;
                        case 2 -> 84;
                        case 3 -> 83;
                        default -> 49;
                  };
                  i += 1;
            }
            return new String(chars);
      }
}
