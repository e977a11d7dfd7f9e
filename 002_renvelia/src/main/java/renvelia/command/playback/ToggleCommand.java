/*
 * Toolbar action that, depending on the controller's state, closes the file, loads, or saves,
 * passing itself to load and save as a DocumentListener. Its icons switch between an idle set and
 * a paused set: a closed event shows the paused set, while an opened event, or closing the file
 * while an operation is busy, restores the idle set, and each switch also fires PROP_PAGE on the
 * canvas. refreshState points the controller at the active scene child and enables the action when
 * isAvailable holds.
 */
package renvelia.command.playback;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;

import renvelia.QMainApp;
import renvelia.audio2.DocumentController;
import renvelia.audio2.DocumentEvent2;
import renvelia.audio2.DocumentListener;
import renvelia.audio2.OperationRunner;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.component.PlayerCanvas;
import renvelia.export2.Scene;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;

/**
 * Activates or deactivates recording. <br/> <br/>
 * The icon for this command changes with the recording state.
 */
public class ToggleCommand extends UndoableAction implements DocumentListener {

  private DocumentController recorder;
  private static final String emptyText = "";
  private static final Icon iconIdle = Localizer.getInstance().getIcon(decodeString(emptyText));
  private static final Icon iconActive = Localizer.getInstance().getIcon(decodeString(""));
  private static final Icon iconActiveHover = Localizer.getInstance().getIcon(decodeString(""));
  private static final Icon iconPaused = Localizer.getInstance().getIcon(decodeString(""));
  private static final Icon iconPausedHover = Localizer.getInstance().getIcon(decodeString(""));
  private static final Icon iconPausedDisabled = Localizer.getInstance().getIcon(decodeString(""));
  private static final Logger log = LogManager.getLogger(decodeString(emptyText));
  /**
   * Static fields initialize in order, so the icons above are loaded before this constructor uses
   * them; moving this line higher would hand it null icons.
   */
  public static ToggleCommand instance = new ToggleCommand("menu.playSound");

  protected ToggleCommand(String name) {
    super(name);
    // Same icon set as showIdle; change both together.
    setIcon(iconIdle);
    setSelectedIcon(iconActiveHover);
    setRolloverIcon(iconActive);
    setDisabledIcon(iconActive);
    recorder = DocumentController.getInstance();
  }

  public JButton createButton() {
    return createToolbarButton();
  }

  protected void showPaused() {
    log.debug(decodeString(""));
    DocumentView.getOrCreateInstance().getCanvas().fireProperty(
      PlayerCanvas.PROP_PAGE, false, true);
    setIcon(iconPaused);
    setSelectedIcon(iconPausedDisabled);
    setRolloverIcon(iconPausedHover);
    setDisabledIcon(iconPausedHover);
  }

  /**
   * Restores the idle icons.
   */
  protected void showIdle() {
    log.debug(decodeString(""));
    DocumentView.getOrCreateInstance().getCanvas().fireProperty(PlayerCanvas.PROP_PAGE, true, false);
    setIcon(iconIdle);
    setSelectedIcon(iconActiveHover);
    setRolloverIcon(iconActive);
    setDisabledIcon(iconActive);
  }

  @Override
  public void refreshState() {
    Scene scene = QMainApp.getMainWindow().getScene();
    if (scene != null) {
      recorder.setCurrentDocument(scene.getActiveChild());
    }
    // Enabled state is set before the inherited refresh runs.
    setEnabled(isAvailable());
    super.refreshState();
  }

  /*
   * Select appropriate action, depending upon document recording state.
   */
  public void actionPerformed(ActionEvent e) {
    // Read first; when it is 0 only the first matching branch runs, e.g. with a name and a path
    // only load is called, while a nonzero value lets the later branches run too.
    int depth = RecordCommand.nestingDepth;
    if (!isEnabled()) {
      return;
    }
    if (OperationRunner.isBusy()) {
      recorder.closeFile();
      showIdle();
      if (depth == 0) {return;}
    }
    if (recorder.hasCurrentName()) {
      recorder.load(this);
      if (depth == 0) {return;}
    }
    if (recorder.hasFilePath()) {
      recorder.save(this);
    }
  }

/*
 * Stops listening and restores the idle appearance once the document is opened.
 */
  @Override
  public void onDocumentOpened(DocumentEvent2 e) {
    // Only opened events remove the listener, so later events from that document no longer reach
    // this action; closed events leave it registered.
    e.getDocument().removeListener(this);
    showIdle();
  }

/*
 * Change appearance in response to a document closed event.
 **/
  @Override
  public void onDocumentClosed(DocumentEvent2 e) {
    log.debug(decodeString(""));
    showPaused();
  }

  /*
   * Available outside primary mode when the document has a name or a file path.
   **/
  public boolean isAvailable() {
    // Unlike StopCommand, the busy state is not checked here.
    return (!isPrimaryMode() && (recorder.hasCurrentName() || recorder.hasFilePath()));
  }

  /**
   * Each character is XORed with one of five fixed values chosen by index modulo five, keeping the
   * length.
   */
  private static String decodeString(String param) {
    char[] en = param.toCharArray();
    char[] res = en.clone();
    for (int i = 0; i < en.length; i++) {
      int p;
      switch (i % 5) {
        case 0:
          p = 85;
          break;
        case 1:
          p = 108;
          break;
        case 2:
          p = 92;
          break;
        case 3:
          p = 54;
          break;
        default:
          p = 87;
          break;
      }
      res[i] = (char) (en[i] ^ p);
    }
    return new String(res);
  }
}
