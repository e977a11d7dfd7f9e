/*
 * Any action event, whatever its source or command, makes the owning ImagePickerDialog run
 * registerListener.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    private final ImagePickerDialog owner;

    CancelActionListener(ImagePickerDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        this.owner.registerListener();
    }
}
