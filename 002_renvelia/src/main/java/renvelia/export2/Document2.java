package renvelia.export2;

import java.util.Collection;

import javax.swing.undo.UndoableEdit;

/**
 * A document holding a model, with undo support and listeners.
 */
public interface Document2 {

	/**
	 * Returns the model of the document
	 * @return model
	 */
	TreeNode getModel();
	
	boolean isClean();
	
	void refresh();
	
	void postEdit(UndoableEdit anEdit);
	
	boolean canUndo();
	
	boolean canRedo();
	
	void redo();
	
	void undo();
	
	String getName();
	
	String getPath2();
		
	/**
	 * Pastes items into the parent.
	 * @param parent
	 * @param items: A list of nodes to be pasted
	 */
	void pasteItems(TreeNode parent, @SuppressWarnings("rawtypes") Collection items);

	/**
	 * Inserts items into the parent at the given position.
	 *
	 * @param parent
	 * @param items
	 * @param target
	 */
	boolean insertItems(TreeNode parent,
			@SuppressWarnings("rawtypes") Collection items, int target);

	void appendItem(TreeNode parent, TreeNode item);

	void moveItems(TreeNode parent,
			@SuppressWarnings("rawtypes") Collection items, TreeNode target);

	/**
	 * @param target: the model node to be checked
	 * @param items: a list of model nodes
	 */
	boolean containsAny(TreeNode target, @SuppressWarnings("rawtypes") Collection items);

	boolean isLocked();
	
	void setListenerTarget(DocumentObserver observer);
	
	boolean isValid();

	boolean loadFile(String name);
	boolean loadCurrent();
	void updateModel();

	/**
	 * Adds a listener
	 * @param listener
	 */
	void addListener(DocumentListener listener);
	
	/**
	 * Removes a listener
	 * @param listener
	 */
	void removeListener(DocumentListener listener);
	
	/**
	 * Returns width or height of model
	 */
	int getWidth();
	int getHeight();
	
	ScreenshotProject getUndoManager();
	
	void dispose();
	
}
