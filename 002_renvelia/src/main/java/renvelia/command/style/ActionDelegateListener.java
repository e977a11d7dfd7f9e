/*
 * Passes each action event unchanged to the ActionListener given at construction, so a source's
 * listener list can hold this wrapper instead of the command itself.
 */
package renvelia.command.style;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forward event to command. */
public class ActionDelegateListener implements ActionListener {
    private final ActionListener command;
    
    public ActionDelegateListener(ActionListener command) {
        this.command = command;
    }
    
    public void actionPerformed(ActionEvent e) {
        command.actionPerformed(e);
    }
}
