/*
 * Relays each add-folder action to the ItemListPanel given at construction by calling addFolder,
 * passing no event data along.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ActionListener to handle add folder action
class AddFolderListener implements ActionListener
{
    private final ItemListPanel owner;

    AddFolderListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.addFolder();
    }
}
