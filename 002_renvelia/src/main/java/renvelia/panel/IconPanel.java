/*
 * Stacks a header, an IconSeparator drawn with the background icon and the content panel in one
 * transparent column, all stretched to full width. A type of 0 adds a 6 pixel margin below the
 * content, and reset removes every child.
 */
package renvelia.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

import renvelia.component.IconSeparator;
import lorrodor.common.i18n.Localizer;

class IconPanel extends PanelBase {
    
    private static final Icon icon = Localizer.getInstance().getIcon("background");
    
    public IconPanel(CollapsiblePanel page, JPanel header, JPanel content, boolean hasMeter, int type) {
        setLayout(new GridBagLayout());
        setOpaque(false);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.insets.top = 1;
        add(header, constraints);
      
        constraints.gridy = 1;
        // The reused constraints would otherwise give the separator and the content the header's 1
        // pixel top gap.
        constraints.insets.top = 0;
        add(new IconSeparator(icon, 0), constraints);
        
        // Content keeps horizontal fill and weighty 0, so it takes its preferred height rather
        // than spare space.
        constraints.gridy = 2;
        
        if(type == 0)
            constraints.insets.bottom = 6;
        
        add(content, constraints);
    }
    
    public void reset() {
        removeAll();
    }
    /**
     * XORs each character with a key picked by its index modulo 5; applying it twice restores the
     * input.
     */
    private static String decode(String str) {
        char[] ca = str.toCharArray();
        
        for(int i = 0, max = ca.length; i < max; i++) {
            char c = ca[i];
            
            switch(i % 5) {
                case 0: {
                    c ^= (char)'q';
                    break;
                }
                case 1: {
                    c ^= (char)'\u001c';
                    break;
                }
                case 2: {
                    c ^= (char)'V';
                    break;
                }
                case 3: {
                    c ^= (char)'y';
                    break;
                }
                default: {
                    c ^= (char)'}';
                    break;
                }
            }
            ca[i] = c; 
        }
        return new String(ca);
    }
}
