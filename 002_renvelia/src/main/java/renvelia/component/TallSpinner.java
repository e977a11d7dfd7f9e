/*
 * A spinner whose preferred height is 2 pixels taller than the default, with the width unchanged.
 */
package renvelia.component;

import java.awt.Dimension;

import javax.swing.JSpinner;

class TallSpinner extends JSpinner 
{
	public Dimension getPreferredSize() {
          Dimension d = super.getPreferredSize();
          return new Dimension(d.width, d.height + 2);
	}
}
