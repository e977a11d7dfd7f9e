/*
 * Shows one page of a document as a single shared Swing view: a PlayerCanvas centred in a scroll
 * pane, a command toolbar in the north slot, and floating docks on a layered panel. attachDocument
 * moves listener registration to the new model, hands the page layout to the superclass, builds
 * the docks on first use and installs a ToolManager driven by a SelectionTool. It then calls
 * setDocument, which shows the page and runs updateViews to refresh the docks, toolbar, subtitle
 * and edit menu. Property changes reported by the canvas and edition or profile events drive the
 * same refresh steps. Many loops check the static BaseDialog.interrupted flag and stop early when
 * it is set.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.command.FirstPageAction;
import renvelia.command.LastPageAction;
import renvelia.command.NextPageAction;
import renvelia.command.PrevPageAction;
import renvelia.command.QPreferenceCommand;
import renvelia.command.ToggleCommand;
import renvelia.command.UndoableAction;
import renvelia.command.action.ClearSelectionAction;
import renvelia.command.action.CopyCommand;
import renvelia.command.action.CutCommand;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.DuplicateCommand;
import renvelia.command.action.PasteAction;
import renvelia.command.action.RefreshCommand;
import renvelia.command.action.ReloadAction;
import renvelia.command.action.SelectAllCommand;
import renvelia.command.DocumentCommand;
import renvelia.command.actions.CreateLinkCommand;
import renvelia.command.actions.CreateTextCommand;
import renvelia.command.actions.DuplicatePageCommand;
import renvelia.command.actions.ImagePasteCommand;
import renvelia.command.actions.InsertCenteredCommand;
import renvelia.command.actions.InsertIconCommand;
import renvelia.command.actions.InsertTextBoxCommand;
import renvelia.command.actions.InsertTopLeftCommand;
import renvelia.command.actions.NewElementCommand;
import renvelia.command.actions.OpenDirectCommand;
import renvelia.command.actions.OpenImageCommand;
import renvelia.command.actions.ResetEditCommand;
import renvelia.command.navigation.ScrollCommand;
import renvelia.command.playback.PauseCommand;
import renvelia.command.playback.RecordCommand;
import renvelia.command.playback.StopCommand;
import renvelia.command.menu.DisplayModeCommand;
import renvelia.command.menu.ToggleDragPaneAction;
import renvelia.command.tools.LanguageCommand;
import renvelia.command.menu.PanelToggleCommand;
import renvelia.command.tools.PluginsCommand;
import renvelia.command.menu.TooltipToggleCommand;
import renvelia.item.BasicFigure;
import renvelia.activation.Config;
import renvelia.activation.EditionListener;
import renvelia.panel.ButtonGridPanel;
import renvelia.panel.LayeredDock;
import renvelia.panel.MeterPanel;
import renvelia.panel.PlaybackPanel;
import renvelia.export2.Document2;
import renvelia.export2.TreeNode;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.ProjectEvent;
import renvelia.export2.UndoController;
import renvelia.edit.EditorSettings;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.SelectTool;
import renvelia.edit.tools.SelectionTool;
import renvelia.edit.tools.ToolManager;
import renvelia.node.ChildNode;
import renvelia.node.ComponentNode;
import renvelia.node.GroupNode;
import renvelia.node.SceneNode;
import renvelia.panel.CanvasHeader;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.MenuHost;
import renvelia.toolbar.ViewToolBar;
import renvelia.profile.ProfileEvent;
import renvelia.profile.SettingsListener;
import renvelia.profile.ProfileManager;
import renvelia.border.ContainerItem;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.ui.CommonUtils;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class DocumentView extends ClipboardSelectionBase implements PropertyChangeListener, ComponentListener, EditionListener, MouseListener, SettingsListener {
    /**
     * Titles and mnemonics are read from Localizer once, when the class loads. Each mnemonic
     * string must be non-empty, or charAt(0) throws and class initialization fails.
     */
    private static final String fileMenuTitle = Localizer.getInstance().getString("menu.insert");
    private static final char fileMenuMnemonic = Localizer.getInstance().getString("menu.insert.mnemonic").charAt(0);
    private static final String editMenuTitle = Localizer.getInstance().getString("menu.edit");
    private static final char editMenuMnemonic = Localizer.getInstance().getString("menu.edit.mnemonic").charAt(0);
    private static final String toolsMenuTitle = Localizer.getInstance().getString("menu.tools");
    private static char toolsMenuMnemonic = Localizer.getInstance().getString("menu.tools.mnemonic").charAt(0);
    /**
     * The single view, created on the first call to getOrCreateInstance or to getInstance(true).
     */
    private static DocumentView instance;
    /**
     * When false, refreshCurrentPanel does nothing, so the north toolbar stays as it is.
     */
    protected boolean syncEnabled = true;
    /**
     * The page currently shown. It stays null until setDocument or a PROP_ACTIVE_PAGE event
     * supplies one, and many methods return early while it is null.
     */
    protected Page document;
    /**
     * Obtained from ToolManager the first time a non-null source is attached. addEditHandler and
     * removeEditHandler use it without a null check, so they need an attached document first.
     */
    private ToolManager interactionHandler;
    private ActionUpdatingMenu editMenu;
    private ActionUpdatingMenu fileMenu;
    private ActionUpdatingMenu toolsMenu;
    private PlayerCanvas canvas;
    private JScrollPane scrollPane;
    /**
     * The toolbar currently placed in the view's north slot.
     */
    private CommandToolBar currentPanel;
    /**
     * The three docks stay null until buildDocks runs. The middle dock also stays null on compact
     * layouts and restricted configurations, so every use checks for null.
     */
    private ButtonGridPanel topDock;
    private MeterPanel middleDock;
    private PlaybackPanel bottomDock;
    private FileDropListener dropHandler;
    private Spinner overlay;
    private LayeredDock dockPanel;
    /**
     * Class objects loaded by name the first time they are needed, then reused by
     * refreshSelection, canPaste and fireSelectionChanged.
     */
    static Class labelClassCache;
    static Class frameClassCache;
    static Class markerClassCache;
    static Class connectorClassCache;
    static Class groupClassCache;

    /**
     * With create false this returns the current instance, which is null before any creation.
     */
    public static DocumentView getInstance(boolean create) {
        return !create ? instance : getOrCreateInstance();
    }

    public static DocumentView getOrCreateInstance() {
        if (instance == null) {
            instance = new DocumentView();
        }

        return instance;
    }

    /**
     * buildUi must run first, because the canvas and scroll pane it creates are used by the
     * listener registration and attachDocument below. attachDocument(null, null) builds the docks,
     * since bottomDock is still null, and leaves the tool manager unset. setCurrentPanel(null)
     * then installs the default toolbar.
     */
    private DocumentView() {
        this.buildUi();
        this.editMenu = this.createEditMenu();
        this.fileMenu = this.createFileMenu();
        this.toolsMenu = this.createToolsMenu();
        this.canvas.addComponentListener(this);
        Config.addEditionListener(this);
        ProfileManager.addListener(this);
        this.attachDocument((Document2) null, (Page) null);
        this.setCurrentPanel((CommandToolBar) null);
        // Clears the look-and-feel action maps of the view, canvas and scroll pane before the
        // commands are bound.
        SwingUtilities.replaceUIActionMap(this, null);
        SwingUtilities.replaceUIActionMap(this.canvas, null);
        SwingUtilities.replaceUIActionMap(this.scrollPane, null);
        FirstPageAction.INSTANCE.bindTo(this);
        PrevPageAction.INSTANCE.bindTo(this);
        NextPageAction.INSTANCE.bindTo(this);
        LastPageAction.INSTANCE.bindTo(this);
        ScrollCommand.UP.bindTo(this);
        ScrollCommand.DOWN.bindTo(this);
        ScrollCommand.LEFT.bindTo(this);
        ScrollCommand.RIGHT.bindTo(this);
        ExecuteAction.executeAction.bindTo(this);
        RefreshCommand.INSTANCE.bindTo(this);
        ReloadAction.reloadAction.bindTo(this);
        SelectAllCommand.INSTANCE.bindTo(this);
        DocumentCommand.instance.bindTo(this);
        // Edition 3 gets no playback commands. editionChanged binds or unbinds them again when the
        // edition changes.
        if (Config.getEdition() != 3) {
            RecordCommand.instance.bindTo(this);
            renvelia.command.playback.ToggleCommand.instance.bindTo(this);
            PauseCommand.instance.bindTo(this);
            StopCommand.instance.bindTo(this);
            FirstPageAction.INSTANCE.bindTo(this);
        }

        // Removes focus traversal keys from the whole component tree built above.
        this.disableFocusTraversal(this);
    }

    /**
     * Clears the forward (0), backward (1) and up-cycle (2) focus traversal key sets on the
     * component and, recursively, on every descendant, so keys such as Tab no longer move focus
     * between them. Down-cycle keys are left as they are.
     */
    private void disableFocusTraversal(Component component) {
        component.setFocusTraversalKeys(0, Collections.EMPTY_SET);
        component.setFocusTraversalKeys(1, Collections.EMPTY_SET);
        component.setFocusTraversalKeys(2, Collections.EMPTY_SET);
        if (component instanceof Container) {
            Container container = (Container) component;

            for (int index = 0; index < container.getComponentCount(); ++index) {
                this.disableFocusTraversal(container.getComponent(index));
                // When the flag is set, the remaining siblings at this level are not visited.
                if (BaseDialog.interrupted) {
                    break;
                }
            }
        }

    }

    public PlaybackPanel getBottomDock() {
        return this.bottomDock;
    }

    public ButtonGridPanel getTopDock() {
        return this.topDock;
    }

    public MeterPanel getMiddleDock() {
        return this.middleDock;
    }

    public void attachDocument(Document2 source, Page page) {
        // the view and its selection tool follow the changes of the document it shows
        Document2 previous = this.getModel();
        // previous is the model the superclass holds before it is re-attached below. It is
        // unregistered only when a different source arrives.
        if (previous != null && previous != source) {
            previous.removeListener(this);
        }
        if (source != null) {
            source.addListener(this);
        }

        // A non-null page gives the superclass its layout as context. A null page attaches the
        // source with no context.
        if (page != null) {
            super.attach(source, page.getPageLayout());
            if (BaseDialog.interrupted) {
                super.attach(source, null);
            }
        } else {
            super.attach(source, null);
        }

        // The docks are built only once here, and bottomDock acts as the marker for all of them.
        // editionChanged rebuilds them later.
        if (this.bottomDock == null) {
            this.buildDocks();
        }

        // The first non-null source registers the tool manager as mouse, motion and key listener
        // on the canvas, which happens exactly once. A later, different source only replaces the
        // tool with a fresh SelectionTool, and re-attaching the same source keeps the current
        // tool.
        if (this.interactionHandler == null && source != null) {
            this.interactionHandler = ToolManager.getInstance();
            SelectionTool handler = new SelectionTool(this);
            this.interactionHandler.setCurrentTool(handler);
            this.canvas.addMouseListener(this.interactionHandler);
            this.canvas.addMouseMotionListener(this.interactionHandler);
            this.canvas.addKeyListener(this.interactionHandler);
        } else if (source != null && source != previous) {
            this.interactionHandler.setCurrentTool(new SelectionTool(this));
        }

        // The scroll pane is sized to the canvas plus the pane's insets. For example, an 800x600
        // canvas with 2-pixel insets on every side gives 804x604, used as both preferred and
        // maximum size, so the pane never grows past the page.
        if (source != null) {
            this.canvas.setDocument((UndoController) source);
            Insets insets = this.scrollPane.getInsets();
            Dimension size = new Dimension((int) ((double) insets.left + this.canvas.getSize().getWidth() + (double) insets.right), (int) ((double) insets.top + this.canvas.getSize().getHeight() + (double) insets.bottom));
            this.scrollPane.setPreferredSize(size);
            this.scrollPane.setMaximumSize(size);
        }

        // setDocument ignores null, so attaching with a null page keeps the previously shown page.
        this.setDocument(page);
    }

    /**
     * A null argument falls back to the default toolbar. clearActions runs even when the panel is
     * already shown, but the north slot changes only for a different panel: the old one is removed
     * and hidden, and the new one is added and made visible.
     */
    public void setCurrentPanel(CommandToolBar panel) {
        if (panel == null) {
            panel = this.newDefaultPanel();
        }

        panel.clearActions();
        QMainApp.getMainWindow().refreshLayout();
        if (panel != this.currentPanel) {
            if (this.currentPanel != null) {
                this.remove(this.currentPanel);
                this.currentPanel.setVisible(false);
            }

            panel.setVisible(true);
            this.add(panel, "North");
            this.currentPanel = panel;
            this.revalidate();
            this.repaint();
        }
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /**
     * Keeps the toolbar of a figure on screen while that figure is still on the page, and selects
     * it. The selection is cleared first. The first child of the page layout whose settings are
     * the current panel, and which matches the panel's handler (or any child if the handler is
     * null), is selected and the panel kept. If no child matches, the default toolbar is
     * installed.
     */
    private void refreshCurrentPanel() {
        boolean bypass = BaseDialog.interrupted;
        if (this.syncEnabled && this.document != null) {
            if (this.currentPanel == null) {
                this.setCurrentPanel(this.newDefaultPanel());
                return;
            }

            this.clearSelection();
            // the panels are shared by the figures of a kind: the one shown is the panel's handler
            MenuHost shown = this.currentPanel.getActionHandler();

            for (int index = 0; index < this.document.getPageLayout().getChildCount(); ++index) {
                TreeNode element = this.document.getPageLayout().getChild(index);
                // When interrupted, the method returns here with the selection already cleared and
                // the panel unchanged.
                if (bypass) {
                    return;
                }

                // A component node is compared through its wrapped component, so the handler may
                // be either the node itself or its component.
                Object figure = element instanceof ComponentNode ? ((ComponentNode) element).getComponent() : element;
                if ((shown == null || shown == figure || shown == element) && element.getSettings() == this.currentPanel) {
                    this.select(element);
                    this.currentPanel.clearActions();
                    return;
                }

                if (bypass) {
                    break;
                }
            }

            this.setCurrentPanel(this.newDefaultPanel());
        }
    }

    /**
     * Uses the toolbar from ViewToolBar.getInstance and points its handler at the current page
     * when there is one. With no page, its handler is left as it was.
     */
    private CommandToolBar newDefaultPanel() {
        CommandToolBar panel = ViewToolBar.getInstance();
        if (this.document != null) {
            panel.setActionHandler(this.document);
        }

        return panel;
    }

    /**
     * Shows the current page on the canvas and makes it the default toolbar's handler, null
     * included.
     */
    public void bindDocument() {
        this.canvas.showPage(this.document);
        ViewToolBar.getInstance().setActionHandler(this.document);
    }

    public void reload2() {
    }

    /**
     * The GridBagLayout panel with anchor 10 (CENTER) keeps the canvas centred when the viewport
     * is larger than the page. The view also listens to the canvas for property changes and mouse
     * entry or exit. The borderless scroll pane sits in the LayeredDock's content pane below a
     * CanvasHeader.
     */
    private void buildUi() {
        this.add(this.newDefaultPanel(), "North");
        this.canvas = new PlayerCanvas();
        this.canvas.addPropertyChangeListener(this);
        this.canvas.addMouseListener(this);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = 10;
        panel.add(new ContentPanel(this.canvas), constraints);
        this.scrollPane = new JScrollPane(panel);
        this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
        this.dockPanel = new LayeredDock();
        this.dockPanel.getContentPane().add(new CanvasHeader(), "North");
        this.dockPanel.getContentPane().add(this.scrollPane, "Center");
        this.add(this.dockPanel, "Center");
    }

    /**
     * Clears every dock item and creates new ones positioned from the main window's content pane,
     * so the main window must exist. With a 1200x900 content pane, the top dock gets (1200, 150).
     * If the top dock is 200 high, the middle dock gets (1200, 360), that is 150 + 200 + 10. The
     * bottom dock gets (600, 900). A new drop listener is attached to the drag pane on each call.
     */
    private void buildDocks() {
        Container contentPane = QMainApp.getMainWindow().getContentPane();
        this.dockPanel.clear();
        this.topDock = null;
        this.middleDock = null;
        this.bottomDock = null;
        Point location = new Point(contentPane.getWidth(), contentPane.getHeight() / 6);
        this.topDock = new ButtonGridPanel(location);
        this.dockPanel.addItem(this.topDock);
        if (!PlatformInfo.isCompactLayout() && !Config.isRestricted()) {
            Point middleLocation = new Point(location.x, location.y + this.topDock.getHeight() + 10);
            this.middleDock = new MeterPanel(middleLocation);
            this.dockPanel.addItem(this.middleDock);
        }

        location = new Point(contentPane.getWidth() / 2, contentPane.getHeight());
        this.bottomDock = new PlaybackPanel(location);
        this.dockPanel.addItem(this.bottomDock);
        this.dropHandler = new FileDropListener(this.dockPanel.getDragPane(), this);
    }

    /**
     * Covers the free layer with a new Spinner placed two levels above PALETTE_LAYER, so it paints
     * over items on the palette layer. hideOverlay removes the Spinner created by the latest call.
     */
    public void showOverlay() {
        this.overlay = new Spinner();
        Dimension size = this.dockPanel.getFreeLayer().getSize();
        Rectangle bounds = this.dockPanel.getFreeLayer().getBounds();
        this.overlay.setSize(size);
        this.overlay.setBounds(bounds);
        this.dockPanel.getFreeLayer().add(this.overlay, new Integer(JLayeredPane.PALETTE_LAYER + 2));
        this.invalidate();
        this.repaint();
    }

    public void hideOverlay() {
        if (this.overlay != null) {
            this.dockPanel.getFreeLayer().remove(this.overlay);
            this.repaint();
        }

    }

    public LayeredDock getDockPanel() {
        return this.dockPanel;
    }

    /**
     * The title is used as a Localizer key, and the localized text becomes the name.
     */
    public String getName() {
        return Localizer.getInstance().getString(this.getTitle());
    }

    public String getTitle() {
        return decodeString("");
    }

    /**
     * Returns null with no page. Otherwise it joins three parts as "A - B - C": the undo manager's
     * name, the page's display name, and the page number passed to CommonUtils.formatTime as a
     * long.
     */
    public String getSubtitle() {
        if (this.document == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(this.getModel().getUndoManager().getName() + " - ");
            buffer.append(this.document.getDisplayName());
            buffer.append(" - ");
            buffer.append(CommonUtils.formatTime((long) this.document.getPage()) + "");
            return buffer.toString();
        }
    }

    public Page getDocument() {
        return this.document;
    }

    public PlayerCanvas getCanvas() {
        return this.canvas;
    }

    /**
     * Pushes the tool over the current one. Valid only after a document has been attached.
     */
    public void addEditHandler(BaseTool handler) {
        this.interactionHandler.pushTool(handler);
    }

    public void finishEdit() {
        if (this.interactionHandler != null) {
            // back to the view's own tool
            BaseTool current = this.interactionHandler.getCurrentTool();
            // The current tool is read before reset and set back afterwards, so reset does not
            // leave the manager without it.
            this.interactionHandler.reset();
            this.interactionHandler.setCurrentTool(current);
        }

    }

    /**
     * Pops only when the given handler is the active one, so passing a handler that is not on top
     * leaves the stack untouched.
     */
    public void removeEditHandler(BaseTool handler) {
        if (this.interactionHandler.getActiveTool() == handler) {
            this.interactionHandler.popTool();
        }
    }

    public SceneNode getDocumentModel() {
        return this.document == null ? null : this.document.getPageLayout();
    }

    public SceneNode getCanvasModel() {
        return this.canvas.getHistory();
    }

    /**
     * The command's title serves as the button text, tooltip and accessible name, and the command
     * itself receives the button's action events.
     */
    void addToolButton(UndoableAction command, JToolBar toolBar) {
        String label = command.getTitle();
        JButton button = (JButton) toolBar.add(new JButton(label));
        button.setToolTipText(label);
        button.getAccessibleContext().setAccessibleName(label);
        button.addActionListener(command);
    }

    /**
     * The entries depend on configuration. Edition 3 leaves out the icon entry and the last group.
     * Restricted or partly restricted setups leave out the link, centred, text and top-left group.
     * editionChanged rebuilds this menu.
     */
    private ActionUpdatingMenu createFileMenu() {
        ActionUpdatingMenu menu = new ActionUpdatingMenu(fileMenuTitle);
        menu.setMnemonic(fileMenuMnemonic);
        menu.add(DuplicatePageCommand.instance.createMenuItem());
        menu.add(NewElementCommand.instance.createMenuItem());
        menu.add(ImagePasteCommand.instance.createMenuItem());
        if (Config.getEdition() != 3) {
            menu.add(InsertIconCommand.instance.createMenuItem());
        }

        if (!Config.isRestricted() && !Config.isPartlyRestricted()) {
            menu.addSeparator();
            menu.add(CreateLinkCommand.instance.createMenuItem());
            menu.add(InsertCenteredCommand.instance.createMenuItem());
            menu.add(CreateTextCommand.instance.createMenuItem());
            menu.add(InsertTopLeftCommand.instance.createMenuItem());
        }

        if (Config.getEdition() != 3) {
            menu.addSeparator();
            menu.add(OpenImageCommand.INSTANCE.createMenuItem());
            menu.add(OpenDirectCommand.INSTANCE.createMenuItem());
            menu.add(ResetEditCommand.instance.createMenuItem());
            menu.add(InsertTextBoxCommand.INSTANCE.createMenuItem());
        }

        return menu;
    }

    private ActionUpdatingMenu createEditMenu() {
        ActionUpdatingMenu menu = new ActionUpdatingMenu(editMenuTitle);
        menu.setMnemonic(editMenuMnemonic);
        menu.add(CutCommand.INSTANCE.createMenuItem());
        menu.add(CopyCommand.INSTANCE.createMenuItem());
        menu.add(PasteAction.pasteAction.createMenuItem());
        menu.add(DuplicateCommand.INSTANCE.createMenuItem());
        menu.add(ClearSelectionAction.clearSelectionAction.createMenuItem());
        return menu;
    }

    /**
     * The plugins entry appears only when the configuration is unrestricted and the layout is not
     * compact.
     */
    private ActionUpdatingMenu createToolsMenu() {
        ActionUpdatingMenu menu = new ActionUpdatingMenu(toolsMenuTitle);
        menu.setMnemonic(toolsMenuMnemonic);
        menu.add(DisplayModeCommand.INSTANCE.createMenuItem());
        menu.add(new JSeparator());
        menu.add(ToggleDragPaneAction.INSTANCE.createMenuItem());
        menu.add(TooltipToggleCommand.INSTANCE.createMenuItem());
        menu.add(PanelToggleCommand.INSTANCE.createMenuItem());
        menu.add(new JSeparator());
        menu.add(QPreferenceCommand.ACTION.createMenuItem());
        menu.add(LanguageCommand.INSTANCE.createMenuItem());
        if (!Config.isRestricted() && !PlatformInfo.isCompactLayout()) {
            menu.add(PluginsCommand.INSTANCE.createMenuItem());
        }

        menu.add(new JSeparator());
        menu.add(ToggleCommand.INSTANCE.createMenuItem());
        return menu;
    }

    /**
     * The cast throws ClassCastException if the attached model is not an UndoController.
     */
    public UndoController getRootView() {
        return (UndoController) this.getModel();
    }

    /**
     * A null page is ignored. The field is set before showPage and updateViews because both read
     * it. The label, frame and container refresh runs only when the editor's selection option is
     * enabled.
     */
    public void setDocument(Page document) {
        if (document != null) {
            this.document = document;
            this.canvas.showPage(this.document);
            this.requestFocus();
            this.updateViews();
            if (EditorSettings.getInstance().getSelectionOptions().isEnabled()) {
                this.refreshSelection();
            }
        }

    }

    /**
     * The bottom dock receives whether the canvas is running. The subtitle is fired with a null
     * old value, so listeners are notified even when the text has not changed.
     */
    public void updateViews() {
        if (this.document == null) {
            return;
        }

        if (this.bottomDock != null) {
            this.bottomDock.update(this.document, this.isSnapEnabled());
        }

        if (this.topDock != null) {
            this.topDock.refresh();
        }

        if (this.middleDock != null) {
            this.middleDock.refresh();
        }

        this.refreshCurrentPanel();
        SceneNode layout = this.document.getPageLayout();
        this.setContext(layout);
        this.firePropertyChange("subtitle", (Object) null, this.getSubtitle());
        this.editMenu.updateActions();
        this.repaint();
    }

    /**
     * Refreshes the first ListItem and the first SelectableNode the page finds by class, then
     * every ContainerItem it collects. The loop over containers stops early when interrupted is
     * set.
     */
    public void refreshSelection() {
        if (this.document == null) {
            return;
        }

        ListItem label = (ListItem) this.document.findByClass(labelClassCache == null ? (labelClassCache = loadClass("renvelia.border.ListItem")) : labelClassCache);
        if (label != null) {
            label.refresh();
        }

        SelectableNode frame = (SelectableNode) this.document.findByClass(frameClassCache == null ? (frameClassCache = loadClass("renvelia.border.SelectableNode")) : frameClassCache);
        if (frame != null) {
            frame.refresh();
        }

        // Starts with capacity 1 and grows by one element at a time.
        Vector markers = new Vector(1, 1);
        this.document.collectInstancesOf(markers, markerClassCache == null ? (markerClassCache = loadClass("renvelia.border.ContainerItem")) : markerClassCache);
        if (!markers.isEmpty()) {
            Enumeration elements = markers.elements();

            while (elements.hasMoreElements()) {
                ((ContainerItem) elements.nextElement()).refresh();
                if (BaseDialog.interrupted) {
                    break;
                }
            }
        }

    }

    /**
     * Adds the insert, edit and tools menus after the superclass has set the bar up. It adds the
     * menu objects that exist at this call, so menus rebuilt later by editionChanged reach a bar
     * only through another call.
     */
    public void setMenuBar(JMenuBar menuBar) {
        super.setMenuBar(menuBar);
        menuBar.add(this.fileMenu);
        menuBar.add(this.editMenu);
        menuBar.add(this.toolsMenu);
        menuBar.setBorderPainted(false);
    }

    public void undo() {
        this.canvas.start();
    }

    public void redo() {
        this.canvas.stop();
        this.editMenu.updateActions();
    }

    /**
     * The event's source must be an UndoController whose model is a Scene. The current page is
     * kept if the scene still contains it; otherwise the scene's first page is shown. The scene is
     * then marked modified and the subtitle refreshed.
     */
    public void filter(ProjectEvent event) {
        Scene pages = (Scene) ((UndoController) event.getSource()).getModel();
        this.setDocument(pages.containsChild(this.document) ? this.document : pages.getPageAt(0));
        super.filter(event);
        pages.setModified(true);
        this.firePropertyChange("subtitle", (Object) null, this.getSubtitle());
    }

    /**
     * After the superclass handles the event, the bottom dock is updated with the current page and
     * the canvas running state.
     */
    public void onFocusLost(ProjectEvent event) {
        super.onFocusLost(event);
        if (this.bottomDock != null) {
            this.bottomDock.update(this.document, this.isSnapEnabled());
        }

    }

    /**
     * Dispatches on the property name. When interrupted is not set, each matched branch fires the
     * subtitle, updates the edit menu and returns. When it is set, control falls through to the
     * later name checks and finally to the common subtitle update at the end. PROP_PAGE returns
     * without that update, and any other name only gets it.
     */
    public void propertyChange(PropertyChangeEvent event) {
        boolean bypass = BaseDialog.interrupted;
        if (event.getPropertyName().equals(PlayerCanvas.PROP_ACTIVE_PAGE)) {
            // A null active page ends handling with no refresh at all. Otherwise the field is
            // assigned directly rather than through setDocument, so showPage is not called again
            // for a page the canvas already reports.
            Page page = (Page) event.getNewValue();
            if (page == null) {
                return;
            }

            this.document = page;
            SceneNode layout = page.getPageLayout();
            this.setContext(layout);
            if (this.bottomDock != null) {
                this.bottomDock.update(page, this.isSnapEnabled());
            }

            if (this.topDock != null) {
                this.topDock.refresh();
            }

            if (this.middleDock != null) {
                this.middleDock.refresh();
            }

            this.refreshCurrentPanel();
            if (!bypass) {
                this.firePropertyChange("subtitle", (Object) null, this.getSubtitle());
                this.editMenu.updateActions();
                return;
            }
        }

        if (event.getPropertyName().equals(PlayerCanvas.PROP_STATE)) {
            // The new value must be a non-null Boolean, or unboxing throws. True pushes a
            // SelectTool over the current tool, and false returns to the base tool through
            // finishEdit.
            boolean editing = (Boolean) event.getNewValue();
            if (editing) {
                this.addEditHandler(new SelectTool(this));
                if (bypass) {
                    this.finishEdit();
                }
            } else {
                this.finishEdit();
            }

            if (this.bottomDock != null) {
                this.bottomDock.update(this.getDocument(), editing);
            }

            ToggleCommand.INSTANCE.refreshState();
            if (this.topDock != null) {
                this.topDock.refresh();
            }

            if (this.middleDock != null) {
                this.middleDock.refresh();
            }

            if (!bypass) {
                this.firePropertyChange("subtitle", (Object) null, this.getSubtitle());
                this.editMenu.updateActions();
                return;
            }
        }

        if (event.getPropertyName().equals(PlayerCanvas.PROP_POSITION)) {
            if (this.bottomDock != null) {
                // This branch passes isReadOnly to the bottom dock, and it reports the same canvas
                // running state as isSnapEnabled.
                this.bottomDock.update(this.getDocument(), this.isReadOnly());
            }

            this.refreshCurrentPanel();
            ToggleCommand.INSTANCE.refreshState();
            if (!bypass) {
                this.firePropertyChange("subtitle", (Object) null, this.getSubtitle());
                this.editMenu.updateActions();
                return;
            }
        }

        if (event.getPropertyName().equals(PlayerCanvas.PROP_PAGE)) {
            this.refreshCurrentPanel();
            return;
        }

        if (event.getPropertyName().equals(PlayerCanvas.PROP_SELECTION)) {
            this.refreshCurrentPanel();
        }

        this.firePropertyChange("subtitle", (Object) null, this.getSubtitle());
        this.editMenu.updateActions();
    }

    /**
     * Both isSnapEnabled and isReadOnly report whether the canvas is running.
     */
    public boolean isSnapEnabled() {
        return this.canvas.isRunning();
    }

    public boolean isReadOnly() {
        return this.canvas.isRunning();
    }

    /**
     * Returns true as soon as any item is a ComponentNode or GroupNode, and false for an empty
     * vector. When interrupted is set, the result is only whether the first item is a
     * ComponentNode.
     */
    public boolean isValid(Vector items) {
        boolean bypass = BaseDialog.interrupted;

        for (int index = 0; index < items.size(); ++index) {
            Object item = items.elementAt(index);
            boolean isLayoutItem = item instanceof ComponentNode;
            if (bypass) {
                return isLayoutItem;
            }

            if (isLayoutItem || item instanceof GroupNode) {
                return true;
            }

            if (bypass) {
                break;
            }
        }

        return false;
    }

    /**
     * The answer always comes from the superclass. This override only moves pasted items as a side
     * effect, and only when both the items and the current page are non-null. Each pasted
     * ComponentNode is compared with the ComponentNodes already on the page.
     */
    protected boolean canPaste(Vector items) {
        boolean bypass = BaseDialog.interrupted;
        if (items != null && this.document != null) {
            Vector existing = new Vector();
            this.document.collectInstancesOf(existing, connectorClassCache == null ? (connectorClassCache = loadClass("renvelia.node.ComponentNode")) : connectorClassCache);

            outer:
            for (int index = 0; index < items.size(); ++index) {
                Object item = items.elementAt(index);
                boolean isLayoutItem = item instanceof ComponentNode;
                if (bypass) {
                    return isLayoutItem;
                }

                if (isLayoutItem) {
                    ComponentNode pasted = (ComponentNode) item;
                    // Because && binds tighter than ||, this reads "SelectableNode, or ListItem
                    // while not interrupted". Such an item stops the scan of all remaining items.
                    if (pasted.getComponent() instanceof SelectableNode || pasted.getComponent() instanceof ListItem && !bypass) {
                        break;
                    }

                    // Shift a pasted item that would land on an existing one of the same kind and key
                    int existingIndex = 0;

                    while (true) {
                        if (existingIndex >= existing.size()) {
                            break;
                        }

                        ComponentNode other = (ComponentNode) existing.elementAt(existingIndex);
                        boolean sameClass = other.getClass().equals(pasted.getClass());
                        if (bypass) {
                            continue outer;
                        }

                        String key = other.getComponent() instanceof BasicFigure ? ((BasicFigure) other.getComponent()).getName() : null;
                        // Two nodes match when they are of the same class and have equal
                        // BasicFigure names, and two components that are not BasicFigures both
                        // count as null and so match. A match shifts the pasted item once by (10,
                        // 10), for example from (50, 40) to (60, 50). The inner loop then stops,
                        // so the new position is not checked again.
                        if (sameClass && java.util.Objects.equals(key, pasted.getComponent() instanceof BasicFigure ? ((BasicFigure) pasted.getComponent()).getName() : null)) {
                            Point2D location = pasted.getPosition();
                            pasted.setLocation(location.getX() + 10.0D, location.getY() + 10.0D);
                            if (!bypass) {
                                break;
                            }
                        }

                        ++existingIndex;
                        if (bypass) {
                            break outer;
                        }
                    }
                }

                if (bypass) {
                    break;
                }
            }
        }

        return super.canPaste(items);
    }

    /**
     * Returns the child count of the page layout, which is the position just after the last child.
     * Without a page or a layout, the superclass decides.
     */
    public int getIndex() {
        if (this.document != null) {
            SceneNode layout = this.document.getPageLayout();
            if (layout != null) {
                return layout.getChildCount();
            }
        }

        return super.getIndex();
    }

    /**
     * Refreshes the toolbar, then binds the four playback commands unless the edition is 3. The
     * labelled break skips the unbinding when the flag is clear. In edition 3, or when interrupted
     * is set, all four are unbound. The docks and both menus are then rebuilt.
     */
    public void editionChanged() {
        this.refreshCurrentPanel();
        registration:
        {
            if (Config.getEdition() != 3) {
                RecordCommand.instance.bindTo(this);
                renvelia.command.playback.ToggleCommand.instance.bindTo(this);
                PauseCommand.instance.bindTo(this);
                StopCommand.instance.bindTo(this);
                if (!BaseDialog.interrupted) {
                    break registration;
                }
            }

            RecordCommand.instance.unbindFrom(this);
            renvelia.command.playback.ToggleCommand.instance.unbindFrom(this);
            PauseCommand.instance.unbindFrom(this);
            StopCommand.instance.unbindFrom(this);
        }

        this.buildDocks();
        this.fileMenu = null;
        this.fileMenu = this.createFileMenu();
        this.toolsMenu = null;
        this.toolsMenu = this.createToolsMenu();
        this.repaint();
    }

    /**
     * When exactly one TreeNode is selected and it is a ChildNode with a GroupNode ancestor other
     * than itself, it is detached from that group and the group and main canvas are redrawn. The
     * viewer pages are refreshed and the scene marked modified only if a viewer panel exists. In
     * that case the superclass is not notified of the selection change.
     */
    public void fireSelectionChanged() {
        Collection selected = this.getSelected();
        if (selected != null && selected.size() == 1) {
            Object first = selected.iterator().next();
            if (first instanceof TreeNode) {
                TreeNode element = (TreeNode) first;
                GroupNode group = (GroupNode) element.findAncestorOfClass(groupClassCache == null ? (groupClassCache = loadClass("renvelia.node.GroupNode")) : groupClassCache);
                if (group != null && group != element && element instanceof ChildNode) {
                    group.detachChild((ChildNode) element);
                    group.refreshAll();
                    QMainApp.getMainWindow().getCanvas().repaint();
                    if (QMainApp.getMainWindow().getViewerPanel() != null) {
                        QMainApp.getMainWindow().getViewerPanel().refreshPages();
                        QMainApp.getMainWindow().getScene().setModified(true);
                    }

                    return;
                }
            }
        }

        super.fireSelectionChanged();
    }

    public void componentResized(ComponentEvent event) {
    }

    public void componentMoved(ComponentEvent event) {
    }

    /**
     * Registered on the canvas in the constructor, so the edit menu is updated whenever the canvas
     * becomes visible.
     */
    public void componentShown(ComponentEvent event) {
        this.editMenu.updateActions();
    }

    public void componentHidden(ComponentEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    /**
     * The view listens to the canvas, so entering it lets the tool manager choose the cursor, and
     * leaving it sets the default cursor on the view.
     */
    public void mouseEntered(MouseEvent event) {
        ToolManager.getInstance().updateCursor();
    }

    public void mouseExited(MouseEvent event) {
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Profile changes clear the toolbar's actions and refresh the top and middle docks. The bottom
     * dock is left as it is.
     */
    public void onEvent(ProfileEvent event) {
        if (this.currentPanel != null) {
            this.currentPanel.clearActions();
        }

        if (this.topDock != null) {
            this.topDock.refresh();
        }

        if (this.middleDock != null) {
            this.middleDock.refresh();
        }

    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers see an unchecked error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
     * positions 0, 5, 10 and so on share the first key. The result has the same length as the
     * input, and applying the method twice returns the original string.
     */
    private static String decodeString(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; ++index) {
            char current = chars[index];
            byte key = 0;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 107;
            }

            chars[index] = (char) (current ^ key);
        }

        return new String(chars);
    }
}
