package renvelia.component;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import renvelia.QMainApp;
import renvelia.command.OpenCommand;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.inline.PageThumbnail;
import renvelia.ui.AppFileChooser;
import renvelia.ui.FilteredChooser;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

/**
 * Dialog in which the user chooses a scene file and selects pages from it. The pages of the
 * loaded file are shown in a list, with a preview of the selected page.
 */
public class FileChooserDialog extends OkCancelDialog {
    private static final String dialogTitle = Localizer.getInstance().getString("importPages.title");

    private static final String nameLabelText = Localizer.getInstance().getString("importPages.file");

    private static final String browseButtonText = Localizer.getInstance().getString("importPages.browse");

    private static final String emptyString = "";

    /** holds the filename of the selected input file */
    private JTextField pathField;

    /** list of items read from the input file */
    private JList fileList;

    /** preview panel */
    private PageThumbnail previewPanel;

    /** file chooser */
    private AppFileChooser fileChooser;

    /** owner frame reference */
    private Frame owner;

    /** selected settings */
    private UndoController selectedSettings;

    /**
     * Creates a dialog where the user chooses the file containing the information.
     */
    public FileChooserDialog(Frame owner, boolean modal) {
        super(owner, dialogTitle, modal);
        this.owner = owner;
        addComponentListener(new FocusOnShowListener(this));
    }

    public Vector getSelectedItems() {
        boolean interruptChain = BaseDialog.interrupted;
       Object[] selected = fileList.getSelectedValues();
        Vector selectedItems = new Vector(selected.length);
        int i =0;
        while (i < selected.length&&!interruptChain) {
            /* get the item from the ListItem */
            selectedItems.add(((ListItem) selected[i]).getPage());
            i++;
            if(interruptChain)
            {
                break;
            }
            
        }
           
        return selectedItems;
    }

    @Override
    protected JComponent createMainPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        /* initialize weights. all remaining weights are 0. */
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;

        /* set the region and its weight */
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createPathPanel(), constraints);

        /* set the region and its weight */
        constraints.gridy++;
        constraints.weighty = 1;

        /* set the region, its weight - requires insets as well */
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(UiFactory.getButtonSpacing().height, 0, 0, 0);
        panel.add(createListPanel(), constraints);

        return panel;
    }

    protected JPanel createPathPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        panel.add(new JLabel(nameLabelText), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        pathField = new JTextField();
        constraints.insets = new Insets(0, UiFactory.getIconGap().width, 0, 0);
        panel.add(pathField, constraints);

        constraints.gridx++;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, UiFactory.getRowGap(), 0, 0);
        JButton button = new JButton(browseButtonText);
        button.addActionListener(new PanelActionListener(this));
        panel.add(button, constraints);

        return panel;
    }

    /**
     * Creates the panel holding the list and the preview panel.
     */
    protected JPanel createListPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        /* initialize the weights */
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 1;

        constraints.fill = GridBagConstraints.BOTH;

        /* add the file list */
        fileList = new JList();
        fileList.addListSelectionListener(new SelectionHandler(this));
        panel.add(new JScrollPane(fileList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), constraints);

        /* add the preview panel and space them */
        constraints.gridx++;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.insets = new Insets(0, UiFactory.getButtonSpacing().width, 0, 0);
        previewPanel = new PageThumbnail(null);
        previewPanel.setEnabled(false);
        panel.add(previewPanel, constraints);

        return panel;
    }

    /**
     * Lets the user choose a file and loads it. The pages of the loaded scene are then added to
     * the file list. If the size of the loaded scene differs from the current scene, a warning is
     * displayed instead.
     */
    protected void loadFile() {
        boolean interruptChain = BaseDialog.interrupted;
        if (fileChooser == null)
        {
            fileChooser = new FilteredChooser(Localizer.getInstance().getString("importPages.chooser"));
        }
        
        if (fileChooser.runOpen(owner) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        
        // setting the hourglass cursor
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        fileList.clearSelection();

        /* directly paint this immediately */
        JComponent contentPane = (JComponent) getContentPane();
        if (contentPane != null) {
            Dimension size = contentPane.getSize();
            contentPane.paintImmediately(new Rectangle(0, 0, size.width, size.height));
        }

        final File file = fileChooser.getSelectedFile();
        /* update path */
        pathField.setText(file.getAbsolutePath());

        /* load the settings for the selected file */
        selectedSettings = OpenCommand.openCommand.chooseAndOpen(fileChooser);

        /* if the model was successfully loaded in, add the items to the list */
        if (selectedSettings != null) {
            /* get the scene from the controller */
            Scene model = selectedSettings.getModel2();
            /* see if the scenes have the same dimensions */
            Scene s2 = QMainApp.getMainWindow().getScene();
            if (model.getWidth() != s2.getWidth() || model.getHeight() != s2.getHeight()) {
                /* display a warning message */
                final String msg = Localizer.getInstance().format("importPages.size", new Object[] { file.getName(),
                        new Integer(s2.getWidth()), new Integer(s2.getHeight()), new Integer(model.getWidth()), new Integer(model.getHeight()) });
                JOptionPane.showMessageDialog(QMainApp.getMainWindow(), msg, Localizer
                        .getInstance().getString("importPages.title"), JOptionPane.WARNING_MESSAGE);
                if(!interruptChain)
                {
                    setCursor(Cursor.getDefaultCursor());
                    return;
                }
                
            }

            final Vector listItems = new Vector(model.getPageCount());
            int index=0;
            while (true) {
                if (index < model.getPageCount()) {
                    final Page page = (Page) model.getPageAt(index);
                    listItems.add(new ListItem(page));
                    index++;
                    if(interruptChain)
                    {
                        break;
                    }
                    continue;
                }
                fileList.setListData(listItems);
                break;
            }
 
            /* make sure something is selected */
            if (model.getPageCount() != 0)
            {
                fileList.setSelectedIndex(0);
            }
            
        }

        // setting the cursor back to default
        setCursor(Cursor.getDefaultCursor());
    }

    static JTextField getPathField(FileChooserDialog dialog) {
        return dialog.pathField;
    }

    static JList getFileList(FileChooserDialog dialog) {
        return dialog.fileList;
    }

    static UndoController getSelectedSettings(FileChooserDialog dialog) {
        return dialog.selectedSettings;
    }

    static PageThumbnail getPreviewPanel(FileChooserDialog dialog) {
        return dialog.previewPanel;
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char c = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars);
    }

}
