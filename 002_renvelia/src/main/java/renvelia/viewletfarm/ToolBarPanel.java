/*
 * Context popup menu kept as one lazily created instance: the first getInstance call builds it and
 * later calls return the same object. The constructor adds a menu item for each of twelve shared
 * actions. Separators split them into groups: load; save file; export, save all, the two deletes
 * and download; refresh; open file location; and the three publish actions.
 */
package renvelia.viewletfarm;

import javax.swing.JSeparator;

import renvelia.toolbar.ContextPopupMenu;
import renvelia.viewletfarm.actions.ConfirmPublishAction;
import renvelia.viewletfarm.actions.DeleteAction;
import renvelia.viewletfarm.actions.DeleteAction2;
import renvelia.viewletfarm.actions.DownloadAction;
import renvelia.viewletfarm.actions.ExportSelectedAction;
import renvelia.viewletfarm.actions.LoadAction;
import renvelia.viewletfarm.actions.OpenFileLocationAction;
import renvelia.viewletfarm.actions.PublishAction;
import renvelia.viewletfarm.actions.PublishAction2;
import renvelia.viewletfarm.actions.RefreshAction;
import renvelia.viewletfarm.actions.SaveAllAction;
import renvelia.viewletfarm.actions.SaveFileAction;

public class ToolBarPanel extends ContextPopupMenu {

    /**
     * Null until the first getInstance call creates the menu.
     */
    private static ToolBarPanel instance = null;

    public static ToolBarPanel getInstance() {
        // Example: the first call finds null and builds the menu, and every later call returns
        // that same menu.
        if (instance == null) {
            instance = new ToolBarPanel();
        }
        return instance;
    }

    /**
     * The constructor is protected, but getInstance always creates a plain ToolBarPanel.
     */
    protected ToolBarPanel() {
        // The order of the add calls is the order shown in the menu; JSeparator components mark
        // the group boundaries.
        add(LoadAction.INSTANCE.createMenuItem());
        add(new JSeparator());
        add(SaveFileAction.saveFileAction.createMenuItem());
        add(new JSeparator());
        add(ExportSelectedAction.exportSelectedAction.createMenuItem());
        add(SaveAllAction.saveAllAction.createMenuItem());
        add(DeleteAction2.INSTANCE.createMenuItem());
        add(DeleteAction.deleteAction.createMenuItem());
        add(DownloadAction.INSTANCE.createMenuItem());
        add(new JSeparator());
        add(RefreshAction.INSTANCE.createMenuItem());
        add(new JSeparator());
        add(OpenFileLocationAction.INSTANCE.createMenuItem());
        add(new JSeparator());
        add(PublishAction2.publishAction.createMenuItem());
        add(PublishAction.INSTANCE.createMenuItem());
        add(ConfirmPublishAction.INSTANCE.createMenuItem());

    }
}
