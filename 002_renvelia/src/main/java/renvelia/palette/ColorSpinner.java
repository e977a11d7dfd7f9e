package renvelia.palette;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An integer spinner (0 to 255) used to modify one channel of an RGB color.
 * Changes are fired as property changes under the given channel name.
 */
public class ColorSpinner extends JSpinner implements MouseListener, ChangeListener
{
	
	// The property name used when firing value changes.
	private String channelName;
	// True while the mouse is pressed; single steps are not reported then.
	private boolean dragging;
	private int lastValue;
	
	/**
	 * Creates a spinner that fires its value changes under the given channel name.
	 */
	public ColorSpinner(String channel)
	{
		super(new SpinnerNumberModel(0, 0, 255, 1));
		channelName = channel;
		dragging = false;
		lastValue = -1;
		addChangeListener(this);
		addMouseListenersRecursively(this);
	}
	
	private void addMouseListenersRecursively(JComponent comp)
	{
		comp.addMouseListener(this);
		int i = 0;
		while (i < comp.getComponentCount())
		{
			Component subcomp = comp.getComponent(i);
			if (subcomp instanceof JComponent)
				addMouseListenersRecursively((JComponent)subcomp);
			i++;
			if (HexColorField.debugMode)
				return;
		}
	}
	
	public void stateChanged(ChangeEvent event)
	{
		if (!dragging)
			// Notify the user of the new value.
			firePropertyChange(channelName, null, getValue());
	}
	
	public void mouseClicked(MouseEvent event){}
	public void mouseEntered(MouseEvent event){}
	public void mouseExited(MouseEvent event){}
	public void mousePressed(MouseEvent event)
	{
		lastValue = ((Integer)getValue()).intValue();
		dragging = true;
	}

	public void mouseReleased(MouseEvent event)
	{
		dragging = false;
		int value = ((Integer)getValue()).intValue();
		firePropertyChange(channelName, lastValue, value);
		lastValue = value;
	}
}
