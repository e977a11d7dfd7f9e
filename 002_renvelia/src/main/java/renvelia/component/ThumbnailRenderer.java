/*
 * List cell renderer for the image picker. It shows each ImageEntry as an icon without text in a
 * cell of the size given by ImagePickerDialog.getIconSize. Icons larger than that in either
 * dimension are scaled to fit. Smaller ones are centered by an empty border that pads them out to
 * the full cell size.
 */
package renvelia.component;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;

import renvelia.ui.ImageCache;
import lorrodor.common.dialog.BaseDialog;

class ThumbnailRenderer extends DefaultListCellRenderer
{

	private final ImagePickerDialog base_;
	ThumbnailRenderer(ImagePickerDialog base)
	{
		base_ = base;
	}
	public Component getListCellRendererComponent(JList list,
		Object value, int index, boolean iss, boolean chf)
	{

		// DefaultListCellRenderer returns itself, so the settings below apply to the returned
		// component.
		Component result =
			super.getListCellRendererComponent(list, value, index, iss, chf);
		// The base renderer puts the value's text on the label; it is cleared so only the icon
		// shows.
		setText("");
		int top;
		int left;
		int bottom;
		int right;
		// Every list value must be an ImageEntry; any other type throws ClassCastException here.
		ImageIcon icon = ( (ImageEntry) value).getIcon();
		if(icon.getIconWidth() > ImagePickerDialog.getIconSize().width
			|| icon.getIconHeight() > ImagePickerDialog.getIconSize().height)
		{
			setIcon(ImageCache.getInstance().scaleToFit(icon,
				ImagePickerDialog.getIconSize()));
			// With the interrupted flag set, control continues below, and the unscaled icon
			// replaces the scaled one.
			if (!BaseDialog.interrupted)
			{
				setHorizontalAlignment(JLabel.CENTER);
				setVerticalAlignment(JLabel.CENTER);
				return result;
			}
		}
		// Example: a 64x64 cell with a 40x30 icon gives top 17, left 12, bottom 17, right 12; an
		// odd remainder goes to bottom or right.
		top = (ImagePickerDialog.getIconSize().height - icon.getIconHeight()) / 2;
		left = (ImagePickerDialog.getIconSize().width - icon.getIconWidth()) / 2;
		bottom = ImagePickerDialog.getIconSize().height
			- (top + icon.getIconHeight());
		right = ImagePickerDialog.getIconSize().width
			- (left + icon.getIconWidth());

		setBorder(new EmptyBorder(top, left, bottom, right));

		setIcon(icon);

		setHorizontalAlignment(JLabel.CENTER);
		setVerticalAlignment(JLabel.CENTER);
		return result;
	} /* getListCellRendererComponent */
} /* ThumbnailRenderer */
