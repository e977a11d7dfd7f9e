/*
 * Pairs a radio button with the Dimension it selects, for the owning resolution dialog; all fields
 * are set once in the constructor.
 */
package renvelia.capture;

import java.awt.Dimension;

import javax.swing.JRadioButton;

class SizeOption {

    private final ResolutionDialog owner;
    private JRadioButton button;
    private Dimension size;

    public SizeOption(ResolutionDialog owner, JRadioButton button, Dimension size) {
        this.owner = owner;
        this.button = button;
        this.size = size;
    }

    public JRadioButton getButton() {
        return button;
    }

    public Dimension getSize() {
        return size;
    }

}
