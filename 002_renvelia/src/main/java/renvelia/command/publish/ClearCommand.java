/*
 * Menu action whose label and target string both come from the private XOR decoder; performing it
 * hands the target to the shared LinkHandler to open.
 */
package renvelia.command.publish;

import java.awt.event.ActionEvent;

import renvelia.command.UndoableAction;
import lorrodor.common.ui.LinkHandler;

public class ClearCommand extends UndoableAction
{
    /**
     * The label is decoded once, when the class loads.
     */
    public static final ClearCommand INSTANCE = new ClearCommand(decrypt(""));

    public ClearCommand( String text )
    {
        super( text );
    }

    public void actionPerformed( ActionEvent e )
    {
        // Runs with no availability check.
        LinkHandler.getInstance().open(decrypt(""));
    }

	// Decodes a string constant with a repeating five-value XOR key.
	private static String decrypt(String s) {
        // Each char is XORed with 99, 74, 6, 80 or 111, chosen by index mod 5.
        char[] in = s.toCharArray();
        for (int i = 0; i < in.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 99; break;
                case 1: key = 74; break;
                case 2: key = 6; break;
                case 3: key = 80; break;
                default: key = 111; break;
            }
            in[i] ^= key;
        }
        return new String(in);
    }
}
