package renvelia.component;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import renvelia.ui.FileImporter;
import renvelia.ui.ScreenSizes;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class RecordPanel extends JPanel implements TaskListener {

    public static final String placeholderText = "";
    public static final String blankText = "";

    private static final int rowHeight = PlatformInfo.isCompactLayout() ? 143 : 170;
    private static final String titleText = "";
    private static final String titleKey = Localizer
            .getInstance()
            .getString("imagelist.file");
    private static final String countKey = Localizer
            .getInstance()
            .getString("imagelist.size");
    private static final String emptyKey = Localizer
            .getInstance()
            .getString("imagelist.aspect");
    private static final String addKey = Localizer
            .getInstance()
            .getString("imagelist.add");
    private static final String deleteKey = Localizer
            .getInstance()
            .getString("imagelist.remove");
    private static final String extraKey = Localizer
            .getInstance()
            .getString("imagelist.toggleAspect");
    private UiFactory sizes;
    private int mode;
    private JLabel headerLabel;
    private Dimension size;
    private ImagePreviewPanel detailView;
    private JTable table;
    private FileTableModel model; //TableModel
    private JButton addButton;
    private JButton deleteButton;
    private JButton actionButton;
    private FileImporter eventBus;
    private boolean compact = PlatformInfo.isCompactLayout();

    public RecordPanel(int mode) {
        eventBus = new FileImporter();
        init(mode);
    }

    public void showSize(Dimension size) {
        this.size = size;
        String str = size.width + "\u00d7" + size.height; //$NON-NLS-1$
        String label = Localizer.getInstance().format(
                "imagelist.header",
                (Object) str); //$NON-NLS-1$
        headerLabel.setText(label);
    }

    private void init(int mode) {
        this.mode = mode;
        sizes = UiFactory.getInstance();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // row 1: title
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1f;
        c.weighty = 0f;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        if (compact) {
            c.insets.top = UiFactory.getSmallGap().height;
        }

        headerLabel = new JLabel(decode("")); //$NON-NLS-1$
        Font f = headerLabel.getFont();
        headerLabel.setFont(
                new Font(f.getName(), Font.BOLD, compact ? 12 : f.getSize()));
        add(headerLabel, c);
        showSize(ScreenSizes.getDefaultSize());

        c.gridy++;
        c.weightx = 1f;
        c.weighty = 1f;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets((compact ? 0 : UiFactory.getSmallGap().height),
                0, 0, 0);

        table = createTable();
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(100, 100));
        add(scroll, c);

        c.gridx++;
        c.weightx = 0f;
        c.insets = new Insets(UiFactory.getSmallGap().height,
                UiFactory.getButtonSpacing().width, 0, 0);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints pc = new GridBagConstraints();
        pc.weightx = pc.weighty = 1f;
        pc.gridx = 0;
        pc.gridy = 0;

        pc.fill = GridBagConstraints.BOTH;
        pc.anchor = GridBagConstraints.NORTHWEST;
        detailView = new ImagePreviewPanel(rowHeight);
        panel.add(detailView, pc);
        if (compact) {
            actionButton = createActionButton();
            ((JButton) actionButton).setFont(
                    ((JButton) actionButton).getFont().deriveFont(11f));
            pc.gridy++;
            pc.weighty = pc.weightx = 0f;
            pc.anchor = GridBagConstraints.CENTER;
            pc.fill = GridBagConstraints.NONE;
            pc.insets = new Insets(7, 0, 7, 0);
            panel.add(actionButton, pc);
        }
        add(panel, c);

        c.gridy++;
        c.gridx--;
        c.gridwidth = 2;
        c.weightx = 1f;
        c.weighty = 0f;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(UiFactory.getButtonSpacing().height, 0, 0, 0);

        add(buildButtonPanel(), c);
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = c.gridy = 0;
        c.insets = new Insets((compact ? 4 : UiFactory.getRowGap()), 0, 0, 0);
        c.fill = GridBagConstraints.NONE;

        addButton = UiFactory.createButton(addKey);
        addButton.addActionListener(new PrimaryActionListener(this));
        panel.add(addButton, c);

        // compact layout stacks the buttons vertically, otherwise side by side
        if (compact) {
            c.gridy++;
            c.insets = new Insets(UiFactory.getRowGap(), 0, UiFactory.getRowGap(),
                    0);
            if (BaseDialog.interrupted) {
                c.gridx++;
                c.insets = new Insets(UiFactory.getRowGap(), UiFactory.getRowGap(),
                        0, 0);
            }
        } else {
            c.gridx++;
            c.insets = new Insets(UiFactory.getRowGap(), UiFactory.getRowGap(),
                    0, 0);
        }

        deleteButton = UiFactory.createButton(deleteKey);
        deleteButton.addActionListener(new SecondaryActionListener(this));
        panel.add(deleteButton, c);

        if (!compact) {
            c.gridx++;
            actionButton = createActionButton();
            panel.add(actionButton, c);
        }

        c.gridx++;
        c.weightx = 1f;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(Box.createGlue(), c);

        return panel;
    }

    protected JButton createActionButton() {
        JButton button = UiFactory.createButton(extraKey);
        button.setEnabled(false);
        button.addActionListener(new TertiaryActionListener(this));
        return button;
    }

    public Vector getItems() {
        return model.getRows();
    }

    public void setVisible(boolean isVisible) {
        if (isVisible) {
            updateButtons();
        }
        super.setVisible(isVisible);
    }

    private void register() {
        eventBus.importFiles(this);
    }

    public void taskStarted(TaskEvent model) {
    }

    public void taskFinished(TaskEvent model) {
        Vector files = (Vector) model.getResult();
        if (files != null) {
            int oldCount = this.model.getRowCount();
            int last = this.model.addRows(files);
            int newCount = this.model.getRowCount();
            int first = last;
            table.changeSelection(first, first, false, false);
            updateButtons();
            firePropertyChange(decode(""), oldCount,
                    newCount);
        }
    }

    private void removeSelected() {
        int[] selected = table.getSelectedRows();
        int oldCount = model.getRowCount();
        model.removeRows(selected);
        int newCount = model.getRowCount();
        updateButtons();
        firePropertyChange(decode(""),
                oldCount, newCount);
    }

    public void deleteRows() {
        model.toggleRows(table.getSelectedRows());
    }

    private void updateButtons() {
        boolean hasItems = model.getRowCount() > 0;
        deleteButton.setEnabled(hasItems);
    }

    protected JTable createTable() {
        model = new FileTableModel(this, null);
        table = new JTable(model);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setColumnSelectionAllowed(false);

        TableColumn c = table.getColumnModel().getColumn(0);
        PathCellRenderer r1 = new PathCellRenderer(this);
        c.setCellRenderer(r1);

        c = table.getColumnModel().getColumn(1);
        DefaultTableCellRenderer r2 = new DefaultTableCellRenderer();
        r2.setHorizontalAlignment(SwingConstants.CENTER);
        c.setCellRenderer(r2);

        table.getSelectionModel().addListSelectionListener(
                new SelectionSyncListener(this));
        return table;
    }

    static Class cachedClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static String getTitleKey() {
        return titleKey;
    }

    static String getCountKey() {
        return countKey;
    }

    static String getEmptyKey() {
        return emptyKey;
    }

    static JTable tableOf(RecordPanel panel) {
        return panel.table;
    }

    static FileTableModel modelOf(RecordPanel panel) {
        return panel.model;
    }

    static ImagePreviewPanel detailViewOf(RecordPanel panel) {
        return panel.detailView;
    }

    static JButton actionButtonOf(RecordPanel panel) {
        return panel.actionButton;
    }

    static void doRegister(RecordPanel panel) {
        panel.register();
    }

    static void doRemove(RecordPanel panel) {
        panel.removeSelected();
    }

    /** Decodes an XOR-masked string. */
    private static String decode(String s1) {
        char[] cs = s1.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            int i1 = i;
            char c = cs[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 62;
                    break;
                case 1:
                    i2 = 44;
                    break;
                case 2:
                    i2 = 52;
                    break;
                case 3:
                    i2 = 48;
                    break;
                default:
                    i2 = 79;
                    break;
            }
            cs[i1] = (char) (c ^ i2);
        }
        return new String(cs);
    }

}
