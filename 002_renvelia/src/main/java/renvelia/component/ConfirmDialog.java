/*
 * Asks a yes/no question in a dialog and reports the answer as an int. The static show method
 * builds the dialog, shows it and then reads the result. That read sees the answer only because
 * setVisible(true) returns after the dialog closes when the dialog is modal. Each button stores
 * its result and closes through cancel(), and createMainPanel shows the message passed to the
 * constructor.
 */
package renvelia.component;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import lorrodor.common.dialog.BaseDialog;

public class ConfirmDialog extends BaseDialog implements ActionListener {

    private JButton yesButton;
    private JButton noButton;
    
    private static final int WIDTH = 350;
    
    private String message;  
    /**
     * Holds 0 after Yes and 1 after No, set by actionPerformed.
     */
    private int result;
    
    public ConfirmDialog(Frame parent, String title, String message) {
        super(parent, title, true, false);
        // Assigned before initLayout() so the layout can read the message.
        this.message = message;
        initLayout();
    }
    
    public static int show(Frame parent, String title, String message) {
        ConfirmDialog dialog = new ConfirmDialog(parent, title, message);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    protected JComponent createButtonPanel() {
        AbstractButton[] buttons = new AbstractButton[2];
        // buttons[0] is taken as Yes and buttons[1] as No, matching the order of the label keys;
        // making Yes the default button lets Enter answer yes.
        JPanel buttonPanel = UiFactory.createButtonPanel(new String[]{"button.yes", "button.no"}, this, buttons);
        yesButton = (JButton) buttons[0];
        noButton = (JButton) buttons[1];
        getRootPane().setDefaultButton(yesButton);
        return buttonPanel;
    }
    
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        // Both buttons close the dialog the same way, so only the stored result tells them apart.
        if (source == noButton) {
            result = 1;
            cancel();
        }
        if (source == yesButton) {
            result = 0;
            cancel();
        }
    }
    
    public void setVisible(boolean visible) {
        if (visible) {
        	yesButton.requestFocus();
        }
        super.setVisible(visible);
    }

    protected JComponent createMainPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(UiFactory.createLink(message, WIDTH), "Center");
        return p;
    }
    
    public int getResult() {
        return result;
    }

	/**
	 * XORs each character with the five-character mask, cycling so that characters 0, 5, 10 and so
	 * on use the first mask entry; the output has the input's length, and applying it twice gives
	 * back the input.
	 */
	private static String xorDecode(String input) {
		char [] mask = {'n', 'K', '=', '\021', '['};
		char[] output = input.toCharArray();
		int length = output.length;
		for (int i = 0; i < length; i++){
			output[i] = (char) (output[i] ^ mask[i % 5]);
		}
		return new String(output);
	}
}
