/*
 * Base class for the path actions in this package. It finds the PathMover held by the document in
 * the editor view and reports the action as available only while one exists.
 */
package renvelia.command.action2;

import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.edit.link.PathMover;

public abstract class ItemAction extends UndoableAction {

	// shared state value, read and updated by the item actions
	public static int stateFlag;

	public ItemAction(String name, String accelerator) {
		super(name, accelerator);
	}

	/**
	 * Returns null when there is no editor view or the view has no document. Otherwise it returns
	 * whatever getStyleItem gives, which can itself be null.
	 */
	public PathMover currentItem() {
		DocumentView component = getEditorComponent();
		if (component == null)
			return null;
		if (component.getDocument() == null)
			return null;
		return component.getDocument().getStyleItem();
	}

	@Override
	public boolean isAvailable() {
		return currentItem() != null;
	}

}
