/*
 * Forwards each add-file button action to the owning ItemListPanel by calling its addFile method,
 * ignoring the event details.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ActionListener to handle add file action
class AddFileListener implements ActionListener
{
    private final ItemListPanel owner;

    AddFileListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.addFile();
    }
}
