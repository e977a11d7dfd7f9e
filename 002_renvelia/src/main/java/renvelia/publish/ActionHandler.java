package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts publishing of the header item when an action is performed.
 */
class ActionHandler implements ActionListener
{
	/**
	 * The dialog panel.
	 */
	private final PublishChoicePage dialog;

	/**
	 * Creates new action handler for given dialog.
	 *
	 * @param dialog the dialog to handler for.
	 */
	ActionHandler(PublishChoicePage dialog)
	{
		super();
		this.dialog = dialog;
	}

	/**
	 * Handles the event.
	 *
	 * @param e the action event.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		PublishChoicePage.getOwner(dialog).setCurrentPage(PublishManager.getInstance().getHeaderItem());
		PublishChoicePage.getOwner(dialog).next();
		PublishChoicePage.getOwner(dialog).refreshState();
	}
}
