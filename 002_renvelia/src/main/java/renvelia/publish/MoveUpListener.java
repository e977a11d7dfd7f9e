/*
 * Relays each move-up action to the ItemListPanel given at construction by calling moveItemUp,
 * ignoring the event.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ActionListener to handle move up action
class MoveUpListener implements ActionListener
{
    private final ItemListPanel owner;

    MoveUpListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void actionPerformed(ActionEvent event)
    {
        owner.moveItemUp();
    }
}
