/*
 * On apply, closes the window that PublishChoicePage.getOwner returns for the target page, then
 * hands the same event to the shared ConfirmAction instance, in that order.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import renvelia.command.ConfirmAction;

class ApplyListener implements ActionListener
{
    private final PublishChoicePage target;

    ApplyListener(final PublishChoicePage outer1)
    {
        target = outer1;
    }

    public void actionPerformed(ActionEvent e)
    {
        PublishChoicePage.getOwner(target).close();
        ConfirmAction.instance.actionPerformed(e);
    }

}
