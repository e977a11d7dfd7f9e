/*
 * Action, kept as one static instance, that asks the DocumentController for a new document after
 * an optional confirmation. refreshState points the controller and guard at the active scene child
 * and enables the action only outside primary mode, while no operation is busy and the document
 * has a current name or file path. confirmStop reads guard, so refreshState or setGuard must run
 * before the action fires.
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

import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;

/**
 * Stops recording.
 */
public class StopCommand extends UndoableAction {

  private ClipListener guard;
  private DocumentController recorder;
  private static final String emptyText = "";
  public static StopCommand instance = new StopCommand("menu.removeSound");

  protected StopCommand(String name) {
    super(name);
    setIconKey(decodeString(emptyText));
    setSelectedIconKey(decodeString(emptyText));
    setLargeIconKey(decodeString(emptyText));
    setSmallIconKey(decodeString(emptyText));
    // Unlike RecordCommand and PauseCommand, the constructor leaves the controller's current
    // document unchanged.
    recorder =  DocumentController.getInstance();
  }

  /*
   * Stops recording of the current document.
   **/
  @Override
  public void actionPerformed(ActionEvent e) {
    if (!isEnabled()) return;
    try {
      // Cancelling returns before newDocument; exceptions from either step go to
      // QExceptionManager.
      if (confirmStop() != JOptionPane.OK_OPTION) return;
      recorder.newDocument();
    } catch (Exception ge) {
      QExceptionManager.getInstance().handle(ge);
    }
  }

  public void setGuard(ClipListener guard){
    this.guard = guard;
  }

  public ClipListener getGuard(){
    return guard;
  }

  protected int confirmStop() {
    int response = JOptionPane.OK_OPTION;
    // Asks only when the guard is ready; otherwise the answer is OK.
    if (guard.isReady()) {
      response = JOptionPane.showConfirmDialog(
        QMainApp.getMainWindow(),
        Localizer.getInstance().getString("sound.remove.question"),
        Localizer.getInstance().getString("sound.remove.title"),
        JOptionPane.OK_CANCEL_OPTION);
    }
    return response;
  }

  /**
   * Sends event to PlayerCanvas to notify that content recording has stopped.
   */
  public void notifyStopped() {
    DocumentView.getOrCreateInstance().getCanvas().fireProperty(
      PlayerCanvas.PROP_SELECTION, true, false);
  }

  @Override
  public void refreshState() {
    Scene scene = QMainApp.getMainWindow().getScene();
    if (scene != null) {
      recorder.setCurrentDocument(scene.getActiveChild());
      setGuard(recorder.getCurrentDocument());
    }
    // Example: while busy with nestingDepth 0 the action is disabled and the method returns; with
    // nestingDepth 1 it is disabled and then enabled again.
    if (isPrimaryMode() || OperationRunner.isBusy() ||
      !(recorder.hasCurrentName() || recorder.hasFilePath())) {
      setEnabled(false);
      if (RecordCommand.nestingDepth == 0) return;
    }
    setEnabled(true);
  }

  /**
   * Each character is XORed with one of five fixed values chosen by index modulo five; the length
   * is kept.
   */
  private static String decodeString(String param) {
    char[] en = param.toCharArray();
    char[] res = en.clone();
    for (int i = 0; i < en.length; i++) {
      int p;
      switch (i % 5) {
        case 0:
          p = 65;
          break;
        case 1:
          p = 69;
          break;
        case 2:
          p = 113;
          break;
        case 3:
          p = 82;
          break;
        default:
          p = 18;
          break;
      }
      res[i] = (char) (en[i] ^ p);
    }
    return new String(res);
  }
}
