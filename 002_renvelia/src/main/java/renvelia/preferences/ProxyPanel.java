/*
 * Builds the proxy preferences page and copies values between its widgets and the ProxySettings
 * singleton. The constructor stores the width for the link text, lays out the widgets, then loads
 * the current settings; saveSettings writes every field back and finishes with
 * applyToSystemProperties. The layout is a two-column grid: check boxes span both columns, and
 * each host, port, user and password row puts an indented label in column 0 and its field in
 * column 1. Each of the two check boxes gates a pair of fields through setProxyEnabled or
 * setAuthEnabled. loadSettings drives these from the stored flags, and the static
 * updateProxyFields and updateAuthFields let other classes in the package do the same.
 */
package renvelia.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import renvelia.command.UndoableAction;
import renvelia.component.IntTextField;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.app.ProxySettings;

public class ProxyPanel extends JPanel {
    private static final int WIDTH = 300;

    private static final String sectionTitle = Localizer.getInstance().getString("prefs.proxy");

    private static final String serverTitle = Localizer.getInstance().getString("prefs.proxy.hint");

    private static final String proxyLabel = Localizer.getInstance().getString("prefs.proxy.use");

    private static final String hostLabel = Localizer.getInstance().getString("prefs.proxy.host");

    private static final String portLabel = Localizer.getInstance().getString("prefs.proxy.port");

    private static final String authLabel = Localizer.getInstance().getString("prefs.proxy.auth");

    private static final String userLabel = Localizer.getInstance().getString("prefs.proxy.user");

    private static final String passwordLabel = Localizer.getInstance().getString("prefs.proxy.password");

    private JCheckBox proxyCheckBox;
    private JTextField hostField;
    private IntTextField portField;
    private JCheckBox authCheckBox;
    private JTextField userField;
    private JPasswordField passwordField;

    /**
     * Width passed to UiFactory.createLink for the hint text; it is 300 when the no-argument
     * constructor is used.
     */
    private int labelWidth;

    private UiFactory theme;

    public ProxyPanel() {
        this(300);
    }

    public ProxyPanel(int labelWidth) {
        this.labelWidth = labelWidth;
        this.theme = UiFactory.getInstance();
        buildUi();
        // loadSettings must follow buildUi, since it writes into the fields that createAuthPanel
        // creates.
        loadSettings();
    }

    public void buildUi() {
        boolean flag = GeneralPanel2.sharedFlag;
        setLayout(new GridBagLayout());
        setBorder(UiFactory.getDialogBorder());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0D;
        gc.fill = 2;
        gc.anchor = 18;
        add(new LabeledRowPanel(sectionTitle, Localizer.getInstance()
            .getIcon(decodeString("")), createAuthPanel()), gc);
        gc.gridy++;
        gc.weightx = 1.0D;
        gc.weighty = 1.0D;
        gc.fill = 1;
        add(Box.createGlue(), gc);

        if (UndoableAction.buttonCount != 0)
            GeneralPanel2.sharedFlag = !flag;

    }

    private JPanel createAuthPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0D;
        // gridwidth 2 lets the hint link and the check boxes span both grid columns.
        gc.gridwidth = 2;
        gc.anchor = 18;
        gc.fill = 2;
        panel.add(UiFactory.createLink(serverTitle, this.labelWidth), gc);

        gc.gridy++;
        gc.gridwidth = 2;
        gc.fill = 0;
        gc.weightx = 0.0D;
        gc.insets.top = UiFactory.getSmallGap().height;
        this.proxyCheckBox = new JCheckBox(proxyLabel);
        this.proxyCheckBox.addActionListener(new PrimaryToggleListener(this));
        panel.add(this.proxyCheckBox, gc);

        gc.gridy++;
        gc.gridwidth = 1;
        gc.insets.top = 0;
        // Labels are indented by the check box indent plus 13 pixels, so they sit further right
        // than the check box that controls them; anchor 17 (WEST) left-aligns them in their cells.
        gc.insets.left = UiFactory.getCheckBoxIndent() + 13;
        gc.anchor = 17;
        panel.add(new JLabel(hostLabel), gc);

        gc.gridx++;
        gc.insets.left = UiFactory.getIconGap().width;
        this.hostField = new JTextField(6);
        // Setting the minimum size to the preferred size stops GridBagLayout from collapsing the
        // field when there is too little room for preferred sizes.
        this.hostField.setMinimumSize(this.hostField.getPreferredSize());
        panel.add(this.hostField, gc);

        gc.gridx = 0;
        gc.gridy++;
        // The second row of each pair gets the section spacer, minus one pixel, above it; the
        // first row of each pair resets insets.top to 0.
        gc.insets.top = UiFactory.getSectionSpacer().height - 1;
        gc.insets.left = UiFactory.getCheckBoxIndent() + 13;
        panel.add(new JLabel(portLabel), gc);

        gc.gridx++;
        gc.insets.left = UiFactory.getIconGap().width;
        this.portField = new IntTextField(6);
        this.portField.setMinimumSize(this.portField.getPreferredSize());
        panel.add(this.portField, gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 2;
        gc.fill = 0;
        gc.weightx = 0.0D;
        gc.insets.top = UiFactory.getSmallGap().height;
        // insets.left goes back to 0 so the second check box lines up with the first instead of
        // inheriting the label indent.
        gc.insets.left = 0;
        this.authCheckBox = new JCheckBox(authLabel);
        this.authCheckBox.addActionListener(new SecondaryToggleListener(this));
        panel.add(this.authCheckBox, gc);

        gc.gridy++;
        gc.gridwidth = 1;
        gc.insets.top = 0;
        gc.insets.left = UiFactory.getCheckBoxIndent() + 13;
        gc.anchor = 17;
        panel.add(new JLabel(userLabel), gc);

        gc.gridx++;
        gc.insets.left = UiFactory.getIconGap().width;
        // User and password fields are 23 columns wide, against 6 for host and port.
        this.userField = new JTextField(23);
        this.userField.setMinimumSize(this.userField.getPreferredSize());
        panel.add(this.userField, gc);

        gc.gridx = 0;
        gc.gridy++;
        gc.insets.top = UiFactory.getSectionSpacer().height - 1;
        gc.insets.left = UiFactory.getCheckBoxIndent() + 13;
        panel.add(new JLabel(passwordLabel), gc);

        gc.gridx++;
        gc.insets.left = UiFactory.getIconGap().width;
        this.passwordField = new JPasswordField(23);
        this.passwordField.setMinimumSize(this.userField.getPreferredSize());
        panel.add(this.passwordField, gc);
        return panel;
    }

    public void loadSettings() {
        ProxySettings proxySettings = ProxySettings.getInstance();
        this.proxyCheckBox.setSelected(proxySettings.isProxyEnabled());
        this.hostField.setText(ProxySettings.getInstance().getProxyHost());
        // A stored port of 0 is shown as an empty field rather than "0"; any other port appears as
        // its decimal text, e.g. 8080 becomes "8080".
        if (proxySettings.getProxyPort() == 0) {
            this.portField.setText("");
            if (GeneralPanel2.sharedFlag)
                this.portField.setText(String.valueOf(proxySettings.getProxyPort()));
        } else {
            this.portField.setText(String.valueOf(proxySettings.getProxyPort()));
        }
        // Host and port are filled regardless of the check box, then greyed out and made read-only
        // when the proxy is off, so the stored values stay visible.
        setProxyEnabled(proxySettings.isProxyEnabled());
        this.authCheckBox.setSelected(proxySettings.isAuthEnabled());
        this.userField.setText(proxySettings.getUserName());
        this.passwordField.setText(proxySettings.getPassword());
        setAuthEnabled(proxySettings.isAuthEnabled());
    }

    public void saveSettings() {
        ProxySettings proxySettings = ProxySettings.getInstance();
        proxySettings.setProxyEnabled(this.proxyCheckBox.isSelected());
        proxySettings.setProxyHost(this.hostField.getText());
        // The port is read back as an int through IntTextField, the counterpart of the text that
        // loadSettings wrote.
        proxySettings.setProxyPort(this.portField.getIntValue());
        proxySettings.setAuthEnabled(this.authCheckBox.isSelected());
        proxySettings.setUserName(this.userField.getText());
        proxySettings.setPassword(this.passwordField.getText());
        // Runs only after every field has been stored, so the system properties are built from the
        // complete new state rather than a partial one.
        proxySettings.applyToSystemProperties();

    }

    /**
     * Sets both enabled and editable, so a disabled field is greyed out and also refuses typing.
     */
    private void setProxyEnabled(boolean flag) {
        this.hostField.setEnabled(flag);
        this.portField.setEnabled(flag);
        this.hostField.setEditable(flag);
        this.portField.setEditable(flag);
    }

    private void setAuthEnabled(boolean flag) {
        this.userField.setEnabled(flag);
        this.passwordField.setEnabled(flag);
        this.userField.setEditable(flag);
        this.passwordField.setEditable(flag);
    }

    /**
     * Package-level static accessors give other classes in this package access to the private
     * check boxes and to the enable helpers.
     */
    static JCheckBox getProxyCheckBox(ProxyPanel panel) {
        return panel.proxyCheckBox;
    }

    static void updateProxyFields(ProxyPanel panel, boolean enabled) {
        panel.setProxyEnabled(enabled);
    }

    static JCheckBox getAuthCheckBox(ProxyPanel panel) {
        return panel.authCheckBox;
    }

    static void updateAuthFields(ProxyPanel panel, boolean enabled) {
        panel.setAuthEnabled(enabled);
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(String s) {
        char[] cArr = s.toCharArray();
        for (int i = 0, len = cArr.length; i < len; i++) {
            char key;
            // Keys cycle every five characters, with a set of five key values that is separate
            // from the one in GeneralPanel2.
            switch (i % 5) {
                case 0: {
                    key = 'f';
                    break;
                }

                case 1: {
                    key = 'Z';
                    break;
                }

                case 2: {
                    key = '$';
                    break;
                }

                case 3: {
                    key = '`';
                    break;
                }

                default: {
                    key = 'z';
                }
            }
            // XOR with the same key undoes itself, so a second pass returns the input.
            cArr[i] = (char) (cArr[i] ^ key);
        }
        return new String(cArr);
    }
}
