/*
 * Forwards every action event from the component it is registered on to the file dialog's loadFile
 * method.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener
  implements ActionListener
{
  private final FileChooserDialog _dialog;
  
  PanelActionListener(FileChooserDialog dialog)
  {
    this._dialog = dialog;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    this._dialog.loadFile();
  }
}
