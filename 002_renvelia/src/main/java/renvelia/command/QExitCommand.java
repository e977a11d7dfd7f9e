/*
 * Holds the shared exit action. actionPerformed pauses any available audio playback and stores the
 * confirm() result in LAST_RESULT. execute performs the shutdown sequence.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.InstanceLauncher;
import renvelia.QMainApp;
import renvelia.audio2.OperationRunner;
import renvelia.i.audio.AudioPlayer2;
import renvelia.inline.SwingTaskQueue;
import renvelia.ui.CommonUtils;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.FileUtils;

public class QExitCommand extends ConfirmableAction
{

  private static final String emptyFirst = "";
  private static final String emptySecond = "";

  private QExitCommand(String name, String description)
  {
    super(name, description);
  }

  public static QExitCommand ACTION = new QExitCommand("menu.exit", "exit");
  
  public static boolean LAST_RESULT = false;
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // A disabled action returns before touching playback, so LAST_RESULT keeps its previous value.
    if (!isEnabled())
    {
      return;
    }

    if(AudioPlayer2.getInstance().isAvailable())
      AudioPlayer2.getInstance().pausePlayback();
    
    LAST_RESULT = confirm();
  }
  
  
  public void execute()
  {
    try
    {
      // The task queue is shut down and joined first. The settings, operation runner, launcher
      // notice and cache removal run only after join returns.
      SwingTaskQueue.getInstance().shutdown();

      SwingTaskQueue.getInstance().join();

      // Writes the main window's current settings back through setSettings before the operation
      // runner is shut down.
      QMainApp.getMainWindow().setSettings(QMainApp.getMainWindow().getSettings());
      OperationRunner.getInstance().shutdown();

      InstanceLauncher.getInstance().notifyListener();

      CommonUtils.deleteRecursively(FileUtils.getCacheDirectory());

      SystemInfo.shutdown();
    }
    catch (Exception ex)
    {
      // An exception from any step skips the steps after it and is passed to the shared exception
      // manager.
      QExceptionManager.getInstance().handle(ex);
    }
  }

  private static String decode2(String argString)
  {
    char[] chars = argString.toCharArray();
    int length  = chars.length;
    for(int i = 0;i < length;i++)
    {
       int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 12 : 9 : 35 : 73 : 111;
       chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
