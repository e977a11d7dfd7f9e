/*
 * Supplies the reorder command that applies TreeNode.moveToEnd to each selected child.
 * ReorderChildAction runs the selection loop and records the undo edits; this class contributes
 * only the move itself.
 */
package renvelia.command.arrange;

import renvelia.export2.TreeNode;

public class MoveToEndAction extends ReorderChildAction {

	private static final String KEY = ""; //$NON-NLS-1$

	private MoveToEndAction(String pl, String key) {
		super(pl, key);
	}

	public static MoveToEndAction INSTANCE = new MoveToEndAction("arrange.front", null);

	/**
	 * Called for each selected child in selection order, so with several children the order of the
	 * final positions follows the iteration order of the selection.
	 */
	public void apply(TreeNode parent, TreeNode child) {
		parent.moveToEnd(child);
	}

	// Reverses the five-key XOR applied to the string constants.
	private static String decode(final String s) {
		char[] payload = s.toCharArray();
		for (int n = payload.length, pos = 0; pos < n; ++pos) {
			payload[pos] ^= //
					(char) switch (pos % 5) {
					case 0 -> 105;
					case 1 -> 117;
					case 2 -> 80;
					case 3 -> 117;
					default -> 42;
					};
		}
		return new String(payload);
	}
}
