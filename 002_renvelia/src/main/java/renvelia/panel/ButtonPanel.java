/*
 * Defines a collapsible panel placed at origin (50, 50) that adds one button to the content panel
 * built by CollapsiblePanel. The identifier and title passed to the superclass, the button's text
 * and the layout constraint it is added under are all produced by decode.
 */
package renvelia.panel;

import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends CollapsiblePanel {
	public ButtonPanel() {
		super(decode(""), decode(""), false, 0, new Point( 50, 50));
	}
    protected JPanel createContent() {
        JPanel p = super.createContent();
        
        p.add(new JButton(decode("")), decode(""));
        
		return p;
	}

    /**
     * XORs each character with a key chosen by its index modulo 5, so a second call reverses the
     * first.
     */
    private static String decode(String str) {
        char[] ca = str.toCharArray();
        
        for(int i = 0, max = ca.length; i < max; i++) {
            char c = ca[i];
            
            switch(i % 5) {
                case 0: {
                    c ^= (char)'a';
                    break;
                }
                case 1: {
                    c ^= (char)'p';
                    break;
                }
                case 2: {
                    c ^= (char)'S';
                    break;
                }
                case 3: {
                    c ^= (char)'S';
                    break;
                }
                default: {
                    c ^= (char)'Z';
                    break;
                }
            }
            ca[i] = c; 
        }
        return new String(ca);
    }
}
