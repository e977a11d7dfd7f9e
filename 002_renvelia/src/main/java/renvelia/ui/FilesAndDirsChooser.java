/*
 * Chooses projects as either files or directories. It offers a filter for rvp and zip files
 * alongside the accept-all filter. One FileIconView instance serves both as the filter's argument
 * and as the chooser's file view. The chooser starts in the application's work directory when one
 * is set.
 */
package renvelia.ui;

import javax.swing.JFileChooser;

import renvelia.QMainApp;

public class FilesAndDirsChooser extends AppFileChooser {
    public FilesAndDirsChooser(String title) {
        super(title);

        setAcceptAllFileFilterUsed(true);
        FileIconView qfiv = new FileIconView();

        ExtensionFileFilter filter = new ExtensionFileFilter(qfiv);
        filter.addExtension("rvp");
        filter.addExtension("zip");
        filter.setDescription(lorrodor.common.i18n.Localizer.getInstance().getString("chooser.projects"));
        addChoosableFileFilter(filter);

        setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // This makes the project filter, not accept-all, the active filter when the chooser first
        // opens.
        setFileFilter(filter);

        setFileView(qfiv);
        // When getWorkDir() returns null, the chooser keeps JFileChooser's default starting
        // directory.
        if (QMainApp.getInstance().getWorkDir() != null)
            setCurrentDirectory(QMainApp.getInstance().getWorkDir());

    }

    private static String decodeString6(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 16;
                case 1 -> 100;
                case 2 -> 64;
                case 3 -> 4;
                default -> 67;
            });
        }
        return new String(chars);
    }
}
