/*
 * Tree cell renderer that keeps the default look and, for ExpandableTreeNode values, sets the icon
 * and the item's name. Non-expandable items keep the item icon. Expandable items use the folder
 * icon at level 0, the root icon at level 1 and the item icon at other levels.
 */
package renvelia.viewletfarm;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class NodeCellRenderer extends DefaultTreeCellRenderer {

    private final ViewletTreePanel owner;

    private NodeCellRenderer(ViewletTreePanel Xowner) {
        owner = Xowner;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // super runs first so that selection colors, and the text and icon for
        // non-ExpandableTreeNode values, are already set.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof ExpandableTreeNode) {
            ExpandableTreeNode node = (ExpandableTreeNode) value;
            ViewletItem item = (ViewletItem) node.getUserObject();
            Icon icon = ViewletTreePanel.getItemIcon();
            if (!item.isExpandable()) {
            } else if (item.getLevel() == 0) {
                icon = ViewletTreePanel.getFolderIcon();
            } else if (item.getLevel() == 1) {
                icon = ViewletTreePanel.getRootIcon();
            }
            setIcon(icon);
            setText(item.getName());
        }
        // The same renderer component is returned for every cell, so each call has to reset icon
        // and text, either here or through super.
        return this;
    }

    NodeCellRenderer(ViewletTreePanel Xowner, FarmTag x1) {
        this(Xowner);
    }
}
