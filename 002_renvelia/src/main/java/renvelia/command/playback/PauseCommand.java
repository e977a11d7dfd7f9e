/*
 * Action, kept as one static instance, that closes the DocumentController's current file, asks for
 * confirmation when the guard reports ready, and then opens a file through the same controller.
 * refreshState points the controller and guard at the active child of the main window's scene.
 * confirmPause reads guard, so refreshState or setGuard must run before the action fires.
 * Exceptions thrown during the action go to QExceptionManager.
 */
package renvelia.command.playback;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.audio2.ClipListener;
import renvelia.audio2.DocumentController;
import renvelia.audio2.OperationRunner;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.component.PlayerCanvas;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;

/**
 * Pauses recording of the current document.
 */
public class PauseCommand extends UndoableAction {

  private static Logger log = LogManager.getLogger(decodeString(""));
  private ClipListener guard;
  private DocumentController recorder;
  public static final String emptyText = "";
  private static final String emptyTextAlt = "";
  /**
   * Built in the static initializer, so the constructor's calls to QMainApp.getMainWindow() run
   * when this class is first loaded.
   */
  public static PauseCommand instance = new PauseCommand("menu.importSound");

  protected PauseCommand(String name) {
    super(name);
    setIconKey(decodeString(emptyText));
    setSelectedIconKey(decodeString(emptyTextAlt));
    setLargeIconKey(decodeString(emptyText));
    setSmallIconKey(decodeString(emptyText));
    recorder =  DocumentController.getInstance();
    recorder.setCurrentDocument(QMainApp.getMainWindow().getCurrentPage());
  }

  /**
   * Closes the current file and, once confirmed, opens one.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (!isEnabled()) return;
    try {
   	 // The file is closed before asking, so cancelling the dialog still leaves it closed.
   	 recorder.closeFile();
      if (confirmPause() != JOptionPane.OK_OPTION) return;
      // Logs when openFile returns anything other than OK, or when RecordCommand.nestingDepth is
      // nonzero.
      if (recorder.openFile() != JOptionPane.OK_OPTION ||
        RecordCommand.nestingDepth != 0) {
        log.info(decodeString(""));
      }
    } catch (Exception ge) {
      QExceptionManager.getInstance().handle(ge);
    }
  }

  protected int confirmPause() {
    int response = JOptionPane.OK_OPTION;
    // The dialog appears only when the guard is ready; otherwise the answer defaults to OK.
    if (guard.isReady()) {
      response = JOptionPane.showConfirmDialog(
        QMainApp.getMainWindow(),
        Localizer.getInstance().getString("sound.replace.question"),
        Localizer.getInstance().getString("sound.replace.title"),
        JOptionPane.OK_CANCEL_OPTION);
    }
    return response;
  }

  public void setGuard(ClipListener guard){
    this.guard = guard;
  }

  public ClipListener getGuard(){
    return guard;
  }

  public void notifyPaused() {
    DocumentView.getOrCreateInstance().getCanvas().fireProperty(
      PlayerCanvas.PROP_SELECTION, false, true);
  }

  public void refreshState() {
    Scene scene = QMainApp.getMainWindow().getScene();
    // The scene is read before the inherited refresh runs; a null scene leaves the previous
    // document and guard in place.
    super.refreshState();
    if (scene != null){
      recorder.setCurrentDocument(scene.getActiveChild());
      setGuard(recorder.getCurrentDocument());
    }
  }

  public boolean isAvailable() {
    return !OperationRunner.isBusy() && !isPrimaryMode();
  }

  public NodeAttribute createEditState() {
    return ProfileManager.getEntry(decodeString(""),
      decodeString(""));
  }

  /**
   * Returns a string of the same length with each character XORed with one of five fixed values,
   * picked by index modulo five; index 7, for example, uses the third value.
   */
  private static String decodeString(String param) {
    char[] en = param.toCharArray();
    char[] res = en.clone();
    for (int i = 0; i < en.length; i++) {
      int p;
      switch (i % 5) {
        case 0:
          p = 126;
          break;
        case 1:
          p = 35;
          break;
        case 2:
          p = 8;
          break;
        case 3:
          p = 1;
          break;
        default:
          p = 92;
          break;
      }
      res[i] = (char) (en[i] ^ p);
    }
    return new String(res);
  }
}
