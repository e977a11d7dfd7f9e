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
import renvelia.command.BaseCommand;
import renvelia.command.ClearCommand;
import renvelia.command.CopyCommand;
import renvelia.command.CutCommand;
import renvelia.command.DeleteSelectionCommand;
import renvelia.command.DuplicateCommand;
import renvelia.command.PasteCommand;
import renvelia.command.SelectAllCommand;
import renvelia.command.document.DocumentCommand;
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
import renvelia.command.navigation.FirstPageCommand;
import renvelia.command.navigation.LastPageCommand;
import renvelia.command.navigation.NextPageCommand;
import renvelia.command.navigation.PreviousPageCommand;
import renvelia.command.navigation.ScrollDownCommand;
import renvelia.command.navigation.ScrollLeftCommand;
import renvelia.command.navigation.ScrollRightCommand;
import renvelia.command.navigation.ScrollUpCommand;
import renvelia.command.playback.PauseCommand;
import renvelia.command.playback.PlayCommand;
import renvelia.command.playback.RecordCommand;
import renvelia.command.playback.RewindCommand;
import renvelia.command.playback.StopCommand;
import renvelia.command.menu.DisplayModeCommand;
import renvelia.command.tools.EditModeCommand;
import renvelia.command.tools.GridToggleCommand;
import renvelia.command.tools.LanguageCommand;
import renvelia.command.tools.OptionsCommand;
import renvelia.command.menu.PanelToggleCommand;
import renvelia.command.tools.PluginsCommand;
import renvelia.command.menu.TooltipToggleCommand;
import renvelia.config.Config;
import renvelia.activation.EditionListener;
import renvelia.dock.BottomDock;
import renvelia.dock.DockPanel;
import renvelia.dock.MiddleDock;
import renvelia.dock.TopDock;
import renvelia.document.Document;
import renvelia.document.Element;
import renvelia.export2.Page;
import renvelia.document.PageCollection;
import renvelia.export2.ProjectEvent;
import renvelia.export2.UndoController;
import renvelia.edit.EditorSettings;
import renvelia.edit.handler.CanvasEditHandler;
import renvelia.edit.handler.EditHandler;
import renvelia.edit.handler.InteractionManager;
import renvelia.edit.handler.ViewEditHandler;
import renvelia.layout.LayoutItem;
import renvelia.layout.PageLayout;
import renvelia.options.Options;
import renvelia.panel.CanvasHeader;
import renvelia.panel.DefaultPropertyPanel;
import renvelia.panel.PropertyPanel;
import renvelia.profile.ProfileEvent;
import renvelia.profile.ProfileListener;
import renvelia.profile.ProfileManager;
import renvelia.util.TimeFormat;
import renvelia.widget.group.GroupWidget;
import renvelia.widget.overlay.FrameOverlay;
import renvelia.widget.overlay.LabelOverlay;
import renvelia.widget.overlay.MarkerOverlay;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class DocumentView extends ClipboardSelectionBase implements PropertyChangeListener, ComponentListener, EditionListener, MouseListener, ProfileListener {
    private static final String fileMenuTitle = Localizer.getInstance().getString(decodeString(""));
    private static final char fileMenuMnemonic = Localizer.getInstance().getString(decodeString("")).charAt(0);
    private static final String editMenuTitle = Localizer.getInstance().getString(decodeString(""));
    private static final char editMenuMnemonic = Localizer.getInstance().getString(decodeString("")).charAt(0);
    private static final String toolsMenuTitle = Localizer.getInstance().getString(decodeString(""));
    private static char toolsMenuMnemonic = Localizer.getInstance().getString(decodeString("")).charAt(0);
    private static DocumentView instance;
    protected boolean syncEnabled = true;
    protected Page document;
    private InteractionManager interactionHandler;
    private ActionUpdatingMenu editMenu;
    private ActionUpdatingMenu fileMenu;
    private ActionUpdatingMenu toolsMenu;
    private PlayerCanvas canvas;
    private JScrollPane scrollPane;
    private PropertyPanel currentPanel;
    private TopDock topDock;
    private MiddleDock middleDock;
    private BottomDock bottomDock;
    private FileDropListener dropHandler;
    private Spinner overlay;
    private DockPanel dockPanel;
    static Class labelClassCache;
    static Class frameClassCache;
    static Class markerClassCache;
    static Class connectorClassCache;
    static Class groupClassCache;

    public static DocumentView getInstance(boolean create) {
        return !create ? instance : getOrCreateInstance();
    }

    public static DocumentView getOrCreateInstance() {
        if (instance == null) {
            instance = new DocumentView();
        }

        return instance;
    }

    private DocumentView() {
        this.buildUi();
        this.editMenu = this.createEditMenu();
        this.fileMenu = this.createFileMenu();
        this.toolsMenu = this.createToolsMenu();
        this.canvas.addComponentListener(this);
        Config.addListener(this);
        ProfileManager.addListener(this);
        this.attachDocument((Document) null, (Page) null);
        this.setCurrentPanel((PropertyPanel) null);
        SwingUtilities.replaceUIActionMap(this, null);
        SwingUtilities.replaceUIActionMap(this.canvas, null);
        SwingUtilities.replaceUIActionMap(this.scrollPane, null);
        FirstPageCommand.INSTANCE.register(this);
        PreviousPageCommand.INSTANCE.register(this);
        NextPageCommand.INSTANCE.register(this);
        LastPageCommand.INSTANCE.register(this);
        ScrollUpCommand.INSTANCE.register(this);
        ScrollDownCommand.INSTANCE.register(this);
        ScrollLeftCommand.INSTANCE.register(this);
        ScrollRightCommand.INSTANCE.register(this);
        DeleteSelectionCommand.INSTANCE.register(this);
        SelectAllCommand.INSTANCE.register(this);
        DocumentCommand.INSTANCE.register(this);
        if (Config.getMode() != 3) {
            RecordCommand.INSTANCE.register(this);
            PlayCommand.INSTANCE.register(this);
            PauseCommand.INSTANCE.register(this);
            StopCommand.INSTANCE.register(this);
            RewindCommand.INSTANCE.register(this);
        }

        this.disableFocusTraversal(this);
    }

    private void disableFocusTraversal(Component component) {
        component.setFocusTraversalKeys(0, Collections.EMPTY_SET);
        component.setFocusTraversalKeys(1, Collections.EMPTY_SET);
        component.setFocusTraversalKeys(2, Collections.EMPTY_SET);
        if (component instanceof Container) {
            Container container = (Container) component;

            for (int index = 0; index < container.getComponentCount(); ++index) {
                this.disableFocusTraversal(container.getComponent(index));
                if (BaseDialog.interrupted) {
                    break;
                }
            }
        }

    }

    public BottomDock getBottomDock() {
        return this.bottomDock;
    }

    public TopDock getTopDock() {
        return this.topDock;
    }

    public MiddleDock getMiddleDock() {
        return this.middleDock;
    }

    public void attachDocument(Document source, Page page) {
        if (page != null) {
            super.attachDocument(source, page.getPageLayout());
            if (BaseDialog.interrupted) {
                super.attachDocument(source, null);
            }
        } else {
            super.attachDocument(source, null);
        }

        if (this.bottomDock == null) {
            this.buildDocks();
        }

        if (this.interactionHandler == null && source != null) {
            this.interactionHandler = InteractionManager.getInstance();
            ViewEditHandler handler = new ViewEditHandler(this);
            this.interactionHandler.setDefaultHandler(handler);
            this.canvas.addMouseListener(this.interactionHandler);
            this.canvas.addMouseMotionListener(this.interactionHandler);
            this.canvas.addKeyListener(this.interactionHandler);
        }

        if (source != null) {
            this.canvas.setController((UndoController) source);
            Insets insets = this.scrollPane.getInsets();
            Dimension size = new Dimension((int) ((double) insets.left + this.canvas.getSize().getWidth() + (double) insets.right), (int) ((double) insets.top + this.canvas.getSize().getHeight() + (double) insets.bottom));
            this.scrollPane.setPreferredSize(size);
            this.scrollPane.setMaximumSize(size);
        }

        this.setDocument(page);
    }

    public void setCurrentPanel(PropertyPanel panel) {
        if (panel == null) {
            panel = this.newDefaultPanel();
        }

        panel.refresh();
        QMainApp.getMainWindow().refreshLayout();
        if (panel != this.currentPanel) {
            if (this.currentPanel != null) {
                this.remove(this.currentPanel);
                this.currentPanel.setActive(false);
            }

            panel.setActive(true);
            this.add(panel, decodeString(""));
            this.currentPanel = panel;
            this.revalidate();
            this.repaint();
        }
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    private void refreshCurrentPanel() {
        boolean bypass = BaseDialog.interrupted;
        if (this.syncEnabled && this.document != null) {
            if (this.currentPanel == null) {
                this.setCurrentPanel(this.newDefaultPanel());
                return;
            }

            this.clearSelection();

            for (int index = 0; index < this.document.getPageLayout().getCount(); ++index) {
                Element element = this.document.getPageLayout().getElement(index);
                if (bypass) {
                    return;
                }

                if (element.getPanel() == this.currentPanel) {
                    this.selectItem(element);
                    this.currentPanel.refresh();
                    return;
                }

                if (bypass) {
                    break;
                }
            }

            this.setCurrentPanel(this.newDefaultPanel());
        }
    }

    private PropertyPanel newDefaultPanel() {
        PropertyPanel panel = DefaultPropertyPanel.getInstance();
        if (this.document != null) {
            panel.setPage(this.document);
        }

        return panel;
    }

    public void bindDocument() {
        this.canvas.setPage(this.document);
        DefaultPropertyPanel.getInstance().setPage(this.document);
    }

    public void reload2() {
    }

    private void buildUi() {
        this.add(this.newDefaultPanel(), decodeString(""));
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
        this.dockPanel = new DockPanel();
        this.dockPanel.getCenterPanel().add(new CanvasHeader(), decodeString(""));
        this.dockPanel.getCenterPanel().add(this.scrollPane, decodeString(""));
        this.add(this.dockPanel, decodeString(""));
    }

    private void buildDocks() {
        Container contentPane = QMainApp.getMainWindow().getContentPane();
        this.dockPanel.clear();
        this.topDock = null;
        this.middleDock = null;
        this.bottomDock = null;
        Point location = new Point(contentPane.getWidth(), contentPane.getHeight() / 6);
        this.topDock = new TopDock(location);
        this.dockPanel.addDock(this.topDock);
        if (!PlatformInfo.isCompactLayout() && !Config.isViewer()) {
            Point middleLocation = new Point(location.x, location.y + this.topDock.getHeight() + 10);
            this.middleDock = new MiddleDock(middleLocation);
            this.dockPanel.addDock(this.middleDock);
        }

        location = new Point(contentPane.getWidth() / 2, contentPane.getHeight());
        this.bottomDock = new BottomDock(location);
        this.dockPanel.addDock(this.bottomDock);
        this.dropHandler = new FileDropListener(this.dockPanel.getDropArea(), this);
    }

    public void showOverlay() {
        this.overlay = new Spinner();
        Dimension size = this.dockPanel.getOverlayLayer().getSize();
        Rectangle bounds = this.dockPanel.getOverlayLayer().getBounds();
        this.overlay.setSize(size);
        this.overlay.setBounds(bounds);
        this.dockPanel.getOverlayLayer().add(this.overlay, new Integer(JLayeredPane.PALETTE_LAYER + 2));
        this.invalidate();
        this.repaint();
    }

    public void hideOverlay() {
        if (this.overlay != null) {
            this.dockPanel.getOverlayLayer().remove(this.overlay);
            this.repaint();
        }

    }

    public DockPanel getDockPanel() {
        return this.dockPanel;
    }

    public String getName() {
        return Localizer.getInstance().getString(this.getTitle());
    }

    public String getTitle() {
        return decodeString("");
    }

    public String getSubtitle() {
        if (this.document == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(this.getModel().getProject().getName() + decodeString(""));
            buffer.append(this.document.getPageName());
            buffer.append(decodeString(""));
            buffer.append(TimeFormat.format((long) (this.document.getEnd() - this.document.getStart())) + "");
            return buffer.toString();
        }
    }

    public Page getDocument() {
        return this.document;
    }

    public PlayerCanvas getCanvas() {
        return this.canvas;
    }

    public void addEditHandler(EditHandler handler) {
        this.interactionHandler.addHandler(handler);
    }

    public void finishEdit() {
        if (this.interactionHandler != null) {
            this.interactionHandler.reset();
        }

    }

    public void removeEditHandler(EditHandler handler) {
        this.interactionHandler.removeHandler(handler);
    }

    public PageLayout getDocumentModel() {
        return this.document == null ? null : this.document.getPageLayout();
    }

    public PageLayout getCanvasModel() {
        return this.canvas.getPageLayout();
    }

    void addToolButton(BaseCommand command, JToolBar toolBar) {
        String label = command.getLabel();
        JButton button = (JButton) toolBar.add(new JButton(label));
        button.setToolTipText(label);
        button.getAccessibleContext().setAccessibleName(label);
        button.addActionListener(command);
    }

    private ActionUpdatingMenu createFileMenu() {
        ActionUpdatingMenu menu = new ActionUpdatingMenu(fileMenuTitle);
        menu.setMnemonic(fileMenuMnemonic);
        menu.add(DuplicatePageCommand.INSTANCE.createMenuItem());
        menu.add(NewElementCommand.INSTANCE.createMenuItem());
        menu.add(ImagePasteCommand.INSTANCE.createMenuItem());
        if (Config.getMode() != 3) {
            menu.add(InsertIconCommand.INSTANCE.createMenuItem());
        }

        if (!Config.isViewer() && !Config.isEmbedded()) {
            menu.addSeparator();
            menu.add(CreateLinkCommand.INSTANCE.createMenuItem());
            menu.add(InsertCenteredCommand.INSTANCE.createMenuItem());
            menu.add(CreateTextCommand.INSTANCE.createMenuItem());
            menu.add(InsertTopLeftCommand.INSTANCE.createMenuItem());
        }

        if (Config.getMode() != 3) {
            menu.addSeparator();
            menu.add(OpenImageCommand.INSTANCE.createMenuItem());
            menu.add(OpenDirectCommand.INSTANCE.createMenuItem());
            menu.add(ResetEditCommand.INSTANCE.createMenuItem());
            menu.add(InsertTextBoxCommand.INSTANCE.createMenuItem());
        }

        return menu;
    }

    private ActionUpdatingMenu createEditMenu() {
        ActionUpdatingMenu menu = new ActionUpdatingMenu(editMenuTitle);
        menu.setMnemonic(editMenuMnemonic);
        menu.add(CutCommand.INSTANCE.createMenuItem());
        menu.add(CopyCommand.INSTANCE.createMenuItem());
        menu.add(PasteCommand.INSTANCE.createMenuItem());
        menu.add(DuplicateCommand.INSTANCE.createMenuItem());
        menu.add(ClearCommand.INSTANCE.createMenuItem());
        return menu;
    }

    private ActionUpdatingMenu createToolsMenu() {
        ActionUpdatingMenu menu = new ActionUpdatingMenu(toolsMenuTitle);
        menu.setMnemonic(toolsMenuMnemonic);
        menu.add(DisplayModeCommand.INSTANCE.createMenuItem());
        menu.add(new JSeparator());
        menu.add(GridToggleCommand.INSTANCE.createMenuItem());
        menu.add(TooltipToggleCommand.INSTANCE.createMenuItem());
        menu.add(PanelToggleCommand.INSTANCE.createMenuItem());
        menu.add(new JSeparator());
        menu.add(OptionsCommand.INSTANCE.createMenuItem());
        menu.add(LanguageCommand.INSTANCE.createMenuItem());
        if (!Config.isViewer() && !PlatformInfo.isCompactLayout()) {
            menu.add(PluginsCommand.INSTANCE.createMenuItem());
        }

        menu.add(new JSeparator());
        menu.add(EditModeCommand.INSTANCE.createMenuItem());
        return menu;
    }

    public UndoController getRootView() {
        return (UndoController) this.getModel();
    }

    public void setDocument(Page document) {
        if (document != null) {
            this.document = document;
            this.canvas.setPage(this.document);
            this.requestFocus();
            this.updateViews();
            if (EditorSettings.getInstance().getSelectionOptions().isEnabled()) {
                this.refreshSelection();
            }
        }

    }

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
        PageLayout layout = this.document.getPageLayout();
        this.setPageLayout(layout);
        this.firePropertyChange(decodeString(""), (Object) null, this.getSubtitle());
        this.editMenu.updateActions();
        this.repaint();
    }

    public void refreshSelection() {
        if (this.document == null) {
            return;
        }

        LabelOverlay label = (LabelOverlay) this.document.findElement(labelClassCache == null ? (labelClassCache = loadClass(decodeString(""))) : labelClassCache);
        if (label != null) {
            label.refresh();
        }

        FrameOverlay frame = (FrameOverlay) this.document.findElement(frameClassCache == null ? (frameClassCache = loadClass(decodeString(""))) : frameClassCache);
        if (frame != null) {
            frame.refresh();
        }

        Vector markers = new Vector(1, 1);
        this.document.collectElements(markers, markerClassCache == null ? (markerClassCache = loadClass(decodeString(""))) : markerClassCache);
        if (!markers.isEmpty()) {
            Enumeration elements = markers.elements();

            while (elements.hasMoreElements()) {
                ((MarkerOverlay) elements.nextElement()).refresh();
                if (BaseDialog.interrupted) {
                    break;
                }
            }
        }

    }

    public void setMenuBar(JMenuBar menuBar) {
        super.setMenuBar(menuBar);
        menuBar.add(this.fileMenu);
        menuBar.add(this.editMenu);
        menuBar.add(this.toolsMenu);
        menuBar.setBorderPainted(false);
    }

    public void undo() {
        this.canvas.undo();
    }

    public void redo() {
        this.canvas.redo();
        this.editMenu.updateActions();
    }

    public void filter(ProjectEvent event) {
        PageCollection pages = (PageCollection) ((UndoController) event.getSource()).getModel();
        this.setDocument(pages.contains((Element) this.document) ? this.document : (Page) pages.getPage(0));
        super.filter(event);
        this.document.setModified(true);
        this.firePropertyChange(decodeString(""), (Object) null, this.getSubtitle());
    }

    public void onFocusLost(ProjectEvent event) {
        super.onFocusLost(event);
        if (this.bottomDock != null) {
            this.bottomDock.update(this.document, this.isSnapEnabled());
        }

    }

    public void propertyChange(PropertyChangeEvent event) {
        boolean bypass = BaseDialog.interrupted;
        if (event.getPropertyName().equals(decodeString(""))) {
            Page page = (Page) event.getNewValue();
            if (page == null) {
                return;
            }

            this.document = page;
            PageLayout layout = page.getPageLayout();
            this.setPageLayout(layout);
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
                this.firePropertyChange(decodeString(""), (Object) null, this.getSubtitle());
                this.editMenu.updateActions();
                return;
            }
        }

        if (event.getPropertyName().equals(PlayerCanvas.PROP_STATE)) {
            boolean editing = (Boolean) event.getNewValue();
            if (editing) {
                this.addEditHandler(new CanvasEditHandler(this));
                if (bypass) {
                    this.finishEdit();
                }
            } else {
                this.finishEdit();
            }

            if (this.bottomDock != null) {
                this.bottomDock.update(this.getDocument(), editing);
            }

            EditModeCommand.INSTANCE.updateState();
            if (this.topDock != null) {
                this.topDock.refresh();
            }

            if (this.middleDock != null) {
                this.middleDock.refresh();
            }

            if (!bypass) {
                this.firePropertyChange(decodeString(""), (Object) null, this.getSubtitle());
                this.editMenu.updateActions();
                return;
            }
        }

        if (event.getPropertyName().equals(PlayerCanvas.PROP_POSITION)) {
            if (this.bottomDock != null) {
                this.bottomDock.update(this.getDocument(), this.isReadOnly());
            }

            this.refreshCurrentPanel();
            EditModeCommand.INSTANCE.updateState();
            if (!bypass) {
                this.firePropertyChange(decodeString(""), (Object) null, this.getSubtitle());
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

        this.firePropertyChange(decodeString(""), (Object) null, this.getSubtitle());
        this.editMenu.updateActions();
    }

    public boolean isSnapEnabled() {
        return this.canvas.isSnapEnabled();
    }

    public boolean isReadOnly() {
        return Options.getInstance().isReadOnly();
    }

    public boolean isValid(Vector items) {
        boolean bypass = BaseDialog.interrupted;

        for (int index = 0; index < items.size(); ++index) {
            Object item = items.elementAt(index);
            boolean isLayoutItem = item instanceof LayoutItem;
            if (bypass) {
                return isLayoutItem;
            }

            if (isLayoutItem || item instanceof GroupWidget) {
                return true;
            }

            if (bypass) {
                break;
            }
        }

        return false;
    }

    protected boolean canPaste(Vector items) {
        boolean bypass = BaseDialog.interrupted;
        if (items != null && this.document != null) {
            Vector existing = new Vector();
            this.document.collectElements(existing, connectorClassCache == null ? (connectorClassCache = loadClass(decodeString(""))) : connectorClassCache);

            outer:
            for (int index = 0; index < items.size(); ++index) {
                Object item = items.elementAt(index);
                boolean isLayoutItem = item instanceof LayoutItem;
                if (bypass) {
                    return isLayoutItem;
                }

                if (isLayoutItem) {
                    LayoutItem pasted = (LayoutItem) item;
                    if (pasted.getOwner() instanceof FrameOverlay || pasted.getOwner() instanceof LabelOverlay && !bypass) {
                        break;
                    }

                    // Shift a pasted item that would land on an existing one of the same kind and key
                    int existingIndex = 0;

                    while (true) {
                        if (existingIndex >= existing.size()) {
                            break;
                        }

                        LayoutItem other = (LayoutItem) existing.elementAt(existingIndex);
                        boolean sameClass = other.getClass().equals(pasted.getClass());
                        if (bypass) {
                            continue outer;
                        }

                        if (sameClass && other.getKey().equals(pasted.getKey())) {
                            Point2D location = pasted.getLocation();
                            pasted.setLocation(new Point((int) (location.getX() + 10.0D), (int) (location.getY() + 10.0D)));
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

    public int getIndex() {
        if (this.document != null) {
            PageLayout layout = this.document.getPageLayout();
            if (layout != null) {
                return layout.getCount();
            }
        }

        return super.getIndex();
    }

    public void editionChanged() {
        this.refreshCurrentPanel();
        registration:
        {
            if (Config.getMode() != 3) {
                RecordCommand.INSTANCE.register(this);
                PlayCommand.INSTANCE.register(this);
                PauseCommand.INSTANCE.register(this);
                StopCommand.INSTANCE.register(this);
                if (!BaseDialog.interrupted) {
                    break registration;
                }
            }

            RecordCommand.INSTANCE.unregister(this);
            PlayCommand.INSTANCE.unregister(this);
            PauseCommand.INSTANCE.unregister(this);
            StopCommand.INSTANCE.unregister(this);
        }

        this.buildDocks();
        this.fileMenu = null;
        this.fileMenu = this.createFileMenu();
        this.toolsMenu = null;
        this.toolsMenu = this.createToolsMenu();
        this.repaint();
    }

    public void fireSelectionChanged() {
        Collection selected = this.getSelected();
        if (selected != null && selected.size() == 1) {
            Object first = selected.iterator().next();
            if (first instanceof Element) {
                Element element = (Element) first;
                GroupWidget group = (GroupWidget) element.findAncestor(groupClassCache == null ? (groupClassCache = loadClass(decodeString(""))) : groupClassCache);
                if (group != null && group != element && group.open(element)) {
                    group.getView().refresh();
                    QMainApp.getMainWindow().getCanvas().repaint();
                    if (QMainApp.getMainWindow().getViewerPanel() != null) {
                        QMainApp.getMainWindow().getViewerPanel().refreshPages();
                        QMainApp.getMainWindow().getDocumentView().getDocumentState().setModified(true);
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

    public void mouseEntered(MouseEvent event) {
        InteractionManager.getInstance().updateCursor();
    }

    public void mouseExited(MouseEvent event) {
        this.setCursor(Cursor.getDefaultCursor());
    }

    public void onEvent(ProfileEvent event) {
        if (this.currentPanel != null) {
            this.currentPanel.refresh();
        }

        if (this.topDock != null) {
            this.topDock.refresh();
        }

        if (this.middleDock != null) {
            this.middleDock.refresh();
        }

    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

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
