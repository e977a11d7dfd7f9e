package renvelia.translation;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lorrodor.common.dialog.BaseDialog;
import renvelia.component.UiFactory;

/**
 * Find and Replace Dialog Actions.
 */
public class FindReplaceDialog extends BaseDialog implements ActionListener {

    private JTextField sourceField;
    private JTextField replaceField;
    private JButton findButton;
    private JButton replaceButton;
    private JButton closeButton;
    private JCheckBox caseSensitiveBox;

    // Object that will be notified when find/replace is invoked.
    private StatusListener owner;

    /**
     * Create a new Find/Replace Dialog with the given parent.
     *
     * @param top  The parent Frame to relate this Dialog to.
     * @param info Provide a listener for find/replace status.
     */
    public FindReplaceDialog(Frame top, StatusListener info) {
        super(top, "Find and Replace", false);
        owner = info;
    }

    /**
     * Returns the components to display in the main section of this pane.  A
     * ButtonPanel is put in at the bottom, so don't add it here.
     *
     * @return The JComponent to use as the main pane of this Dialog.
     */
    protected JComponent createMainPanel() {
        return createFieldsPanel();
    }

    /**
     * Create the dialog buttons, and place them in a horizontal row.
     *
     * @return A panel holding the buttons of this dialog.
     */
    protected JComponent createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        int i = UiFactory.getRowGap();

        findButton = new JButton("Find");
        findButton.addActionListener(this);
        replaceButton = new JButton("Replace");
        replaceButton.addActionListener(this);
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);

        panel.add(Box.createHorizontalGlue());
        panel.add(findButton);
        panel.add(Box.createHorizontalStrut(i));
        panel.add(replaceButton);
        panel.add(Box.createHorizontalStrut(i));
        panel.add(closeButton);
        return panel;
    }

    /**
     * Create a panel with fields for search/replace text, and a case sensitivity
     * checkbox.
     *
     * @return The fields panel for the dialog.
     */
    protected JComponent createFieldsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Add "Find" label
        c.gridx = 0;
        c.gridy = 0;
        panel.add(new JLabel("Find"), c);

        // Add "Replace" label
        c.gridy++;
        c.insets.top = UiFactory.getSectionSpacer().height;
        panel.add(new JLabel("Replace"), c);

        // Add the edit fields
        c.gridx = 1;
        c.gridy = 0;
        c.insets.top = 0;
        c.weightx = 1.0;
        c.insets.left = UiFactory.getIconGap().width;
        c.fill = GridBagConstraints.HORIZONTAL;
        sourceField = new JTextField();
        panel.add(sourceField, c);

        c.gridy++;
        c.insets.top = UiFactory.getSectionSpacer().height;
        replaceField = new JTextField();
        panel.add(replaceField, c);

        // Add a case sensitivity option.
        c.gridx = 1;
        c.gridy = 2;
        c.anchor = GridBagConstraints.EAST;
        caseSensitiveBox = new JCheckBox("Case sensitive");
        panel.add(caseSensitiveBox, c);

        return panel;
    }

    /**
     * Handle the user hiting the find, replace or close button.
     *
     * @param event Event received from a button click.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == closeButton) {
            accept();
            return;
        }
        if (source == findButton) {
            owner.report(sourceField.getText(), caseSensitiveBox.isSelected());
            return;
        }
        if (source == replaceButton) {
            owner.report(sourceField.getText(), replaceField.getText(), caseSensitiveBox.isSelected());
            return;
        }
    }

    // Decodes an obfuscated string by XOR with a repeating key.
    private static String seed16(String value) {
        char[] array = value.toCharArray();
        for (int i = 0, count = array.length; i < count; i++) array[i] ^= SEED16_CODE[i % SEED16_CODE.length];
        return new String(array);
    }

    private static final char[] SEED16_CODE = "\f<\u00144\u001a".toCharArray();
}
