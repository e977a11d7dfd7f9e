/*
 * Supplies the reorder command that applies TreeNode.movePrevious to each selected child.
 * ReorderChildAction runs the selection loop and records the undo edits; this class only supplies
 * the per-child move.
 */
package renvelia.command.arrange;

import renvelia.export2.TreeNode;

public class MovePreviousAction extends ReorderChildAction {

	private static final String KEY = ""; //$NON-NLS-1$

	private MovePreviousAction(String pl, String key) {
		super(pl, key);
	}

	public static MovePreviousAction INSTANCE = new MovePreviousAction("arrange.backward", null);

	/**
	 * Runs once for each child in the current selection. The base class has already stored the
	 * child's prior index, so undo can put it back.
	 */
	public void apply(TreeNode parent, TreeNode child) {
		parent.movePrevious(child);
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 70;
					case 1 -> 74;
					case 2 -> 81;
					case 3 -> 93;
					default -> 26;
					};
		}
		return new String(payload);
	}

}
