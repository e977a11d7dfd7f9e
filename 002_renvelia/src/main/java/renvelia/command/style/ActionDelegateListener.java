package renvelia.command.style;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forward event to command. */
class ActionDelegateListener implements ActionListener {
    private final PropertyComboCommand command;
    
    ActionDelegateListener(PropertyComboCommand command) {
        this.command = command;
    }
    
    public void actionPerformed(ActionEvent e) {
        command.actionPerformed(e);
    }
}
