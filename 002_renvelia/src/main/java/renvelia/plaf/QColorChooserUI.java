/*
 * Colour chooser delegate that records its chooser and swaps in a property handler that uses that
 * field to place the preview panel.
 */
package renvelia.plaf;

import java.beans.PropertyChangeListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicColorChooserUI;

public class QColorChooserUI
	extends BasicColorChooserUI
{
    /**
     * Package-private so the handler can reach it; it stays null until installUI runs.
     */
    JColorChooser chooser;

    public static ComponentUI createUI(final JComponent c) {
        return new QColorChooserUI();
    }


    // keeps the chooser for the property handler
    @Override
    public void installUI(final JComponent c) {
    	// Assigned before super.installUI so the field is set before any listener that the base
    	// installation registers can run.
    	chooser=(JColorChooser)c;
		super.installUI(c);
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        return new QColorChooserUI$OPSPropertyHandler(this);
    }

}
