/*
 * Hosts an AppFileChooser as the main panel of a modal BaseDialog and reacts to the chooser's
 * approve and cancel commands. Each constructor registers the dialog as an action listener on the
 * chooser before building the layout. actionPerformed picks a branch from the selection mode and
 * from save mode. Save mode is inferred from the approve button label that AppFileChooser.runSave
 * sets.
 */
package renvelia.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import lorrodor.common.dialog.BaseDialog;

class ChooserDialog extends BaseDialog implements ActionListener {
    private AppFileChooser chooser;


    /**
     * The modal flag is forwarded to BaseDialog, and AppFileChooser always passes true.
     */
    public ChooserDialog(Dialog owner, String title, boolean modal, AppFileChooser chooser) {
        super(owner, title, modal, false);
        this.chooser = chooser;
        this.chooser.addActionListener(this);
        initLayout();
    }

    public ChooserDialog(Frame owner, String title, boolean modal, AppFileChooser chooser) {
        super(owner, title, modal, false);
        this.chooser = chooser;
        this.chooser.addActionListener(this);
        initLayout();
    }

    /**
     * The chooser component itself is the dialog's main panel.
     */
    protected JComponent createMainPanel() {
        return chooser;
    }

    /**
     * Zero insets on all four sides.
     */
    protected Insets getContentInsets() {
        return new Insets(0, 0, 0, 0);
    }

    /**
     * This infers the mode from the label. After runSave the text equals the save label and this
     * returns true. After runOpen it holds the open label and this returns false. It relies on the
     * two localized labels being different strings, and a null label counts as open mode.
     */
    protected boolean isSaveMode() {
        if (chooser.getApproveButtonText() != null)
            return chooser.getApproveButtonText().equals(AppFileChooser.getSaveButtonText());
        else
            return false;
    }


    /**
     * "ApproveSelection" and "CancelSelection" are the values of JFileChooser.APPROVE_SELECTION
     * and CANCEL_SELECTION. Any other command is ignored.
     */
    public void actionPerformed(ActionEvent evt) {

        String command = evt.getActionCommand();
        if (command.equals("ApproveSelection")) {
            // A chosen directory is entered instead, unless only directories are chosen or saving.
            File selectedFile = chooser.getSelectedFile();

            // Directories-only mode is checked first, so in that mode a selected directory is
            // never entered and the branch goes straight to cancel().
            if (chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
                cancel();
            else if (chooser.isTraversable(selectedFile) && !isSaveMode())
                chooser.setCurrentDirectory(selectedFile);
            else
                cancel();
            return;
        }

        if (command.equals("CancelSelection")) {
            accept();
        }
    }

    private boolean isValidFileName(String name) {
        if (name.length() == 0)
            return false;

        char chs[] = name.toCharArray();
        for (int i = 0; i < chs.length; ++i) {
            char ch = Character.toLowerCase(chs[i]);

            if ((!(ch >= 'a' && ch <= 'z')) && (!(ch >= '0' && ch <= '9')) && ch != '.' && ch != '_')
                return false;
        }
        return true;
    }

    private void showError() {
        JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
                lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")),
                lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")),
                JOptionPane.WARNING_MESSAGE);
    }

    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 61;
                case 1 -> 119;
                case 2 -> 78;
                case 3 -> 21;
                default -> 6;
            });
        }
        return new String(chars);
    }
}
