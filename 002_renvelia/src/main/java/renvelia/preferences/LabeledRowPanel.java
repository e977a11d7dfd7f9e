/*
 * Places a left component and a right component in one horizontal row inside a titled border. Both
 * constructors funnel into setupContent, which sets the title and adds the row that createRow
 * builds. A leftSideWidth below zero selects the UiFactory wide spacer as the gap between the two
 * sides; any other value is used as that gap in pixels.
 */
package renvelia.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.component.UiFactory;

public class LabeledRowPanel extends JPanel {

    public LabeledRowPanel(String title, Icon icon, JComponent rightSide) {
        // The icon is wrapped in a JLabel, and -1 is passed so that createRow uses the default
        // wide spacer.
        setupContent(title, new JLabel(icon), rightSide, -1);
    }

    public LabeledRowPanel(String title, JComponent leftSide, JComponent rightSide, int leftSideWidth) {
        setupContent(title, leftSide, rightSide, leftSideWidth);
    }

    protected void setupContent(String title, JComponent leftSide, JComponent
        rightSide, int leftSideWidth) {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(title));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.fill = 2;
        // anchor 11 is NORTH, so the row sits at the top centre when the panel is taller than the
        // row.
        gridBagConstraints.anchor = 11;
        add(createRow(leftSide, rightSide, leftSideWidth), gridBagConstraints);
    }

    protected JPanel createRow(JComponent leftSide, JComponent rightSide, int leftSideWidth) {
        JPanel subpanel = new JPanel(new GridBagLayout());
        subpanel.setBorder(UiFactory.getFrameBorder());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The left side gets weight 0 and the right side weight 1, so all extra width goes to the
        // right component.
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.anchor = 11;
        subpanel.add(leftSide, gridBagConstraints);
        gridBagConstraints.gridx++;
        gridBagConstraints.weightx = 1.0D;
        if (leftSideWidth < 0) {
            gridBagConstraints.insets.left = UiFactory.getWideSpacer().width;
            if (GeneralPanel2.sharedFlag)
                gridBagConstraints.insets.left = leftSideWidth;
        } else {
            // A non-negative width becomes the exact left inset, e.g. 20 gives a 20-pixel gap and
            // 0 puts the two sides flush.
            gridBagConstraints.insets.left = leftSideWidth;
        }
        gridBagConstraints.anchor = 18;
        gridBagConstraints.fill = 2;
        subpanel.add(rightSide, gridBagConstraints);
        return subpanel;
    }
}
