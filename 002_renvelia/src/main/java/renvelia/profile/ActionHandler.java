package renvelia.profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refreshes the owning dialog whenever an action is performed.
 */
class ActionHandler implements ActionListener
{
    private final ProfileListDialog owner;

    ActionHandler(ProfileListDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        ProfileListDialog.refresh(owner);
    }
}
