/*
 * Supplies the reorder command that applies TreeNode.moveToFront to each selected child.
 * ReorderChildAction iterates the selection and records the undo edits; this class contributes
 * only the single move.
 */
package renvelia.command.arrange;

import renvelia.export2.TreeNode;

public class MoveToFrontAction extends ReorderChildAction {

	private static final String KEY = ""; //$NON-NLS-1$

	private MoveToFrontAction(String pl, String key) {
		super(pl, key);
	}

	public static MoveToFrontAction INSTANCE = new MoveToFrontAction("arrange.back", null);

	/**
	 * Invoked once for each selected child, after ReorderChildAction has read the child's index
	 * under the same parent for the ChildMoveEdit.
	 */
	public void apply(TreeNode parent, TreeNode child) {
		parent.moveToFront(child);
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= (char) switch (pos % 5) {
			case 0 -> 30;
			case 1 -> 4;
			case 2 -> 89;
			case 3 -> 84;
			default -> 31;
			};
		}
		return new String(payload);
	}
}
