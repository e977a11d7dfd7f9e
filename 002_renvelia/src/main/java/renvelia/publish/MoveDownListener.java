/*
 * Relays each move-down action to the ItemListPanel given at construction by calling moveItemDown,
 * ignoring the event itself.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ActionListener to handle move down action
class MoveDownListener implements ActionListener
{
    private final ItemListPanel owner;

    MoveDownListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.moveItemDown();
    }
}
