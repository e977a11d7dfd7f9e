/*
 * Lets the user edit a block of text in a wrapping, scrollable area placed under a header and a
 * label. setText loads the initial text and getText reads back the edited result. Both go straight
 * to textArea, which exists only once createTextPanel has run as part of createMainPanel.
 */
package renvelia.viewletfarm;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import renvelia.ui.FilesAndDirsChooser;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

/**
 * A dialog used to edit an arbitrary body of text.
 */
public class TextAreaDialog extends OkCancelDialog {
    
    public TextAreaDialog(
            Frame parentFrame, 
            boolean isModal) {
        
        super(parentFrame, dialogTitle, isModal);
    }

    /**
     * Get the end result: the text that was edited.
     */
    public String getText() {
        // Returns the live contents, so it reflects every edit made so far.
        return textArea.getText();
    }

    /**
     * Set the text we are editing.
     */
    public void setText(String text) {
        // Replaces any text already in the editor.
        textArea.setText(text);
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
        // The header stretches across the single column; FIELD_WIDTH is the factory's width
        // argument.
        panel.add(UiFactory.createTextArea(headerText, FIELD_WIDTH), c);
        
        // text label and editor
        c.gridy++;
        c.weightx = 1;
        // The outer row keeps weighty 0, so extra dialog height is not handed to the text panel;
        // the editor's own weighty acts only inside that panel.
        c.fill = GridBagConstraints.HORIZONTAL;
        // The tiny spacing separates the header from the label and editor.
        c.insets.top = UiFactory.getTinySpacing().height;
        panel.add(createTextPanel(), c);
        
        return panel;
    }
    
    /*
     * Creates the panel holding the text label and the editor.
     */
    protected JPanel createTextPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // label
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        // NORTHWEST keeps the label at the top-left, directly above the editor.
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(new JLabel(bodyLabel), c);
        
        // editor
        c.gridy++;
        c.weightx = 1;
        // The editor takes all spare space in its panel, both across and down.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH; 
        c.insets.top = UiFactory.getIconGap().height;
        textArea = new JTextArea(5,40);
        // A 1-pixel empty border keeps the text off the scroll pane's edge.
        textArea.setBorder(new EmptyBorder(1,1,1,1));
        // Line wrap keeps long lines within the width, so the area scrolls only vertically.
        textArea.setLineWrap(true);
        panel.add(new JScrollPane(textArea), c);
        
        return panel;
    }

    /*
     * Decodes an obfuscated string constant.
     */
    private static String xorDecode(String s) {
        // Each character is XORed with a key chosen by its index modulo 5, so the keys repeat
        // every five characters: index 8 gives 8 % 5 = 3 and uses the fourth key. Applying it
        // twice returns the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 118;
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

    /** Body label text. */
    private static final String bodyLabel = Localizer.getInstance().getString(xorDecode(""));

    // ui
    private JTextArea textArea;

    // our preferred field width
    private static final int FIELD_WIDTH = 400;

    // chooser in use
    private FilesAndDirsChooser chooser;
    
};

///////////////////////////////////////////////
