/*
 * Builds a preferences tab that shows a sample label over a second copy of itself, next to a combo
 * box of offsets from 0 to maxSize. The combo's LabelOffsetListener moves the front label right by
 * the chosen number of pixels, so the copy behind it shows as a shadow. load() selects the combo
 * entry whose index equals ThumbnailCache's cache size, and save() writes getSelectedSize() back
 * to it. buildLayout() must run before load(), because load() uses the combo that buildLayout()
 * creates.
 */
package renvelia.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import renvelia.ui.ThumbnailCache;
import renvelia.component.UiFactory;

import lorrodor.common.i18n.Localizer;

/**
 * Provides a panel with a size combo box and a preview of the selected size.
 */
public class FontSizePanel extends JPanel {
    /**
     * These strings are read from the Localizer once, when the class is initialized.
     */
    private static final String groupTitle = Localizer.getInstance().getString(
            "prefs.shadow");
    private static final String captionText = Localizer.getInstance()
            .getString("prefs.shadow.hint");
    private static final String autoItemText = Localizer.getInstance().getString(
            "prefs.shadow.none");
    /**
     * The largest offset offered in the combo, and also the extra width reserved in the preview so
     * that a label shifted by up to 6 pixels still fits.
     */
    private static final int maxSize = 6;

    private JLabel previewLabel;
    private JComboBox sizeCombo;
    /**
     * The width handed to the caption text area.
     */
    private int baseSize;

    public FontSizePanel(int width) {
        baseSize = width;

        buildLayout();
        load();
    }

    /**
     * Construct the dialog layout.
     */
    private void buildLayout() {
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(new GridBagLayout());
        setBorder(UiFactory.getDialogBorder());

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        add(
                new LabeledRowPanel(groupTitle, createPreview(),
                        createCaptionRow(), SwingConstants.VERTICAL), gbc);

        // Glue in a second row takes all the spare space, which keeps the preview group at the top
        // left.
        gbc.gridy++;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add(Box.createGlue(), gbc);
    }

    /**
     * Generate and return the preview pane whose front label is shifted by
     * the selected size.
     *
     * @return the preview component.
     */
    private JComponent createPreview() {
        // The layered pane has no layout manager, so each label's size and position are set by
        // hand below; both labels start at 0,0.
        JLayeredPane outer = new JLayeredPane();

        outer.setLayout(null);

        previewLabel = new JLabel(Localizer.getInstance()
                .getString("prefs.shadow.sample"));

        JLabel shadowLabel = new JLabel(Localizer.getInstance()
                .getString("prefs.shadow.sample"));

        // The copy sits on the default layer (0) and the preview label on layer 1, so the preview
        // label is painted above the copy.
        outer.add(shadowLabel, new Integer(JLayeredPane.DEFAULT_LAYER));
        outer.add(previewLabel, new Integer(1));
        // The pane is as wide as the label plus maxSize. For example, an 80 px wide label gives an
        // 86 px pane, enough room for the largest offset of 6.
        outer.setSize(
                maxSize + (int) previewLabel.getPreferredSize().getWidth(),
                (int) previewLabel.getPreferredSize().getHeight());
        // Pinning the minimum, maximum and preferred sizes to this one size keeps the surrounding
        // layout from stretching or shrinking the pane.
        outer.setMaximumSize(outer.getSize());
        outer.setMinimumSize(outer.getSize());
        outer.setPreferredSize(outer.getSize());
        // With no layout manager, the labels would keep a zero size and not be drawn, so each one
        // is given its preferred size.
        previewLabel.setSize(previewLabel.getPreferredSize());
        shadowLabel.setSize(shadowLabel.getPreferredSize());

        return outer;
    }

    /**
     * Generate the right hand column containing the caption block and the
     * combo box for selecting the size.
     *
     * @return the option column.
     */
    private JComponent createCaptionRow() {
        JPanel row = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The caption text is wrapped to baseSize.
        row.add(UiFactory.createTextArea(captionText, baseSize), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = UiFactory.getSmallGap().height;
        row.add(createSizeCombo(), gbc);

        return row;
    }

    /**
     * Generate the combo box for selecting the size.
     *
     * @return the size combo box component.
     */
    private JComponent createSizeCombo() {
        sizeCombo = new JComboBox();
        // The auto item takes index 0, so the entry at index n for n from 1 to maxSize shows n;
        // load() relies on the index being equal to the size.
        sizeCombo.addItem(autoItemText);
        // The prototype makes the combo size itself from the auto item's text instead of measuring
        // every entry.
        sizeCombo.setPrototypeDisplayValue(autoItemText + "");

        for (int i = 1; i <= maxSize; i++) {
            sizeCombo.addItem(Integer.toString(i));
        }

        // The listener is registered before load() selects an index, so the selection made in the
        // constructor already positions the preview label.
        sizeCombo.addActionListener(new LabelOffsetListener(this));

        return sizeCombo;
    }

    /**
     * Load the dialog from the configuration.
     */
    public void load() {
        // The stored value is used directly as an index: 0 selects the auto item and 3 selects the
        // entry "3".
        int configSize = ThumbnailCache.getInstance().getCacheSize();

        // JComboBox throws IllegalArgumentException for an index below -1 or past the last item
        // (here, above 6); an index of -1 clears the selection.
        sizeCombo.setSelectedIndex(configSize);
    }

    /**
     * Save the settings to the configuration.
     */
    public void save() {
        // Writes 0 for the auto item, the displayed number for the other entries, or -1 when
        // nothing is selected.
        ThumbnailCache.getInstance().setCacheSize(getSelectedSize());
    }

    /**
     * Returns the currently selected size, 0 for the first item or -1 if
     * nothing is selected.
     *
     * @return the currently selected size.
     */
    public int getSelectedSize() {
        // Stays at -1 when the combo has no selection.
        int fontSize = -1;

        if (sizeCombo.getSelectedIndex() != -1) {
            try {
                fontSize = Integer.parseInt((String) sizeCombo.getSelectedItem());
            } catch (NumberFormatException exception) {
                // Text that does not parse as a number yields 0; the entries from 1 to maxSize
                // always parse to their own value.
                fontSize = 0;
            }
        }

        return (fontSize);
    }

    /**
     * A package-level accessor through which LabelOffsetListener reaches the private preview
     * label.
     */
    static JLabel getPreviewLabel(FontSizePanel panel) {
        return panel.previewLabel;
    }

    private static String decode(String encoded) {
        final char[] curCharArray = encoded.toCharArray();
        final int length = curCharArray.length;

        for (int i = 0; i < length; i++) {
            int b;

            switch (i % 5) {
                case 0: {
                    b = 18;

                    break;
                }

                case 1: {
                    b = 95;

                    break;
                }

                case 2: {
                    b = 12;

                    break;
                }

                case 3: {
                    b = 93;

                    break;
                }

                default: {
                    b = 1;

                    break;
                }
            }

            curCharArray[i] ^= (char) b;
        }

        return (new String(curCharArray));
    }
}
