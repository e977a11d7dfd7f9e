/*
 * Relays each remove action to the ItemListPanel given at construction by calling removeItem,
 * ignoring the event details.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ActionListener to handle delete bookmark action
class RemoveItemListener implements ActionListener
{
    private final ItemListPanel owner;

    RemoveItemListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.removeItem();
    }
}
