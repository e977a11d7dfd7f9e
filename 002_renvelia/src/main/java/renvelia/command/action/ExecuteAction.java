/*
 * Makes the active selection fire its selection-changed notification. isAvailable enables the
 * action only when an editor exists and the active selection is not empty. actionPerformed checks
 * the enabled state and then calls execute. execute guards against a missing window or selection
 * and passes any exception to the shared exception manager, so it does not escape the event
 * handler. The constructor is protected so subclasses can reuse this flow under other names.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;

import lorrodor.common.exception.QExceptionManager;

/**
 * Notifies the listeners of the active selection.
 */
public class ExecuteAction extends UndoableAction {

    // Instance of a defined action
    public static ExecuteAction executeAction = new ExecuteAction("menu.delete",
        "delete");

    /**
     * Constructor, also used by subclasses.
     */
    protected ExecuteAction(String theName, String theTitle) {
        super(theName, theTitle);
    }

    /**
     * Checks if the active selection is not empty
     */
    public boolean isAvailable() {
        // hasEditor is checked first, so the main window is queried only when an editor exists; a
        // null selection counts as unavailable.
        if (hasEditor()) {
            ClipboardSelectionBase selection = QMainApp.getMainWindow().getActiveSelection();
            if (selection != null) {
                return !selection.isSelectionEmpty();
            }
        }
        return false;
    }

    /**
     * Fires the component to notify corresponding listeners
     */
    public void execute() {
        try {
            if (QMainApp.getMainWindow() != null
                    && QMainApp.getMainWindow().getActiveSelection() != null) {
                // Listeners of the selection receive the notification even though the selected
                // items do not change here.
                QMainApp.getMainWindow().getActiveSelection().fireSelectionChanged();
            }
        } catch (Exception e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (!this.isEnabled()) {
            return;
        }
        execute();
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its index modulo 5.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
