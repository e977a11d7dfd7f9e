/*
 * Tracks the current ClipListener, the SoundClip it holds, and that clip's file path or source
 * name. startOperation swaps in a new clip, posts a FileEdit and refreshes the views. openFile,
 * reopenFile, openLastFile and newDocument all route through it. beginEdit, addEditable or
 * setCurrentDocument, then endEdit group StateEdit snapshots into one CompoundEdit. load, save and
 * saveAs hand the current clip to OperationRunner. As a SessionListener on the view set with
 * setView, the controller drops all of this state when the session ends.
 */
package renvelia.audio2;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

import renvelia.QMainApp;
import renvelia.component.DocumentView;
import renvelia.ui.AppFileChooser;
import renvelia.ui.ExtensionFileFilter;
import renvelia.ui.FileIconView;
import renvelia.ui.FrameHolder;
import renvelia.i.audio.AudioPlayer2;
import renvelia.i.audio.PlayerModeFour;
import renvelia.i.audio.PlayerModeThree;
import renvelia.export2.ProjectEvent;
import renvelia.export2.ScreenshotProject;
import renvelia.project.SessionListener;
import renvelia.export2.UndoController;
import renvelia.v.undo.StateChangeEdit;
import lorrodor.common.i18n.Localizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DocumentController
  implements SessionListener {

  private final static Logger logger = LogManager.getLogger(decodeString(""));
  private static String openTitle;
  private static String errorMessage;
  private static String filterDescription;
  private static String stateEditName;
  /**
   * These three undo labels are resolved once, when the class initializes, unlike the strings
   * filled in by initStrings.
   */
  private final static String clearPresentationName = Localizer.getInstance().getString(decodeString(""));
  private final static String openPresentationName = Localizer.getInstance().getString(decodeString(""));
  private final static String savePresentationName = Localizer.getInstance().getString(decodeString(""));
  private ClipListener currentDocument;
  private SoundClip currentOperation;
  private String currentFilePath;
  private String currentName;
  private CompoundEdit compoundEdit;
  private String label;
  private AppFileChooser fileChooser;
  /**
   * Kept parallel to edits: the editable at each index has its StateChangeEdit at the same index
   * in edits.
   */
  private Vector editables;
  private Vector edits;
  private UndoController view;
  private boolean loading = false;
  private boolean suspended = false;

  private static void initStrings() {

    openTitle = Localizer.getInstance().getString("sound.import.title");

    errorMessage = Localizer.getInstance().getString("sound.import.unsupported");

    filterDescription = Localizer.getInstance().getString("sound.import.filter");

    stateEditName = Localizer.getInstance().getString("edit.sound");

  }

  private static DocumentController instance;

  public static DocumentController getInstance() {
    if (instance == null) {
      instance = new DocumentController();
    }
    return instance;
  }

  public DocumentController() {
    initStrings();
    editables = new Vector();
    edits = new Vector();
  }

  /**
   * Set the QApp view to be controlled by this controller.
   * @param view the application view
   */
  public void setView(UndoController view) {
    if (this.view == view) {
      return;
    }
    if (this.view != null) {
      // Switching views discards pending edits and the current document. reset also clears view,
      // which is then set to the new one.
      reset();
    }
    this.view = view;
    this.view.addListener(this);
  }

  private void reset() {
    editables.clear();
    edits.clear();
    view = null;
    currentDocument = null;
    currentOperation = null;
    compoundEdit = null;
  }

  /**
   * This must come before addEditable, which adds to compoundEdit without a null check.
   */
  public void beginEdit() {
    this.compoundEdit = new CompoundEdit();
  }

  public void addEditable(ClipListener editable) {
    if (editable instanceof StateEditable) {
      // The contains check keeps an editable from being snapshotted twice within one compound
      // edit.
      if (!editables.contains(editable)) {
        // A StateEdit records the editable's state when it is constructed and again at end(), so
        // it has to be created before the editable changes.
        StateChangeEdit edit = new StateChangeEdit((StateEditable) editable, stateEditName, true);
        editables.add(editable);
        edits.add(edit);
        compoundEdit.addEdit(edit);
      }
    }
  }

  // true posts the compound edit to the document handler, false reverts it
  protected void endEdit(boolean undo) {

    // When guard is 0, every edit is ended first, then the compound edit is ended and either
    // posted (undo true) or undone (undo false).
    int guard = OperationRunner.guard;

    if (compoundEdit != null) {
      Iterator i = edits.iterator();
      while (true) {
        if (i.hasNext()) {
          StateEdit edit = (StateEdit) i.next();
          edit.end();
          if (guard == 0) {
            continue;
          }
        } else {
          compoundEdit.end();
        }
        if (undo) {
          QMainApp.getMainWindow().getDocument().postEdit(compoundEdit);
          if (guard == 0) {
            break;
          }
        }
        compoundEdit.undo();
        break;
      }
    }

    // Either way the lists and compoundEdit are cleared, so a new beginEdit is needed before the
    // next group.
    editables.clear();
    edits.clear();
    compoundEdit = null;

  }

  public ClipListener getCurrentDocument() {
    return currentDocument;
  }

  public void setCurrentDocument(ClipListener document) {
    int guard = OperationRunner.guard;
    this.currentDocument = document;
    // Both identifiers are cleared first, so a clip in mode 0, or no clip at all, leaves neither
    // set.
    currentFilePath = null;
    currentName = null;
    if (currentDocument != null) {
      currentOperation = currentDocument.getClip();
      if (currentOperation != null) {
        checkMode: {
          // With guard 0, a mode 4 clip gives its source name to currentName only. Any other
          // non-zero mode, for example 3, gives it to currentFilePath instead.
          if (currentOperation.getMode() == 4) {
            currentName = currentOperation.getSourceName();
            if (guard == 0) {
              break checkMode;
            }
          }
          if (currentOperation.getMode() != 0) {
            currentFilePath = currentOperation.getSourceName();
            if (guard != 0) {
              currentOperation = null;
            }
          }
        }
      }
    } else {
      currentOperation = null;
    }
    // The document joins the open compound edit only while one is in progress.
    if (compoundEdit != null) {
      addEditable(document);
    }
  }

  public int openFile() {
    int returned;
    int guard = OperationRunner.guard;
    // The chooser and its filter are built once and reused. With guard 0, the filter gets every
    // extension from AudioPlayer2.getNames().
    if (fileChooser == null) {
      fileChooser = new AppFileChooser(openTitle);
      fileChooser.setFileView(new FileIconView());
      ExtensionFileFilter filter = new ExtensionFileFilter(null);
      String exts[] = AudioPlayer2.getNames();
      addExtensions: {
        if (exts != null) {
          for (int i = 0; i < exts.length; i++) {
            filter.addExtension(exts[i]);
            if (guard != 0) {
              break addExtensions;
            }
          }
        }
        filter.setDescription(filterDescription);
      }
      fileChooser.setFileFilter(filter);
    }
    returned = fileChooser.runOpen(QMainApp.getMainWindow());
    // A chooser result of 0 is handled as a confirmed selection. Whatever runOpen returned is
    // passed back to the caller.
    if (returned == 0) {
      String name = fileChooser.getSelectedFile().getAbsolutePath();
      if (name != null) {
        // With guard 0, an unsupported file only shows the warning, and the stored path stays
        // unchanged.
        if (!AudioPlayer2.getInstance().isSupportedFile(name)) {
          JOptionPane.showMessageDialog(FrameHolder.getFrame(), errorMessage, Localizer.getInstance().getString("sound.import.title"), JOptionPane.WARNING_MESSAGE);
          if (guard == 0) {
            return returned;
          }
        }
        // reopenFile reads this path to start a type 3 operation. currentName is cleared
        // afterwards, since a file-based clip keeps no source name.
        currentFilePath = name;
        reopenFile();
        currentName = null;
      }
    }
    return returned;
  }

  public String getCurrentFilePath() {
    return this.currentFilePath;
  }

  public String getCurrentName() {
    return this.currentName;
  }

  /**
   * Requires a current document, which is dereferenced directly. A document with no clip is
   * ignored; otherwise the clip and listener go to OperationRunner.startTask.
   */
  public void load(DocumentListener list) {
    logger.debug(decodeString(""));
    this.currentOperation = currentDocument.getClip();
    if (currentOperation == null) {
      return;
    }
    OperationRunner.getInstance().startTask(currentOperation, list);
  }

  /**
   * Same path as load: refresh currentOperation from the document and hand it to OperationRunner.
   */
  public void save(DocumentListener list) {
    logger.debug(decodeString(""));
    this.currentOperation = currentDocument.getClip();
    if (currentOperation == null) {
      return;
    }
    OperationRunner.getInstance().startTask(currentOperation, list);
  }

  /**
   * Same path as load and save, with only the debug message differing.
   */
  public void saveAs(DocumentListener list) {
    logger.debug(decodeString(""));
    this.currentOperation = currentDocument.getClip();
    if (currentOperation == null) {
      return;
    }
    OperationRunner.getInstance().startTask(currentOperation, list);
  }

  public void closeFile() {
    AudioPlayer2.getInstance().stopAndRelease();
  }

  public void clearFilePath() {
    this.currentFilePath = null;
  }

  public boolean hasCurrentName() {
    if (currentName == null) {
      return false;
    }
    return true;
  }

  public boolean hasFilePath() {
    if (currentFilePath == null) {
      return false;
    }
    return true;
  }

  /**
   * Answers from AudioPlayer2.isAvailable() alone; nothing in this class feeds into it.
   */
  public boolean hasUnsavedChanges() {
    if (AudioPlayer2.getInstance().isAvailable()) {
      return true;
    }
    return false;
  }

  // type 0 clears the clip, 3 loads a file, 4 loads from the player's current source
  public void startOperation(ClipListener view, int type, String name, String label) {
    int guard = OperationRunner.guard;
    // The project is passed to the clip's decoder load. Nothing happens at all when view is null.
    ScreenshotProject project = QMainApp.getMainWindow().getDocument().getUndoManager();
    currentDocument = view;
    if (view != null) {
      // With guard 0, type 0 leaves no clip. Type 3 loads the file with flag true and sets the
      // mode afterwards. Type 4 copies the player backend's source, sets the mode, then loads with
      // flag false. Any other type only logs an error.
      selectOperation: {
        if (type == 0) {
          currentOperation = null;
          if (guard == 0) {
            break selectOperation;
          }
        }
        if (type == 3) {
          currentOperation = new PlayerModeThree(true);
          currentOperation.loadFileWithDecoder(name, true, project);
          currentOperation.setMode(type);
          if (guard == 0) {
            break selectOperation;
          }
        }
        if (type == 4) {
          currentOperation = new PlayerModeFour(true);
          currentOperation.setSource(AudioPlayer2.getInstance().getBackend().getSource());
          currentOperation.setMode(type);
          currentOperation.loadFileWithDecoder(name, false, project);
          if (guard != 0) {
            logger.error(decodeString(""));
          }
        } else {
          logger.error(decodeString(""));
        }
      }
      // The FileEdit is created before attach so that its constructor captures the clip the view
      // held before this change.
      FileEdit edit = new FileEdit(this, view, currentOperation, label);
      view.attach(currentOperation);
      // After posting the undoable edit, the document, the DocumentView and the document model are
      // refreshed in turn.
      QMainApp.getMainWindow().getDocument().postEdit(edit);
      QMainApp.getMainWindow().getDocument().refresh();
      DocumentView.getOrCreateInstance().updateViews();
      QMainApp.getMainWindow().getDocument().updateModel();
    }
  }

  public void refreshView() {
    // Needs a view from setView; after reset or onSessionEnd, view is null.
    view.updateModel();
  }

  /**
   * Reloads the player's current file as a type 4 operation, first storing its absolute path as
   * currentName. Returns false when the player has no file or the file no longer exists.
   */
  public boolean openLastFile() {
    File file = AudioPlayer2.getInstance().getCurrentFile();
    if (file != null) {
      if (file.exists()) {
        currentName = file.getAbsolutePath();
        startOperation(currentDocument, 4, currentName, savePresentationName);
        return true;
      }
    }
    return false;
  }

  /**
   * Returns false without any operation when no path is stored, for example after clearFilePath.
   */
  protected boolean reopenFile() {
    if (currentFilePath != null) {
      startOperation(currentDocument, 3, currentFilePath, openPresentationName);
      return true;
    }
    return false;
  }

  public void newDocument() {
    // Both identifiers are cleared so the emptied document has no associated file or name.
    currentFilePath = null;
    currentName = null;
    startOperation(currentDocument, 0, null, clearPresentationName);
  }

  // SessionListener Implementation
  public void onSessionStart(ProjectEvent event) {
  }

  /**
   * Ending the session drops the view and every pending edit, so setView is needed before
   * refreshView or the next session.
   */
  public void onSessionEnd(ProjectEvent event) {
    reset();
  }

  public void onSessionPause(ProjectEvent event) {
  }

  public void onSessionResume(ProjectEvent event) {
  }

  public void onSessionChange(ProjectEvent event) {
  }

  /**
   * XORs each character with a key that repeats every five positions; applying it twice gives back
   * the input.
   */
  private static String decodeString(final String s) {
    char[] buf = s.toCharArray();
    for (int i = 0, l = buf.length; i < l; i++) {
      buf[i] ^= switch (i % 5) {
        case 0 -> 0x3D;
        case 1 -> 0x63;
        case 2 -> 0x61;
        case 3 -> 0x19;
        default -> 0x6C;
      };
    }
    return new String(buf);
  }
}
