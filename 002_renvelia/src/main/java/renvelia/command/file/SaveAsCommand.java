/*
 * Writes a text report of the current document to a file the user chooses. actionPerformed takes a
 * name from a cached chooser and forces the localized "export.text.ext" extension. It asks before
 * overwriting an existing file, then calls saveToFile, which has TextReportWriter export and shows
 * the saved path. The command is available only when TextReportWriter.containsAnnotations finds
 * annotations in getModel2. The class also owns the public static skipChecks flag, which
 * ExportXmlCommand and OpenCommand read and OpenCommand.execute inverts.
 */
package renvelia.command.file;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.command.ConfirmableAction;
import renvelia.dialog.TextReportWriter;
import renvelia.export2.UndoController;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.AppFileChooser;
import renvelia.ui.ExtensionFileFilter;
import renvelia.ui.FileIconView;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;

/**
 * Command for the file save as action.
 */
public class SaveAsCommand extends ConfirmableAction {

    public static final String TITLE = ""; //$NON-NLS-1$

    private static final String DESCRIPTION = ""; //$NON-NLS-1$

    /** Custom AppFileChooser implementation. */
    private AppFileChooser fileChooser;

    private static final String CONFIRM_TITLE = ""; //$NON-NLS-1$

    private static final String CONFIRM_MESSAGE = ""; //$NON-NLS-1$

    /** Creates a new instance; the description is ignored. */
    private SaveAsCommand(final String t, final String d) {

        // The description is dropped, and null goes to the superclass.
        super(t, null);
    }

    public static SaveAsCommand instance = new SaveAsCommand(
    		"menu.exportText", null);

    /** Shared flag that alters the control flow of several file commands. */
    public static boolean skipChecks = false;

    @Override
	public void actionPerformed(final ActionEvent e) {

        if (isEnabled()) {
            try {
               final AppFileChooser fileChooser = getFileChooser(Localizer.getInstance().getString("export.text.title"));
               final int returnValue = fileChooser.runSave(QMainApp.getMainWindow());
                if (returnValue == AppFileChooser.APPROVE_OPTION) {
                   String fileName = fileChooser.getSelectedFile().getAbsolutePath();
                   final String aposPath = Localizer.getInstance().getString("export.text.ext");
                    // A name that does not end with the extension loses everything from the first
                    // dot of its last path component, and then a dot plus the extension is
                    // appended. With extension txt, "/data/report.v2.doc" becomes
                    // "/data/report.txt" and "notes" becomes "notes.txt".
                    if (!fileName.endsWith(aposPath)) {
                        // The search starts just after the last separator, so dots in directory
                        // names are left alone.
                        int index = fileName.indexOf(".", fileName.lastIndexOf(File.separatorChar) + 1); //$NON-NLS-1$
                        if (index >= 0) {
                          fileName = fileName.substring(0, index); 
                        }
                        final StringBuffer buf = new StringBuffer(
                                fileName);
                        buf.append("."); //$NON-NLS-1$
                        buf.append(Localizer.getInstance().getString("export.text.ext"));
                        fileName = buf.toString();
                    }

                    final File file = new File(fileName);
                    // YES falls through and overwrites the file. CANCEL or closing the dialog
                    // returns without saving.
                    if (file.exists()) {
                        final int result = JOptionPane
                                .showConfirmDialog(
                                        QMainApp.getMainWindow(),
                                        Localizer.getInstance().getString("export.text.exists"),
                                        Localizer.getInstance()
                                                .getString("export.text.exists.title"),
                                        JOptionPane.YES_NO_CANCEL_OPTION);
                        if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                            /*
                             * Skip the saving process and return to the
                             * editor.
                             */
                            return;
                        } else if (result == JOptionPane.NO_OPTION) {
                            /*
                             * Rerun this command so that the user can
                             * choose another file.
                             */
                            actionPerformed(null);
                            return;
                        }
                    }
                    saveToFile(fileName);
                }
            } catch (final Exception qe) {
                QExceptionManager.getInstance().handle(qe);
            }
        }
    }

    /**
     * The exporter writes the report for the main window's document. The confirmation then shows
     * the "done" text, a space and the path. An exception from exportToFile skips the confirmation
     * and reaches the catch in actionPerformed.
     */
    private void saveToFile(final String fileName) {
        final String header = Localizer.getInstance().getString("export.text.title");
       final UndoController undoController = QMainApp.getMainWindow().getDocument();
        final TextReportWriter textReportWriter = new TextReportWriter();
        textReportWriter.exportToFile(undoController, fileName);
        JOptionPane.showMessageDialog(
                QMainApp.getMainWindow(),
                Localizer.getInstance().getString("export.text.done") 
                        + " "
                        + fileName,
                header, JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
	public boolean isAvailable() {

        boolean result = false;
        if (hasEditor()) {
            // Without an editor, or without annotations in getModel2, the command stays
            // unavailable.
            result = TextReportWriter.containsAnnotations(QMainApp.getMainWindow().getDocument().getModel2());
        }
        return result;
    }

    /**
     * Returns the file chooser, creating it on first use.
     */
    public AppFileChooser getFileChooser(final String command) {

        // The first call fixes the filter and title, and later calls ignore the command argument.
        // Reuse means the same chooser reappears when the overwrite prompt's NO reruns the action.
        if (fileChooser == null) {
            final FileIconView fv = new FileIconView();
           final ExtensionFileFilter aposFileFilter = new ExtensionFileFilter(fv);
            aposFileFilter.addExtension(Localizer.getInstance().getString("export.text.ext"));
            aposFileFilter.setDescription(Localizer.getInstance().getString("export.text.filter"));
            fileChooser = new AppFileChooser(command);
            fileChooser.setAcceptAllFileFilterUsed(true);
            fileChooser.addChoosableFileFilter(aposFileFilter);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setFileView(fv);
            // The text filter is preselected, while the all-files entry remains available.
            fileChooser.setFileFilter(aposFileFilter);
            if (QMainApp.getInstance().getWorkDir() != null) {
                fileChooser.setCurrentDirectory(QMainApp.getInstance().getWorkDir());
            }
        }
        return fileChooser;
    }

    @Override
	public NodeAttribute createEditState() {

        // The profile entry is keyed by the decoded TITLE and DESCRIPTION.
        return ProfileManager.getEntry(SaveAsCommand.decode(SaveAsCommand.TITLE),
        		SaveAsCommand.decode(SaveAsCommand.DESCRIPTION));
    }
    
    /**
     * Each character is XORed with key[i % 5], and applying the method twice restores the input.
     */
    private static String decode(final String text) {

    	final char[] chars = text.toCharArray();
    	final int length = chars.length;
    	int[] key = {57, 91, 112, 99, 50, };
    	for (int i = 0, n = length; i < n; i++) { 
    	  chars[i] = (char) (chars[i] ^ key[i % 5]);
    	}
    	return new String(chars);
    }
}
