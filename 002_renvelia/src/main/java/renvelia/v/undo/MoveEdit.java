/*
 * Records insertion of a child into a parent at a caller-given index as an undoable edit. The
 * constructor reads nothing from the tree. Redo inserts at that index and undo removes the child.
 */
package renvelia.v.undo;

import renvelia.export2.TreeNode;

import lorrodor.common.i18n.Localizer;

/**
 * Undoable Action to insert a child reference.
 */
public class MoveEdit extends LocalizedEdit {

	int index;
	
	TreeNode parent;
	
	TreeNode child;
	
	public MoveEdit(TreeNode inParent, TreeNode inChild, int inIndex) {
		// Set data
		super();
		parent = inParent;
		child = inChild;
		index = inIndex;
	}

	@Override
	public void redo() {
		// Inserted first so the refresh below can reach the page through the new parent.
		parent.insertChild(child, index);
		UndoDispatcher.dispatchUndo(child);
		super.redo();
	}

	@Override
	public void undo() {
		// Dispatched before removal, while the child's parent link still leads to the page.
		UndoDispatcher.dispatchUndo(child);
		parent.removeChild(child);
		super.undo();
	}

	@Override
	public String getPresentationName() {
		return Localizer.getInstance().getString("edit.insert");
	}

	// X-Or Transform
	private static String xorTransform2(String input) {
		char[] chArray = input.toCharArray();
		int len = chArray.length;
		for (int i = 0; i < len; ++i) {
			int xorKey;
			switch ( i % 5 ) {
			case 0: xorKey = 39; break;
			case 1: xorKey = 13; break;
			case 2: xorKey = 2; break;
			case 3: xorKey = 68; break;
			default: xorKey = 8; break;
			}
			chArray[i] = (char)(chArray[i] ^ xorKey);
		}
		return new String(chArray);
	}
}
