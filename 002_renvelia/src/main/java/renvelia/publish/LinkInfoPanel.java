/*
 * A storage-stats panel that stacks an info panel, a used bar, a text panel and a link message in
 * a single GridBagLayout column. The text panel shows a localized share message and a labeled
 * button that triggers a PublishActionListener bound to this panel. The panel also listens to the
 * link it creates: activating a link whose description equals retry makes the owning QuotaPanel
 * start its current task again. Unlike the other stats panels shown, it has no available bar and
 * does not override updateStats.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import renvelia.component.UiFactory;
import renvelia.ui3.LabeledButton;
import lorrodor.common.i18n.Localizer;

/**
 * Storage stats panel with a usage text, an action button and a link message.
 */
class LinkInfoPanel extends StorageStatsPanel implements HyperlinkListener
{
    protected JTextArea textArea;
    protected JButton actionButton;
    private final QuotaPanel owner;

    public LinkInfoPanel(QuotaPanel parent, int pageIndex)
    {
        // Labels P and Q from QuotaPanel title this panel; owner is kept so hyperlinkUpdate can
        // restart its task.
        super(parent, QuotaPanel.getLabelP(), QuotaPanel.getLabelQ(), pageIndex);
        this.owner = parent;
    }

    protected JComponent createContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        final int spacing = UiFactory.getButtonSpacing().height;

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(createInfoPanel(), c);

        // Row 1 and the rows after it share horizontal fill, full weight and a top inset of the
        // button spacing height, since c is reused.
        c.gridy++;
        c.weightx = 1.0;
        c.insets.top = spacing;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createUsedBar(), c);

        c.gridy++;
        panel.add(buildTextPanel(), c);

        // Add the link message below
        // ---------------------------------------------------------------------
        c.gridy ++;
        // The link row sets its weights and fill explicitly and uses a fixed 20-pixel top gap;
        // passing this as the listener routes link clicks to hyperlinkUpdate.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.top = 20;
        panel.add( UiFactory.createLink( QuotaPanel.getLabelR(), rowIndex, this), c );

        return panel;
    }

    protected JPanel buildTextPanel()
    {
        // The text area starts with the share message formatted for 1.0; the button beneath it is
        // wired to a PublishActionListener.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // set text area
        textArea = UiFactory.createTextArea(
                Localizer.getInstance().format("publish.quota.share", new Float(1.0f)), rowIndex);

        // set action button
        LabeledButton wptButton = new LabeledButton(ViewletLinkItem.selectedIcon, QuotaPanel.getLabelS(), QuotaPanel.getLabelT());
        wptButton.addActionListener(new PublishActionListener(this));

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(textArea, c);

        // The button keeps its natural size, with no fill and no weight, and sits 20 pixels below
        // the text.
        c.gridy++;
        c.insets.top = 20;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        panel.add(wptButton, c);

        return panel;
    }

    // ----------------------------------------------------------------------------------------
    // HyperlinkListener method

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only ACTIVATED events count, so entered and exited hover events are ignored; the
        // description must equal retry exactly, with case-sensitive comparison.
        String code = "retry";
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            if( e.getDescription().equals(code))
                owner.startTask( owner.currentTask);
        }
    }

    /**
     * Returns a copy of input with each character XORed with one of five fixed keys chosen by
     * index modulo 5; the transform is its own inverse.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
