/*
 * Records removal of a child from its parent as an undoable edit. The constructor stores the
 * child's current index, so it must run before the child is removed. Undo reinserts it there and
 * redo removes it again.
 */
package renvelia.v.undo;

import renvelia.export2.TreeNode;

import lorrodor.common.i18n.Localizer;

/**
 * Undoable Action to detach a child from its parent.
 */
public class DetachEdit extends LocalizedEdit {

	int index;
	
	TreeNode parent;
	
	TreeNode child;
	
	public DetachEdit(TreeNode inParent, TreeNode inChild) {
		// Set data
		super();
		parent = inParent;
		child = inChild;
		index = inParent.indexOfChild(inChild);
	}

	@Override
	public void redo() {
		// The refresh runs while the child is still attached, because UndoDispatcher finds the
		// page through the child's owner or parent.
		UndoDispatcher.dispatchUndo(child);
		parent.removeChild(child);
		super.redo();
	}

	@Override
	public void undo() {
		// Reattached first so the dispatch below can walk up to the page.
		parent.insertChild(child, index);
		UndoDispatcher.dispatchUndo(child);
		super.undo();
	}

	@Override
	public String getPresentationName() {
		return Localizer.getInstance().getString("edit.delete");
	}

	// X-Or Transform
	private static String xorTransform4(String input) {
		char[] chArray = input.toCharArray();
		int len = chArray.length;
		for (int i = 0; i < len; ++i) {
			int xorKey;
			switch ( i % 5 ) {
			case 0: xorKey = 112; break;
			case 1: xorKey = 54; break;
			case 2: xorKey = 69; break;
			case 3: xorKey = 9; break;
			default: xorKey = 1; break;
			}
			chArray[i] = (char)(chArray[i] ^ xorKey);
		}
		return new String(chArray);
	}
}
