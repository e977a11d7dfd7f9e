package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ActionListener to handle edit bookmark action
class EditItemListener implements ActionListener
{
    private final ItemListPanel owner;

    EditItemListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void actionPerformed(ActionEvent event)
    {
        // edit the current bookmark
        owner.editItem();
    }
}
