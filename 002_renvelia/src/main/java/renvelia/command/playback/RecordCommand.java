/*
 * Action that starts recording when idle and stops it when active, keeping its state in static
 * fields so the single instance, the SpinnerButton it creates and the two timer tasks share one
 * recording flag. Starting closes the controller's file, confirms if the guard is ready, may show
 * a tip dialog, opens the audio backend and starts the button. Stopping clears the file path,
 * stops the timer tasks, pauses playback, replays the last file when there were unsaved changes,
 * and resets the button, tooltip, canvas and middle dock.
 */
package renvelia.command.playback;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.audio2.ClipListener;
import renvelia.audio2.DocumentController;
import renvelia.audio2.OperationRunner;
import renvelia.command.NextPageAction;
import renvelia.command.PrevPageAction;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.component.PlayerCanvas;
import renvelia.component.TipDialog;
import renvelia.i.audio.AudioOutput;
import renvelia.i.audio.AudioPlayer2;
import renvelia.preferences.KeyBindings;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import renvelia.ui3.PaintedButton;
import renvelia.ui3.SpinnerButton;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;

/**
 * Starts and stops audio recording.
 */
public class RecordCommand extends UndoableAction {

  private static final Logger log = LogManager.getLogger(decodeString(""));
  public static final String emptyText = "";
  private static final String emptyTextAlt = "";
  private static final String emptyTextExtra = "";
  private static final String emptyTextOther = "";
  private static final String emptyTextLast = "";
  /**
   * Static, so all RecordCommand instances share one controller, button, guard and task pair.
   */
  protected static DocumentController recorder;
  protected static SpinnerButton session;
  protected static ClipListener guard;
  protected static CountdownTask playbackTask;
  protected static ElapsedTask elapsedTask;
  protected static boolean recording = false;
  /**
   * Holds the result of the last openAudioDevice call, set by checkStartAllowed.
   */
  protected boolean paused = true;
  /**
   * Nonzero makes both timer tasks stop after one tick, makes actionPerformed restart right after
   * stopping, and lets StopCommand and ToggleCommand continue past their early returns.
   */
  public static int nestingDepth;
  public static RecordCommand instance = new RecordCommand("menu.record",
    decodeString(emptyTextAlt));

  protected RecordCommand(String name, String description) {
    super(name, description);
    int depth = nestingDepth;
    setIconKey(decodeString(emptyText));
    setSelectedIconKey(decodeString(emptyTextExtra));
    setLargeIconKey(decodeString(emptyTextOther));
    setSmallIconKey(decodeString(emptyTextLast));
    recorder = DocumentController.getInstance();
    recorder.setCurrentDocument(QMainApp.getMainWindow().getCurrentPage());
    // nestingDepth goes up by one when buttonCount is nonzero: with nestingDepth 0 and buttonCount
    // 2 it becomes 1.
    if (buttonCount != 0) depth++;
    nestingDepth = depth;
  }

  public PaintedButton createButton() {
    // Kept in the static session field, so a later call replaces the button that start and stop
    // update.
    session = new SpinnerButton(this);
    return session;
  }

  protected void notifyStarted() {
    log.debug(decodeString(""));
    DocumentView.getOrCreateInstance().getCanvas().fireProperty(
      PlayerCanvas.PROP_POSITION, false, true);
  }

  protected void notifyStopped() {
    log.debug(decodeString(""));
    DocumentView.getOrCreateInstance().getCanvas().fireProperty(
      PlayerCanvas.PROP_POSITION, true, false);
  }

  /**
   * Records audio if it is not already recording; otherwise, it stops
   * recording.
   */
  public void actionPerformed(ActionEvent e) {
    if (!isEnabled()) return;
    // Binds the controller and guard to the active document first, so confirmStart checks the
    // document being acted on.
    DocumentController.getInstance().setCurrentDocument(getActiveDocument());
    setGuard(DocumentController.getInstance().getCurrentDocument());
    if (recording) {
      stopRecording();
      // With a nonzero nestingDepth a stop is followed at once by a new start.
      if (nestingDepth != 0) startRecording();
    } else {
      startRecording();
    }
    updatePageButtons();
  }

  public void updatePageButtons(){
    PrevPageAction.INSTANCE.setEnabled(recording && PrevPageAction.INSTANCE.hasPrevPage());
    NextPageAction.INSTANCE.setEnabled(recording && NextPageAction.INSTANCE.hasNextPage());
  }

  protected void startRecording() {
    // The file is closed before the confirmation, so cancelling still leaves it closed.
    DocumentController.getInstance().closeFile();
    if (confirmStart() != JOptionPane.OK_OPTION){
      updatePageButtons();
      return;
    }
    // A failed device open returns without setting recording, leaving the button and tooltip
    // unchanged.
    if (!checkStartAllowed()) return;
    recording = true;
    if (session != null) {session.start();}
    CommonUtils.setTooltipWithShortcut(
      session,
      Localizer.getInstance().getString("record.stop.tip"),
      KeyBindings.getBinding(decodeString("")));
  }

  public void stopRecording() {
  	// Captured before stopping; a nonzero value increments buttonCount once everything is reset.
  	int depth = nestingDepth;
    stopRecorder();
    stopTasks();
    // Runs after stopRecorder, so hasUnsavedChanges is read once the file path has been cleared.
    finishRecording();
    recording = false;
    if (session != null) {session.stop();}
   CommonUtils.setTooltipWithShortcut(
      session,
      Localizer.getInstance().getString("record.start.tip"),
      KeyBindings.getBinding(decodeString("")));
    notifyStopped();
    // Written after stopTasks; each stopped task checks its flag before its next setCount.
    DocumentView.getOrCreateInstance().
    	getMiddleDock().setCount(-1);
    log.debug(decodeString(""));
    DocumentView.getOrCreateInstance().hideOverlay();
    if (depth != 0) buttonCount++;
  }

  protected boolean checkStartAllowed() {
    checkSettings();
    boolean status = openAudioDevice();
    paused = status;
    return status;
  }

  protected int confirmStart() {
    int ret = JOptionPane.OK_OPTION;
    if (guard.isReady()) {
      // Confirm before recording begins
      ret = JOptionPane.showConfirmDialog(
        QMainApp.getMainWindow(),
        Localizer.getInstance().getString("record.replace.question"),
        Localizer.getInstance().getString("record.replace.title"),
        JOptionPane.OK_CANCEL_OPTION);
    }
    return ret;
  }

  protected void checkSettings() {
    // The tip shows while the record.tip preference is true, defaulting to true when unset;
    // confirming with the box checked turns it off, and a false result from showModal leaves it
    // unchanged.
    if (PreferenceStore.getInstance().getBoolean(
      "record.tip", true)) {
      // Show the tip dialog while the preference allows it
      TipDialog dialog = new TipDialog(QMainApp.getMainWindow(), true);
      if (dialog.showModal()) {
        PreferenceStore.getInstance().setBoolean(
          "record.tip", !dialog.isChecked());
        if (nestingDepth == 0) return;
      }
    }
  }

  protected boolean openAudioDevice() {
    boolean ableToOpen = true; // attempt to open the audio
    // Any exception from opening the backend is shown as a warning with its message, and false is
    // returned.
    try { // device, reporting any error
      AudioPlayer2.getInstance().getBackend().open();
    } catch (Exception ex) {
      ableToOpen = false;
      JOptionPane.showMessageDialog(null,
        ex.getMessage(),
        Localizer.getInstance().getString("record.device.title"),
        JOptionPane.WARNING_MESSAGE);
    }
    return ableToOpen;
  }

  public void startElapsedTask() {
    // Each call makes a new task and thread and replaces the static reference, so stopTasks stops
    // only the most recent task.
    elapsedTask = new ElapsedTask(this, DocumentView.
    	getOrCreateInstance().getMiddleDock());
   Thread thread = new Thread(elapsedTask);
   thread.start();
  }

  public void startPlaybackTask() {
    playbackTask = new CountdownTask(this, DocumentView.
    	getOrCreateInstance().getMiddleDock());
    Thread thread = new Thread(playbackTask);
    thread.start();
  }

  public void beginSession() {
    AudioPlayer2.getInstance().halt();
    notifyStarted();
    startElapsedTask(); // start the time counter/display
  }

  protected void stopRecorder() {
    recorder.clearFilePath();
  }

  protected void stopTasks() {
    if (playbackTask != null) { // stop countdown counter
      log.debug(decodeString(""));
      playbackTask.stop();
      playbackTask = null;
    }
    if (elapsedTask != null) { // stop elapsed time counter
      log.debug(decodeString(""));
      elapsedTask.stop();
      elapsedTask = null;
    }
  }

  protected void finishRecording() {
    boolean changed = recorder.hasUnsavedChanges();
    if (AudioPlayer2.getInstance().isAvailable()) {
      log.debug(decodeString(""));
      AudioPlayer2.getInstance().pausePlayback();
    }
    if (changed) {
      log.debug(decodeString(""));
      recorder.openLastFile();
      playBackFile();
    }
  }

  public void setGuard(ClipListener guard) {
    // guard is static, so this sets the guard for every RecordCommand.
    this.guard = guard;
  }

  public ClipListener getGuard() {
    return guard;
  }

  public NodeAttribute createEditState() {
    return ProfileManager.getEntry(decodeString(""),
      decodeString(""));
  }

  public boolean isAvailable() {
    // Only the busy check applies here, unlike PauseCommand, which also requires that primary mode
    // is off.
    return !OperationRunner.isBusy();
  }

  protected void playBackFile() {
    String path = AudioPlayer2.getInstance().
      getCurrentFile().getAbsolutePath();
    if (path != null && !path.equals(emptyText)) {
      File audioFile = new File(path);
      AudioFormat playFormat = null;
      playFormat = AudioOutput.FORMAT;
      try {
        AudioInputStream outputStream = null;
        FileInputStream fis = new FileInputStream(audioFile);
        // Frame count is file length divided by frame size: a 44,100-byte file with 4-byte frames
        // gives 11,025 frames.
        outputStream = new AudioInputStream(fis, playFormat,
          audioFile.length() / playFormat.getFrameSize());
        if (outputStream != null) {
          AudioOutput.setStream(outputStream);
          AudioOutput.play();
          AudioOutput.setSourceFile(audioFile);
          outputStream.close();
        }
      } catch (Exception audEx) {
        // Any failure while opening or playing, including a missing file, goes to
        // QExceptionManager.
        QExceptionManager.getInstance().handle(audEx);
      }
    }
  }

  /**
   * Same length out as in: each character is XORed with one of five fixed values, chosen by index
   * modulo five.
   */
  private static String decodeString(String param) {
    char[] en = param.toCharArray();
    char[] res = en.clone();
    for (int i = 0; i < en.length; i++) {
      int p;
      switch (i % 5) {
        case 0:
          p = 121;
          break;
        case 1:
          p = 16;
          break;
        case 2:
          p = 8;
          break;
        case 3:
          p = 14;
          break;
        default:
          p = 53;
          break;
      }
      res[i] = (char) (en[i] ^ p);
    }
    return new String(res);
  }
}
