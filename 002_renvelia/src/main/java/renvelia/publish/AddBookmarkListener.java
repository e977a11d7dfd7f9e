package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ActionListener to handle add bookmark action
class AddBookmarkListener implements ActionListener
{
    private final ItemListPanel owner;

    AddBookmarkListener(final ItemListPanel outer)
    {
        owner = outer;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Add a new bookmark
        owner.addBookmark();
    }
}
