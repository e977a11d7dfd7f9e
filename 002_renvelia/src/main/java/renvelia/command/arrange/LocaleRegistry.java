package renvelia.command.arrange;

import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.export2.TreeNode;

/**
 * Base of the actions that move the selection of the document view to a
 * neighbouring item of the page, going round at either end.
 */
public abstract class LocaleRegistry extends UndoableAction {

	public static boolean guard;

	protected LocaleRegistry(String payload, String key) {
		super(payload, key);
	}

	/**
	 * Selects the item that lies next + previous places from the first selected one.
	 */
	protected void navigate(int next, int previous) {
		if (!isEnabled())
			return;
		DocumentView view = getEditorComponent();
		TreeNode parent = view.getContext();
		int count = parent == null ? 0 : parent.getChildCount();
		if (count == 0)
			return;
		int step = next + previous;
		TreeNode first = view.getFirstSelected();
		int index = first == null ? (step > 0 ? -1 : 0) : parent.indexOfChild(first);
		index = ((index + step) % count + count) % count;
		view.clearSelection();
		view.select(parent.getChild(index));
		view.repaint();
	}

	public boolean isAvailable() {
		DocumentView view = getEditorComponent();
		return view != null && view.getContext() != null;
	}
}
