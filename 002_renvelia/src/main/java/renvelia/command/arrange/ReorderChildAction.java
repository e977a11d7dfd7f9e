/*
 * Base for commands that reorder the selected children of the current document view's context node
 * and record the moves as one undoable step. actionPerformed walks the selection and lets the
 * subclass's apply move each child. Each move, together with the child's prior index, is wrapped
 * in a ChildMoveEdit inside a CompoundEdit. That CompoundEdit is closed and posted to the main
 * window's document, so a single undo reverses the whole batch.
 */
package renvelia.command.arrange;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.export2.TreeNode;
import renvelia.v.undo.ChildMoveEdit;

public abstract class ReorderChildAction extends UndoableAction {

	protected ReorderChildAction(String payload, String key) {
		super(payload, key);
	}

	protected abstract void apply(TreeNode parent, TreeNode child);

	public void actionPerformed(ActionEvent actionevent) {
		boolean guard = LocaleRegistry.guard;
		if (!isEnabled())
			return;
		// The cast assumes the current panel is a DocumentView; any other panel type throws
		// ClassCastException.
		DocumentView documentview = (DocumentView) QMainApp.getMainWindow().getCurrentPanel();
		Iterator iterator = documentview.getSelected().iterator();
		CompoundEdit compoundedit = new CompoundEdit();
		TreeNode parent = documentview.getContext();
		while (iterator.hasNext()) {
			TreeNode child = (TreeNode) iterator.next();
			// This is read before apply so the edit stores the old position. If the child sits at
			// index 2 and apply moves it, the edit still records 2.
			int index = parent.indexOfChild(child);
			apply(parent, child);
			compoundedit.addEdit(new ChildMoveEdit(parent, child, index));
			if (guard)
				return;
			if (guard)
				break;
		}
		// end() must come before posting. Until then the compound edit keeps accepting edits and
		// cannot be undone as a unit.
		compoundedit.end();
		QMainApp.getMainWindow().getDocument().postEdit((UndoableEdit) compoundedit);
	}

	public boolean isAvailable() {
		return true;
	}

}
