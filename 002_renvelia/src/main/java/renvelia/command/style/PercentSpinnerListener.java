/*
 * Turns a spinner change from a whole percent into an opacity fraction and hands it to
 * OpacityCommand.setValue, naming the spinner as source; a value of 40 becomes 0.4f.
 */
package renvelia.command.style;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Change opacity. */
class PercentSpinnerListener implements ChangeListener {
    private final OpacityCommand command;
    
    PercentSpinnerListener(OpacityCommand command) {
        this.command = command;
    }
    
    public void stateChanged(ChangeEvent e) {
        JSpinner spinner = (JSpinner) e.getSource();
        Float value = new Float(((Number)spinner.getValue()).floatValue() / 100.0f);
        command.setValue(spinner, value);
    }
}
