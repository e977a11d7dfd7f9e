/*
 * Restricts the chooser to directories and shows them with FileIconView icons.
 */
package renvelia.ui;

import javax.swing.JFileChooser;

public class DirectoryChooser extends AppFileChooser {
    public DirectoryChooser(String title) {
        super(title);
        setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        setFileView(new FileIconView());
    }
}
