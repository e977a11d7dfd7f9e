/*
 * Holds one shared action that, when performed, asks the UpdateChecker singleton to show its
 * update dialog. The action's name comes from passing KEY through decrypt4, and no accelerator is
 * set.
 */
package renvelia.command;

import java.awt.event.ActionEvent;

import renvelia.sync.UpdateChecker;

/**
 * <code>LaunchAction</code> shows the update dialog.<br>
 * <br>
 */
public class LaunchAction extends UndoableAction {
    private static final String KEY = "";

    private LaunchAction(String name, String accelerator) {
        super(name, accelerator);
    }

   public static LaunchAction instance = new LaunchAction(decrypt4(KEY), null);
    
    /**
     * Shows the update dialog.
     * 
     * @param e    The action event.
     */
    public void actionPerformed(ActionEvent e) {
        UpdateChecker.getInstance().showUpdateDialog();
    }
    
    /**
     * Each character is XORed with the key entry at index i mod 5, so applying the method twice
     * gives back the input.
     */
    private static String decrypt4(String s) {
        char[] xk = {8,75,100,107,9};
        char[] c = s.toCharArray();
        int len = c.length;
        for(int i=0; i<len; i++) {
            c[i] = (char)(c[i^=0] ^ xk[i%5]);
        }
        return new String(c);
    }
}
