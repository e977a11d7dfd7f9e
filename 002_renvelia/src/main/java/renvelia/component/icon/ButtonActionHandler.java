/*
 * Action listener for FontButton: on each click it opens a Tooltip just below the button, passing
 * the button's command name, command argument and mode.
 */
package renvelia.component.icon;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.panel.Tooltip;

class ButtonActionHandler implements ActionListener {
    private final FontButton button;

    ButtonActionHandler(FontButton button) {
        this.button = button;
    }

    public void actionPerformed(ActionEvent evt) {
        // The point (0, height) is the button's bottom-left corner. It is converted into the main
        // window's current panel coordinates so the tooltip appears under the button.
        Point p = SwingUtilities.convertPoint(FontButton.getSelf(button),
                0,
                button.getHeight(),
                QMainApp.getMainWindow().getCurrentPanel());

        Tooltip.create(QMainApp.getMainWindow(),
                FontButton.getCommandName(button),
                FontButton.getCommandArg(button),
                p,
                FontButton.getMode(button));
    }
}
