/*
 * Dialog that shows two read-only URLs, one for the published viewlet and one for its stats, each
 * in a titled row with a copy button, above a note label. Titles, labels and button text are
 * localized once into static fields when the class loads. The constructor builds the content
 * before storing info and delay, and setInfo fills both fields from a QPublishedViewletInfo. The
 * copy listeners read the fields back through the static getters getViewletUrlField and
 * getStatsUrlField.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;
import renvelia.wizard.ParentWindow;
import lorrodor.common.i18n.Localizer;

/**
 * This dialog displays the URLs for the published viewlet.
 */
public class PublishInfoDialog extends BaseButton
{
    /**
     * These strings are resolved once when the class loads, so a later locale change does not
     * alter them.
     */
    private static final String viewletUrlTitle = Localizer.getInstance().getString("publish.info.title");
    private static final String statsUrlTitle = Localizer.getInstance().getString("publish.info.description");
    private static final String viewletUrlLabel = Localizer.getInstance().getString("publish.info.viewlet");
    private static final String statsUrlLabel = Localizer.getInstance().getString("publish.info.stats");
    private static final String noteText = Localizer.getInstance().getString("publish.info.note");

    private static final String copyButtonText = Localizer.getInstance().getString("publish.copy");

    /**
     * Created in buildContent during construction, so they exist once the constructor returns;
     * setInfo writes their text.
     */
    private JTextField viewletUrlField;
    private JTextField statsUrlField;
    private ParentWindow publishedInfo;
    private JButton viewletUrlButton;
    private JButton statsUrlButton;
    private int delay;

    public PublishInfoDialog(ParentWindow info, int delay)
    {
        // BaseButton receives the title and description strings; content is built and added before
        // the fields below are assigned, so buildContent cannot rely on publishedInfo or delay.
        super( viewletUrlTitle, statsUrlTitle, true);
        getContentPanel().add(buildContent(), decode(""));
        publishedInfo = info;
        this.delay = delay;
    }

    // ------------------------------------------------------------
    // BaseButton method
    protected JComponent buildContent()
    {
        // The fields are non-editable, so users can select and copy the URLs but not change them;
        // each copy button gets its own listener bound to this dialog.
        viewletUrlField = new JTextField();
        viewletUrlField.setEditable(false);
        viewletUrlButton = new JButton(copyButtonText);
        viewletUrlButton.addActionListener(new CopyFirstFieldListener(this));

        statsUrlField = new JTextField();
        statsUrlField.setEditable(false);
        statsUrlButton = new JButton(copyButtonText);
        statsUrlButton.addActionListener(new CopySecondFieldListener(this));
               
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        final int spacing = UiFactory.getButtonSpacing().height;

        // Both URL rows span the width with weight 1 and horizontal fill; the second row is set
        // apart by the button spacing height.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createRow( viewletUrlLabel, viewletUrlField, viewletUrlButton), c);

        c.gridy++;
        c.insets.top = spacing;
        panel.add( createRow( statsUrlLabel, statsUrlField, statsUrlButton), c);

        // The note row spans two columns, has no horizontal weight or fill, and takes the large
        // icon gap as its top inset.
        c.gridx = 0;
        c.gridy++;
        c.insets.top = UiFactory.getLargeIconGap().height;
        c.gridwidth = 2;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel(noteText), c);

        return panel;
    }

    // ---------------------------------------------------------
    // helper method
    /**
     *  Create a titled row holding a text field and a button.
     */
    protected JPanel createRow( String label, JTextField field, JButton button)
    {
        // The field in column 0 takes the spare width and has 10-pixel left, right and bottom
        // insets; the button in column 1 keeps its size and drops the left inset. The label is
        // drawn as a TitledBorder around the row.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 10;
        c.insets.right = 10;
        c.insets.bottom = 10;
        panel.add( field, c);

        c.gridx = 1;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 0;
        panel.add(button, c);

        panel.setBorder( new TitledBorder(label) );      
        return panel;
    }

    // Set the URL information to display
    public void setInfo(QPublishedViewletInfo info)
    {
        // info must not be null; both fields are replaced with the viewlet and stats URLs it
        // returns.
        viewletUrlField.setText(info.getViewletUrl());
        statsUrlField.setText(info.getStatsUrl());
    }

    // ------------------------------------------------------------------
    // package method to simplify action listener.
    static JTextField getViewletUrlField(PublishInfoDialog i) {
        // These static accessors let the listener classes in this package read the private fields
        // without a public getter.
        return i.viewletUrlField;
    }

    static JTextField getStatsUrlField(PublishInfoDialog i) {
        return i.statsUrlField;
    }

    /**
     * Returns a copy of input with each character XORed with a key chosen by index modulo 5 from
     * five fixed values; the transform is its own inverse.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
