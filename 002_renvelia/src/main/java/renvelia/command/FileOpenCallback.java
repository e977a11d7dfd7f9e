/*
 * Handles the end of a background document task by reading its Boolean result and its directory,
 * locator and event properties from the TaskEvent. On success it adds a newly created file to the
 * main window's recent list and refreshes the document. It also schedules the triggering action to
 * run later and rebinds the owner's editor component. Only a successful task with
 * ConfirmableAction.flag at zero returns quietly; every other path ends in the owner's error
 * report.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.component.DocumentView;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

class FileOpenCallback implements TaskListener
{
  private final SaveCommand owner;

  private FileOpenCallback(SaveCommand owner)
  {
    this.owner = owner;
  }

  FileOpenCallback(SaveCommand owner, ActionToken token)
  {
    this(owner);
  }


  public void taskStarted(TaskEvent result)
  {

  }

  public void taskFinished(TaskEvent result)
  {
    // Unboxing throws NullPointerException if the result or the directory property is absent.
    boolean operationResult = (Boolean)result.getResult();
    boolean newFile = (Boolean)result.getProperty("directory");
    ResourceLocator locator = (ResourceLocator)result.getProperty("locator");
    ActionEvent currentEvent = (ActionEvent)result.getProperty("event");

    if (operationResult)
    {
      if(newFile)
      {
        QMainApp.getMainWindow().addRecentFile(locator.getTargetFile().getAbsolutePath(), false);
        QMainApp.getMainWindow().refreshDocument();
      }

      if(currentEvent != null && currentEvent.getSource() instanceof UndoableAction)
      {
        ((UndoableAction)currentEvent.getSource()).runLater();
      }

      DocumentView view = owner.getEditorComponent();
      if (null != view)
      {
        view.bindDocument();
      }
      // A nonzero flag falls through to showError even after a successful task.
      if (ConfirmableAction.flag == 0)
      {
        return;
      }
    }

    owner.showError((Exception) null);
  }

  private static String decode(String argString)
  {
    char[] chars = argString.toCharArray();
    int length = chars.length;
    for(int i = 0;i < length;i++)
    {
      int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 123 : 108 : 97 : 27 : 90;
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
