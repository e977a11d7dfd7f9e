/*
 * On any action, passes the owning ImagePickerDialog to the static refreshButtons; the event's
 * contents are never read.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardActionListener implements ActionListener {
    private final ImagePickerDialog owner;

    ForwardActionListener(ImagePickerDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        ImagePickerDialog.refreshButtons(this.owner);
    }
}
