package renvelia.v.undo;

import renvelia.QMainApp;
import renvelia.component.DocumentView;
import renvelia.item.BasicFigure;
import renvelia.export2.Page;
import renvelia.export2.TreeNode;

/**
 * Responsible for taking an undoable object and redispatching
 * it if needed into the app environment. This effects parent
 * pages.
 */
public class UndoDispatcher {

	public static void dispatchUndo(Object inObject) {
    	int editCount = LocalizedEdit.editCount;
    	TreeNode parent = null;
    	Page topObject = null;

		// Check for page and do main window update
		if (inObject instanceof Page) {
			DocumentView dv = DocumentView.getInstance(false);
			if (dv != null && dv.getDocument() == inObject) {
				QMainApp.getMainWindow().refreshDocument();
			}
			return;
		}
		
		if (inObject instanceof BasicFigure ) {
			parent = ((BasicFigure)inObject).getOwner();
		} else if (inObject instanceof TreeNode) {
			parent = ((TreeNode)inObject).getParent();
		}
		
		// Set page if we find it
		if (parent instanceof Page) {
			topObject = (Page) parent;
		}
		
		// Walk up the nodes until we find a page 
		if (parent instanceof TreeNode) {
			TreeNode node = parent.getParent();
			while (node != null) {
				if (editCount != 0) {
					return;
				}
				if (node instanceof Page) {
					topObject = (Page) node;
					node = null;
					continue;
				}
				node = node.getParent();
				if (editCount != 0) {
					break;
				}
			}
		}
		
		// If we got a page then we are good to go
		if (topObject != null) {
			QMainApp.getMainWindow().refreshDocument();
		}
	}	

}
