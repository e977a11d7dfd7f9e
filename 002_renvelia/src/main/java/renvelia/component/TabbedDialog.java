package renvelia.component;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import lorrodor.common.dialog.BaseDialog;

/**
 * Abstract dialog with a tabbed main panel and two buttons. Provides support
 * for accessing the tab component and setting focus.
 * 
 */
public abstract class TabbedDialog extends BaseDialog implements ActionListener {
    private JTabbedPane tabs;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Constructors.
     */
    public TabbedDialog(Dialog parent) {
        super(parent);
    }

    public TabbedDialog(Dialog parent, boolean modal) {
        super(parent, modal);
    }

    public TabbedDialog(Dialog parent, String title) {
        super(parent, title);
    }

    public TabbedDialog(Dialog parent, String title, boolean modal) {
        super(parent, title, modal);
    }

    public TabbedDialog(Dialog parent, String title, boolean modal,
            boolean resize) {
        super(parent, title, modal, resize);
    }

    public TabbedDialog(Frame parent) {
        super(parent);
    }

    public TabbedDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public TabbedDialog(Frame parent, String title) {
        super(parent, title);
    }

    public TabbedDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }

    public TabbedDialog(Frame parent, String title, boolean modal,
            boolean resize) {
        super(parent, title, modal, resize);
    }

    /**
     * Subclass hook - adds the tabs to the given pane.
     */
    protected abstract void buildTabs(JTabbedPane tabs);

    /**
     * Returns the main panel.
     */
    protected JComponent createMainPanel() {
        tabs = new JTabbedPane();
        buildTabs(tabs);
        return tabs;
    }

    /**
     * Shows or hides this component depending on the value of visible.
     */
    public void setVisible(boolean visible) {
        if (visible && getOkButton() != null)
            getOkButton().requestFocus();
        super.setVisible(visible);
    }

    /**
     * Returns the button panel. Overrides the default panel by adding a cancel
     * button.
     */
    protected JComponent createButtonPanel() {
        AbstractButton buttons[] = new AbstractButton[2];
        JPanel panel = UiFactory.createButtonPanel(this, buttons);
        okButton = (JButton) buttons[0];
        cancelButton = (JButton) buttons[1];
        getRootPane().setDefaultButton(okButton); // Make OK default.

        return panel;
    }

    /**
     * Returns the insets used in the main panel.
     */
    protected Insets getContentInsets() {
        return UiFactory.getDialogInsets();
    }

    /**
     * Returns the text gap.
     */
    protected int getGap() {
        return UiFactory.getTextGap();
    }

    /**
     * Returns the tab pane.
     */
    public JTabbedPane getTabs() {
        return tabs;
    }

    /**
     * Selects the given tab.
     */
    public void selectTab(int newTab) {
        tabs.setSelectedIndex(newTab);
    }

    /**
     * Returns the OK button.
     */
    public JButton getOkButton() {
        return okButton;
    }

    /**
     * Returns the cancel button.
     */
    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == okButton) {
            cancel();
            if (!interrupted)
                return;
        }

        if (source == cancelButton)
            accept();
    }
}
