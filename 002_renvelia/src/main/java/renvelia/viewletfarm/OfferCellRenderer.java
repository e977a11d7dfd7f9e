/*
 * Draws each ViewletItem in a JList as a two-row cell: an icon on the left spanning both rows, a
 * bold title above a plain subtitle, and glue on the right that takes any extra width. One panel
 * and its three labels are reused for every cell, and getListCellRendererComponent overwrites
 * their colors, text and icon on each call before returning the panel itself. The icons, colors
 * and fonts are static, so they are loaded once from Localizer and UIManager when the class
 * initializes.
 */
package renvelia.viewletfarm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import lorrodor.common.i18n.Localizer;

public class OfferCellRenderer extends JPanel implements ListCellRenderer {

	private static final ImageIcon iconHot = 
		Localizer.getInstance().getIcon(decode("")); //$NON-NLS-1$
	private static final ImageIcon iconNormal = 
		Localizer.getInstance().getIcon(decode("")); //$NON-NLS-1$
	private static final ImageIcon iconPlain = 
		Localizer.getInstance().getIcon(decode("")); //$NON-NLS-1$
	private static final ImageIcon iconSale = 
		Localizer.getInstance().getIcon(decode("")); //$NON-NLS-1$
	private static final ImageIcon iconSaleAlt = 
		Localizer.getInstance().getIcon(decode("")); //$NON-NLS-1$
	
	private static final Color backgroundColor = Color.WHITE;
	/**
	 * Both row colors are white, so odd and even rows paint alike.
	 */
	private static final Color alternateBackgroundColor = Color.WHITE;
	
	private static final Color defaultBackground = 
		UIManager.getColor(decode("")); //$NON-NLS-1$
	private static final Color defaultForeground = 
		UIManager.getColor(decode("")); //$NON-NLS-1$
	private static final Color selectedBackground = 
		UIManager.getColor(decode("")); //$NON-NLS-1$
	private static final Color selectedForeground = 
		UIManager.getColor(decode("")); //$NON-NLS-1$

	//title font
	private static final Font boldFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD); //$NON-NLS-1$
	private static final Font font = UIManager.getFont("Label.font"); //$NON-NLS-1$
	
	private JLabel iconLabel;
	private JLabel titleLabel;
	private JLabel subtitleLabel;
	
	public OfferCellRenderer() {
		super();
		setLayout(new GridBagLayout());
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		//icon
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// A gridheight of 2 lets the icon span the title row and the subtitle row.
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8,16,8,16);
		
		
		iconLabel = new JLabel(iconNormal);
		add(iconLabel, gridBagConstraints);
		
		//title
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		
		titleLabel = new JLabel(decode("")); //$NON-NLS-1$
		titleLabel.setFont(boldFont);
		// Only the title is opaque, so selection colors show behind the title alone while the
		// subtitle shows the panel background.
		titleLabel.setOpaque(true);
		add(titleLabel, gridBagConstraints);
		
		//subtitle
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		
		subtitleLabel = new JLabel(decode("")); //$NON-NLS-1$
		subtitleLabel.setFont(font);
		add(subtitleLabel, gridBagConstraints);
		
		//glue
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// The glue's weightx of 1 takes all spare width, which keeps the icon and labels packed
		// against the left edge.
		gridBagConstraints.weightx = 1;
		add(Box.createGlue(), gridBagConstraints);
		
		
	}
	
	/**
	 * value must be a non-null ViewletItem: any other type fails the cast with a
	 * ClassCastException, and null fails at the first getter call.
	 */
	public Component getListCellRendererComponent(JList list, Object value, 
			int index, boolean isSelected, boolean cellHasFocus) {
		
		boolean fall = ViewletItem.altLayout;
		ViewletItem item = (ViewletItem) value;
		
		
		//row background alternates by index, title colors follow selection
		if(index % 2 != 0) {
			// An odd index, such as 3, gets alternateBackgroundColor; when ViewletItem.altLayout
			// is set, it is replaced by backgroundColor.
			setBackground(alternateBackgroundColor);
			if(fall) setBackground(backgroundColor);
		}
		else {
			setBackground(backgroundColor);
		}
		
		// Selection recolors only the title label; the panel background still follows the row
		// index.
		if (isSelected) {
			titleLabel.setBackground(selectedBackground);
			titleLabel.setForeground(selectedForeground);
			if(fall) {
				titleLabel.setBackground(defaultBackground);
				titleLabel.setForeground(defaultForeground);
			}
		} 
		else {
			titleLabel.setBackground(defaultBackground);
			titleLabel.setForeground(defaultForeground);
		}
		
		titleLabel.setText(item.getTitle());
		subtitleLabel.setText(item.getSubtitle());
		
		// Icons are chosen in this order: a message of type 1 gets iconHot and any other message
		// gets iconNormal; an on-sale item with a discount that is not sold out gets iconSaleAlt
		// and any other on-sale item gets iconSale; everything else gets iconPlain. With altLayout
		// set, the early returns are skipped, so each later setIcon overrides the one before it
		// and iconPlain is the last one set.
		if(item.isMessage()) {
			if(item.getType() == 1) {
				iconLabel.setIcon(iconHot);
				if(!fall) return this;
			}
			iconLabel.setIcon(iconNormal);
			if(!fall) return this;
		}
		
		if(item.isOnSale()) {
			if(item.hasDiscount() && ! item.isSoldOut()) {
				iconLabel.setIcon(iconSaleAlt);
				if(!fall) return this;
			}
			iconLabel.setIcon(iconSale);
			if(!fall) return this;
		}
		
		iconLabel.setIcon(iconPlain);
		return this;
		
		
	}
	/**
	 * Each character is XORed with a mask, so the output has the same length as the input and
	 * applying decode twice gives back the input.
	 */
	private static String decode(String source) {
		//each character is XORed with a mask that repeats every five positions
		char[] chars = source.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			int mask;
			// The position modulo 5 selects the mask; for example, index 7 gives 7 % 5 = 2, which
			// selects 0x49.
			switch (i % 5) {
			case 0:
				mask = 0x0c;
				break;
			case 1:
				mask = 0x7e;
				break;
			case 2:
				mask = 0x49;
				break;
			case 3:
				mask = 0x77;
				break;
			default:
				mask = 0x34;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars);
	}
}
