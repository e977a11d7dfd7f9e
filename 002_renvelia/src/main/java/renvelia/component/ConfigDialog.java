/*
 * Edits a ValueItem in a dialog. A checkbox turns the item on or off, and a mode combo picks one
 * of three kinds, mapped to types 1, 2 and 3. An editable value combo swaps among three models:
 * two typed-entry histories and a list of the current scene's children. loadSettings copies the
 * item into the controls and must run before cancel, which writes the controls back into the same
 * item, trims the active history and repaints the current panel. Several methods read the static
 * BaseDialog.interrupted flag once at entry and take shorter or different paths when it is set.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import renvelia.QMainApp;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.item.ValueItem;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

/**
 * Dialog for editing the settings of a value item.
 */
public class ConfigDialog extends OkCancelDialog {
    /**
     * Upper bound on entries kept in the mode 1 and mode 2 models; cancel drops entries from the
     * last index until the shown model is back within it.
     */
    protected static final int maxHistorySize = 10;

    /**
     * These localized texts are resolved once, when the class is initialized, so a later change of
     * locale does not reach them.
     */
    protected static final String dialogTitle = Localizer.getInstance().getString("link.title");

    protected static final String emptyValueMessage = Localizer.getInstance().getString("link.empty");

    protected static final String checkBoxLabel = Localizer.getInstance().getString("link.enable");

    protected static final String borderTitle = Localizer.getInstance().getString("link.target");

    protected static final String firstOption = Localizer.getInstance().getString("link.web");

    protected static final String secondOption = Localizer.getInstance().getString("link.mail");

    protected static final String thirdOption = Localizer.getInstance().getString("link.page");

    /**
     * Item being edited; loadSettings sets it and cancel reads and writes it, so cancel before any
     * loadSettings call fails with a NullPointerException.
     */
    protected ValueItem settings;

    protected JCheckBox enableCheckBox;

    protected JComboBox modeCombo;

    protected JComboBox valueCombo;

    /**
     * Model for mode 1, seeded with a web prefix and grown by cancel with each new entry.
     */
    protected DefaultComboBoxModel historyModel;

    /**
     * Model for mode 2, seeded the same way with a mail prefix.
     */
    protected DefaultComboBoxModel recentModel;

    /**
     * Model for mode 3, refilled from the scene's children on every loadSettings call and shown in
     * a non-editable combo.
     */
    protected DefaultComboBoxModel listModel;

    /**
     * Created in createMainPanel, so setControlsEnabled and loadSettings depend on that method
     * having run first.
     */
    protected SourceSelectorPanel paramsPanel;

    public ConfigDialog(Frame owner, boolean modal) {
        super(owner, dialogTitle, modal);
    }

    /**
     * Each of the three rows uses REMAINDER width with horizontal fill, so they stack vertically
     * and stretch to the dialog width.
     */
    @Override
    protected JComponent createMainPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;

        panel.add(createEnableCheckBox(), constraints);

        panel.add(createValuePanel(), constraints);

        paramsPanel = new SourceSelectorPanel();
        panel.add(paramsPanel, constraints);
        return panel;
    }

    protected JComponent createEnableCheckBox() {
        enableCheckBox = new JCheckBox(checkBoxLabel);
        enableCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        enableCheckBox.addActionListener(new SelectionActionListener(this, null));

        return enableCheckBox;
    }

    protected JComponent createValuePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setBorder(BorderFactory.createTitledBorder(borderTitle));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 10, 10, 5);
        final String[] options = { firstOption, secondOption , thirdOption};
        modeCombo = new JComboBox(options);
        modeCombo.setPrototypeDisplayValue(CommonUtils.xPlaceholder(options));
        modeCombo.addItemListener(new SelectionStateListener(this, null));

        panel.add(modeCombo, constraints);

        historyModel = new DefaultComboBoxModel();
        // A fresh model is empty, so the prefix is inserted and becomes index 0, which
        // updateValueModel later selects.
        if (historyModel.getSize() == 0 || (historyModel.getSize() > 0 && historyModel.getElementAt(0).equals("")))
            historyModel.insertElementAt("http://", 0);

        recentModel = new DefaultComboBoxModel();
        if (recentModel.getSize() == 0 || (recentModel.getSize() > 0 && recentModel.getElementAt(0).equals("")))
            recentModel.insertElementAt("mailto:", 0);

        listModel = new DefaultComboBoxModel();

        valueCombo = new JComboBox(historyModel);
        valueCombo.setEditable(true);
        valueCombo.setRequestFocusEnabled(true);
        valueCombo.setFocusable(true);
        // The prototype sets the combo's preferred width from this string instead of from its
        // longest entry.
        valueCombo.setPrototypeDisplayValue(ValueItem.defaultValue() + decode(""));
        valueCombo.addItemListener(new FocusOnSelectListener(this, null));

        // GridBagLayout copies the constraints on each add, so these new insets, fill and width
        // affect only the value combo.
        constraints.insets = new Insets(5, 0, 10, 10);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        panel.add(valueCombo, constraints);

        return panel;
    }

    /**
     * Maps combo index 0, 1, 2 to types 1, 2, 3; no selection (index -1) also yields 1, so callers
     * always get a type from 1 to 3.
     */
    protected int selectedMode() {
        switch (modeCombo.getSelectedIndex()) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The parameters panel is active only when the dialog is enabled and mode 1 is chosen; for
     * example, enabled with mode 2 leaves it disabled.
     */
    protected void setControlsEnabled(boolean enabled) {
        modeCombo.setEnabled(enabled);
        valueCombo.setEnabled(enabled);
        paramsPanel.setControlsEnabled(enabled && selectedMode() == 1);
    }

    /**
     * Installs the model that matches the current mode and selects its first entry, making the
     * combo non-editable only for mode 3. With the interrupted flag set, mode 1 and mode 2 both
     * reach the code after the switch, which installs recentModel and then listModel. Mode 3 and
     * that tail call setSelectedIndex(0), which JComboBox rejects with an IllegalArgumentException
     * on an empty model, so listModel needs at least one child by then.
     */
    protected void updateValueModel() {
        boolean interruptChain = BaseDialog.interrupted;
        int mode = selectedMode();
        switch (mode) {
            case 1:
                valueCombo.setModel(historyModel);
                // Breaking here skips the early return below and reaches the shared code after the
                // switch.
                if(interruptChain)break;
                valueCombo.setSelectedIndex(0);
  
                // mode is 1 at this point, so this always leaves the combo editable.
                valueCombo.setEditable(mode != 3);
                return;
 
            case 2:
                break;

            case 3:
                valueCombo.setModel(listModel);
                valueCombo.setSelectedIndex(0);
                valueCombo.setEditable(mode != 3);
                return;

            default:
                valueCombo.setSelectedIndex(0);
                valueCombo.setEditable(mode != 3);
                return;
        }
        valueCombo.setModel(recentModel);
        if(!interruptChain)
        {
            valueCombo.setSelectedIndex(0);
            valueCombo.setEditable(mode != 3);
            return;
        }
        valueCombo.setModel(listModel);
        valueCombo.setSelectedIndex(0);
        valueCombo.setEditable(mode != 3);
    }

    /**
     * Loads the settings into the controls.
     * 
     * @param value
     */
    public void loadSettings(ValueItem value) {
        boolean interruptChain = BaseDialog.interrupted;
        settings = value;

        /* set the state of the selection checkbox */
        enableCheckBox.setSelected(settings.isSelected());

        /*
         * enable/disable the entire content depending on whether the checkbox was
         * selected
         */
        setControlsEnabled(settings.isSelected());

        /* get the scene that is being edited */
        Scene model = (Scene) ((DocumentView) QMainApp.getMainWindow().getCurrentPanel()).getDocument()
                .getContainer();

        /* load up the list of the scene's children */
        listModel.removeAllElements();

        // The casts above need the current panel to be a DocumentView whose document container is
        // a Scene. Children are added in iteration order, so mode 3 combo index i is child i. A
        // set interrupted flag leaves the list empty.
        Iterator it = model.childIterator();
        while (!interruptChain&&it.hasNext())
         {
            
            listModel.addElement(it.next());
         }
            
       /* set the value of the various controls */
        int type = settings.getType();
        if (type == 1) {
            modeCombo.setSelectedIndex(0);
            /* if the value does not exist in the historyModel, add it */
            if (settings.getValue() == null || settings.getValue().equals("") || historyModel.getIndexOf(settings.getValue()) >= 0) {
                // Empty values and values already in the history are selected as they are, so the
                // history gains no blank or duplicate entry.
                updateValueModel();
                valueCombo.setSelectedItem(settings.getValue());
                paramsPanel.setValue(settings);
                return;
            }
            /* insert the value in the history list if it is not already there */
            historyModel.insertElementAt(settings.getValue(), 0);
            // With the interrupted flag set this block is skipped and the tail runs instead, where
            // updateValueModel installs listModel rather than historyModel.
            if(!interruptChain)
            {
             updateValueModel();
            valueCombo.setSelectedItem(settings.getValue());
            paramsPanel.setValue(settings);
            return;  
            }
           
        }

        if (type == 2) {
            modeCombo.setSelectedIndex(1);
            /* if the value does not exist in the recentModel, add it */
            if (settings.getValue() == null || settings.getValue().equals("") || recentModel.getIndexOf(settings.getValue()) >= 0) {
                // Same rule as mode 1, applied to recentModel.
                updateValueModel();
                valueCombo.setSelectedItem(settings.getValue());
                
                paramsPanel.setValue(settings);
                return;
            }
            
            recentModel.insertElementAt(settings.getValue(), 0);
            if(!interruptChain)
            {
                updateValueModel();
                valueCombo.setSelectedItem(settings.getValue());
                paramsPanel.setValue(settings);
                return;  
            }
           
        }

        // Type 3 and any other type reach the tail; an unknown type keeps whatever mode the combo
        // already shows.
        if (type == 3) {
            modeCombo.setSelectedIndex(2);
        }

        // For type 3, setSelectedItem matches the stored value against the scene children by
        // equals; a value not in the non-editable list leaves the selection unchanged.
        updateValueModel();
        valueCombo.setSelectedItem(settings.getValue());

        paramsPanel.setValue(settings);

    }

    /**
     * Applies the values of the controls to the settings.
     */
    @Override
    public void cancel() {
        // Read once; when set, the history trim stops after one removal and leaves the apply
        // block, so value and type are not written back.
        boolean interruptChain = BaseDialog.interrupted;
        if (enableCheckBox.isSelected()) {
            int mode = selectedMode();
            Object value = valueCombo.getSelectedItem();

            // With nothing selected, the warning is shown and the method returns before
            // super.cancel(), leaving the item unchanged.
            if (value == null) {
                JOptionPane.showMessageDialog(this, emptyValueMessage, Localizer
                        .getInstance().getString("link.title"), JOptionPane.WARNING_MESSAGE);
                return;
            }

            apply: {
                // The blank check uses the trimmed text, but the untrimmed value is what gets
                // inserted and stored.
                if (mode == 1 || mode == 2) {
                    String s = ((String) value).trim();

                    DefaultComboBoxModel model = (DefaultComboBoxModel) valueCombo.getModel();
                    if(model.getSize() == 0 || model.getSize() > 0 && model.getIndexOf(value) < 0
                            && !s.equals("")) 
                    {
                        // the new value is unique, so add it to beginning of model
                        model.insertElementAt(value, 0);
                    }
                    // With maxHistorySize 10 and 11 entries, index 10 is removed; only the model
                    // currently shown by the combo is trimmed.
                    while (model.getSize() > maxHistorySize)
                    {
                        model.removeElementAt(model.getSize() - 1);
                        if(interruptChain)
                        {
                            break apply;
                        }
                    }
                       
                }
                else if (mode == 3) {
                    // The combo index is reused as a page index into the scene, so it is checked
                    // against getPageCount first.
                    final Scene model = (Scene) ((DocumentView) QMainApp
                            .getMainWindow().getCurrentPanel()).getDocument().getContainer();
                    int ndx = valueCombo.getSelectedIndex();
                    // The page set here is followed by settings.setValue(value) below, so the item
                    // receives both calls in turn.
                    if (ndx >= 0 && ndx < model.getPageCount()) {
                        Page page = (Page) model.getPageAt(ndx);
                        settings.setValue(page);
                        if(interruptChain)
                        {
                            settings.setValueText(null);
                        }
                        
                    }
                    else {
                        /* page is invalid */
                        settings.setValueText(null);
                    }
                }

                /* set the selected object */
                settings.setValue(value);

                /* set the mode */
                settings.setType(mode);
            }

            /* take the name from the parameters panel */
            settings.setName(paramsPanel.getValue());
        }

        /* set whether the item is selected */
        settings.setSelected(enableCheckBox.isSelected());

        /* force a repaint of the active view */
        QMainApp.getMainWindow().getCurrentPanel().repaint();

        // Reached for both enabled and disabled items, after the selected flag is stored and the
        // view repainted.
        super.cancel();
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5; for example,
     * index 7 uses the third key. Applying it twice returns the input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char c = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars);
    }

}
