/*
 * Wraps a RecordPanel of sizes in a wizard page and keeps the host window's accept action in step
 * with whether that panel holds any items. The constructor builds the panel with the given width
 * limit, listens to it, and adds it to the content panel. When the page is shown, setVisible
 * disables accept for an empty list. After that, propertyChange re-evaluates accept from the item
 * count carried by the panel's events.
 */
package renvelia.capture;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import renvelia.component.RecordPanel;
import renvelia.wizard.BaseButton;
import renvelia.wizard.ParentWindow;
import lorrodor.common.i18n.Localizer;

/**
 * Dialog that lets the user create a new size for screenshots.
 **/
public class CustomSizeDialog extends BaseButton implements PropertyChangeListener
{
	private static final String title = Localizer.getInstance().getString("capture.images.title");
	private static final String subtitle = Localizer.getInstance().getString("capture.images.subtitle");

	/**
	 * Receives every setAcceptEnabled call made by this page.
	 */
	private ParentWindow host;
	private RecordPanel sizeList;

	public CustomSizeDialog(ParentWindow frame, int maxWidth)
	{
		super(title, subtitle, null, false);
		this.host = frame;

		sizeList = new RecordPanel(maxWidth);
		// Lets propertyChange follow changes to the panel's item count.
		sizeList.addPropertyChangeListener(this);

		getContentPanel().add(sizeList, decode(""));
	}

	public void setSelectedSize(Dimension size)
	{
		sizeList.showSize(size);
	}

	public Vector getSizes()
	{
		return sizeList.getItems();
	}

	public boolean canClose()
	{
		return true;
	}

	public void setVisible(boolean aFlag)
	{
		super.setVisible(aFlag);

		// Showing the page with an empty list disables accept, while showing it with items or
		// hiding it enables accept, so leaving the page never leaves accept switched off.
		if (aFlag)
		{
			if (sizeList.getItems().size() == 0)
			{
				host.setAcceptEnabled(false);
				return;
			}

			host.setAcceptEnabled(true);
		}
		else
			host.setAcceptEnabled(true);
	}

	// ****************************************************
	// Implementation of the PropertyChangeListener interface.
	// ****************************************************

	public void propertyChange(PropertyChangeEvent event)
	{
		// Events from any other source are ignored.
		if (event.getSource() == sizeList)
		{
			String prop = event.getPropertyName();
			if (prop.equals(decode("")) || prop.equals(decode("")))
			{
				// The new value is cast to Integer as an item count, so a count of 0 disables
				// accept and 3 enables it; a non-Integer value would throw ClassCastException.
				int count = ((Integer)event.getNewValue()).intValue();
				host.setAcceptEnabled((count > 0));
			}
		}
	}

	// Unmasks a string stored XOR-encoded with a five-value key cycle.
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key repeats every five characters, so index 7 uses the case 2 key; XOR is its
			// own inverse, so the same routine both masks and unmasks.
			switch (i % 5)
			{
				case 0:
					key = 49;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 45;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}
