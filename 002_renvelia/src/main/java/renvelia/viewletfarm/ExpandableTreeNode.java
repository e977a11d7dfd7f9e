/*
 * A Swing tree node with an extra expanded flag. The tree panel sets the flag when it defers an
 * expansion for loading and reads it after the load.
 */
package renvelia.viewletfarm;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExpandableTreeNode extends DefaultMutableTreeNode {
    private boolean expanded;

    public ExpandableTreeNode(Object item) {
        super(item);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expaned) {
        this.expanded = expaned;
    }
}
