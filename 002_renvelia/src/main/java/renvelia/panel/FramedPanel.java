/*
 * Stacks a header, a content panel and an optional meter bar in one column inside an IconBorder
 * whose insets are pulled in, and paints its own background over the area they leave. The meter
 * bar puts a ResizeHandle at its right end and stores it in innerPanel, which reset detaches
 * before removing every child.
 */
package renvelia.panel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

import renvelia.component.IconBorder;

/**
 * A page view panel with a decorative border and an optional bottom bar.
 */
class FramedPanel extends PanelBase {
    
    private ResizeHandle innerPanel;
    
    public FramedPanel(CollapsiblePanel page, JPanel header, JPanel content, boolean hasMeter, int flags) {
        IconBorder iconBorder = new IconBorder("background");
        
        setBorder(iconBorder);
        
        Insets insets = iconBorder.getBorderInsets(this);
        // Shrinks the border's insets by 23 at the top, 4 on the left, 4 at the bottom and 3 on
        // the right, letting the children extend into the border's edge area.
        iconBorder.setInsets(this, new Insets(insets.top - 23, insets.left - 4, insets.bottom - 4, insets.right - 3));
        
        setLayout(new GridBagLayout());
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(header, constraints);
        constraints.gridy++;
        
        // Only the content row takes extra height; the header keeps weighty 0 and its preferred
        // height.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        constraints.insets.top = 3;
        add(content, constraints);
        
        if(hasMeter) {
            // The constraints object can be reused because add copies it. weighty goes back to 0
            // so the content still absorbs all spare height, while the top inset of 3 carries over
            // to the bar.
            ++constraints.gridy;
            
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            add(buildMeterBar(page, flags), constraints);
        }
    }
    
    /**
     * innerPanel is set only once a meter bar has been built, so panels without one skip the
     * detach.
     */
    public void reset() {
        if(innerPanel != null)
            innerPanel.detach();
        removeAll();
    }
    
    /**
     * Glue in column 0 with weightx 1 takes the spare width, pushing the handle in column 1 to the
     * right edge.
     */
    protected JPanel buildMeterBar(CollapsiblePanel page, int flags) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(Box.createGlue(), constraints);
        
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        
        innerPanel = new ResizeHandle(page, flags);
        
        panel.add(innerPanel, constraints);
        
        return panel;
    }
    
    /**
     * Fills the area inside the border with the background color.
     */
    public void paintComponent(Graphics g) {
        g.setColor(getBackground());
        
        Insets insets = getInsets();
        Dimension size = getSize();
        
        // Example: with all insets 10 and a size of 200 by 150, the fill covers x 8 to 192 and y
        // 30 to 142. It reaches 2 pixels past the side and bottom insets and starts 20 pixels
        // below the top one.
        g.fillRect(
            insets.left - 2,
            insets.top + 20,
            size.width - (insets.right + insets.left - 4),
            size.height - (insets.bottom + insets.top + 18)
        );
    }
    
    private static String decode(String str) {
        char[] ca = str.toCharArray();
        
        for(int i = 0, max = ca.length; i < max; i++) {
            char c = ca[i];
            
            switch(i % 5) {
                case 0: {
                    c ^= (char)'\u001b';
                    break;
                }
                case 1: {
                    c ^= (char)'W';
                    break;
                }
                case 2: {
                    c ^= (char)'x';
                    break;
                }
                case 3: {
                    c ^= (char)'*';
                    break;
                }
                default: {
                    c ^= (char)'\u0010';
                    break;
                }
            }
            ca[i] = c; 
        }
        return new String(ca);
    }
}
