/*
 * Lets the user pick a folder, either by typing a path or through a browse button that opens a
 * directories-only file chooser. The path text field is the only store of the result. setPathFile
 * writes it, the browse handler overwrites it with an approved selection, and getPathFile turns
 * its current text into a File. pathField exists only after createPathPanel has run from
 * createMainPanel, so the getter and setter need the layout built first. Action events from
 * anything other than the browse button go on to the base dialog's handler.
 */
package renvelia.viewletfarm;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import renvelia.ui.FileIconView;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

/**
 * A dialog used to select a folder.
 */
public class FileChooserDialog extends OkCancelDialog {
    
    public FileChooserDialog(
            Frame parentFrame, 
            boolean isModal) {
        
        super(parentFrame, dialogTitle, isModal);
    }

    /**
     * Get the end result;  the selected folder.
     */
    public File getPathFile() {
        // A new File is made from the current text on every call, so edits typed after browsing
        // are reflected; the path is not checked for existence here.
        return new File(pathField.getText());
    }
    
    /**
     * Set the end result;  the selected folder.
     */
    public void setPathFile(File pathFile) {
        
        if (pathFile == null) {
            // Null clears the field rather than leaving a previous path in place.
            pathField.setText("");
            if (!ViewletItem.TESTING) {
                return;
            }
        }
        
        // The absolute form is stored, so a relative File is resolved against the working
        // directory before it is shown.
        pathField.setText(pathFile.getAbsolutePath());
    }

    protected JComponent createMainPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // header
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        // The header stretches across the single column; FIELD_WIDTH is the width argument for the
        // factory's text area.
        panel.add(UiFactory.createTextArea(headerText, FIELD_WIDTH), c);
        
        // folder field and browse button
        c.gridy++;
        // The small gap separates the header from the path panel.
        c.insets.top = UiFactory.getSmallGap().height;
        panel.add(createPathPanel(), c);
        
        return panel;
    }
    
    /*
     * Creates the panel holding the path label, path field and browse button.
     */
    protected JPanel createPathPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // folder field label
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // The label sits alone on row 0, above the field.
        panel.add(new JLabel(pathLabel), c);
        
        // custom file field
        c.gridy++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // c is reused, so this top inset also applies to the browse button placed next, keeping
        // the two aligned.
        c.insets.top = UiFactory.getIconGap().height;
        pathField = new JTextField();
        // pathField is assigned only here, which is what getPathFile and setPathFile depend on.
        panel.add(pathField, c);
        
        // browse field
        c.gridx++;
        // gridx moves to 1 while gridy stays 1, so the button sits right of the field; weightx 0
        // leaves all extra width to the field.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = UiFactory.getRowGap();
        browseButton = new JButton(browseText);
        browseButton.addActionListener(this);
        panel.add(browseButton, c);
        
        return panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        
        // Events are matched by source identity against browseButton.
        if (e.getSource() == browseButton) {
            
            // create the chooser on first use
            if (fileChooser == null) {
                // The chooser is created once and kept in fileChooser, so later clicks reuse it
                // along with the directory it last showed.
                fileChooser = new JFileChooser(chooserTitle);
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setFileView(new FileIconView());
            }
            
            // start out selecting current dir
            File file = getPathFile();
            // Only an existing path seeds the start directory; for a typed path that doesn't
            // exist, the chooser keeps the directory it last showed.
            if (file.exists()) {
                fileChooser.setCurrentDirectory(file);
            }
                
            // show the chooser
            int result = fileChooser.showOpenDialog(WorkspacePanel.getInstance().getFrame());

            // Cancel or a chooser error leaves the field unchanged.
            if (result == JFileChooser.APPROVE_OPTION) {
                
                file = fileChooser.getSelectedFile();
                if (file != null) {
                    pathField.setText(file.getAbsolutePath());
                }
            }
            
            // done
            if (!ViewletItem.TESTING) {
                // Returning here keeps browse clicks from reaching the base handler.
                return;
            }
        }
        
        // pass to super
        super.actionPerformed(e);
    }

    /*
     * Decodes an obfuscated string constant.
     */
    private static String xorDecode(String s) {
        // Each character is XORed with a key picked by its index modulo 5, so the keys cycle every
        // five characters: index 9 gives 9 % 5 = 4 and uses the default key. Running it twice
        // restores the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    ////////////////////////////////////////////////////
    // variables

    /** Dialog title. */
    private static final String dialogTitle = Localizer.getInstance().getString(xorDecode(""));

    /** Header text. */
    private static final String headerText = Localizer.getInstance().getString(xorDecode(""));

    /** Path text. */
    private static final String pathLabel = Localizer.getInstance().getString(xorDecode(""));

    /** Browse text. */
    private static final String browseText = Localizer.getInstance().getString(xorDecode(""));
    
    /** Browse dialog title. */
    private static final String chooserTitle = Localizer.getInstance().getString(xorDecode(""));

    // ui
    private JTextField pathField;
    /**
     * actionPerformed compares event sources to this button by identity to recognize browse
     * clicks.
     */
    private JButton browseButton;
    private JTextArea notesArea;

    // our preferred field width
    private static final int FIELD_WIDTH = 400;

    // chooser in use
    private JFileChooser fileChooser;
    
};

///////////////////////////////////////////////
