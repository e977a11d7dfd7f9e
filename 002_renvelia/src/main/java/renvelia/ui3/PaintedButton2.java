/*
 * Draws a button's background with one of three IconFrame painters, chosen from the ButtonModel
 * state, then lets the basic button delegate draw the text and icon on top. Each painter is
 * created on first use unless a setter supplied one, and it always covers the full component
 * bounds. init makes the button transparent, unfocusable and padded by 7 pixels on every side.
 */
package renvelia.ui3;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

import renvelia.component.IconFrame;

/**
 * Button that paints its background with IconFrame graphics
 * for the normal, pressed and rollover states.
 */

public class PaintedButton2 extends JButton {

	/**
	 * EmptyBorder is immutable, so one static instance serves every button.
	 */
	private final static Border emptyBorder = new EmptyBorder(7, 7, 7, 7);

	private IconFrame normalPainter;
	private IconFrame pressedPainter;
	private IconFrame rolloverPainter;
	
	public PaintedButton2() {
		super();
	}
	
	public PaintedButton2(String text) {
		super(text);
	}

	public PaintedButton2(Action action) {
		super(action);
	}
	
	public PaintedButton2(Icon icon) {
		super(icon);
	}
	
	public PaintedButton2(String text, Icon icon) {
		super(text, icon);
	}
	
    /**
     * JButton's constructors call init, so these settings apply to every instance whichever
     * constructor builds it.
     */
    public void init(String text, Icon icon) {
        super.init(text, icon);
        setOpaque(false);
        setBorderPainted(true);
        setRolloverEnabled(true);
        setFocusPainted(false);
        setFocusable(false);
        setBorder(emptyBorder);
    }

	/**
	 * Replaces whatever delegate the current look and feel installed with BasicButtonUI. This also
	 * runs on each look-and-feel change.
	 */
	public void updateUI() {
		super.updateUI();
        setUI(BasicButtonUI.createUI(this));
	}

	/**
	 * Created on first use. Setting null through setNormalPainter makes the next call create a new
	 * default frame.
	 */
	public IconFrame getNormalPainter() {
		if(normalPainter == null) {
			normalPainter = new IconFrame("background", true);
			
		}
		return normalPainter;
	
	}
	
	public void setNormalPainter(IconFrame normalPainter) {
		this.normalPainter = normalPainter;
	
	}

	public IconFrame getPressedPainter() {
		if(pressedPainter == null) {
			pressedPainter = new IconFrame("background", true);
			
		}
		return pressedPainter;
	
	}

	public void setPressedPainter(IconFrame pressedPainter) {
		this.pressedPainter = pressedPainter;
	
	}

	public IconFrame getRolloverPainter() {
		if(rolloverPainter == null) {
			// Unlike the normal and pressed frames, the rollover frame's name comes from decode.
			rolloverPainter = new IconFrame(decode(""), true);
			
		}
		return rolloverPainter;
	
	}

	public void setRolloverPainter(IconFrame rolloverPainter) {
		this.rolloverPainter = rolloverPainter;
	
	}

    /**
     * With rollover, pressed and armed all true, the pressed frame is drawn. With rollover alone,
     * the rollover frame is drawn, and any other state gets the normal frame. For example, a press
     * dragged off the button clears rollover and so shows the normal frame. super.paintComponent
     * comes last so the content lands over the frame.
     */
    public void paintComponent(Graphics g) {
    	boolean flag = PaintedButton.skipFlag;
    	ButtonModel model = getModel();
    	
        if (model.isRollover() && model.isPressed() && model.isArmed()) {
        	
            paintPressed(g);
            
            if(!flag) {
	            super.paintComponent(g);
	            return;
            }
	
        } 
        
        if (model.isRollover() && (!model.isPressed()) && (!model.isArmed())) {
        	
            paintRollover(g);
            
            if(flag) {
            	paintNormal(g);
            }
        } else {
        	paintNormal(g);
            
        }
        
        super.paintComponent(g);  				            
	}
    
	/**
	 * The frame spans the whole component, from (0,0) to the current width and height.
	 */
	protected void paintNormal(Graphics g) {
		Dimension size = getSize();
		getNormalPainter().paint(this, g, 0, 0, size.width, size.height);
	}
	
	protected void paintPressed(Graphics g) {
		Dimension size = getSize();
		getPressedPainter().paint(this, g, 0, 0, size.width, size.height);
	}
	
	protected void paintRollover(Graphics g) {
		Dimension size = getSize();
		getRolloverPainter().paint(this, g, 0, 0, size.width, size.height);
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		// Same XOR loop as the other decoders, with keys 107, 94, 51, 77, 75 chosen by position
		// mod 5.
		for (int pos = 0; pos < length; pos++) {
			int index = pos;
			char c = chars[index];
			int key;
			switch (pos % 5) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 75;
					break;
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars);
	}
}
