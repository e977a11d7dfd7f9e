/*
 * Selects everything in the active selection. The action is available only while the main window's
 * current panel is its viewer panel. actionPerformed checks the enabled state again and confirms
 * that the window and the active selection exist before calling selectAll.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;

public class ShowAction extends UndoableAction {

    // Instance of a defined action
    public static ShowAction showAction = new ShowAction("menu.selectAll", decode(""));

    /**
     * Private constructor.
     */
    private ShowAction(String theName, String theTitle) {
        super(theName, theTitle);
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
    }

    /**
     * Available while the default panel is the current panel.
     */
    public boolean isAvailable() {
        // Without a main window the action is unavailable; otherwise the viewer panel and the
        // current panel are compared by identity, not with equals.
        return (QMainApp.getMainWindow() == null) ? false
                : (QMainApp.getMainWindow().getViewerPanel() == QMainApp.getMainWindow()
                        .getCurrentPanel());
    }

    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        if (QMainApp.getMainWindow() != null
                && QMainApp.getMainWindow().getActiveSelection() != null) {
            // selectAll acts on whatever the active selection is, which may differ from the viewer
            // panel checked in isAvailable.
            QMainApp.getMainWindow().getActiveSelection().selectAll();
        }
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indexes 1
        // and 6 use the same key.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
