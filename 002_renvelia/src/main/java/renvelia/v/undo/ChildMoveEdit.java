/*
 * Records a reorder of one child within its parent as a Swing undoable edit. The caller passes the
 * child's former index and the constructor reads its current index, so the edit must be built
 * after the move is applied. Undo and redo both take the child out and reinsert it at the stored
 * index, then ask UndoDispatcher to refresh the containing page.
 */
package renvelia.v.undo;

import renvelia.command.UndoableAction;
import renvelia.export2.TreeNode;

import lorrodor.common.i18n.Localizer;

/**
 * Undoable Action to move a child reference.
 */
public class ChildMoveEdit extends LocalizedEdit {

	/**
	 * Former position supplied by the caller; restored on undo.
	 */
	int undoIndex;

	/**
	 * Position read from the parent at construction; reapplied on redo.
	 */
	int redoIndex;

	TreeNode child;

	TreeNode parent;

	public ChildMoveEdit(TreeNode inParent, TreeNode inChild, int inIndex) {
		// Set data
		super();
		child = inChild;
		parent = inParent;
		undoIndex = inIndex;
		redoIndex = inParent.indexOfChild(inChild);
	}

	@Override
	public void redo() {
		int editCount2 = LocalizedEdit.editCount;
		// First remove the child
		parent.removeChild(child);
		// Now reset index
		parent.insertChild(child, redoIndex);
		UndoDispatcher.dispatchUndo(child);
		super.redo();
		if (UndoableAction.buttonCount != 0) {
		    LocalizedEdit.editCount = ++editCount2;
		}
	}

	@Override
	public void undo() {
		int countBuffer = LocalizedEdit.editCount;
		parent.removeChild(child);
		parent.insertChild(child, undoIndex);
		UndoDispatcher.dispatchUndo(child);
		super.undo();
		if (countBuffer != 0) {
		    UndoableAction.buttonCount++;
		}
	}

	@Override
	public String getPresentationName() {
		// Label placed after the localized undo or redo prefix by LocalizedEdit.
		return Localizer.getInstance().getString("edit.arrange");
	}

	// X-Or Transform
	private static String xorTransform3(String input) {
		char[] chArray = input.toCharArray();
		int len = chArray.length;
		for (int i = 0; i < len; ++i) {
			int xorKey;
			switch ( i % 5 ) {
			case 0: xorKey = 21; break;
			case 1: xorKey = 66; break;
			case 2: xorKey = 50; break;
			case 3: xorKey = 110; break;
			default: xorKey = 119; break;
			}
			chArray[i] = (char)(chArray[i] ^ xorKey);
		}
		return new String(chArray);
	}
}
