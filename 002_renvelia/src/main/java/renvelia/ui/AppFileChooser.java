/*
 * Shows a Swing file chooser inside the application's own modal dialog instead of JFileChooser's
 * built-in one, with localized approve labels and tooltips. runOpen and runSave prepare the
 * approve button and dialog type, then launch wraps this chooser in a new ChooserDialog for the
 * given Frame or Dialog owner. showChooser turns the dialog's boolean result into
 * JFileChooser.APPROVE_OPTION or CANCEL_OPTION. The title passed to the constructor is reused for
 * every dialog this instance opens. A static block stores localized texts as UIManager defaults
 * once, when the class loads.
 */
package renvelia.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import lorrodor.common.dialog.BaseDialog;

/**
 * General file chooser.
 */
public class AppFileChooser extends JFileChooser {
    /**
     * Set only by the constructor and used as the title of each ChooserDialog that launch builds.
     */
    private String title;

    /**
     * The labels and tooltips are read once, during class initialization, so a later locale change
     * does not reach them.
     */
    private final static String openButtonText = lorrodor.common.i18n.Localizer.getInstance().getString("chooser.open");

    private final static String openButtonTooltip = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));

    /**
     * ChooserDialog.isSaveMode compares the approve button text with this value, through
     * getSaveButtonText, to tell save mode from open mode.
     */
    private final static String saveButtonText = lorrodor.common.i18n.Localizer.getInstance().getString("chooser.save");

    private final static String saveButtonTooltip = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));

    public AppFileChooser(String title) {
        super();
        this.title = title;
    }

    /**
     * Label, tooltip and type are set again on every call because the same instance may have run
     * in save mode before. The current directory and any selection left by an earlier run are
     * kept.
     */
    public int runOpen(Frame owner) {
        setApproveButtonText(openButtonText);
        setApproveButtonToolTipText(openButtonTooltip);
        setDialogType(OPEN_DIALOG);
        return launch(owner);
    }

    /**
     * Same as the Frame overload, for a chooser opened from another dialog.
     */
    public int runOpen(Dialog owner) {
        setApproveButtonText(openButtonText);
        setApproveButtonToolTipText(openButtonTooltip);
        setDialogType(OPEN_DIALOG);
        return launch(owner);
    }

    /**
     * defDir is applied before defFileName, so the name resolves against the new directory. For
     * example, defDir "/tmp" and defFileName "a.txt" select /tmp/a.txt where the separator is "/".
     * With a null defDir, the name is joined to whatever directory the chooser already shows.
     */
    public int runSave(Frame owner, String defFileName, String defDir) {
        if (defDir != null)
            setCurrentDirectory(new File(defDir));
        if (defFileName != null) {
            // This is read after the defDir step, so it already reflects that directory.
            File currentDirectory = getCurrentDirectory();
            setSelectedFile(new File(currentDirectory.getPath() + File.separator + defFileName));
        }

        setApproveButtonText(saveButtonText);
        setApproveButtonToolTipText(saveButtonTooltip);
        setDialogType(SAVE_DIALOG);

        return launch(owner);
    }

    /**
     * Both defaults are null, so the directory and selection stay as they were.
     */
    public int runSave(Frame owner) {
        return runSave(owner, null, null);
    }

    static {
        // Static initializers run in textual order, so the static fields above are already filled
        // when these puts run. The values land in UIManager defaults before any instance exists.
        UIManager.put(decodeString(""), saveButtonText);
        UIManager.put(decodeString(""), openButtonText);
        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));

        UIManager.put(decodeString(""), saveButtonTooltip);
        UIManager.put(decodeString(""), openButtonTooltip);
        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));

        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));
        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));
        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));

        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));
        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));
        UIManager.put(decodeString(""), lorrodor.common.i18n.Localizer.getInstance().getString(decodeString("")));
    }

    /**
     * Each call builds a new modal ChooserDialog around this same chooser instance.
     */
    private int launch(Dialog owner) {
        ChooserDialog dialog = new ChooserDialog(owner, title, true, this);
        return showChooser(dialog);
    }

    private int launch(Frame owner) {
        ChooserDialog dialog = new ChooserDialog(owner, title, true, this);
        return showChooser(dialog);
    }

    /**
     * showModal blocks until the dialog ends. true maps to APPROVE_OPTION and false to
     * CANCEL_OPTION, and no other code is returned.
     */
    private int showChooser(BaseDialog dialog) {

        dialog.setResizable(true);

        if (dialog.showModal())
            return JFileChooser.APPROVE_OPTION;
        else
            return JFileChooser.CANCEL_OPTION;
    }

    /**
     * Package-private accessor, used by ChooserDialog to detect save mode.
     */
    static String getSaveButtonText() {
        return saveButtonText;
    }

    /**
     * Each character is XORed with one of five fixed values chosen by its index modulo 5. The
     * output has the same length as the input, and applying the method twice returns the input.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 113;
                case 1 -> 116;
                case 2 -> 52;
                case 3 -> 5;
                default -> 2;
            });
        }
        return new String(chars);
    }
}
