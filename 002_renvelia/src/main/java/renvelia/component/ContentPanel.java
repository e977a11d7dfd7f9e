/*
 * Holds a PlayerCanvas on a component drawn with the "background" IconBorder, placing it in a
 * single GridBag cell.
 */
package renvelia.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

public class ContentPanel extends JComponent {
	public ContentPanel(PlayerCanvas player) {
		setLayout(new GridBagLayout());
		setBorder(new IconBorder("background"));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// With zero weights and no fill the canvas keeps its fixed preferred size and sits centred
		// inside the border.
		c.anchor = GridBagConstraints.CENTER;
		add(player, c);
	}

	private static String decode(String str) {
		char[] data = str.toCharArray();
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 112;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 117;
					break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		return new String(data);
	}
}
