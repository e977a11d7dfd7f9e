/*
 * Combines an OK/Cancel button row with a JTabbedPane whose tabs come from subclasses.
 * createMainPanel creates the pane and calls addTabs on it, so subclasses only fill in tabs.
 * createButtonPanel stores the two buttons and makes OK the Enter default, and actionPerformed
 * sends their clicks to accept or cancel. Content insets and gaps come from the inherited theme.
 */
package lorrodor.common.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;

import lorrodor.common.widgets.WidgetFactory;

/**
 * A dialog with ok and cancel buttons and a tabbed pane.
 */
public abstract class TabbedDialog extends BaseDialog implements ActionListener {
    //
    // Private variables
    //
    private JTabbedPane tabbedPane;
    private JButton okButton;
    private JButton cancelButton;

    public TabbedDialog(Dialog parentDialog) {
        super(parentDialog);
    }

    public TabbedDialog(Dialog parentDialog, boolean modal) {
        super(parentDialog, modal);
    }

    public TabbedDialog(Dialog parentDialog, String title) {
        super(parentDialog, title);
    }

    public TabbedDialog(Dialog parentDialog, String title, boolean modal) {
        super(parentDialog, title, modal);
    }

    public TabbedDialog(Dialog parentDialog, String title, boolean modal, boolean border) {
        super(parentDialog, title, modal, border);
    }

    public TabbedDialog(Frame parentFrame) {
        super(parentFrame);
    }

    public TabbedDialog(Frame parentFrame, boolean modal) {
        super(parentFrame, modal);
    }

    public TabbedDialog(Frame parentFrame, String title) {
        super(parentFrame, title);
    }

    public TabbedDialog(Frame parentFrame, String title, boolean modal) {
        super(parentFrame, title, modal);
    }

    public TabbedDialog(Frame parentFrame, String title, boolean modal, boolean border) {
        super(parentFrame, title, modal, border);
    }

    /**
     * Add tabs to the specified pane
     * @param tabbedPane Tabbed pane
     */
    protected abstract void addTabs(JTabbedPane tabbedPane);
    
    /**
     * Creates the tabbed pane and lets the subclass add its tabs.
     */
    protected JComponent createMainPanel() {
        // A new pane is created on each call and replaces the stored one; selectTab uses the
        // stored pane directly, so it needs this to have run.
        tabbedPane = new JTabbedPane();
        addTabs(tabbedPane);
        return tabbedPane;
    }

    /**
     * Read from the inherited theme on each call, not cached.
     */
    protected Insets getContentInsets() {
        return theme.getDialogInsets();
    }
    
    protected int getGap() {
        return theme.getGap();
    }
    
    /**
     * Get the tabbed pane
     * @return The tabbed pane
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public void selectTab(int tabIndex) {
        // JTabbedPane treats -1 as clearing the selection and throws IndexOutOfBoundsException for
        // other indexes outside its tab range.
        tabbedPane.setSelectedIndex(tabIndex);
    }

    public JButton getOkButton() {
        return okButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public void setVisible(boolean visibleFlag) {
        // Unlike ButtonDialog2 this checks for null, so showing the dialog before the buttons
        // exist just skips the focus request.
        if (visibleFlag && (getOkButton() != null)) {
           getOkButton().requestFocus();
        }
        super.setVisible(visibleFlag);
    }
    
    protected JComponent createButtonPanel() {
        // Index 0 is taken as OK and index 1 as Cancel.
        AbstractButton[] buttons = new AbstractButton[2];
        JPanel panel = WidgetFactory.createDialogButtons(this, buttons);
        okButton = (JButton) buttons[0];
        cancelButton = (JButton) buttons[1];
        JRootPane rootPane = getRootPane();
        rootPane.setDefaultButton(okButton);
        return panel;
    }
    
    /**
     * Sources are compared by identity; after accept() the method returns unless
     * BaseDialog.interrupted is set, and in that case it falls through to the Cancel check.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == okButton) {
            accept();
            if (!BaseDialog.interrupted) {
                return;
            }
        }
        if (source == cancelButton) {
            cancel();
        }
    }
}
