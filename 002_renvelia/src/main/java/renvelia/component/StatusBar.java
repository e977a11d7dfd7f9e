/*
 * Status bar along the bottom of a frame, built on GridBagLayout. Columns 0, 2 and 4 hold three
 * fixed-width labels, column 6 a stretching progress panel, column 8 an optional help button and
 * column 9 a resize grip, with vertical separators in odd columns 1, 3, 5 and 7. Progress is
 * driven through a ProgressProxy that wraps the ProgressPanel: startProgress resets the message,
 * cancel state and value and returns that proxy, and a ProgressReporter wraps the same proxy. The
 * label setters format localized text, and paintComponent tiles a background icon across the bar,
 * whose preferred height is raised to at least the icon's height.
 */
package renvelia.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import renvelia.command.ShowHelpCommand;
import renvelia.command.UndoableAction;
import renvelia.component.icon.ResizeGrip;
import lorrodor.common.progress.ProgressProxy;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.dialog.BaseDialog;

/**
 * A panel that displays transient information messages.
 */
public class StatusBar extends JPanel {

    /**
     * Fixed label widths, used as both the preferred and minimum widths so changing text does not
     * shift the other cells.
     */
    private static final int labelWidth = 150;
    private static final int countWidth = 150;
    private static final int totalWidth = 150;
    private static final int marginX = 100;
    private static final int marginY = 100;

    private static final String labelFormatKey = "";
    private static final String countFormatKey = "";
    private static final String panelKey = "";
    private static final String tipKey = "";

    private static final Icon backgroundIcon = Localizer
            .getInstance()
            .getIcon("background");

    private JLabel indexLabel;
    private JLabel countLabel;
    private JLabel totalLabel;

    private ProgressProxy progressController;
    private ProgressReporter progressHandler;

    /**
     * Constructs a new StatusBar attached to the specified frame: three fixed
     * size labels separated by vertical separators, a flexible progress panel,
     * an optional help button and a resize grip.
     */
    public StatusBar(final JFrame frame) {
        super();
        Dimension size;

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.insets.top = 3;
        gbc.insets.left = 6;
        // The index label sits in column 0 with a top margin of 3 and a left margin of 6.
        gbc.insets = new Insets(3, 6, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        indexLabel = new JLabel(decode(""));
        indexLabel.setOpaque(true);
        // Only the height comes from the label's preferred size, measured with its constructor
        // text before setText replaces that text.
        size = new Dimension(labelWidth, indexLabel.getPreferredSize().height);
        indexLabel.setPreferredSize(size);
        indexLabel.setMinimumSize(size);
        add(indexLabel, gbc);
        indexLabel.setText("");

        gbc.gridx = 2;
        // Changing this Insets object in place is harmless because GridBagLayout copies the
        // constraints on each add; the count label keeps a top margin of 3 and no left margin.
        gbc.insets.left = 0;
        countLabel = new JLabel(decode(""));
        countLabel.setOpaque(true);
        countLabel.setHorizontalAlignment(SwingConstants.CENTER);
        size = new Dimension(countWidth, countLabel.getPreferredSize().height);
        countLabel.setPreferredSize(size);
        countLabel.setMinimumSize(size);
        add(countLabel, gbc);
        countLabel.setText("");

        // The total label inherits the count label's insets and anchor unchanged.
        gbc.gridx = 4; // totalLabel
        totalLabel = new JLabel(decode(""));
        totalLabel.setOpaque(true);
        totalLabel.setHorizontalAlignment(SwingConstants.CENTER);
        size = new Dimension(totalWidth, totalLabel.getPreferredSize().height);
        totalLabel.setPreferredSize(size);
        totalLabel.setMinimumSize(size);
        add(totalLabel, gbc);
        totalLabel.setText("");

		gbc.gridx = 6;
		// The progress cell is the only one with horizontal weight, so it takes all the extra
		// width of the bar.
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(4, 6, 0, 6);

        final ProgressPanel progressPanel = new ProgressPanel(this);
        // Callers get the proxy, not the panel; the ProgressReporter wraps the same proxy, so both
        // drive one panel.
        progressController = new ProgressProxy(progressPanel);
        progressHandler = new ProgressReporter(progressController);
        final JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.add(progressPanel, "Center");
        add(borderPanel, gbc);
		// The help button depends on a SystemInfo boolean that defaults to true; the separator in
		// column 7 is added either way.
		if (SystemInfo.getInstance().getBoolean(decode(""), true)) {
			gbc.gridx = 8;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(4, 6, 0, 3);
            add(ShowHelpCommand.INSTANCE.createToolbarButton(), gbc);
        }
        gbc.gridx = 9;
        gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(3, 3, 0, 0);
        // Anchored to the south-east so the grip sits in the bottom-right corner of the bar.
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        add(new ResizeGrip(frame), gbc);

        // The preferred size is measured before the separators are added; if it is shorter than
        // the background icon, the height is raised so the tiles cover the whole bar.
        size = getPreferredSize();
        if (size.height < backgroundIcon.getIconHeight()) {
            size = new Dimension(size.width, backgroundIcon.getIconHeight());
            setPreferredSize(size);
        }

        // The separators fill vertically with weighty 1 so they span the bar's height between the
        // label and progress cells.
        gbc.gridx = 1;
        gbc.insets = new Insets(6, 3, 2, 3);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1.0f;
        add(new JSeparator(SwingConstants.VERTICAL), gbc);

        gbc.gridx = 3;
        add(new JSeparator(SwingConstants.VERTICAL), gbc);

        gbc.gridx = 5;
        add(new JSeparator(SwingConstants.VERTICAL), gbc);

        gbc.gridx = 7;
        add(new JSeparator(SwingConstants.VERTICAL), gbc);

        progressController.cancel();
		if (BaseDialog.interrupted) {
			UndoableAction.buttonCount++;
		}
	}

    public ProgressMonitor startProgress() {
        return startProgressWithText("");
    }

    public ProgressMonitor startProgressWithText(String message) {
        // Only the message, cancel flags and value are set, so the minimum, maximum and
        // indeterminate mode carry over from the previous run.
        progressController.setMessage(message);
        progressController.setCancelEnabled(true);
        progressController.setCancelled(false);
        progressController.setValue(0);
        return progressController;
    }

    public ProgressReporter getProgressHandler() {
        return progressHandler;
    }

    public void setIndexText(int index, final int count) {
        // The index is zero-based but shown one-based: index 4 with count 10 formats 5 and 10; a
        // negative index or count gives empty text.
        String str = null;
        if ((index >= 0) && (count >= 0)) {
            final Object[] params = {new Integer(index + 1), new Integer(count)};
            str = Localizer.getInstance().format(decode(""),
                    params);
        } else {
            str = "";
        }
        indexLabel.setText(str);
    }

    public void setStatusText(int count) {
        // Writes to the index label, not the count label; a count of 0 gives empty text, 1 uses
        // the first format, and any other value, negatives included, uses the second.
        String str = null;
        if (count == 0) {
            str = "";
        } else if (count == 1) {
            str = Localizer.getInstance().format(decode(""), new Integer(count));
        } else {
            str = Localizer.getInstance().format(decode(""), new Integer(count));
        }
        indexLabel.setText(str);
    }

    public void resetLabels() {
        clearIndexLabel();
        clearCountLabel();
        clearTotalLabel();
    }

    public void clearIndexLabel() {
        indexLabel.setText("");
    }

    public void setIndexLabel(String text) {
        indexLabel.setText(text);
    }

    public void setCountLabelValues(int width, int height) {
        // The width and height are passed to the format in that order.
        final Object[] params = {new Integer(width), new Integer(height)};
        final String str = Localizer.getInstance().format(
                decode(""), params);
        countLabel.setText(str);
    }

    public void setCountLabel(String text) {
        countLabel.setText(text);
    }

    public void setTotalText(String text) {
        totalLabel.setText(text);
    }

    public void setCountLabelSize(Dimension size) {
        // Same as setCountLabelValues with the dimension's width and height.
        setCountLabelValues(size.width, size.height);
    }

    public void clearCountLabel() {
        countLabel.setText("");
    }

    public void setTotalLabelText(String str) {
        totalLabel.setText(str);
    }

    public void clearTotalLabel() {
        totalLabel.setText("");
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Tiles start at the left inset and the top inset; a new tile starts while x is below the
        // inner width, so with a zero left inset, a 300-pixel inner width and a 64-pixel icon,
        // tiles start at 0, 64, 128, 192 and 256, and the last one runs past 300.
        final Dimension size = getSize();
        final Insets insets = getInsets();
        int width = size.width - (insets.left + insets.right);
        int x = insets.left;
        // tile the background icon across the inner width
        for (int y = insets.top; x < width;) {
            backgroundIcon.paintIcon(this, g, x, y);
            x += backgroundIcon.getIconWidth();
            if (BaseDialog.interrupted) {
                return;
            }
        }
    }

    /** Decodes an XOR-masked string. */
    private static String decode(String s) {
        // Each char is XORed with one of five keys picked by its index mod 5, so the key pattern
        // repeats every five chars, and applying the method twice returns the input.
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            int i1 = i;
            char c = cs[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 43;
                    break;
                case 1:
                    i2 = 68;
                    break;
                case 2:
                    i2 = 120;
                    break;
                case 3:
                    i2 = 102;
                    break;
                default:
                    i2 = 49;
                    break;
            }
            cs[i1] = (char) (c ^ i2);
        }
        return new String(cs);
    }
}
