/*
 * On each selection in the owner's stroke chooser, applies the chosen stroke through
 * StrokeOptionsPanel and repaints the main window's canvas. Unlike the other panels' listeners
 * here, it has no updating check.
 */
package renvelia.toolbar;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import renvelia.QMainApp;

class ViewModeListener implements ItemListener {
    private final StrokeOptionsPanel owner;

    ViewModeListener(StrokeOptionsPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if(event.getStateChange() == 1) {
            StrokeOptionsPanel.applyStrokeTo(this.owner, StrokeOptionsPanel.getStrokeChooser(this.owner).getSelectedStroke());
            QMainApp.getMainWindow().getCanvas().repaint();
        }

    }
}
