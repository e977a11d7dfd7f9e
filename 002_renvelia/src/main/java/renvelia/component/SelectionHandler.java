/*
 * Shows the page picked in the file dialog's list in the dialog's preview panel, reaching list,
 * settings and preview through FileChooserDialog's static accessors.
 */
package renvelia.component;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import renvelia.export2.Page;
import renvelia.inline.PageThumbnail;

class SelectionHandler
  implements ListSelectionListener
{
  private final FileChooserDialog _dialog;
  
  SelectionHandler(FileChooserDialog dialog)
  {
    this._dialog = dialog;
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    // Skips intermediate events while the selection is still changing, so the preview updates once
    // per settled choice.
    if (!e.getValueIsAdjusting())
    {
      int idx = FileChooserDialog.getFileList(this._dialog).getSelectionModel().getLeadSelectionIndex();
      // Casts the lead row's element to ListItem, so the list model must hold only ListItem
      // entries.
      ListItem item = (ListItem)FileChooserDialog.getFileList(this._dialog).getModel().getElementAt(idx);
      if (item != null)
      {
        Page page = item.getPage();
        // Build the preview image lazily on first selection.
        if (page.getImage() == null) {
          page.setImage(FileChooserDialog.getSelectedSettings(this._dialog).createThumbnail(page, PageThumbnail.THUMB_SIZE, true));
        }
        // Setting the page does not redraw; repaint schedules the new preview.
        FileChooserDialog.getPreviewPanel(this._dialog).setPage(page);
        FileChooserDialog.getPreviewPanel(this._dialog).repaint();
      }
    }
  }
}
