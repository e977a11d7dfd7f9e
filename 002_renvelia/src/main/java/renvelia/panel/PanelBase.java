/*
 * Common JPanel base for the framed and icon panels; reset does nothing here.
 */
package renvelia.panel;

import javax.swing.JPanel;

class PanelBase extends JPanel {
    
    public void reset() {}
}
