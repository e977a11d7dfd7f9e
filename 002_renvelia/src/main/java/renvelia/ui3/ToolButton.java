/*
 * A PaintedButton laid out as a left-aligned text-and-icon tool entry whose padding and background
 * frames depend on the direction code given to the constructor. initialize sets the text,
 * alignment and a direction-specific empty border and installs three IconFrame painters. It then
 * fixes the minimum and maximum height to the normal painter's west height. paintComponent layers
 * the normal, armed or hover frame according to the model before paintBase draws the content.
 */
package renvelia.ui3;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.SwingConstants;

import renvelia.component.IconFrame;

public class ToolButton extends PaintedButton {

	public ToolButton(Action action, int direction) {
		
		super(action, direction);

	}

	protected void initialize(int direction) {
		boolean flag = PaintedButton.skipFlag;
		
		super.initialize(direction);
		
		setTextVisible(true);
		setHorizontalAlignment(SwingConstants.LEFT);
		setIconTextGap(8);

		setPaintBackground(true);

		// Insets are (top, left, bottom, right). Direction 1 pads 12 on the left, 3 pads 12 on the
		// right, and 2 pads 8 on both sides. Any other value keeps the border the superclass set.
		borders: {
			if(direction == 1) {
				setBorder(BorderFactory.createEmptyBorder(6, 12, 10, 8));
				if(!flag) {
					break borders;
				}
				
			}
			
			if(direction == 3) {
				setBorder(BorderFactory.createEmptyBorder(6, 8, 10, 12));
				if(!flag) {
					break borders;
				}
			
			}
			
			if(direction == 2) {
				setBorder(BorderFactory.createEmptyBorder(6, 8, 10, 8));
			}
		}
		
		setNormalPainter(new IconFrame("background", direction));

		setArmedPainter(new IconFrame("background", direction));

		setHoverPainter(new IconFrame("background", direction));

		// Width 0 in both the minimum and maximum size; only the height is pinned, to the frame's
		// west height.
		Dimension size = new Dimension(0, getNormalPainter().getWestHeight());
		setMinimumSize(size);
		setMaximumSize(size);

	}
	
	public void paintComponent(Graphics g) {

		ButtonModel model = getModel();

		// The normal frame is drawn only when background painting is on and the pointer is not
		// over the button. A hovered button that is pressed but not armed matches none of the
		// branches and gets no frame.
		if (getPaintBackground()) {

			if ((!model.isRollover())) {
				paintNormal(g);
			}

		}

		if (model.isRollover() && model.isPressed() && model.isArmed()) {
			paintArmed(g);
		}

		if (model.isRollover() && (!model.isPressed()) && (!model.isArmed())) {
			paintHover(g);
		}

		paintBase(g);

	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		// Same XOR loop as the other decoders, with keys 23, 22, 107, 14, 120 chosen by position
		// mod 5.
		for (int pos = 0; pos < length; pos++) {
			int index = pos;
			char c = chars[index];
			int key;
			switch (pos % 5) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 120;
					break;
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars);
	}

}
