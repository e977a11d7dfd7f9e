/*
 * Implements a tree of nodes whose children sit in a Vector ordered by ascending priority.
 * Recursive walks over the tree handle painting, hit testing, bounds, page number, search by name
 * or class, XML export and capture of undo state. Every insertion and move goes through
 * insertSorted, which honors a requested index only as far as the priority order allows.
 * storeState writes each child's state under a type name into a Hashtable, and restoreState
 * rebuilds the children from such a table, creating each one by reflection and sorting it again
 * once its priority is known. Parent links are set on insert and cleared on remove only while the
 * parent's linked flag is true.
 */
package renvelia.export2;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.undo.StateEditable;

import renvelia.activation.Config;
import renvelia.draw.Span;
import renvelia.item.BasicFigure;
import renvelia.item.Figure;
import renvelia.node.ComponentNode;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.MenuHost;
import renvelia.ui.IndentLog;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;

public class TreeNode
        implements Cloneable, StateEditable, MenuHost {
    private static Logger logger = LogManager.getLogger(xorString(""));
    /**
     * Kept in non-decreasing getPriority order by insertSorted. Later children therefore have
     * equal or higher priority and are painted last.
     */
    private Vector children = new Vector();
    private TreeNode parent;
    /**
     * When false, insertChild and removeChild leave the child's parent untouched, so getParent,
     * getRoot and the ancestor searches do not reach this node from below.
     */
    private boolean linked = true;
    /**
     * The element toXml last produced for this node, or the parent's element when this node
     * produced none. clone resets it.
     */
    private XmlElement view;
    protected String name;
    /**
     * Class handles used by restoreState, loaded lazily: the base node type, Page and SceneNode.
     */
    static Class baseClass;
    static Class rootClass;
    static Class containerClass;
    /**
     * Read once at the start of each walk. While it is true, most loops stop after their first
     * child and several methods return early.
     */
    public static boolean abortFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLinked(boolean value) {
        linked = value;
    }

    public boolean isLinked() {
        return linked;
    }

    public XmlElement getView() {
        return view;
    }

    public void setView(XmlElement value) {
        view = value;
    }

    /**
     * Copies fields shallowly, then gives the copy its own child Vector filled with deep clones,
     * so the two trees share no nodes. The parent reference is copied as it is. The view is
     * cleared so that the copy builds its own element in toXml.
     */
    public Object clone() {
        TreeNode copy = null;
        try {
            copy = (TreeNode) super.clone();
        } catch (CloneNotSupportedException cnse) {
            QExceptionManager.getInstance().handle(cnse);
        }
        copy.children = new Vector();
        cloneChildrenInto(copy);
        copy.setView(null);
        return copy;
    }

    /**
     * Adds a clone of each child through addChild. The clones are therefore placed by priority,
     * and they get node as parent when node is linked.
     */
    public void cloneChildrenInto(TreeNode node) {
        boolean _flag = abortFlag;
        int i = 0;

        while (i < children.size()) {
            node.addChild((TreeNode) ((TreeNode) children.elementAt(i)).clone());
            i++;
            if (_flag)
                break;
        }
    }

    public void onUpdate() {
    }

    public TreeNode getParent() {
        return parent;
    }

    /**
     * Recurses up the parent chain. A node with no parent is its own root, including a child whose
     * parent was unlinked when it was added.
     */
    public TreeNode getRoot() {
        TreeNode root;

        if (getParent() == null) {
            root = this;
        } else {
            root = getParent().getRoot();
        }

        return root;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Asks for the last position; insertSorted may still place the node earlier when later
     * children have a higher priority.
     */
    public void addChild(TreeNode node) {
        insertChild(node, getChildCount());
    }

    /**
     * A null node is ignored. onInserted runs after the parent is set, so the hook can already see
     * its new parent.
     */
    public void insertChild(TreeNode node, int index) {
        if (node == null)
            return;

        insertSorted(node, index);
        if (linked)
            node.setParent(this);
        node.onInserted();
    }

    /**
     * Removes the first element equal to node. onRemoved is called even when node was not a child.
     */
    public void removeChild(TreeNode node) {
        if (node == null)
            return;

        children.remove(node);
        if (linked)
            node.setParent(null);
        node.onRemoved();
    }

    /**
     * Clears the list only: the children's parents are not reset and onRemoved is not called.
     */
    public void removeAllChildren() {
        children.clear();
    }

    public int indexOfChild(TreeNode node) {
        return children.indexOf(node);
    }

    public boolean containsChild(TreeNode node) {
        return children.contains(node);
    }

    public Iterator childIterator() {
        return children.iterator();
    }

    public TreeNode getChild(int index) {
        return (TreeNode) children.elementAt(index);
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public void onRemoved() {
    }

    public void onInserted() {
    }

    /**
     * Default sort key for insertSorted. Lower values go first.
     */
    public int getPriority() {
        return 10;
    }

    // Inserts the node near the requested index while keeping children ordered by priority.
    private void insertSorted(TreeNode node, int index) {
        boolean _flag = abortFlag;

        // Clamps the requested index to 0..size so that an out-of-range index cannot throw.
        if (index < 0)
            index = 0;
        if (index > children.size())
            index = children.size();
        int tmp;
        // Left pass: step back past every preceding child whose priority is higher. With
        // priorities [5,10,10,20], a priority-10 node asked for index 4 stops at 3, just before
        // the 20.
        if (index > 0) {
            tmp = index;

            for (int i = index - 1; i >= 0; i--) {
                if (((TreeNode) children.elementAt(i)).getPriority() > node.getPriority())
                    tmp = i;
                else
                    break;
                if (_flag)
                    break;
            }

            index = tmp;
        }

        // Right pass: step forward past every following child whose priority is lower. With
        // [5,10,10,20], a priority-15 node asked for index 0 moves to 3, after the last 10.
        tmp = index;
        if (tmp != children.size()) {
            tmp = index;

            for (int i = index; i < children.size(); i++) {
                if (((TreeNode) children.elementAt(i)).getPriority() < node.getPriority())
                    tmp = i + 1;
                else
                    break;
                if (_flag)
                    break;
            }

            index = tmp;
        }

        tmp = index;
        children.insertElementAt(node, tmp);
    }

    /**
     * Removes node and reinserts it before next. If next is null or not a child, the node goes to
     * the end, and priority can still shift its final place. A node that was not a child is added
     * without its parent being set or onInserted being called.
     */
    public void moveBefore(TreeNode node, TreeNode next) {
        if (node == next)
            return;
        children.remove(node);

        int place = getChildCount();
        if (next != null) {
            place = children.indexOf(next);

            if (place == -1)
                place = getChildCount();
        }

        insertSorted(node, place);
    }

    /**
     * A node that is not a child is ignored.
     */
    public void moveToEnd(TreeNode node) {
        int i = children.indexOf(node);

        if (i == -1)
            return;
        children.remove(i);
        insertSorted(node, getChildCount());
    }

    /**
     * After the removal, index i+1 lies just past the former next neighbour, so the node swaps
     * with it when priorities allow. The last child stays where it is.
     */
    public void moveNext(TreeNode node) {
        int i = children.indexOf(node);

        if (i != -1) {
            if (i == children.size() - 1)
                return;
            children.remove(i);
            insertSorted(node, i + 1);
        }
    }

    /**
     * The first child, or a node not in the list, stays where it is.
     */
    public void movePrevious(TreeNode node) {
        int i = children.indexOf(node);

        if (i <= 0)
            return;
        children.remove(i);
        insertSorted(node, i - 1);
    }

    /**
     * With index 0, insertSorted's right pass moves the node past lower priorities. It therefore
     * lands ahead of the other children with the same priority, after any with a lower one.
     */
    public void moveToFront(TreeNode node) {
        int i = children.indexOf(node);

        if (i <= 0)
            return;
        children.remove(i);
        insertSorted(node, 0);
    }

    /**
     * The base node does no work of its own and forwards the call to its children in list order.
     */
    public void updateAll() {
        boolean _flag = abortFlag;
        int i = 0;

        while (i < children.size()) {
            ((TreeNode) children.elementAt(i)).updateAll();
            i++;
            if (_flag)
                break;
        }
    }

    public void refreshAll() {
        boolean _flag = abortFlag;
        int i = 0;

        while (i < children.size()) {
            ((TreeNode) children.elementAt(i)).refreshAll();
            i++;
            if (_flag)
                break;
        }
    }

    /**
     * Wraps the children's checks in one log group so that their output is indented beneath this
     * node.
     */
    public void validateTree() {
        boolean _flag = abortFlag;

        IndentLog.openGroup(xorString(""));
        for (int i = 0; i < children.size(); i++) {
            ((TreeNode) children.elementAt(i)).validateTree();
            if (_flag)
                return;
            if (_flag)
                break;
        }
        IndentLog.closeGroup();
    }

    /**
     * Tests children from last to first, the reverse of paint order, so the top-most child is
     * found first. On the first hit this node is appended after whatever the child added, giving a
     * deep-to-shallow chain, and the search stops. A node without children reports no hit.
     */
    public boolean collectHits(Collection c, Point2D point) {
        boolean _flag = abortFlag;
        boolean hit = false;
        ListIterator it = children.listIterator(children.size());
        TreeNode child;

        while (it.hasPrevious()) {
            child = (TreeNode) it.previous();
            hit = child.collectHits(c, point);
            if (_flag)
                return hit;
            if (hit) {
                c.add(this);
                if (!_flag)
                    break;
            }
            if (_flag)
                break;
        }

        return hit;
    }

    /**
     * Paints in list order, so later, higher-priority children are drawn over earlier ones.
     */
    public void paint(Graphics g) {
        boolean _flag = abortFlag;
        int i = 0;

        while (i < children.size()) {
            ((TreeNode) children.elementAt(i)).paint(g);
            i++;
            if (_flag)
                break;
        }
    }

    /**
     * Unions the children's bounds. Returns null when there are no children.
     */
    public Rectangle2D getBounds() {
        boolean _flag = abortFlag;
        Rectangle2D cumulative = null;
        Iterator it = children.iterator();

        while (it.hasNext()) {
            TreeNode child = (TreeNode) it.next();
            Rectangle2D r = child.getBounds();
            if (_flag)
                return r;
            // A child with null bounds counts as an empty rectangle at the origin, which still
            // widens the union. Bounds (10,10,5,5) plus a null child give (0,0,15,15).
            if (r == null)
                r = new Rectangle(0, 0, 0, 0);
            if (cumulative == null) {
                // Cloned so that the result is never the first child's own rectangle object.
                cumulative = (Rectangle2D) r.clone();
                if (_flag)
                    cumulative = cumulative.createUnion(r);
            } else {
                cumulative = cumulative.createUnion(r);
            }
            if (_flag)
                break;
        }

        return cumulative;
    }

    /**
     * Returns the highest page of any child, or 0 when there are no children or none is above 0.
     */
    public int getPage() {
        boolean _flag = abortFlag;
        int page = 0;
        int i = 0;

        while (i < children.size()) {
            int p = ((TreeNode) children.elementAt(i)).getPage();
            if (_flag)
                return p;
            if (p > page)
                page = p;
            i++;
            if (_flag)
                break;
        }

        return page;
    }

    public void updateBounds(Rectangle dims, Span span) {
        boolean _flag = abortFlag;
        int i = 0;

        while (i < children.size()) {
            ((TreeNode) children.elementAt(i)).updateBounds(dims, span);
            i++;
            if (_flag)
                break;
        }
    }

    /**
     * Depth-first, pre-order search: this node's own component is checked before the children, and
     * the first match is returned. name must not be null when this node is a ComponentNode holding
     * a BasicFigure, because equals is called on it.
     */
    public Object findByName(String name) {
        boolean _flag = abortFlag;
        Object found = null;

        if (this instanceof ComponentNode) {
            Figure component = ((ComponentNode) this).getComponent();

            if (component instanceof BasicFigure) {
                if (name.equals(((BasicFigure) component).getName()))
                    found = component;
            }
        }

        if (found == null)
            for (int i = 0; i < children.size(); i++) {
                TreeNode child = (TreeNode) children.elementAt(i);
                found = child.findByName(name);
                if (_flag)
                    break;
                if (found != null)
                    break;
                if (_flag)
                    break;
            }

        return found;
    }

    /**
     * Pre-order search that can return either a component held by a ComponentNode or a child node
     * itself. A matching child is returned before its subtree is searched. This node is tested
     * only through its component, never as a node.
     */
    public final Object findByClass(Class c) {
        boolean _flag = abortFlag;
        Object result = null;

        if (this instanceof ComponentNode) {
            Figure component = ((ComponentNode) this).getComponent();

            if (c.isInstance((Object) component))
                result = component;
        }

        if (result == null)
            for (int i = 0; i < children.size(); i++) {
                TreeNode child = (TreeNode) children.elementAt(i);
                if (_flag)
                    return c;
                if (c.isInstance((Object) child)) {
                    result = child;
                    if (!_flag)
                        break;
                }
                result = child.findByClass(c);
                if (result != null)
                    break;
                if (_flag)
                    break;
            }

        return result;
    }

    /**
     * Unlike findByClass, this tests the node itself, and when it matches, its component is not
     * tested as well. The children are walked afterwards, so results arrive in pre-order.
     */
    public final void collectByClass(Class c, Collection collection) {
        boolean _flag = abortFlag;

        check: {
            if (c.isInstance((Object) this)) {
                collection.add(this);
                if (!_flag)
                    break check;
            }
            if (this instanceof ComponentNode) {
                Figure component = ((ComponentNode) this).getComponent();

                if (c.isInstance((Object) component))
                    collection.add(component);
            }
        }

        for (int i = 0; i < children.size(); i++) {
            ((TreeNode) children.elementAt(i)).collectByClass(c, collection);
            if (_flag)
                break;
        }
    }

    /**
     * Includes this node. Climbs parents until one matches or the root is passed, and returns null
     * if none matches.
     */
    public final TreeNode findAncestorOfClass(Class c) {
        TreeNode result;

        if (c.isInstance((Object) this)) {
            result = this;
        } else {
            if (getParent() == null) {
                result = null;
            } else {
                result = getParent().findAncestorOfClass(c);
            }
        }

        return result;
    }

    /**
     * Tests this node's component but not this node. Each child is tested by its parent before its
     * own subtree, so dest receives a pre-order list of matching nodes and components.
     */
    public final void collectInstancesOf(Vector dest, Class target) {
        boolean _flag = abortFlag;

        if (this instanceof ComponentNode) {
            Figure component = ((ComponentNode) this).getComponent();

            if (target.isInstance(component))
                dest.add(component);
        }

        for (int i = 0; i < children.size(); i++) {
            TreeNode child = (TreeNode) children.elementAt(i);
            if (target.isInstance(child))
                dest.add(child);
            child.collectInstancesOf(dest, target);
            if (_flag)
                break;
        }
    }

    public CommandToolBar getSettings() {
        return null;
    }

    public ContextPopupMenu getMenu() {
        return null;
    }

    /**
     * Climbs until the current node's parent is ancestor and returns that node, the one directly
     * below ancestor on the path. Returns null if ancestor is not above this node. With ancestor
     * null, the climb stops at the root and returns it.
     */
    public TreeNode getAncestorUnder(TreeNode ancestor) {
        TreeNode result;

        if (parent == ancestor)
            result = this;
        else {
            if (parent == null) {
                result = null;
            } else {
                result = parent.getAncestorUnder(ancestor);
            }
        }

        return result;
    }

    /**
     * Identity test over this node and all its descendants, so a node contains itself.
     */
    public final boolean containsNode(TreeNode node) {
        boolean _flag = abortFlag;
        boolean result = false;

        if (this == node) {
            result = true;
        } else {
            for (int i = 0; i < children.size(); i++) {
                TreeNode child = (TreeNode) children.elementAt(i);
                result = child.containsNode(node);
                if (_flag)
                    break;
                if (result)
                    break;
                if (_flag)
                    break;
            }
        }

        return result;
    }

    /**
     * Groups children by the name ValueCodec gives their class. state maps each name to a Vector
     * holding one Hashtable per child of that kind, in list order, and each child fills its own
     * Hashtable recursively. This method and restoreState are the javax.swing.undo.StateEditable
     * hooks.
     */
    public void storeState(Hashtable state) {
        for (int i = 0; i < children.size(); i++) {
            // Shadows the field, which is why the child list is read through this.children.
            Vector children = null;
            TreeNode node = (TreeNode) this.children.elementAt(i);

            String childName = ValueCodec.nameOfClass(node.getClass());
            Object test = state.get(childName);
            Hashtable data = new Hashtable();

            if (test != null) {
                children = (Vector) test;
            } else {
                children = new Vector();
                state.put(childName, children);
            }

            children.add(data);
            node.storeState(data);
            boolean _flag = abortFlag;
            if (_flag)
                break;
        }
    }

    /**
     * Discards the current children and rebuilds them from a table written by storeState. Keys
     * come back in Hashtable order, so children of different kinds are not put back in their
     * stored interleaving; only the priority order is restored.
     */
    public void restoreState(Hashtable state) {
        boolean _flag = abortFlag;

        removeAllChildren();
        Enumeration _en = state.keys();

        while (_en.hasMoreElements()) {
            Object name = _en.nextElement();
            Class childClass = ValueCodec.classByName(name.toString());
            // The do-while(false) lets each break skip straight to the next key.
            do {
                // Classes not available at this level are handed to the project instead of being restored.
                if (Config.getEdition() == 3 && ValueCodec.hasPrimaryName(childClass)) {
                    // The project is looked up inside state itself. Without one, the entry is
                    // skipped all the same.
                    ScreenshotProject project = (ScreenshotProject) state.get(xorString(""));
                    if (project == null)
                        break;
                    project.registerClass(childClass);
                    if (!_flag)
                        break;
                }
                if (Config.isLimited() && ValueCodec.hasSecondaryName(childClass)) {
                    ScreenshotProject project = (ScreenshotProject) state.get(xorString(""));
                    if (project == null)
                        break;
                    project.registerClass(childClass);
                    if (!_flag)
                        break;
                }
                // Keys that name no class, or a class outside the node hierarchy, are passed over.
                if (childClass != null) {
                    Class parentClass;

                    if (baseClass == null) {
                        parentClass = loadClass("renvelia.export2.TreeNode");
                        baseClass = parentClass;
                    } else {
                        parentClass = baseClass;
                    }

                    Class current = childClass;
                    // Runs at most once, ending at the break below, so it acts as a type check.
                    while (parentClass.isAssignableFrom(current)) {
                        Vector list = ValueCodec.vectorValue(state, name);

                        // One child is created for each stored Hashtable.
                        for (int i = 0; i < list.size(); i++) {
                            TreeNode child = null;
                            try {
                                // A Page is restored only under a Scene. Elsewhere a warning is
                                // logged and the remaining entries for this key are dropped.
                                if (childClass == (rootClass == null
                                        ? (rootClass = loadClass("renvelia.export2.Page"))
                                        : rootClass)
                                        && !(this instanceof Scene)) {
                                    logger.warn(xorString(""));
                                    if (!_flag)
                                        break;
                                }
                                // Needs an accessible no-argument constructor. A failure is logged
                                // and reported, and only this entry is skipped.
                                child = (TreeNode) childClass.newInstance();
                            } catch (Exception ex) {
                                logger.error(ex);
                                QExceptionManager.getInstance().handle(ex);
                                continue;
                            }
                            if (child != null) {
                                Hashtable subState = (Hashtable) list.elementAt(i);
                                boolean hasReferences = false;

                                // Under restricted or limited settings, a SceneNode whose stored
                                // state names a class with a primary or secondary name is not
                                // restored. Those classes are handed to the project instead.
                                if ((Config.isRestricted() || Config.isLimited())
                                        && childClass == (containerClass == null
                                        ? (containerClass = loadClass("renvelia.node.SceneNode"))
                                        : containerClass)) {
                                    Enumeration _en2 = subState.keys();

                                    while (_en2.hasMoreElements()) {
                                        String subName = _en2.nextElement().toString();

                                        Class subClass = ValueCodec.classByName(subName);
                                        if (subClass != null) {
                                            if (ValueCodec.hasPrimaryName(subClass)
                                                    || ValueCodec.hasSecondaryName(subClass)) {
                                                ScreenshotProject project = (ScreenshotProject) state
                                                        .get(xorString(""));
                                                if (project != null)
                                                    project.registerClass(subClass);
                                                hasReferences = true;
                                            }
                                        }
                                        if (_flag)
                                            break;
                                    }
                                }

                                if (!hasReferences || _flag) {
                                    // The child is added before its state is restored, so it is
                                    // first placed by its default priority.
                                    addChild(child);
                                    int oldPriority = child.getPriority();
                                    child.restoreState(subState);
                                    // If restoring changed the priority, the child is removed and
                                    // reinserted so that the list stays in priority order.
                                    if (child.getPriority() != oldPriority) {
                                        children.remove(child);
                                        insertSorted(child, getChildCount());
                                    }
                                }
                            }
                            if (_flag)
                                break;
                        }

                        break;
                    }
                }
                if (_flag)
                    return;
            } while (false);
        }
    }

    /**
     * Builds this node's element and appends each child's element to it. When XmlUtil returns no
     * element, this node is transparent: its view becomes the passed parent element, its
     * children's elements go straight into that, and null is returned so the caller adds nothing
     * for it.
     */
    public XmlElement toXml(XmlElement view) {
        boolean _flag = abortFlag;
        XmlElement e = XmlUtil.createElementFor(this);

        if (e == null) {
            setView(view);
            if (_flag)
                setView(e);
        } else
            setView(e);

        for (int i = 0; i < children.size(); i++) {
            TreeNode node = (TreeNode) children.elementAt(i);

            // The fallback element passed down is this node's view, so a transparent child
            // attaches its own children here.
            XmlElement childElement = node.toXml(getView());
            if (_flag)
                return childElement;
            if (childElement != null)
                getView().addContent(childElement);

            if (_flag)
                break;
        }

        return e;
    }

    public void setAttribute(XmlElement e, String name, String value) {
        XmlUtil.setElementAttribute(e, name, value);
    }

    public SettingsNode getAdapter() {
        return null;
    }

    /**
     * Returns a localized text looked up under a fixed key.
     */
    public String getDescription() {
        return Localizer.getInstance().getString(xorString(""));
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that carries it as cause, so the lazy
     * class lookups in restoreState need no checked exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    // Decodes a string masked with a repeating five-value XOR key.
    private static String xorString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            // The key cycles through five values by position, so index 6 uses the position-1 key,
            // 7. Applying the function twice returns the input.
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
