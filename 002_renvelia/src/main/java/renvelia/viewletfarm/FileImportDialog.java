/*
 * Collects what is needed to import a viewlet from a file: the file path, a name, a description
 * and a source, laid out as label/field rows in a two-column grid. Browsing opens a
 * FilesAndDirsChooser that is created on first use and then reused. After an approved pick, the
 * path field is filled and the file is read for metadata to prefill name and description, which
 * the user can still edit. The four getters read the widgets directly, so they return live text
 * and need createMainPanel to have run. Events from anything other than the browse button go on to
 * the base dialog.
 */
package renvelia.viewletfarm;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renvelia.ui.FilesAndDirsChooser;
import renvelia.command.UndoableAction;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.metadata.MetadataElement;
import lorrodor.common.metadata.MetadataReader;

/**
 * A dialog used to get info for importing a viewlet from a file: name,
 * description, path to file.
 */
public class FileImportDialog extends OkCancelDialog {

    public FileImportDialog(
            Frame parentFrame,
            boolean isModal) {

        super(parentFrame, dialogTitle, isModal);
    }

    /**
     * Get the end result: the path to the viewlet file to import.
     * @return The viewlet file.
     */
    public File getPathFile() {
        // Built fresh from the field text on each call; the file's existence is not checked.
        return new File(pathField.getText());
    }

    /**
     * Get the end result: the viewlet's name
     * @return The viewlet name.
     */
    public String getViewletName() {
        return nameField.getText();
    }

    /**
     * Get the end result: the viewlet's description
     * @return The viewlet description.
     */
    public String getDescription() {
        // Returns whatever the metadata prefill or the user left there, line breaks included.
        return descriptionArea.getText();
    }

    /**
     * Get the end result: the viewlet's source.
     * @return The viewlet source.
     */
    public String getSource() {
        return sourceField.getText();
    }

    protected JComponent createMainPanel() {

        boolean testing = ViewletItem.TESTING;

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // header.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        // The header spans both columns; gridwidth returns to 1 for the label/field rows.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(UiFactory.createTextArea(headerText, FIELD_WIDTH), c);

        // path field and browse button
        c.gridy++;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // insets.top is never reset, so every later row in this grid gets the same section-spacer
        // gap above it.
        c.insets.top = UiFactory.getSectionSpacer().height;
        panel.add(new JLabel(pathLabel), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Field columns get an icon-gap left inset, while label columns reset it to 0.
        c.insets.left = UiFactory.getIconGap().width;
        // The path panel holds both the field and the browse button and fills column 1.
        panel.add(createPathPanel(), c);

        // name field
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 0;
        panel.add(new JLabel(nameLabel), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = UiFactory.getIconGap().width;
        nameField = new JTextField();
        panel.add(nameField, c);

        // description field
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 0;
        // NORTHWEST keeps the label at the top of the taller description row instead of centering
        // it vertically.
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(new JLabel(descriptionLabel), c);
        c.gridx++;
        c.weightx = 1;
        // weighty 1 with fill BOTH makes the description the only row that grows vertically.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets.left = UiFactory.getIconGap().width;
        // Five rows by 40 columns gives the preferred size; line wrap keeps long text within the
        // width, so it scrolls only vertically.
        descriptionArea = new JTextArea(5,40);
        descriptionArea.setBorder(new EmptyBorder(1,1,1,1));
        descriptionArea.setLineWrap(true);
        panel.add(new JScrollPane(descriptionArea), c);

        // viewlet source field
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        // weighty is reset so the source row takes no vertical space, and the anchor goes back to
        // WEST.
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 0;
        panel.add(new JLabel(sourceLabel), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = UiFactory.getIconGap().width;
        sourceField = new JTextField();
        panel.add(sourceField, c);

        if (testing) {
            UndoableAction.buttonCount++;
        }

        return panel;
    }

    /*
     * Creates the panel holding the path field and the browse button.
     */
    protected JPanel createPathPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // custom file field
        c.gridx = 0;
        c.gridy = 0;
        // The field takes all extra width; the button at column 1 keeps its preferred size.
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This top inset carries over to the button, keeping both on the same line.
        c.insets.top = UiFactory.getIconGap().height;
        pathField = new JTextField();
        panel.add(pathField, c);

        // browse field
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = UiFactory.getRowGap();
        browseButton = new JButton(browseText);
        browseButton.addActionListener(this);
        panel.add(browseButton, c);

        return panel;
    }

    public void actionPerformed(ActionEvent e) {

        // Browse clicks are recognized by source identity.
        if (e.getSource() == browseButton) {

            // show wait cursor while the chooser is created
            if (chooser == null) {
                // The wait cursor is shown only around the first construction; later clicks reuse
                // the chooser without it.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                chooser = new FilesAndDirsChooser(chooserTitle);
                setCursor(Cursor.getDefaultCursor());
            }

            // show the chooser
            int result = chooser.runOpen(WorkspacePanel.getInstance().getFrame());

            // Any result other than approval returns at once, without reaching the base handler.
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File file = chooser.getSelectedFile();

            if (file != null) {
                pathField.setText(file.getAbsolutePath());

                // clear name and description in case any don't exist
                nameField.setText("");
                descriptionArea.setText("");

                // look for viewlet name and description in viewlet body
                try {
                    FileInputStream fis = new FileInputStream(file);
                    // A null result means there is nothing to prefill, so the fields stay empty.
                    MetadataElement info = MetadataReader.readMetadata(fis);
                    fis.close();

                    if (info != null) {
                        // The cast picks the Locale overload of getTextFor and passes a null
                        // locale.
                        nameField.setText(info.getTextFor((Locale)null));
                        descriptionArea.setText(info.getText(null));
                    }
                }
                catch (Exception fe) {
                    // Any failure, such as a missing or unreadable file, is printed and swallowed;
                    // the path stays set and name and description stay empty.
                    fe.printStackTrace();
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
        // Each character is XORed with one of five keys picked by index modulo 5: index 5 gives 5
        // % 5 = 0 and reuses the first key. XORing twice gives back the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }

    ////////////////////////////////////////////////////
    // variables

    /** Dialog title. */
    private static final String dialogTitle = Localizer.getInstance().getString("sendFile.title");

    /** Header text. */
    private static final String headerText = Localizer.getInstance().getString("sendFile.header");

    /** Path text. */
    private static final String pathLabel = Localizer.getInstance().getString("sendFile.file");

    /** Name text. */
    private static final String nameLabel = Localizer.getInstance().getString("sendFile.name");

    /** Description text. */
    private static final String descriptionLabel = Localizer.getInstance().getString("sendFile.description");

    /** Source text. */
    private static final String sourceLabel = Localizer.getInstance().getString("sendFile.source");

    /** Browse text. */
    private static final String browseText = Localizer.getInstance().getString("sendFile.browse");

    /** Hint message. */
    private static final String hintText = Localizer.getInstance().getString(xorDecode(""));

    /** Browse dialog title. */
    private static final String chooserTitle = Localizer.getInstance().getString("sendFile.chooser");

    // ui
    private JTextField pathField;
    private JTextField nameField;
    private JTextArea descriptionArea;
    private JTextField sourceField;
    /**
     * actionPerformed matches events to this button by identity.
     */
    private JButton browseButton;
    private JCheckBox optionBox;

    // our preferred field width
    private static final int FIELD_WIDTH = 400;

    // chooser in use
    private FilesAndDirsChooser chooser;
    
};

///////////////////////////////////////////////
