/*
 * Keeps a RecordPanel's action button and preview in step with its list selection. No selection
 * disables the button and clears the preview. A single selected row is shown in the preview. A
 * range of rows clears the preview but leaves the button enabled.
 */
package renvelia.component;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import renvelia.ui.ImageItem;

class SelectionSyncListener implements ListSelectionListener {
   SelectionSyncListener(final RecordPanel recordPanel) {
      owner = recordPanel;
   }

   @Override
   public void valueChanged(final ListSelectionEvent ev) {
      // Intermediate events, for example during a drag, are skipped; only the final selection is
      // handled.
      if (ev.getValueIsAdjusting())
         return;

      // Assumes the event source is the selection model itself.
      ListSelectionModel model = (ListSelectionModel)ev.getSource();
      if (model.isSelectionEmpty()) {
         RecordPanel.actionButtonOf(owner).setEnabled(false);
         RecordPanel.detailViewOf(owner).setPreviewItem(null);
         return;
      }

      RecordPanel.actionButtonOf(owner).setEnabled(true);

      int start = model.getMinSelectionIndex();
      int end = model.getMaxSelectionIndex();
      // Guards against an index of -1 even though the model reported a non-empty selection.
      if (start == -1 || end == -1)
         return;

      // Min equals max only when one row is selected, such as rows 3..3. Rows 2 and 5 selected
      // give 2..5, and no preview is shown.
      if (start == end) {
         ImageItem item = RecordPanel.modelOf(owner).getRow(start);
         RecordPanel.detailViewOf(owner).setPreviewItem(item);
      } else {
         RecordPanel.detailViewOf(owner).setPreviewItem(null);
      }
   }

   private final RecordPanel owner;
}
