/*
 * Keeps a selection of tree nodes under a context node of a Document2 and moves them through an
 * AWT Clipboard. attach must run with a non-null model before select, deselect, isSelected or
 * clearSelection, since these use the selection vector without a null check. Copy puts clones of
 * each selected node's ancestor under the context on the clipboard; cut puts those ancestors
 * themselves there and then hands the selection to the model's pasteItems. Paste inserts the
 * clipboard's vector at the clamped index and then refills the clipboard with fresh clones.
 * Several loops check the shared BaseDialog.interrupted flag and stop early.
 */
package renvelia.component;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import renvelia.command.action.PasteAction;
import renvelia.export2.DocumentListener;
import renvelia.export2.Document2;
import renvelia.export2.ProjectEvent;
import renvelia.export2.TreeNode;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.dialog.BaseDialog;

public abstract class ClipboardSelectionBase extends BasePanel implements DocumentListener
{
    public ClipboardSelectionBase()
    {
        // Starts detached: with a null model, attach leaves the selection null, so
        // isSelectionEmpty reports true and cut and copy do nothing.
        attach(null, null);
    }

    /**
     * @param model
     * @param context
     */
    public void attach(Document2 model, TreeNode context)
    {
        this.model = model;
        this.context = context;
        // A non-null model gets a fresh, empty selection, kept only while BaseDialog.interrupted
        // is false; a null model or a set flag falls through and leaves the selection null.
        if (this.model != null) {
            this.selected = new Vector();
            if (!BaseDialog.interrupted) {
                return;
            }
        }
        this.selected = null;
    }

    public void reset()
    {
        // After this, the selection methods without null checks need another attach first.
        selected = null;
        model = null;
        context = null;
    }

    /**
     * @return renvelia.export2.TreeNode
     */
    public TreeNode getContext()
    {
        return context;
    }

    /**
     * @param context
     */
    public void setContext(TreeNode context)
    {
    	this.context = context;
    }

    /**
     * @return int
     */
    public int getClampedIndex()
    {
        // Needs an attached model. Lowers the stored index to the last child position and writes
        // it back, e.g. index 5 with 3 children becomes 2; with no children it becomes -1. Lower
        // values pass unchanged.
        int childCount = model.getModel().getChildCount();
        if (index >= childCount) {
            index = childCount - 1;
        }
        return index;
    }

    /**
     * @return int
     */
    public int getIndex()
    {
        // Returns the clamped value, so reading the index can also change it.
        return getClampedIndex();
    }

    /**
     * @return java.util.Collection
     */
    public Collection getSelected()
    {
    	return selected;
    }

    /**
     * @return renvelia.export2.TreeNode
     */
    public TreeNode getFirstSelected()
    {
        // Unlike isSelectionEmpty, this expects a non-null selection.
        if (!selected.isEmpty()) {
            return (TreeNode) selected.elementAt(0);
        }
        return null;
    }

    /**
     * @return boolean
     */
    public boolean isSelectionEmpty()
    {
        if (selected != null) {
            return selected.isEmpty();
        }
        return true;
    }

    /**
     * @return renvelia.export2.Document2
     */
    public Document2 getModel()
    {
        return this.model;
    }

    /**
     * @param clipboard
     */
    public void cut(Clipboard clipboard)
    {
        if (selected != null) {
            // Cut passes false, so the clipboard holds the nodes themselves rather than clones,
            // and the whole selection then goes to the model's pasteItems under the context.
            copySelection(selected, clipboard, false);
            model.pasteItems(context, selected);
        }
    }

    /**
     * @param clipboard
     */
    public void copy(Clipboard clipboard)
    {
        if (selected != null) {
            copySelection(selected, clipboard, true);
        }
    }

    /**
     * @param items
     * @param clipboard
     * @param copy
     */
    protected void copySelection(Vector items, Clipboard clipboard, boolean copy)
    {
        if (items == null) {
       	    return;
        } 
        Vector cloned = new Vector();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            // Each item is replaced by its ancestor directly under the context; if any item has
            // none, the method returns before the clipboard changes, dropping what was collected.
            TreeNode toBeCloned = ((TreeNode) iterator.next()).getAncestorUnder(context);
    	    if (toBeCloned == null) {
                return;
            }
            if (copy) {
                toBeCloned = (TreeNode) toBeCloned.clone();
            }
            cloned.add(toBeCloned);
            // When the interrupted flag is set, the loop stops after this item and the partial
            // list still goes to the clipboard.
            if (BaseDialog.interrupted) {
                break;
            }
        }
        QClipboardSelection transferrable = new QClipboardSelection(cloned);
        // The selection object is passed as both contents and owner; the paste action then rereads
        // its state now that the clipboard changed.
        clipboard.setContents(transferrable, transferrable);
    	PasteAction.pasteAction.refreshState();
    }

    /**
     * @param children
     * @return boolean
     */
    public boolean isValid(Vector children)
    {
		return true;
    }

    /**
     * @param clipboard
     */
    public void paste(Clipboard clipboard)
    {
    	Transferable transferrable = clipboard.getContents(null);
    	try
        {
            // Reads the clipboard data with a null flavour and treats it as a Vector of nodes.
            Vector items = (Vector) transferrable.getTransferData(null);
            // canPaste does the insertion itself, so a false result means the model refused and
            // nothing else happens.
            if (canPaste(items) == false) {
                return;
            }
            if (items != null) {
            	// After a successful insert, the pasted nodes are cloned back onto the clipboard,
            	// so a second paste inserts new copies rather than the same instances.
            	copySelection(items, clipboard, true);
            }
        } catch (UnsupportedFlavorException ex) {
            QExceptionManager.getInstance().handle(ex);
        } catch (IOException ex) {
            QExceptionManager.getInstance().handle(ex);
        }
    }

    /**
     * @param items
     * @return boolean
     */
    protected boolean canPaste(Vector items)
    {
        // Inserts at the clamped index, e.g. position 2 of a context with 3 children when the
        // stored index is larger.
        return model.insertItems(context, items, getIndex());
    }

    /**
     * @param node
     * @return boolean
     */
    public boolean isSelected(TreeNode node)
    {
        return selected.contains(node);
    }

    public void clearSelection()
    {
        selected.clear();
    }

    /**
     * @param node
     */
    public void select(TreeNode node)
    {
        selected.add(node);
    }

    /**
     * @param node
     */
    public void deselect(TreeNode node)
    {
        selected.remove(node);
    }

    public void fireSelectionChanged()
    {
        // Reports the current selection to the model through pasteItems, the same call cut makes.
        model.pasteItems(context, selected);
    }

    public void selectAll()
    {
        Iterator iterator = context.childIterator();
		// The old selection is replaced, not added to; a set interrupted flag leaves only the
		// children gathered so far.
		selected = new Vector();
        while (iterator.hasNext()) {
            selected.add(iterator.next());
            if (BaseDialog.interrupted) {
                break;
            }
        }
    }

    /**
     * @param items
     * @return java.util.Vector
     */
    public Vector cloneItems(Collection items)
    {
    	return cloneItemsWithModels(items, null, null);
    }

    /**
     * @param items
     * @param original
     * @param model
     * @return java.util.Vector
     */
    public Vector cloneItemsWithModels(Collection items, Document2 original, Document2 model)
    {
        // The flag is read once before the loop; when set, the first clone returns before being
        // added, so the result is an empty vector. A null collection gives null.
        boolean interrupted = BaseDialog.interrupted;
		Vector result = null;
		if (items != null) {
    	    result = new Vector();
        	Iterator iterator = items.iterator();
        	while (iterator.hasNext()) {
            	TreeNode source = (TreeNode) iterator.next();
            	source = (TreeNode) source.clone();
            	if (interrupted) {
                	return result;
            	}
            	result.add(source);
            	if (interrupted) {
                	return result;
            	}
        	}
        }
        return result;
    }

    /**
     * Drops selected nodes that the context no longer contains.
     *
     * @param event
     */
    public void onFocusGained(ProjectEvent event)
    {
        // Snapshot of the flag: when set, the first pass repaints and returns with the old
        // selection untouched.
        boolean interrupted = BaseDialog.interrupted;
        Vector newSelected = new Vector();
        Iterator iterator = selected.iterator();
        while (iterator.hasNext()) {
            TreeNode child = (TreeNode) iterator.next();
            if (interrupted) {
                repaint();
                return;
            }
			// Only nodes the context still contains survive into the new selection, in their old
			// order.
			if (context.containsNode(child)) {
				newSelected.add(child);
			}
            if (interrupted) {
                break;
            }
        }
        selected = newSelected;
		repaint();
    }

    /**
     * @param event
     */
    public void onItemAdded(ProjectEvent event)
    {

    }

    /**
     * @param event
     */
    public void onItemRemoved(ProjectEvent event)
    {

    }

    /**
     * @param event
     */
    public void onModelChanged(ProjectEvent event)
    {

    }

    /**
     * @param event
     */
    public void onFocusLost(ProjectEvent event)
    {

    }

    /**
     * @param event
     */
    public void filter(ProjectEvent event)
    {
    	
    }

    // The document's events, handed to the handlers above.

    public void onAdded(ProjectEvent event)
    {
        // Added events go to filter, whose body here is empty, rather than to onItemAdded.
        filter(event);
    }

    public void onRemoved(ProjectEvent event)
    {
        onItemRemoved(event);
    }

    public void onMoved(ProjectEvent event)
    {
        onModelChanged(event);
    }

    public void onSelected(ProjectEvent event)
    {
        // Selection events are the only ones that do work in this class, pruning the selection.
        onFocusGained(event);
    }

    public void onUpdated(ProjectEvent event)
    {
        onFocusLost(event);
    }

    /**
     * Node whose children are selected, and under which clipboard items are resolved and pasted.
     */
    private TreeNode context;
    private Document2 model;
    /**
     * Insertion position for paste, clamped by getClampedIndex; starts at zero.
     */
    private int index;
    /**
     * Null until attach gets a model; holds TreeNode entries in selection order.
     */
    private Vector selected;
}
