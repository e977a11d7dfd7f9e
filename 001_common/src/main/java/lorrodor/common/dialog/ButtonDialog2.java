/*
 * Gives BaseDialog subclasses an OK/Cancel button row and routes the clicks back into BaseDialog's
 * accept and cancel. createButtonPanel builds the row through WidgetFactory, keeps both buttons
 * and makes OK the root pane's default, so Enter acts like clicking it. actionPerformed then
 * matches the event source against those same buttons. setVisible uses the OK button without a
 * null check, so createButtonPanel must have run before the dialog is shown.
 */
package lorrodor.common.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import lorrodor.common.widgets.WidgetFactory;

/**
 * Base class for dialogs with ok and cancel buttons
 */
public abstract class ButtonDialog2 extends BaseDialog implements ActionListener {

    /**
     * Null until createButtonPanel fills it; subclasses can read both buttons directly.
     */
    protected JButton okButton;
    protected JButton cancelButton;

    public ButtonDialog2(Dialog parentDialog) {
        super(parentDialog);
    }

    public ButtonDialog2(Dialog parentDialog, boolean modal) {
        super(parentDialog, modal);
    }

    public ButtonDialog2(Dialog parentDialog, String title) {
        super(parentDialog, title);
    }

    public ButtonDialog2(Dialog parentDialog, String title, boolean modal) {
        super(parentDialog, title, modal);
    }

    public ButtonDialog2(Dialog parentDialog, String title, boolean modal, boolean border) {
        super(parentDialog, title, modal, border);
    }

    public ButtonDialog2(Frame parentFrame) {
        super(parentFrame);
    }

    public ButtonDialog2(Frame parentFrame, boolean modal) {
        super(parentFrame, modal);
    }

    public ButtonDialog2(Frame parentFrame, String title) {
        super(parentFrame, title);
    }

    public ButtonDialog2(Frame parentFrame, String title, boolean modal) {
        super(parentFrame, title, modal);
    }

    public ButtonDialog2(Frame parentFrame, String title, boolean modal, boolean border) {
        super(parentFrame, title, modal, border);
    }
    
    public JButton getOkButton() {
        return okButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }
    
    /**
     * Focus is requested before the superclass shows the dialog, so the OK button holds keyboard
     * focus once it appears; hiding skips this step.
     */
    public void setVisible(boolean visibleFlag) {
        if (visibleFlag) {
           getOkButton().requestFocus();
        }
        super.setVisible(visibleFlag);
    }

    protected JComponent createButtonPanel() {
        // The factory is expected to put the OK button at index 0 and Cancel at index 1; both are
        // cast to JButton. The dialog itself is passed in, so its actionPerformed receives the
        // clicks.
        AbstractButton[] buttons = new AbstractButton[2];
        JPanel panel = WidgetFactory.createDialogButtons(this, buttons);
        okButton = (JButton) buttons[0];
        cancelButton = (JButton) buttons[1];
        JRootPane rootPane = getRootPane();
        rootPane.setDefaultButton(okButton);
        return panel;
    }
    
    /**
     * Sources are compared by identity, so only the two buttons made here trigger anything. After
     * accept() the method returns unless BaseDialog.interrupted is set, in which case it goes on
     * to the Cancel check.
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
