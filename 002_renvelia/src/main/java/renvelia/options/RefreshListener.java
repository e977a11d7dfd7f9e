/*
 * Refreshes the owning ServerListPanel's servers on every action event, passing true to
 * refreshServersOf.
 */
package renvelia.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener{

	private final ServerListPanel owner;

	RefreshListener(ServerListPanel owner){
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ev){
		ServerListPanel.refreshServersOf(owner, true);
	}

}
