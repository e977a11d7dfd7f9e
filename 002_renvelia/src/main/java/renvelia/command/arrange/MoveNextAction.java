/*
 * Supplies the reorder command that applies TreeNode.moveNext to each selected child.
 * ReorderChildAction runs the selection loop and records the undo edits; this class only supplies
 * the single move.
 */
package renvelia.command.arrange;

import renvelia.export2.TreeNode;

public class MoveNextAction extends ReorderChildAction {

	private static final String KEY = ""; //$NON-NLS-1$

	private MoveNextAction(String pl, String key) {
		super(pl, key);
	}

	public static MoveNextAction INSTANCE = new MoveNextAction("arrange.forward", null);

	/**
	 * Called once for each selected child by ReorderChildAction.actionPerformed, after that loop
	 * has read the child's old index for the undo edit.
	 */
	public void apply(TreeNode parent, TreeNode child) {
		parent.moveNext(child);
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 79;
					case 1 -> 75;
					case 2 -> 30;
					case 3 -> 94;
					default -> 98;
					};
		}
		return new String(payload);
	}

}
