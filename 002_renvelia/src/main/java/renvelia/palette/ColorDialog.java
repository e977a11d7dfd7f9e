package renvelia.palette;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import renvelia.component.BorderedPopupWindow;

/**
 * A custom dialog window used to select a color.
 */
public class ColorDialog extends BorderedPopupWindow implements PropertyChangeListener
{
	
	private static ColorChooserPanel colorPanel;
	
	// The panel is shared by all dialogs.
	static
	{
		colorPanel = new ColorChooserPanel();
	}
	
	/**
	 * Creates a color-picker dialog.
	 */
	public ColorDialog(Window frame)
	{
		super(frame);
	}

	/**
	 * Creates a color-picker dialog.
	 */
	public ColorDialog(Frame frame)
	{
		super(frame);
	}
	
	/**
	 * Sets the color.
	 */
	public void setColor(Color c)
	{
		colorPanel.setColor(c);
	}
	
	/**
	 * Gets the color.
	 */
	public Color getColor()
	{
		return colorPanel.getColor();
	}

	/**
	 * Is the checkbox shown at the bottom selected?
	 */
	public boolean isOptionSelected()
	{
		return colorPanel.isOptionSelected();
	}

	/**
	 * Select or de-select the checkbox shown at the bottom.
	 */
	public void setOptionSelected(boolean selected)
	{
		colorPanel.setOptionSelected(selected);
	}
	
	/**
	 * Set the title appended to the text of the checkbox.
	 */
	public void setTitle(String title)
	{
		colorPanel.setTitle(title);
	}
	
	/**
	 * Returns the title appended to the text of the checkbox.
	 */
	public String getTitle()
	{
		return colorPanel.getTitle();
	}

    /**
     *   Show the bordered dialog.
     */
	public void show()
	{
		getContentPanel().add(colorPanel, "Center");
		colorPanel.addPropertyChangeListener(this);
		super.show();
	}
	
    /**
     *   Hide this window (if visible).
     */
	public void hide()
	{
		if (!isShowing())
			return;
		super.hide();
		colorPanel.removePropertyChangeListener(this);
	}
	
    /**
     *   Override to provide custom insets to the frame.
     */
	protected Insets createInsets()
	{
		Insets insets = super.createInsets();
		insets.bottom -= 7;
		return insets;
	}

    /**
     *   Forwards selected property changes of the picker panel.
     */	
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getPropertyName().equals("color") || event.getPropertyName().equals("option")
			|| event.getPropertyName().equals("chosen"))
			{
			firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
		}
	}
	
    /**
     *   XOR-decodes a string constant.
     */	
	static private String decode(String str) {
		  char[] chars = str.toCharArray();
		  int len = chars.length;
		  for (int i = 0; i < len; i++){
		   chars[i] ^= i % 5 == 0 ? 93
		     : i % 5 == 1 ? 79 : i % 5 == 2 ? 13
		     : i % 5 == 3 ? 90 : 95;
		  }
		  return new String(chars);
		 }
	
}
