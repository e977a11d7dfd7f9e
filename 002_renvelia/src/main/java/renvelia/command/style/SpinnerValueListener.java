/*
 * Passes every spinner change straight to LineWidthCommand.setValue with the spinner as source, so
 * the spinner's own property listener skips the resulting value event.
 */
package renvelia.command.style;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Change line width. */
class SpinnerValueListener implements ChangeListener {
    private final LineWidthCommand command;
    
    SpinnerValueListener(LineWidthCommand command) {
        this.command = command;
    }
    
    public void stateChanged(ChangeEvent e) {
        JSpinner spinner = (JSpinner) e.getSource();
        command.setValue(spinner, spinner.getValue());
    }
}
