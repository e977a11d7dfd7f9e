/*
 * A storage-stats panel that stacks an info panel, a used bar, an available bar and a text panel
 * in one GridBagLayout column, built by createContent. The text panel holds a localized share
 * message and a labeled button wired to a SettingsActionListener bound to this panel. updateStats
 * lets the superclass refresh its stats first, then rewrites the message with the new percentage.
 * textArea is assigned only in buildTextPanel, so updateStats relies on the content having been
 * built first.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import renvelia.component.UiFactory;
import renvelia.ui3.LabeledButton;
import renvelia.viewletfarm.QVFUserAccountInfo;
import lorrodor.common.i18n.Localizer;

/**
 * Storage stats panel with a usage text and an action button.
 */
class InfoTextPanel extends StorageStatsPanel
{
    protected JTextArea textArea;
    protected JButton actionButton;
    private final QuotaPanel owner;

    public InfoTextPanel(QuotaPanel parent, int pageIndex)
    {
        super(parent, QuotaPanel.getLabelH(), QuotaPanel.getLabelI(), pageIndex);
        this.owner = parent;
    }

    public void updateStats(QVFUserAccountInfo info, long size, long avail, float pctUsed)
    {
        super.updateStats(info, size, avail, pctUsed);

        // The percentage is boxed as a Float argument for the localized publish.quota.share
        // pattern, so for example pctUsed 42.5 is formatted into that message and replaces the
        // initial text.
        String text = Localizer.getInstance().format("publish.quota.share", new Float(pctUsed));
        textArea.setText(text);
    }

    protected JComponent createContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The gap between rows is the height of the standard button spacing.
        final int spacing = UiFactory.getButtonSpacing().height;

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(createInfoPanel(), c);

        // From row 1 on, the constraints fill horizontally with full weight and a top inset;
        // because c is reused, these settings carry over to the later rows.
        c.gridy++;
        c.weightx = 1.0;
        c.insets.top = spacing;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createUsedBar(), c);

        c.gridy++;
        panel.add(createAvailableBar(), c);

        c.gridy++;
        panel.add(buildTextPanel(), c);

        return panel;
    }

    protected JPanel buildTextPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        // The text area starts with the share message formatted for 1.0 until updateStats supplies
        // the real percentage; the button below it is handled by a SettingsActionListener bound to
        // this panel.
        GridBagConstraints c = new GridBagConstraints();

        // set text area
        textArea = UiFactory.createTextArea(
                Localizer.getInstance().format("publish.quota.share", new Float(1.0f)), rowIndex);

        // set action button
        LabeledButton wptButton = new LabeledButton(ViewletLinkItem.selectedIcon, QuotaPanel.getLabelJ(), QuotaPanel.getLabelK());
        wptButton.addActionListener(new SettingsActionListener(this));

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(textArea, c);

        // The button row keeps the button at its natural size, with no fill and no weight, 20
        // pixels below the text.
        c.gridy++;
        c.insets.top = 20;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        panel.add(wptButton, c);

        return panel;
    }

    /**
     * Returns a copy of input with each character XORed with a key picked by its index modulo 5,
     * cycling through five fixed keys; applying it twice gives back the input.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
