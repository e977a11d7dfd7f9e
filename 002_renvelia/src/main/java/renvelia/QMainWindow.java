package renvelia;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import renvelia.command.DocumentCommand;
import renvelia.command.QExitCommand;
import renvelia.command.RecentFileCommand;
import renvelia.command.SaveAsCommand;
import renvelia.command.SaveCommand;
import renvelia.command.ShowHelpCommand;
import renvelia.command.action.RefreshCommand;
import renvelia.command.action.ReloadAction;
import renvelia.command.menu.ToggleBottomPanelAction;
import renvelia.command.menu.ToggleMiddlePanelAction;
import renvelia.command.menu.ToggleThumbnailsAction;
import renvelia.command.menu.ToggleTopPanelAction;
import renvelia.command.publish.PublishCommand;
import renvelia.component.ActionUpdatingMenu;
import renvelia.component.BasePanel;
import renvelia.component.ClipboardSelectionBase;
import renvelia.component.DocumentView;
import renvelia.component.PlayerCanvas;
import renvelia.component.StatusBar;
import renvelia.edit.StyleEditor;
import renvelia.edit.TextEditor;
import renvelia.export2.Document2;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.inline.ViewerPanel;
import renvelia.ui2.HomePanel;
import renvelia.viewletfarm.WorkspacePanel;

import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.Localizer;

/**
 * The main window: the menu bar, the page viewer or the document view in the
 * middle, and the status bar. It holds the open document and shows one of its
 * two panels at a time.
 */
public class QMainWindow extends JFrame {
	private static final String boundsKey = "mainWindow";
	private static final String recentKey = "recentFiles";
	private static final int recentCount = 8;

	private final ViewerPanel viewerPanel;
	private HomePanel homePanel;
	private final StatusBar statusBar;
	private final JPanel contentPanel;
	private final ActionUpdatingMenu recentMenu;
	private BasePanel currentPanel;
	private UndoController document;
	private int waitDepth;

	public QMainWindow() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener(this));
		setGlassPane(new MouseForwarder(this));

		viewerPanel = new ViewerPanel();
		statusBar = new StatusBar(this);
		contentPanel = new JPanel(new BorderLayout());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		recentMenu = new ActionUpdatingMenu(Localizer.getInstance().getString("menu.recent"));
		rebuildRecentMenu();
		setCurrentPanel(getHomePanel());

		Rectangle bounds = PreferenceStore.getInstance().getRectangle(boundsKey, null);
		if (bounds != null && !bounds.isEmpty()) {
			setBounds(bounds);
		} else {
			setSize(new Dimension(900, 680));
			setLocationRelativeTo(null);
		}
		updateTitle();
	}

	// the component that gets the focus once the window shows
	static Component getFocusTarget(QMainWindow window) {
		return window.currentPanel;
	}

	public void initAfterShow() {
		refreshActions();
		SwingUtilities.invokeLater(new FocusTask(this));
	}

	// ---- the document

	public UndoController getDocument() {
		return document;
	}

	/** Shows the given document in the page viewer. */
	public void setDocument(Document2 doc) {
		if (document != null && document != doc) {
			document.removeListener(viewerPanel);
		}
		document = (UndoController) doc;
		if (document != null) {
			document.addListener(viewerPanel);
			// undo and redo follow the document, also when reached by their keys
			document.addListener(RefreshCommand.INSTANCE);
			document.addListener(ReloadAction.reloadAction);
			// the viewer shows first, so the page toolbar it refreshes sees it as the current panel
			setCurrentPanel(viewerPanel);
			// laid out first, so its thumbnails wrap in rows as wide as it shows
			validate();
			viewerPanel.setDocument(document);
		} else {
			viewerPanel.reset();
			setCurrentPanel(getHomePanel());
		}
	}

	public void closeDocument() {
		if (document != null) {
			document.removeListener(viewerPanel);
			document.dispose();
		}
		setDocument(null);
	}

	public ScreenshotProject getProject() {
		return document == null ? null : document.getUndoManager();
	}

	public Scene getScene() {
		return document == null ? null : document.getModel2();
	}

	public Page getCurrentPage() {
		Scene scene = getScene();
		return scene == null ? null : scene.getActiveChild();
	}

	/** Opens the page in the document view. */
	public void openPage(Page page) {
		DocumentView view = getDocumentView();
		view.attachDocument(document, page);
		setCurrentPanel(view);
	}

	// ---- the panels

	public ViewerPanel getViewerPanel() {
		return viewerPanel;
	}

	/** The start panel, shown while no project is open. */
	public HomePanel getHomePanel() {
		if (homePanel == null) {
			homePanel = new HomePanel();
		}
		return homePanel;
	}

	public DocumentView getDocumentView() {
		return DocumentView.getOrCreateInstance();
	}

	public BasePanel getCurrentPanel() {
		return currentPanel;
	}

	/** Puts the panel in the middle of the window and its menus in the menu bar. */
	public void setCurrentPanel(BasePanel panel) {
		if (panel != currentPanel) {
			if (currentPanel != null) {
				contentPanel.remove(currentPanel);
			}
			currentPanel = panel;
			contentPanel.add(panel, BorderLayout.CENTER);
		}
		if (panel instanceof WorkspacePanel) {
			// the workspace brings its own menu bar, ending with the file items and the help menu
			setJMenuBar(((WorkspacePanel) panel).createMenuBar());
		} else {
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(createFileMenu());
			panel.setMenuBar(menuBar);
			menuBar.add(createViewMenu());
			menuBar.add(getAppMenu());
			setJMenuBar(menuBar);
		}
		getJMenuBar().revalidate();
		refreshLayout();
		updateTitle();
	}

	public ClipboardSelectionBase getActiveSelection() {
		return currentPanel instanceof ClipboardSelectionBase ? (ClipboardSelectionBase) currentPanel : null;
	}

	public PlayerCanvas getCanvas() {
		return getDocumentView().getCanvas();
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public Clipboard getClipboard() {
		return QMainApp.getInstance().getClipboard();
	}

	// ---- menus

	private JMenu createFileMenu() {
		ActionUpdatingMenu menu = new ActionUpdatingMenu(Localizer.getInstance().getString("menu.file"));
		menu.add(DocumentCommand.instance.createMenuItem());
		menu.add(recentMenu);
		menu.add(new JSeparator());
		menu.add(SaveCommand.saveCommand.createMenuItem());
		menu.add(SaveAsCommand.saveAsCommand.createMenuItem());
		menu.add(new JSeparator());
		menu.add(PublishCommand.PREVIEW.createMenuItem());
		menu.add(PublishCommand.INSTANCE.createMenuItem());
		menu.add(new JSeparator());
		addFileMenuItems(menu);
		return menu;
	}

	// shows or hides the thumbnails and the panels docked around the document view
	private JMenu createViewMenu() {
		ActionUpdatingMenu menu = new ActionUpdatingMenu(Localizer.getInstance().getString("menu.view"));
		menu.add(ToggleThumbnailsAction.INSTANCE.createMenuItem());
		menu.add(new JSeparator());
		menu.add(ToggleTopPanelAction.INSTANCE.createMenuItem());
		menu.add(ToggleMiddlePanelAction.INSTANCE.createMenuItem());
		menu.add(ToggleBottomPanelAction.INSTANCE.createMenuItem());
		return menu;
	}

	/** Adds the items every file menu ends with. */
	public void addFileMenuItems(JMenu menu) {
		menu.add(QExitCommand.ACTION.createMenuItem());
	}

	/** A new help menu, for this window's menu bar or another one. */
	public JMenu getAppMenu() {
		ActionUpdatingMenu menu = new ActionUpdatingMenu(Localizer.getInstance().getString("menu.help"));
		menu.add(ShowHelpCommand.INSTANCE.createMenuItem());
		return menu;
	}

	/** Puts the file on top of the recent files. */
	public void addRecentFile(String path, boolean refresh) {
		List files = new ArrayList(PreferenceStore.getInstance().getList(recentKey));
		files.remove(path);
		files.add(0, path);
		while (files.size() > recentCount) {
			files.remove(files.size() - 1);
		}
		PreferenceStore.getInstance().setList(recentKey, files);
		rebuildRecentMenu();
		if (refresh) {
			refreshDocument();
		}
	}

	private void rebuildRecentMenu() {
		recentMenu.removeAll();
		List files = PreferenceStore.getInstance().getList(recentKey);
		for (int i = 0; i < files.size(); i++) {
			recentMenu.add(new RecentFileCommand((String) files.get(i)).createMenuItem());
		}
		recentMenu.setEnabled(!files.isEmpty());
	}

	// ---- refreshing

	public void refreshActions() {
		JMenuBar menuBar = getJMenuBar();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			if (menuBar.getMenu(i) instanceof ActionUpdatingMenu) {
				((ActionUpdatingMenu) menuBar.getMenu(i)).updateActions();
			}
		}
	}

	public void refreshLayout() {
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/** Brings the panels, title and actions up to date with the document. */
	public void refreshDocument() {
		if (document != null) {
			viewerPanel.refreshPages();
		}
		if (currentPanel instanceof DocumentView) {
			((DocumentView) currentPanel).updateViews();
		}
		updateTitle();
		refreshActions();
		repaint();
	}

	public void updateTitle() {
		String name = QMainApp.getInstance().getName();
		setTitle(document == null ? name : name + " - " + document.getUndoManager().getName());
	}

	/** Ends the text editing in progress, if any. */
	public void stopEditing() {
		TextEditor editor = StyleEditor.getInstance().getHost();
		if (editor != null && editor.isActive()) {
			editor.deactivate();
		}
	}

	public void setEditMode(boolean editing, boolean refresh) {
		if (!editing) {
			stopEditing();
		}
		if (refresh) {
			refreshActions();
		}
	}

	/** Shows the wait cursor and keeps the mouse off the window until endWait. */
	public void beginWait() {
		if (waitDepth++ == 0) {
			getGlassPane().setVisible(true);
		}
	}

	public void endWait() {
		if (waitDepth > 0 && --waitDepth == 0) {
			getGlassPane().setVisible(false);
		}
	}

	// ---- window settings

	public Rectangle getSettings() {
		return getBounds();
	}

	/** Keeps the window bounds for the next start. */
	public void setSettings(Rectangle bounds) {
		PreferenceStore.getInstance().setRectangle(boundsKey, bounds);
	}

	public void exit() {
		QExitCommand.ACTION.actionPerformed(null);
	}
}
