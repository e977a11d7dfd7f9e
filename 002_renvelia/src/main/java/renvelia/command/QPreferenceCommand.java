/*
 * Opens the preferences dialog from one shared action and keeps a single dialog instance between
 * uses. The dialog is created lazily against the main window. It is dropped when the edition
 * listener registered in the constructor is told the edition changed, so the next show builds a
 * new one.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.activation.EditionListener;
import renvelia.preferences.PreferencesDialog;

public class QPreferenceCommand extends UndoableAction implements EditionListener
{
  private static final String emptyText = "";

  private QPreferenceCommand(String name, String description)
  {
    super(name, description);
    Config.addEditionListener(this);
  }

  /**
   * Created when the class loads, which also registers it with Config as an edition listener.
   */
  public static QPreferenceCommand ACTION = new QPreferenceCommand("menu.preferences", null);
  PreferencesDialog preferencesDialog;

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (!isEnabled())
    {
      return;
    }

    showPreferenceDialog();
  }

  public void editionChanged()
  {
    preferencesDialog = null;
  }

  public void showPreferenceDialog()
  {
    showPreferenceDialog(null);
  }

  public void showPreferenceDialog(String dialogTabName)
  {
    if (null == preferencesDialog)
    {
      preferencesDialog = new PreferencesDialog(QMainApp.getMainWindow(), true);
    }
    // A null tab name leaves the dialog on whichever tab it currently shows.
    if (null != dialogTabName)
    {
      preferencesDialog.selectTab(dialogTabName);
    }

    preferencesDialog.setVisible(true);
  }

  private static String decode(String argString)
  {
    char[] chars = argString.toCharArray();
    int length = chars.length;
    for(int i = 0;i < length;i++)
    {
      int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 118 : 47 : 68 : 65 : 87;
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
