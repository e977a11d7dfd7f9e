/*
 * Side panel that shows ViewletItems as a single-selection tree filled lazily from OfferStore
 * events. Expanding an unloaded item starts LoadAction, vetoes the expansion and marks the node. A
 * later "item" event then rebuilds that node's children, expands it if it was marked, selects it
 * and shows the item. For loaded items, selection and expansion tell the OfferStore to select and
 * show the item directly, and "busy" events switch the wait cursor.
 */
package renvelia.viewletfarm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import renvelia.viewletfarm.actions.LoadAction;

public class ViewletTreePanel extends JPanel implements Labelled, TreeSelectionListener, TreeWillExpandListener {

    private JTree tree;
    /**
     * Starts with a null root; the first "item" event for a level 0 item installs one.
     */
    private DefaultTreeModel model;

    /**
     * The icons are loaded once when the class initializes, and NodeCellRenderer reads them
     * through the static getters.
     */
    private static final Icon folderIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon(decode(""));
    private static final Icon rootIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon(decode(""));
    private static final Icon itemIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon(decode(""));

    public ViewletTreePanel() {
        setLayout(new BorderLayout());
        model = new DefaultTreeModel(null);
        tree = new JTree();


        tree.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));

        tree.setCellRenderer(new NodeCellRenderer(this, null));
        // Registering here lets treeWillExpand veto expansions of unloaded items.
        tree.addTreeWillExpandListener(this);
        // With single selection, valueChanged only ever deals with one path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.getSelectionModel().addTreeSelectionListener(this);

        tree.setModel(model);
        tree.setShowsRootHandles(true);



        // The root is still null at this point, so there is no row 0 and this call changes nothing
        // yet.
        tree.expandRow(0);
        JScrollPane pane = new JScrollPane(tree);
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);
        add(pane, "Center");
        setPreferredSize(new Dimension(250, 0));

        // After registering, handleEvent receives the "busy" and "item" events this panel reacts
        // to.
        OfferStore.getInstance().addListener(this);
    }

  

    public DefaultTreeModel getModel() {
        return model;
    }

    public void selectNode(ExpandableTreeNode node) {
        // The path is built from the root, so the node must already belong to this tree's model.
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
    }

    public void expandNode(ExpandableTreeNode node) {
        // The mark is cleared first, so a later item event for this node will not expand it again
        // unless another veto marks it.
        node.setExpanded(false);
        TreePath path = new TreePath(node.getPath());
        // expandPath triggers treeWillExpand, which, for a loaded item, selects and shows it.
        tree.expandPath(path);
    }

    public void valueChanged(TreeSelectionEvent e) {
        ExpandableTreeNode node = (ExpandableTreeNode) e.getPath().getLastPathComponent();
        ViewletItem item = (ViewletItem) node.getUserObject();

        // An unloaded item starts loading first, and without DEBUG the selection and display below
        // still follow right away.
        if (!item.isLoaded()) {
            LoadAction.INSTANCE.loadItem(item);
            if (ViewletItem.DEBUG) {
                return;
            }
        }

        OfferStore.getInstance().setSelectedItem(item);
        OfferStore.getInstance().showItem(item, false);
    }

    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        TreePath path = event.getPath();
        ExpandableTreeNode node = (ExpandableTreeNode) path.getLastPathComponent();
        ViewletItem item = (ViewletItem) node.getUserObject();

        // Unloaded case: mark the node, start the load and veto this expansion. The item event
        // that follows finds the mark and expands the node once it has children.
        if (!item.isLoaded()) {
            node.setExpanded(true);
            LoadAction.INSTANCE.loadItem(item);
            throw new ExpandVetoException(event);
        } else {
            // Loaded case: the expansion goes ahead, and the item becomes the selected and shown
            // one.
            OfferStore.getInstance().setSelectedItem(item);
            OfferStore.getInstance().showItem(item, false);
        }
    }

    /**
     * Collapsing is never vetoed.
     */
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
    }

    public void handleEvent(FieldEvent event) {
        if (event.getKey().equals("busy")) {
            // The value must be a Boolean for the "busy" key; a null value would throw on
            // unboxing.
            boolean val = (Boolean) event.getValue();
            if (val) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (ViewletItem.DEBUG) {
                    setCursor(Cursor.getDefaultCursor());
                }
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
            // Without DEBUG, a busy event ends here and is never also treated as an item event.
            if (!ViewletItem.DEBUG) {
                return;
            }
        }
        if (event.getKey().equals("item")) {
            ViewletItem item = (ViewletItem) event.getValue();

            ExpandableTreeNode node;
            // If a root exists, the item's node is looked up. With no root, a level 0 item becomes
            // the root and any other level goes to findNode.
            if (getModel().getRoot() != null) {
                node = findNode(item);
            } else {
                if (item.getLevel() == 0) {
                    node = new ExpandableTreeNode(item);
                    getModel().setRoot(node);
                    if (ViewletItem.DEBUG) {
                        node = findNode(item);
                    }
                } else {
                    node = findNode(item);
                }
            }

            // The old children, including any placeholder, are removed before the fresh list is
            // added.
            node.removeAllChildren();

            LinkedList items = item.getChildren();
            boolean expand;
            collect: {
                if (items != null && items.size() != 0) {
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        ViewletItem child = (ViewletItem) iterator.next();
                        ExpandableTreeNode childNode = new ExpandableTreeNode(child);
                        expand = child.isExpandable();
                        if (ViewletItem.DEBUG) {
                            break collect;
                        }
                        // Expandable children get a placeholder node so the tree shows a handle
                        if (expand) {
                            // Only expandable children are added. Non-expandable children get no
                            // node under this parent.
                            childNode.add(new ExpandableTreeNode(decode("")));
                            node.add(childNode);
                        }
                    }
                }
                // Whatever the loop set, the flag is replaced here by the node's mark from
                // treeWillExpand, so expansion follows the earlier veto and not the children.
                expand = node.isExpanded();
            }
            if (expand) {
                // expandNode clears the mark, and the treeWillExpand it triggers now sees a loaded
                // item.
                expandNode(node);
            }
            selectNode(node);
            // reload tells the tree that this node's subtree changed, because its children were
            // replaced in place.
            getModel().reload(node);
            repaint();
            // The item is selected and shown again here, even when the node selection did not
            // change and valueChanged did not fire.
            OfferStore.getInstance().setSelectedItem(item);
            OfferStore.getInstance().showItem(item, false);
            return;
        }
    }

    /**
     * Breadth-first search from the root for a node whose item equals the given one and whose keys
     * match.
     */
    public ExpandableTreeNode findNode(ViewletItem item) {
        ExpandableTreeNode root = (ExpandableTreeNode) getModel().getRoot();
        for (Enumeration enumeration = root.breadthFirstEnumeration();
             enumeration.hasMoreElements();) {
            ExpandableTreeNode node = (ExpandableTreeNode) enumeration.nextElement();
            // Placeholder nodes hold a decoded value, not a ViewletItem, and are skipped here.
            if (node.getUserObject() instanceof ViewletItem) {
                ViewletItem nodeItem = (ViewletItem) node.getUserObject();

                boolean ulids = nodeItem.equals(item);
                boolean keysNull = false;
                boolean keysEqual = false;

                // Example: keys null and null match; null and "k" do not; "k" and "k" match when
                // the items are also equal.
                keysNull = nodeItem.getKey() == null && item.getKey() == null;
                if (!keysNull) {
                    keysEqual = nodeItem.getKey() != null && item.getKey() != null && nodeItem.getKey().equals(item.getKey());
                }
                // The first match in breadth-first order wins, so a shallower node is returned
                // before a deeper equal one.
                if (ulids && (keysNull || keysEqual)) {
                    return node;
                }
            }
            if (ViewletItem.DEBUG) {
                return null;
            }
        }

        // Returns null when no node matches.
        return null;
    }

    static Icon getItemIcon() {
        return itemIcon;
    }

    static Icon getFolderIcon() {
        return folderIcon;
    }

    static Icon getRootIcon() {
        return rootIcon;
    }

    // Decodes obfuscated string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0, iSize = chars.length; i < iSize; i++) {
            // Uses the same position-modulo-5 XOR as the other decode methods, with this class's
            // five values.
            chars[i] ^= (char) (i % 5 == 0 ? 38 : i % 5 == 1 ? 47 : i % 5 == 2 ? 36 : i % 5 == 3 ? 51 : 127);
        }
        return new String(chars);
    }
}
