/*
 * Every list selection event, adjusting ones included, first selects the owner's list radio button
 * and then calls refreshButtons, so the refresh sees that radio already chosen.
 */
package renvelia.component;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionSyncListener2 implements ListSelectionListener {
    private final ImagePickerDialog owner;

    SelectionSyncListener2(ImagePickerDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        ImagePickerDialog.getListRadio(this.owner).setSelected(true);
        ImagePickerDialog.refreshButtons(this.owner);
    }
}
