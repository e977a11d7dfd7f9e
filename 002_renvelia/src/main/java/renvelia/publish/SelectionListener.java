package renvelia.publish;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// ListSelectionListener to update toolbar button states whenever a list selection is changed
class SelectionListener implements ListSelectionListener
{
    private final ItemListPanel owner;

    SelectionListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void valueChanged(ListSelectionEvent event)
    {
        owner.updateButtonStates();
    }
}
