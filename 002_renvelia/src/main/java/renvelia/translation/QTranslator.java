/*
 * Builds and runs the translation editor window: a key list on the left, the read-only source text
 * and the editable translation on the right, and a bottom area holding navigation buttons and
 * per-state statistics. The twelve action objects are created first, each with a reference to the
 * frame. They are then wrapped in menu items and buttons, and they reach back into the frame's
 * private state through the package-level static accessors at the end. Showing an entry goes
 * through showEntry. It first stores any edit to the previous entry's notes and marks the editor
 * dirty, then fills the fields and recomputes action states and statistics. Default close handling
 * is disabled, and WindowCloseHandler forwards window closing to the action held in saveAction.
 */
package renvelia.translation;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import renvelia.command.UndoableAction;
import renvelia.component.ActionUpdatingMenu;

import org.apache.log4j.Logger;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.LogUtils;
import lorrodor.common.util.PlatformInfo;

/**
 * Main window of the translation editor.
 * This sets up the menu bar as well as the GUI
 */
public class QTranslator extends JFrame {

    /**
     * Shared logger, used by saveEdits and handed to other classes in this package through
     * getLogger.
     */
    private static Logger logger = LogUtils.getLogger(xorString(""));

    private static final String EMPTY = "";

    /**
     * Key list with single selection; its selection listener is a SelectionHandler bound to this
     * frame.
     */
    private JList<TranslationEntry> entryList;

    private JLabel statusLabel;

    private JTextArea sourceArea;
    private JLabel translationLabel;
    private JTextArea translationArea;

    private JLabel totalCountLabel;

    private JLabel nonEmptyCountLabel;

    private JLabel typeOneCountLabel;

    private JLabel typeZeroCountLabel;

    private JLabel totalLengthLabel;

    private JLabel typeTwoLengthLabel;

    private JLabel typeOneLengthLabel;

    private JLabel typeZeroLengthLabel;

    private SaveAllAction newAction;

    private ExitAction saveAction;

    private FindAction helpAction;

    private FirstItemAction previousAction;

    private PreviousItemAction nextAction;

    private NextItemAction firstAction;

    private LastItemAction lastAction;

    private ShowAllAction deleteAction;

    private ShowDoneAction importAction;

    private ShowFuzzyAction exportAction;

    private ShowUntranslatedAction clearAction;

    private ApplyEditAction exitAction;

    /**
     * File placed in the platform cache directory; other classes reach it through getFile.
     */
    private File file;

    /**
     * Locales offered in each language submenu, in menu order.
     */
    private LinkedList supportedLocales;

    /**
     * Read and written only through the static accessors below.
     */
    private String currentName;

    private Locale currentLocale;

    /**
     * Entries counted by updateStatistics. The field is null until setEntries is called, and
     * updateStatistics then shows all zeros.
     */
    private Vector<TranslationEntry> entries;

    /**
     * Set by saveEdits when a translation changes and reset through setDirty. confirmClose prompts
     * only while it is true.
     */
    private boolean dirty;

    private boolean loading;

    /**
     * Entry currently shown; saveEdits writes the translation area back into its notes.
     */
    private TranslationEntry currentEntry;

    public static boolean suppressed;

    public static void main(final String[] args) throws Exception {
        // The look and feel is set before any component is created so that the frame is built with
        // it.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        new SystemInfo(xorString(""), xorString(""), //$NON-NLS-1$ //$NON-NLS-2$
                xorString(""), xorString(""), 1, false, "");     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Bundles are loaded before the frame is built, because createButtonBar fetches its button
        // icons from Localizer.
        Localizer.getInstance().loadBundles("renvelia/resources/app");                       //$NON-NLS-1$
        QExceptionManager.getInstance();
        final QTranslator frame = new QTranslator();
        frame.setSize(new Dimension(640, 480));
        // The size is set before centering because centerOnScreen reads the current bounds.
        frame.centerOnScreen();
        frame.invalidate();
        frame.setVisible(true);
    }

    public QTranslator() throws Exception {
        super("Renvelia Translation Editor");         //$NON-NLS-1$
        this.supportedLocales = new LinkedList();
        this.supportedLocales.add(Locale.ENGLISH);
        this.supportedLocales.add(Locale.FRENCH);
        this.supportedLocales.add(Locale.GERMAN);
        this.supportedLocales.add(Locale.ITALIAN);
        this.supportedLocales.add(Locale.JAPANESE);
        this.supportedLocales.add(Locale.SIMPLIFIED_CHINESE);
        this.supportedLocales.add(Locale.TRADITIONAL_CHINESE);
        this.supportedLocales.add(Locale.KOREAN);
        this.supportedLocales.add(new Locale("es")); //$NON-NLS-1$
        this.supportedLocales.add(new Locale("pt")); //$NON-NLS-1$
        this.supportedLocales.add(new Locale("nl")); //$NON-NLS-1$
        this.supportedLocales.add(new Locale("sv")); //$NON-NLS-1$
        this.supportedLocales.add(new Locale("ru")); //$NON-NLS-1$
        // The actions must exist before createMenuBar and createButtonBar wrap them, and before
        // refreshActions calls refreshState on each of them.
        this.newAction = new SaveAllAction(this);
        this.saveAction = new ExitAction(this);
        this.helpAction = new FindAction(this);
        this.previousAction = new FirstItemAction(this);
        this.nextAction = new PreviousItemAction(this);
        this.firstAction = new NextItemAction(this);
        this.lastAction = new LastItemAction(this);
        this.deleteAction = new ShowAllAction(this);
        this.importAction = new ShowDoneAction(this);
        this.exportAction = new ShowFuzzyAction(this);
        this.clearAction = new ShowUntranslatedAction(this);
        this.exitAction = new ApplyEditAction(this);
        this.setJMenuBar(this.createMenuBar());
        // The editor panel fills the center region and the buttons and statistics sit in the south
        // region.
        this.getContentPane().add(this.createEditorPanel(), "Center"); //$NON-NLS-1$
        this.getContentPane().add(this.createToolbarArea(), "South"); //$NON-NLS-1$
        this.dirty = false;
        this.loading = false;
        // Runs once all panels and labels exist, so that every action gets its initial state.
        this.refreshActions();
        this.file = new File(PlatformInfo.getCacheDirectory(), xorString("")); //$NON-NLS-1$
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); // closing is handled by the window listener
        this.addWindowListener(new WindowCloseHandler(this));
    }

    /**
     * Places the top-left corner so that the window's center matches the screen's. Example: on a
     * 1920x1080 screen, a 640x480 frame goes to (640, 300). A frame larger than the screen gets
     * negative coordinates.
     */
    public void centerOnScreen() {
        final Rectangle r = this.getBounds();
        final Point location = new Point(r.x, r.y);
        final Toolkit tk = Toolkit.getDefaultToolkit();
        final Dimension screen = tk.getScreenSize();
        location.x = (screen.width / 2) - (r.width / 2);
        location.y = (screen.height / 2) - (r.height / 2);
        this.setLocation(location);
    }

    /**
     * Returns whether closing may go ahead. With no unsaved changes it returns true at once.
     * Otherwise Yes runs newAction and then returns true, Cancel returns false, and No or
     * dismissing the dialog returns true without saving.
     */
    protected boolean confirmClose() {
        if (this.dirty) {
            final int option =
                    JOptionPane.showConfirmDialog(null, "Save the changed translations before closing?");//$NON-NLS-1$
            if (option == JOptionPane.YES_OPTION) {
                this.newAction.actionPerformed(null);
                if (suppressed) {
                    return true;
                }
                return true;
            } else if (option == JOptionPane.CANCEL_OPTION) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    protected JMenuBar createMenuBar() {
        final JMenuBar menubar = new JMenuBar();
        final JMenu fileMenu = new ActionUpdatingMenu("File"); //$NON-NLS-1$
        fileMenu.add(new JMenuItem(this.newAction));
        // Both language submenus share this group, so at most one locale item across the two
        // submenus is selected at a time.
        final ButtonGroup flavours = new ButtonGroup();
        // The first argument is appended to the submenu title, and the second is passed to every
        // LocaleAction in that submenu.
        fileMenu.add(this.createLanguageMenu("app", "renvelia.resources.app", flavours));//$NON-NLS-1$ //$NON-NLS-2$
        fileMenu.add(this.createLanguageMenu("menus", "renvelia.resources.menus", flavours));//$NON-NLS-1$ //$NON-NLS-2$
        fileMenu.add(new JSeparator());
        fileMenu.add(new JMenuItem(this.saveAction));
        menubar.add(fileMenu);
        final JMenu helpMenu = new ActionUpdatingMenu("Search"); //$NON-NLS-1$
        helpMenu.add(new JMenuItem(this.helpAction));
        menubar.add(helpMenu);
        final JMenu editMenu = new ActionUpdatingMenu("Edit"); //$NON-NLS-1$
        editMenu.add(new JMenuItem(this.importAction));
        editMenu.add(new JMenuItem(this.exportAction));
        editMenu.add(new JMenuItem(this.clearAction));
        editMenu.add(new JMenuItem(this.deleteAction));
        editMenu.add(new JSeparator());
        editMenu.add(new JMenuItem(this.previousAction));
        editMenu.add(new JMenuItem(this.nextAction));
        editMenu.add(new JMenuItem(this.firstAction));
        editMenu.add(new JMenuItem(this.lastAction));
        editMenu.add(new JSeparator());
        editMenu.add(new JMenuItem(this.exitAction));
        menubar.add(editMenu);
        return menubar;
    }

    /**
     * Creates one LocaleAction per entry in supportedLocales, in list order, and adds its menu
     * item first to the shared group and then to the submenu.
     */
    protected JMenu createLanguageMenu(final String language, final String nation, final ButtonGroup group) {
        final boolean sup = suppressed;
        final JMenu submenu = new ActionUpdatingMenu(xorString("") + language); //$NON-NLS-1$
        final Iterator iter = this.supportedLocales.iterator();
        while (iter.hasNext()) {
            final Locale locale = (Locale) iter.next();
            final LocaleAction action = new LocaleAction(this, nation, locale);
            final JMenuItem item = action.createMenuItem();
            group.add(item);
            if (sup) {
                break;
            }
            submenu.add(item);
            if (sup) {
                break;
            }
        }
        return submenu;
    }

    protected JComponent createEditorPanel() {
        // entry list on the left, source and translation split
        // vertically on the right
        final boolean sup = suppressed;
        final JPanel editorPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        // detail panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.anchor = GridBagConstraints.WEST;
        editorPanel.add(new JLabel("English"), gbc); //$NON-NLS-1$
        gbc.gridx = gbc.gridx + 1;
        // Mutating the same Insets object between adds is fine, because GridBagLayout keeps a copy
        // of the constraints on each add.
        gbc.insets.left = 20;
        editorPanel.add(new JLabel("Status:"), gbc); //$NON-NLS-1$
        gbc.gridx = gbc.gridx + 1;
        gbc.insets.left = 1;
        this.statusLabel = new JLabel();
        editorPanel.add(this.statusLabel, gbc);
        gbc.gridx = gbc.gridx + 1;
        // The glue in the last column takes all spare width, which keeps the labels packed to the
        // left.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        editorPanel.add(Box.createGlue(), gbc);
        gbc.gridx = 0;
        gbc.gridy = gbc.gridy + 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // Spans the four columns of row 0 and takes all spare space in both directions.
        gbc.gridwidth = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 3, 3, 3);
        this.sourceArea = new JTextArea(10, 10);
        this.sourceArea.setLineWrap(true);
        this.sourceArea.setWrapStyleWord(true);
        // The source text is read-only; only the translation area is edited and read back by
        // saveEdits.
        this.sourceArea.setEditable(false);
        editorPanel.add(new JScrollPane(this.sourceArea), gbc);
        // translation panel
        final JPanel translationPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.insets = new Insets(3, 3, 3, 3);
        gbc2.anchor = GridBagConstraints.WEST;
        this.translationLabel = new JLabel("Translation");           //$NON-NLS-1$
        translationPanel.add(this.translationLabel, gbc2);
        gbc2.gridy = gbc2.gridy + 1;
        gbc2.weightx = 1;
        gbc2.weighty = 1;
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.insets.top = 0;
        this.translationArea = new JTextArea(10, 10);
        this.translationArea.setWrapStyleWord(true);
        this.translationArea.setLineWrap(true);
        translationPanel.add(new JScrollPane(this.translationArea), gbc2);
        // entry panel
        final JPanel entriesPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.gridx = 0;
        gbc3.gridy = 0;
        gbc3.anchor = GridBagConstraints.WEST;
        gbc3.insets = new Insets(3, 3, 3, 3);
        entriesPanel.add(new JLabel("Keys"), gbc3);             //$NON-NLS-1$
        gbc3.gridy = gbc3.gridy + 1;
        gbc3.weightx = 1;
        gbc3.weighty = 1;
        gbc3.fill = GridBagConstraints.BOTH;
        gbc3.insets.top = 0;
        this.entryList = new JList<>();
        // Single selection means at most one key is selected at a time.
        this.entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.entryList.setCellRenderer(new EntryCellRenderer());
        this.entryList.addListSelectionListener(new SelectionHandler(this));
        entriesPanel.add(new JScrollPane(this.entryList), gbc3);
        // split the panes
        final ThinSplitPane detailSplitter =
                new ThinSplitPane(JSplitPane.VERTICAL_SPLIT, editorPanel, translationPanel);
        // A resize weight of 0.5 splits extra height equally between the source and translation
        // panels.
        detailSplitter.setResizeWeight(0.5);
        detailSplitter.setMinimumSize(new Dimension(30, 30));
        detailSplitter.setBorder(new EmptyBorder(0, 0, 0, 0));
        final ThinSplitPane masterSplitter =
                new ThinSplitPane(JSplitPane.HORIZONTAL_SPLIT, entriesPanel, detailSplitter);
        masterSplitter.setResizeWeight(0.5);
        // The key list starts 200 pixels wide, and later extra width is shared evenly because of
        // the 0.5 resize weight.
        masterSplitter.setDividerLocation(200);
        masterSplitter.setMinimumSize(new Dimension(30, 30));
        masterSplitter.setBorder(new EmptyBorder(0, 0, 0, 0));
        // wrap it all up
        final JPanel pp = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc4 = new GridBagConstraints();
        gbc4.gridx = 0;
        gbc4.gridy = 0;
        gbc4.weightx = 1;
        gbc4.weighty = 1;
        gbc4.fill = GridBagConstraints.BOTH;
        gbc4.insets = new Insets(5, 5, 5, 5);
        pp.add(masterSplitter, gbc4);
        if (sup) {
            UndoableAction.buttonCount++;
        }
        return pp;
    }

    protected JComponent createToolbarArea() {
        // button bar, separator and statistics stacked vertically
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        final JComponent buttons = this.createButtonBar();
        buttons.setMinimumSize(buttons.getPreferredSize()); // don't
        // shrink
        // button
        // bar
        mainPanel.add(buttons, gbc);
        gbc.gridy = gbc.gridy + 1;
        // The separator sits in row 1, between the button bar and the statistics panel.
        mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
        gbc.gridy = gbc.gridy + 1;
        final JComponent stats = this.createStatsPanel();
        stats.setMinimumSize(stats.getPreferredSize()); // don't shrink stats
        // panel
        mainPanel.add(stats, gbc);
        return mainPanel;
    }

    protected JComponent createButtonBar() {
        final boolean sup = suppressed;
        final JPanel buttonPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.anchor = GridBagConstraints.WEST;
        // Each button takes its text from its action and its icons from Localizer. The previous,
        // next and exit buttons put their text to the right of the icon; first and last put it to
        // the left.
        final JButton previous = new JButton(this.previousAction);
        previous.setHorizontalAlignment(SwingConstants.CENTER);
        previous.setHorizontalTextPosition(SwingConstants.RIGHT);
        previous.setIcon(Localizer.getInstance().getIcon(xorString("")));         //$NON-NLS-1$
        previous.setDisabledIcon(Localizer.getInstance().getIcon(xorString("")));         //$NON-NLS-1$
        final JButton next = new JButton(this.nextAction);
        next.setHorizontalAlignment(SwingConstants.CENTER);
        next.setHorizontalTextPosition(SwingConstants.RIGHT);
        next.setIcon(Localizer.getInstance().getIcon(xorString("")));         //$NON-NLS-1$
        next.setDisabledIcon(Localizer.getInstance().getIcon(xorString(""))); //$NON-NLS-1$
        final JButton first = new JButton(this.firstAction);
        first.setHorizontalAlignment(SwingConstants.CENTER);
        first.setHorizontalTextPosition(SwingConstants.LEFT);
        first.setIcon(Localizer.getInstance().getIcon(xorString("")));          //$NON-NLS-1$
        first.setDisabledIcon(Localizer.getInstance()
                .getIcon(xorString(""))); //$NON-NLS-1$
        final JButton last = new JButton(this.lastAction);
        last.setHorizontalAlignment(SwingConstants.CENTER);
        last.setHorizontalTextPosition(SwingConstants.LEFT);
        last.setIcon(Localizer.getInstance().getIcon(xorString("")));          //$NON-NLS-1$
        last.setDisabledIcon(Localizer.getInstance()
                .getIcon(xorString(""))); //$NON-NLS-1$
        final JButton exit = new JButton(this.exitAction);
        exit.setHorizontalAlignment(SwingConstants.CENTER);
        exit.setHorizontalTextPosition(SwingConstants.RIGHT);
        exit.setIcon(Localizer.getInstance()
                .getIcon(xorString("")));  //$NON-NLS-1$
        exit.setDisabledIcon(Localizer.getInstance().getIcon(xorString("")));         //$NON-NLS-1$
        gbc.gridx = 0;
        gbc.gridy = 0;
        // With weight 1 and horizontal fill in every column, the five buttons divide the bar's
        // width equally.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(previous, gbc);
        gbc.gridx = gbc.gridx + 1;
        buttonPanel.add(next, gbc);
        gbc.gridx = gbc.gridx + 1;
        buttonPanel.add(first, gbc);
        gbc.gridx = gbc.gridx + 1;
        buttonPanel.add(last, gbc);
        gbc.gridx = gbc.gridx + 1;
        buttonPanel.add(exit, gbc);
        if (UndoableAction.buttonCount != 0) {
            suppressed = (!sup);
        }
        return buttonPanel;
    }

    protected JComponent createStatsPanel() {
        final JPanel statsPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        // The eight labels start blank and are filled by updateStatistics, so they must exist
        // before updateStatistics first runs.
        this.totalCountLabel = new JLabel(EMPTY);
        this.nonEmptyCountLabel = new JLabel(EMPTY);
        this.typeOneCountLabel = new JLabel(EMPTY);
        this.typeZeroCountLabel = new JLabel(EMPTY);
        this.totalLengthLabel = new JLabel(EMPTY);
        this.typeTwoLengthLabel = new JLabel(EMPTY);
        this.typeOneLengthLabel = new JLabel(EMPTY);
        this.typeZeroLengthLabel = new JLabel(EMPTY);
        // The four rows sit side by side in columns 0 to 3. Each pairs a count label with a
        // source-length label, and only the last row leaves out the trailing separator.
        statsPanel.add(this.createStatRow("Total:", this.totalCountLabel, this.totalLengthLabel, true), //$NON-NLS-1$
                gbc);
        gbc.gridx = gbc.gridx + 1;
        statsPanel.add(this.createStatRow("Done:", this.nonEmptyCountLabel, this.typeTwoLengthLabel, //$NON-NLS-1$
                true), gbc);
        gbc.gridx = gbc.gridx + 1;
        statsPanel.add(this.createStatRow("Fuzzy:", this.typeOneCountLabel, this.typeOneLengthLabel, true),//$NON-NLS-1$
                gbc);
        gbc.gridx = gbc.gridx + 1;
        statsPanel.add(this.createStatRow("Untranslated:", this.typeZeroCountLabel, this.typeZeroLengthLabel, //$NON-NLS-1$
                false), gbc);
        return statsPanel;
    }

    /**
     * Lays out the caption, the count, a blank spacer, the length and glue along one row, with an
     * optional vertical separator at the right end.
     */
    protected JComponent createStatRow(final String label, final JLabel countLabel, final JLabel lengthLabel,
            final boolean drawSeparator) {
        // |label count spacer length|glue|optional separator|
        final JPanel rowPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.anchor = GridBagConstraints.WEST;
        rowPanel.add(new JLabel(label + EMPTY), gbc);
        gbc.gridx = gbc.gridx + 1;
        rowPanel.add(countLabel);
        gbc.gridx = gbc.gridx + 1;
        rowPanel.add(new JLabel(EMPTY), gbc);
        gbc.gridx = gbc.gridx + 1;
        rowPanel.add(lengthLabel, gbc);
        gbc.gridx = gbc.gridx + 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        rowPanel.add(Box.createGlue(), gbc);
        if (drawSeparator) {
            gbc.gridx = gbc.gridx + 1;
            gbc.weightx = 0;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.VERTICAL;
            // Vertical fill with a weighty of 1 lets the separator stretch to the row's full
            // height.
            rowPanel.add(new JSeparator(SwingConstants.VERTICAL), gbc);
        }
        return rowPanel;
    }

    /**
     * Writes the translation text back only when it differs from the current entry's notes, so
     * browsing without typing never sets dirty. Does nothing when no entry is shown.
     */
    protected void saveEdits() {
        if (this.currentEntry != null) {
            if (!this.translationArea.getText().equals(this.currentEntry.getNotes())) {
                // Logs the entry key together with the new translation text.
                logger.info(xorString("") + this.currentEntry.getKey()
                        + xorString("") + this.translationArea.getText()); //$NON-NLS-1$ //$NON-NLS-2$
                this.currentEntry.setNotes(this.translationArea.getText());
                this.dirty = true;
            }
        }
    }

    /**
     * saveEdits runs while currentEntry still points at the entry being left, so typed text lands
     * on that entry and not on the new one.
     */
    protected void showEntry(final TranslationEntry entry) {
        final boolean sup = suppressed;
        this.saveEdits();
        this.currentEntry = entry;
        if (entry != null) {
            // States 2, 1 and 0 map to Done, Fuzzy and Untranslated. Any other state leaves the
            // earlier status text in place.
            if (entry.getState() == 2) {
                this.statusLabel.setText("Done"); //$NON-NLS-1$
            }
            if (entry.getState() == 1) {
                this.statusLabel.setText("Fuzzy");          //$NON-NLS-1$
            }
            if (entry.getState() == 0) {
                this.statusLabel.setText("Untranslated");              //$NON-NLS-1$
            }
            this.sourceArea.setText(entry.getDefaultValue());
            this.translationArea.setText(entry.getNotes());
            if (sup) {
                this.statusLabel.setText(EMPTY);
                this.sourceArea.setText(EMPTY);
                this.translationArea.setText(EMPTY);
            }
        } else {
            // A null entry clears the status, source and translation fields.
            this.statusLabel.setText(EMPTY);
            this.sourceArea.setText(EMPTY);
            this.translationArea.setText(EMPTY);
        }
        // Action states and statistics are recomputed after every switch, including a switch to
        // null.
        this.refreshActions();
        this.updateStatistics();
    }

    /**
     * Counts each entry and sums the lengths of their default values, which are the source text
     * and not the translations, both in total and per state. Example: three entries with states 2,
     * 0, 0 and lengths 5, 3, 4 give Total 3/12, Done 1/5, Fuzzy 0/0 and Untranslated 2/7. An entry
     * whose state is not 0, 1 or 2 counts only towards the total.
     */
    protected void updateStatistics() {
        final boolean sup = suppressed;
        int totalCount = 0;
        int nonEmptyCount = 0;
        int typeOneCount = 0;
        int typeZeroCount = 0;
        int totalLength = 0;
        int typeTwoLength = 0;
        int typeOneLength = 0;
        int typeZeroLength = 0;
        if (this.entries != null) {
            for (int i = 0; i < this.entries.size(); i++) {
                final TranslationEntry entry = this.entries.get(i);
                final int length = entry.getDefaultValue().length();
                totalCount++;
                totalLength += length;
                if (sup) {
                    return;
                }
                if (entry.getState() == 2) {
                    nonEmptyCount++;
                    typeTwoLength += length;
                } else if (entry.getState() == 1) {
                    typeOneCount++;
                    typeOneLength += length;
                } else if (entry.getState() == 0) {
                    typeZeroCount++;
                    typeZeroLength += length;
                }
            }
        }
        this.totalCountLabel.setText(Integer.toString(totalCount));
        this.nonEmptyCountLabel.setText(Integer.toString(nonEmptyCount));
        this.typeOneCountLabel.setText(Integer.toString(typeOneCount));
        this.typeZeroCountLabel.setText(Integer.toString(typeZeroCount));
        this.totalLengthLabel.setText(Integer.toString(totalLength));
        this.typeTwoLengthLabel.setText(Integer.toString(typeTwoLength));
        this.typeOneLengthLabel.setText(Integer.toString(typeOneLength));
        this.typeZeroLengthLabel.setText(Integer.toString(typeZeroLength));
    }

    /**
     * Calls refreshState on each of the twelve actions. It runs at the end of construction and
     * after every entry switch.
     */
    protected void refreshActions() {
        this.newAction.refreshState();
        this.saveAction.refreshState();
        this.helpAction.refreshState();
        this.previousAction.refreshState();
        this.nextAction.refreshState();
        this.firstAction.refreshState();
        this.lastAction.refreshState();
        this.deleteAction.refreshState();
        this.importAction.refreshState();
        this.exportAction.refreshState();
        this.clearAction.refreshState();
        this.exitAction.refreshState();
    }

    /**
     * These package-level accessors let the action and handler classes in this package read and
     * set the frame's private fields. Each setter returns the value it assigned.
     */
    static ExitAction getSaveAction(final QTranslator translator) {
        return translator.saveAction;
    }

    static Vector getEntries(final QTranslator translator) {
        return translator.entries;
    }

    static File getFile(final QTranslator translator) {
        return translator.file;
    }

    static String getCurrentName(final QTranslator translator) {
        return translator.currentName;
    }

    static Locale getCurrentLocale(final QTranslator translator) {
        return translator.currentLocale;
    }

    static Logger getLogger() {
        return logger;
    }

    static boolean setDirty(final QTranslator translator, final boolean value) {
        return translator.dirty = value;
    }

    static boolean setLoading(final QTranslator translator, final boolean value) {
        return translator.loading = value;
    }

    static String setCurrentName(final QTranslator translator, final String value) {
        return translator.currentName = value;
    }

    static Vector setEntries(final QTranslator translator, final Vector value) {
        return translator.entries = value;
    }

    static JList getEntryList(final QTranslator translator) {
        return translator.entryList;
    }

    static Locale setCurrentLocale(final QTranslator translator, final Locale value) {
        return translator.currentLocale = value;
    }

    static JLabel getTranslationLabel(final QTranslator translator) {
        return translator.translationLabel;
    }

    static JTextArea getTranslationArea(final QTranslator translator) {
        return translator.translationArea;
    }

    static FirstItemAction getPreviousAction(final QTranslator translator) {
        return translator.previousAction;
    }

    static boolean isLoading(final QTranslator translator) {
        return translator.loading;
    }


    /**
     * XORs each character with one of five fixed key values, chosen by the character's index
     * modulo 5. Because XOR is its own inverse, applying the method twice returns the input, and
     * the output is always as long as the input.
     */
    private static String xorString(final String str) {
        final char[] chars = str.toCharArray();
        final int size = chars.length;

        for (int i = 0; i < size; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 22
                    : i % 5 == 1 ? 35
                    : i % 5 == 2 ? 10
                    : i % 5 == 3 ? 106
                    : 111));

        }

        return new String(chars);
    }
}
