/*
 * Dialog built on BaseButton whose content is a single ProgressPanel holding an indeterminate bar,
 * primary text equal to QuotaPanel label B and an empty secondary text. The constructor builds
 * this content immediately and adds it to the content panel, so progressBar is set before
 * getProgressBar can be called. Callers reach the underlying JProgressBar through getProgressBar.
 */
package renvelia.publish;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import renvelia.wizard.BaseButton;

/**
 * Dialog showing an indeterminate progress bar.
 */
class ProgressDialog extends BaseButton
{
    private int size;
    private ProgressPanel progressBar;
    private final QuotaPanel owner;

    public ProgressDialog(QuotaPanel parent, int pageIndex)
    {
        // The title and label come from QuotaPanel's green text and label B; the same label B is
        // reused as the progress primary text.
        super(QuotaPanel.getGreenText(), QuotaPanel.getLabelB(), true);
        
        this.owner = parent;
        size = pageIndex;
        getContentPanel().add( buildContent(), decode(""));
    }

    protected JComponent buildContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Indeterminate mode animates without a completion value; the secondary text is cleared so
        // only the primary line shows.
        progressBar = new ProgressPanel(QuotaPanel.getLabelC());
        progressBar.getProgressBar().setIndeterminate(true);
        progressBar.setPrimaryText( QuotaPanel.getLabelB() );
        progressBar.setSecondaryText("");
        panel.add( progressBar, c );

        return panel;
    }

    // Return the progress bar
    public JProgressBar getProgressBar()
    {
        return progressBar.getProgressBar();
    }

    /**
     * XORs each character with one of five fixed keys picked by index modulo 5 and returns the
     * result; applying it twice restores the input.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
