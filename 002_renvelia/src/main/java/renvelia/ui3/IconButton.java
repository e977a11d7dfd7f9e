/*
 * A JButton that also holds an ImageIcon, stored apart from the displayed icon; getImageIcon
 * returns null until setImageIcon runs.
 */
package renvelia.ui3;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class IconButton extends JButton {
	
	private ImageIcon imageIcon;
	
	public IconButton() {
		super();
	}
	
	public IconButton(Icon icon) {
		super(icon);
	}

	public ImageIcon getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}
	
}
