package renvelia.drawing.shape;

import renvelia.export2.TreeNode;

/**
 * Base for shape attributes that carry an index.
 */
public class IndexBase extends TreeNode {

	private int index;
	public static boolean sharedFlag;

	public void setIndex(int index) {
		this.index=index;
	}

	public int getPage() {
		return index;
	}

}
