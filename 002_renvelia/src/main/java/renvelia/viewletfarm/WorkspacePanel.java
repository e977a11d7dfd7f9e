/*
 * Singleton main workspace panel. A vertical split holds a horizontal split on top, with the tree
 * on the left and a card panel switching between list and table views on the right, and the offer
 * detail panel below it, with the navigation bar above everything. Divider position, detail
 * visibility and view are restored from PreferenceStore in the constructor and written back on a
 * type 0 preference event. OfferStore events keep the current view in step with the store's items
 * and selection, and createMenuBar assembles File, Tools and View menus from the shared actions.
 */
package renvelia.viewletfarm;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.command.QPreferenceCommand;
import renvelia.component.ActionUpdatingMenu;
import renvelia.component.BasePanel;
import renvelia.publish.PublishManager;
import renvelia.viewletfarm.actions.ConfirmPublishAction;
import renvelia.viewletfarm.actions.DeleteAction;
import renvelia.viewletfarm.actions.DeleteAction2;
import renvelia.viewletfarm.actions.ExportSelectedAction;
import renvelia.viewletfarm.actions.MenuAction;
import renvelia.viewletfarm.actions.OpenFileLocationAction;
import renvelia.viewletfarm.actions.PublishAction;
import renvelia.viewletfarm.actions.PublishAction2;
import renvelia.viewletfarm.actions.RefreshAction;
import renvelia.viewletfarm.actions.SaveAllAction;
import renvelia.viewletfarm.actions.SaveFileAction;
import renvelia.viewletfarm.actions.ToggleFlagAction;
import renvelia.viewletfarm.actions.ViewMenuAction;
import lorrodor.common.prefs.PreferenceEvent;
import lorrodor.common.prefs.PreferenceListener;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.ProgressMonitor;

public class WorkspacePanel extends BasePanel implements Labelled, PreferenceListener {

	/**
	 * Menu titles are looked up once, when the class is initialized, so later locale changes do
	 * not reach them.
	 */
	private static final String FILE_MENU_KEY = Localizer.getInstance()
			.getString("viewletfarm.fileMenu");

	private static final String TOOLS_MENU_KEY = Localizer.getInstance()
			.getString("viewletfarm.toolsMenu");

	private static final String VIEW_MENU_KEY = Localizer.getInstance()
			.getString("viewletfarm.viewMenu");

	private static final String TITLE_KEY = Localizer.getInstance()
			.getString(decode(""));

	private static final String SUBTITLE_KEY = Localizer.getInstance()
			.getString(decode(""));

	private static final String EMPTY = "";

	private static final String PLACEHOLDER = "";

	private static final String BLANK = "";

	public static final String PANEL_ID = BLANK;
	public static final String PANEL_NAME = BLANK;

	private static final String DIVIDER_KEY = Localizer.getInstance()
			.getString(decode(""));

	private static final String LAYOUT_KEY = Localizer.getInstance()
			.getString(decode(""));

	private static WorkspacePanel instance = null;

	public static WorkspacePanel getInstance() {
		if (instance == null) {
			instance = new WorkspacePanel();
		}
		return instance;
	}

	private JSplitPane splitPane;
	/**
	 * Last known divider position of the vertical split; a value of 0 or less means none is known,
	 * and showing the details then falls back to preferred sizes.
	 */
	private int savedDividerLocation;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private OfferDetailPanel detailPanel;
	private ViewletTreePanel treePanel;
	private ViewletListPanel listPanel;
	private ViewletTablePanel tablePanel;
	/**
	 * Either listPanel or tablePanel, set by switchView; every item event is applied to this view
	 * only.
	 */
	private ViewletPanelContract current;
	/**
	 * Stays null until setProgress is called, and a busy event uses it directly, so setProgress
	 * must come first.
	 */
	private ProgressMonitor progress;
	/**
	 * Ensures the store's current value is reassigned only on the first reload2 call.
	 */
	private boolean menuBuilt = false;

	private WorkspacePanel() {
		OfferStore.getInstance().addListener(this);
		PreferenceStore.getInstance().addListener(this);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setContinuousLayout(true);
		splitPane.setBorder(null);
		treePanel = new ViewletTreePanel();
		listPanel = new ViewletListPanel();
		tablePanel = new ViewletTablePanel();
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		// These card names must match the strings switchView shows and getViewKey returns.
		cardPanel.add(listPanel, "list");
		cardPanel.add(tablePanel, "table");
		JSplitPane splitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane1.setLeftComponent(treePanel);
		splitPane1.setRightComponent(cardPanel);
		splitPane1.setContinuousLayout(true);
		splitPane.setTopComponent(splitPane1);
		detailPanel = new OfferDetailPanel();
		splitPane.setBottomComponent(detailPanel);
		add(NavigationBar.getInstance(), "North");
		add(splitPane, "Center");
		// The divider must be restored before setBottomPanelVisible runs, because that method
		// reads savedDividerLocation; the default 0 means no saved position.
		setSavedDividerLocation(PreferenceStore.getInstance().getInt("viewletfarm.divider", 0));
		setBottomPanelVisible(PreferenceStore.getInstance().getBoolean("viewletfarm.details", true));
		// Populates the chosen view from the store's selection, defaulting to the list view.
		switchView(PreferenceStore.getInstance().getString("viewletfarm.view",
				"list"));
		addComponentListener(new SplitResizeListener(this));
		PublishManager.getInstance().addListener(new PublishEventListener(this));
	}

	public JMenuBar createMenuBar() {
		ActionUpdatingMenu fileMenu = new ActionUpdatingMenu(FILE_MENU_KEY);
		fileMenu.add(PublishAction2.publishAction.createMenuItem());
		fileMenu.add(PublishAction.INSTANCE.createMenuItem());
		fileMenu.add(ConfirmPublishAction.INSTANCE.createMenuItem());
		fileMenu.add(new JSeparator());
		fileMenu.add(SaveFileAction.saveFileAction.createMenuItem());
		fileMenu.add(new JSeparator());
		fileMenu.add(ExportSelectedAction.exportSelectedAction.createMenuItem());
		fileMenu.add(SaveAllAction.saveAllAction.createMenuItem());
		fileMenu.add(new JSeparator());
		fileMenu.add(DeleteAction2.INSTANCE.createMenuItem());
		fileMenu.add(DeleteAction.deleteAction.createMenuItem());
		fileMenu.add(new JSeparator());
		fileMenu.add(OpenFileLocationAction.INSTANCE.createMenuItem());
		fileMenu.add(new JSeparator());
		// The main window appends its own file items after the last separator.
		QMainApp.getMainWindow().addFileMenuItems(fileMenu);
		ActionUpdatingMenu toolsMenu = new ActionUpdatingMenu(TOOLS_MENU_KEY);
		// The preferences item is added only off macOS, so on a Mac the Tools menu stays empty.
		if (!PlatformInfo.isMac()) {
			toolsMenu.add(new JSeparator());
			toolsMenu.add(QPreferenceCommand.ACTION.createMenuItem());
		}
		ActionUpdatingMenu viewMenu = new ActionUpdatingMenu(VIEW_MENU_KEY);
		JMenuItem liveviewMenuItem = ViewMenuAction.INSTANCE.createMenuItem();
		JMenuItem tableMenuItem = MenuAction.menuAction.createMenuItem();
		// The group lets only one of the two view items be selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(liveviewMenuItem);
		group.add(tableMenuItem);
		viewMenu.add(liveviewMenuItem);
		viewMenu.add(tableMenuItem);
		viewMenu.add(new JSeparator());
		viewMenu.add(ToggleFlagAction.INSTANCE.createMenuItem());
		viewMenu.add(new JSeparator());
		viewMenu.add(RefreshAction.INSTANCE.createMenuItem());
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(toolsMenu);
		menuBar.add(viewMenu);
		menuBar.add(QMainApp.getMainWindow().getAppMenu());
		menuBar.validate();
		menuBar.setBorderPainted(false);
		return menuBar;
	}

	public void setProgress(ProgressMonitor indicator) {
		progress = indicator;
	}

	@Override
	public String getTitle() {
		// The subtitle doubles as the lookup key for the localized title.
		return Localizer.getInstance().getString(getSubtitle());
	}

	@Override
	public String getSubtitle() {
		return decode("");
	}

	@Override
	public String getName() {
		return BLANK;
	}

	public void setSavedDividerLocation(int i) {
		savedDividerLocation = i;
	}

	public boolean isBottomPanelVisible() {
		return detailPanel.isVisible();
	}

	/**
	 * With ViewletItem.flag false, showing restores a positive saved divider or otherwise resets
	 * to preferred sizes, and hiding first records the divider. For example, hiding at 240 saves
	 * 240, and showing again puts the divider back at 240.
	 */
	public void setBottomPanelVisible(boolean b) {
		final boolean e = false | ViewletItem.flag;
		if (b) {
			if (savedDividerLocation > 0) {
				splitPane.setDividerLocation(savedDividerLocation);
				if (!e) {
					detailPanel.setVisible(b);
					return;
				}
			}
			splitPane.resetToPreferredSizes();
			if (e) {
				savedDividerLocation = splitPane.getDividerLocation();
			}
		} else {
			savedDividerLocation = splitPane.getDividerLocation();
		}
		detailPanel.setVisible(b);
	}

	public void switchView(String s) {
		final boolean e = false | ViewletItem.flag;
		viewSelection: {
			// With ViewletItem.flag false, "list" and "table" each pick their own card.
			if (s.equals("list")) {
				current = listPanel;
				cardLayout.show(cardPanel, "list");
				if (!e) {
					break viewSelection;
				}
			}
			if (s.equals("table")) {
				current = tablePanel;
				cardLayout.show(cardPanel, "table");
			}
		}
		// The new view is emptied and refilled from the store's selection. Then each selected item
		// that the view actually contains, meaning an index of 0 or more, is selected again.
		current.clearItems();
		OfferStore store = OfferStore.getInstance();
		LinkedList<ViewletItem> items = store.getSelection().getItems();
		LinkedList<ViewletItem> selected = store.getSelectedItems();
		restoreItems: {
			if (items != null && items.size() != 0) {
				for (Iterator<ViewletItem> i = items.iterator(); i.hasNext();) {
					current.addItem(i.next());
					if (e) {
						break restoreItems;
					}
				}
			}
			if (selected != null && selected.size() != 0) {
				for (Iterator<ViewletItem> i = selected.iterator(); i.hasNext();) {
					int idx = current.indexOfItem(i.next());
					if (e) {
						return;
					}
					if (idx >= 0) {
						current.selectIndex(idx);
					}
				}
			}
		}
		// The table view needs its layout refreshed after it is refilled.
		if (current == tablePanel) {
			tablePanel.refreshLayout();
		}
	}

	public String getViewKey() {
		// Any state other than the list panel reports "table".
		if (current == listPanel) {
			return "list";
		} else {
			return "table";
		}
	}

	public JFrame getFrame() {
		// Returns null while the panel is not yet inside a window.
		JFrame frame = (JFrame) getTopLevelAncestor();
		return frame != null ? frame : null;
	}

	public void reload2() {
		// Clears the navigation bar's actions and repaints before the reload task is queued.
		NavigationBar.getInstance().clearActions();
		repaint();
		afterEvent();
		if (!menuBuilt) {
			// On the first call only, the store's current value is set again to itself.
			OfferStore.getInstance().setCurrent(OfferStore.getInstance().getCurrent());
			menuBuilt = true;
		}
		// invokeLater queues ReloadTask on the event thread, so it runs after the current event
		// has finished.
		SwingUtilities.invokeLater(new ReloadTask(this));
	}

	/** The hosting account changed: its items are dropped. */
	public void refresh() {
		OfferStore.getInstance().reset();
	}

	/** Loads the items of the account again when the workspace is shown. */
	static void update(WorkspacePanel panel) {
		// isShowing is true only when the panel and all its ancestors are visible on screen, so a
		// hidden panel skips the reload.
		if (panel.isShowing()) {
			panel.reload2();
		}
	}

	public void onChange(PreferenceEvent event) {
		// On a type 0 event, the divider, detail visibility and view key are written under the
		// same keys the constructor reads.
		if (event.getType() == 0) {
			PreferenceStore.getInstance().setInt("viewletfarm.divider",
					splitPane.getDividerLocation());
			PreferenceStore.getInstance().setBoolean("viewletfarm.details",
					isBottomPanelVisible());
			PreferenceStore.getInstance().setString("viewletfarm.view",
					getViewKey());
		}
	}

	@Override
	public void handleEvent(FieldEvent fe) {
		final boolean e = false | ViewletItem.flag;
		// With ViewletItem.flag false, each key is handled and then the method returns. When the
		// store reports a disconnect, the tree root is cast to ExpandableTreeNode, emptied and
		// reloaded.
		if (fe.getKey().equals("connected")) {
			if (((Boolean) fe.getValue()).booleanValue() == false) {
				((ExpandableTreeNode) treePanel.getModel().getRoot()).removeAllChildren();
				treePanel.getModel().reload();
			}
			if (!e) {
				afterEvent();
				return;
			}
		}
		if (fe.getKey().equals("busy")) {
			// When busy becomes true, the panel shows a wait cursor and starts an indeterminate
			// progress display; when it becomes false, both are undone.
			if (((Boolean) fe.getValue()).booleanValue() == true) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				progress.setIndeterminate(true);
				progress.start();
				if (e) {
					setCursor(Cursor.getDefaultCursor());
					progress.finish(null);
				}
			} else {
				setCursor(Cursor.getDefaultCursor());
				progress.finish(null);
			}
			if (!e) {
				afterEvent();
				return;
			}
		}
		// A "selection" event skips every branch below, and keys that no branch handles fall
		// through to afterEvent.
		if (!fe.getKey().equals("selection") || e) {
			if (fe.getKey().equals("removed")) {
				// The event value is the list of removed items, and each one is taken out of the
				// current view.
				for (Iterator<ViewletItem> i = ((LinkedList<ViewletItem>) fe.getValue()).iterator(); i.hasNext();) {
					current.removeItem(i.next());
					if (e) {
						return;
					}
					if (e) {
						break;
					}
				}
				// If items remain in the store's selection, the first row is selected; otherwise
				// the store's selection is cleared.
				if (OfferStore.getInstance().getSelection().count() != 0) {
					current.selectIndex(0);
					if (e) {
						OfferStore.getInstance().setSelection((LinkedList<ViewletItem>) null);
					}
				} else {
					OfferStore.getInstance().setSelection((LinkedList<ViewletItem>) null);
				}
				if (!e) {
					afterEvent();
					return;
				}
			}
			if (fe.getKey().equals("added")) {
				// The new item is added, selected in the view and selected in the store, so the
				// view and the store agree on the selection.
				ViewletItem item = (ViewletItem) fe.getValue();
				current.addItem(item);
				current.selectIndex(current.indexOfItem(item));
				if (current == tablePanel) {
					tablePanel.refreshLayout();
				}
				OfferStore.getInstance().select(item);
				if (!e) {
					afterEvent();
					return;
				}
			}
			if (fe.getKey().equals("changed")) {
				repaint();
			}
		}
		afterEvent();
	}

	private void afterEvent() {

	}

	static JSplitPane getSplitPane(WorkspacePanel mainPanel) {
		// Gives package code access to the outer vertical split of the given panel.
		return mainPanel.splitPane;
	}

	// XOR-decodes an obfuscated string literal with a five-byte key
	private static String decode(final String v) {
		// Each character is XORed with one of five values chosen by its index modulo 5, so the
		// output has the same length as the input.
		final char[] ca = v.toCharArray();
		final int ca_len = ca.length;
		for (int i = 0; i < ca_len; i++) {			 	
			int a;
			switch (i % 5) {
			case 0: {
				a = 117;
				break;
			}
			case 1: {
				a = 105;
				break;
			}
			case 2: {
				a = 97;
				break;
			}
			case 3: {
				a = 99;
				break;
			}
			default: {
				a = 82;
				break;
			}
			}			
			ca[i] ^= a;
		}
		return new String(ca);
	}
	
}
