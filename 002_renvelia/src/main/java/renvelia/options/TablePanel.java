package renvelia.options;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import renvelia.component.UiFactory;
import renvelia.export2.Scene;

/**
 * A panel for configuring option tables.
 *
 */
public class TablePanel
        extends JPanel
        implements RecordEditor, ActionListener {

    private static final String emptyText = "";

    /** The width to constrain the labels */
    private int labelWidth;

    /** The table */
    private JTable table;

    /** The table's rows */
    private Object[][] rows = {
        {new Boolean(false), decodeString(""), decodeString(""), decodeString("")},
        {new Boolean(false), decodeString(""), decodeString(""), decodeString("")},
        {new Boolean(false), decodeString(""), decodeString(""), decodeString("")},
        {new Boolean(false), decodeString(""), decodeString(""), decodeString("")},
        {new Boolean(false), decodeString(""), decodeString(""), decodeString("")},
        {new Boolean(false), decodeString(""), decodeString(""), decodeString("")}
    };

    /**
     * Constructs a new editor panel
     *
     * @param labelWidth The width to constrain the labels
     */
    public TablePanel(int labelWidth) {
        super();
        this.labelWidth = labelWidth;

        initComponents();
    }

    /**
     * Constructs the components for this panel.
     */
    private void initComponents() {
        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(UiFactory.createLink(decodeString(""),
                labelWidth), constraints);

        table = new JTable(new TableModelAdapter(this));
        table.getColumnModel().getColumn(0).setMinWidth(40);
        table.getColumnModel().getColumn(0).setMaxWidth(40);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowGrid(false);
        table.setTableHeader(null);

        JComboBox combo = new JComboBox();
        combo.addItem(decodeString(""));
        combo.addItem(decodeString(""));

        TableColumn column = table.getColumnModel().getColumn(2);
        column.setCellEditor(new DefaultCellEditor(combo));
        table.getColumnModel().getColumn(3).setCellRenderer(new DefaultTableCellRenderer());

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);

        constraints.gridy++;
        constraints.insets.top = UiFactory.getSmallGap().height;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(scrollPane, constraints);
    }

    /**
     * Binds nothing; this panel keeps no settings.
     *
     * @param base The object to bind
     */
    public void bind(Scene base) {

    }

    /**
     * Loads nothing; this panel keeps no settings.
     *
     * @param base The object to load from
     */
    public void load(Scene base) {

    }

    /**
     * Saves nothing; this panel keeps no settings.
     *
     * @param base The object to save to
     */
    public void save(Scene base) {

    }

    /**
     * Saves nothing; this panel keeps no settings.
     *
     * @param base The object to save to
     */
    public void saveValue(Scene base) {

    }

    /**
     * Returns true if this editor is applicable to the specified base
     * object.
     *
     * @param base The object to evaluate
     */
    public boolean isApplicable(Scene base) {
        return true;
    }

    /**
     * Invoked when an action is performed.
     */
    public void actionPerformed(ActionEvent event) {
    }

    /**
     * Returns the rows of the given panel.
     */
    static Object[][] getRows(TablePanel panel) {
        return panel.rows;
    }

    /**
     * Returns the table of the given panel.
     */
    static JTable getTable(TablePanel panel) {
        return panel.table;
    }

    /**
     * Decodes a string that was encoded with a repeating XOR key.
     */
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int lenght = chars.length;

        for (int i = 0; i < lenght; i++) {
            int pos = i;

            char character = chars[pos];

            int magicNumber = 0;
            int rest = i % 5;

            switch (rest) {
                case 0:
                    magicNumber = 8;
                    break;
                case 1:
                    magicNumber = 120;
                    break;
                case 2:
                    magicNumber = 64;
                    break;
                case 3:
                    magicNumber = 104;
                    break;
                default:
                    magicNumber = 15;
                    break;
            }

            chars[pos] = ((char) (character ^ magicNumber));
        }

        return (new String(chars));
    }

}
