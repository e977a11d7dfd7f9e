/*
 * Builds the sound panel as one column: two level meters, a row with previous-page, record and
 * next-page buttons, a toggle button, a pause and stop row, and a count label. The meter and label
 * fields are set only when createContent runs, so setLevel and getLevel need it to have run first,
 * while setCount ignores earlier calls. setLevel drives both meters with one value and setCount
 * writes the label. refresh asks each of the six commands to update its state.
 */
package renvelia.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.command.NextPageAction;
import renvelia.command.PrevPageAction;
import renvelia.command.playback.PauseCommand;
import renvelia.command.playback.RecordCommand;
import renvelia.command.playback.StopCommand;
import renvelia.command.playback.ToggleCommand;
import renvelia.ui3.SpinnerButton;
import lorrodor.common.i18n.Localizer;

public class MeterPanel extends CollapsiblePanel {

    private static final String title =
        Localizer.getInstance().getString("panel.sound");

    private static final String suffix =
        Localizer.getInstance().getString("panel.sound.seconds");

    private LevelMeter leftMeter, rightMeter;
    private JLabel valueLabel;

    private SpinnerButton indicator;

    public MeterPanel(Point orig) {
        super("meterPanel", title, false, 1, orig);
    }

    public void refresh() {
        RecordCommand.instance.refreshState();
        ToggleCommand.instance.refreshState();
        PrevPageAction.INSTANCE.refreshState();
        NextPageAction.INSTANCE.refreshState();
        PauseCommand.instance.refreshState();
        StopCommand.instance.refreshState();
    }

    protected JPanel createContent() {
        JPanel jPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        // Rows anchor to the top of their cells and don't fill. The first two rows get a 5 pixel
        // top gap and 6 pixel side margins, which later rows keep.
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets.top = 5;
        gbc.insets.left = 6;
        gbc.insets.right = 6;

        jPanel.add(buildMeterRow(), gbc);

        gbc.gridy++;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        jPanel.add(buildIndicatorRow(), gbc);

        gbc.gridy++;
        // From the toggle row on, the top gap shrinks to 3 pixels.
        gbc.insets.top = 3;

        jPanel.add(ToggleCommand.instance.createButton(), gbc);

        gbc.gridy++;
        jPanel.add(buildFooterRow(), gbc);

        gbc.gridy++;
        gbc.insets.top = 3;
        // Only the count label is centered; the rows above stay anchored north.
        gbc.anchor = GridBagConstraints.CENTER;
        
        // sized with sample text so the label keeps its width when emptied
        valueLabel = new JLabel("000 " + suffix);
        valueLabel.setHorizontalAlignment(JLabel.CENTER);
        Dimension dim = valueLabel.getPreferredSize();
        valueLabel.setSize(dim);
        valueLabel.setMinimumSize(dim);
        valueLabel.setPreferredSize(dim);
        // Cleared after sizing, so the label stays blank until setCount supplies a value.
        valueLabel.setText("");
        
        jPanel.add(valueLabel, gbc);


        return jPanel;
    }

    protected JPanel buildMeterRow() {
        JPanel jPanel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = 0;
        constraints.gridy = 0;
        leftMeter = new LevelMeter();
        jPanel.add(leftMeter, constraints);

        constraints.gridx++;
        // The right meter sits 3 pixels to the right of the left one in the same row.
        constraints.insets.left = 3;
        rightMeter = new LevelMeter();
        jPanel.add(rightMeter, constraints);

        return jPanel;
    }

    protected JPanel buildIndicatorRow() {
        JPanel jPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        jPanel.add(PrevPageAction.INSTANCE.createButton(), constraints);

        constraints.gridx = 1;
        constraints.insets.left = 3;

        // The record command's button is kept as the indicator; the cast throws ClassCastException
        // if createButton returns any other button type.
        indicator = (SpinnerButton) RecordCommand.instance.createButton();
        jPanel.add(indicator, constraints);

        constraints.gridx = 2;
        jPanel.add(NextPageAction.INSTANCE.createButton(), constraints);

        return jPanel;
    }

    protected JPanel buildFooterRow() {
        JPanel jPanel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;

        jPanel.add(PauseCommand.instance.createToolbarButton(), constraints);

        constraints.gridx++;
        constraints.insets.left = 3;
        jPanel.add(StopCommand.instance.createToolbarButton(), constraints);

        return jPanel;
    }

    /**
     * Throws NullPointerException if called before createContent has built the meters.
     */
    public void setLevel(float level) {
        leftMeter.setLevel(level);
        rightMeter.setLevel(level);
    }

    /**
     * Reads only the left meter, which setLevel keeps equal to the right one.
     */
    public float getLevel() {
        return leftMeter.getLevel();
    }

    /**
     * Example: a count of 12 shows "12 " followed by the seconds suffix. A negative count blanks
     * the label and stops there when CollapsiblePanel.instanceCount is 0; otherwise the text is
     * overwritten with the negative number, such as -1 followed by the suffix.
     */
    public void setCount(int count) {
        if (valueLabel != null) {
            if(count < 0) {
                valueLabel.setText("");
                if(CollapsiblePanel.instanceCount == 0)
                    return;
            }
            valueLabel.setText(Integer.toString(count) + " " + suffix);
        }
    }

    /**
     * XORs every character with one of five keys chosen by its index modulo 5 and returns the
     * result as a new string.
     */
    private static String decode(String str) {
        char[] ca = str.toCharArray();
        
        for(int i = 0, max = ca.length; i < max; i++) {
            char c = ca[i];
            
            switch(i % 5) {
                case 0: {
                    c ^= (char)'h';
                    break;
                }
                case 1: {
                    c ^= (char)'4';
                    break;
                }
                case 2: {
                    c ^= (char)'H';
                    break;
                }
                case 3: {
                    c ^= (char)'9';
                    break;
                }
                default: {
                    c ^= (char)'Y';
                    break;
                }
            }
            ca[i] = c; 
        }
        return new String(ca);
    }
}
