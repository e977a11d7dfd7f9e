/*
 * Redoes the last undone change of the main window's document. While computing availability,
 * isAvailable also renames the action. It uses the document's name when a redo is possible and the
 * localized "redo" string otherwise. As a DocumentListener, only onSelected reacts, by refreshing
 * the state; the move, add, remove and update callbacks do nothing.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;

import renvelia.QMainWindow;
import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.export2.Document2;
import renvelia.export2.DocumentListener;
import renvelia.export2.ProjectEvent;

import lorrodor.common.i18n.Localizer;

/**
 * The "Reload" action.
 */
public class ReloadAction extends UndoableAction implements DocumentListener {

    // Instance of a defined action
    public static ReloadAction reloadAction = new ReloadAction("redo",
        "redo");

    /**
     * Private constructor.
     */
    private ReloadAction(String theName, String theTitle) {
        super(theName, theTitle);
    }

    /**
     * Checks if there is an active document that is loaded.
     */
    public boolean isAvailable() {
        QMainWindow mainWidget = QMainApp.getMainWindow();
        if (mainWidget == null) {
            return false;
        }
        Document2 document = mainWidget.getDocument();
        if (document == null) {
            return false;
        }
        // With a non-zero stop flag, the document name is replaced by the localized label straight
        // away.
        if (document.canRedo()) {
            this.setName(document.getName());
            if (PageItemAction.stopped != 0) {
                this.setName(((Localizer.getInstance().getString("redo"))));
            }
        } else {
            this.setName(((Localizer.getInstance().getString("redo"))));
        }
        // canRedo is asked a second time for the result, after the renaming.
        return document.canRedo();
    }

    public void actionPerformed(ActionEvent e) {
        if (!this.isEnabled()) {
            return;
        }
        // The redo itself is delegated entirely to the document.
        QMainApp.getMainWindow().getDocument().redo();
    }

    public void onSelected(ProjectEvent evt) {
        // refreshState re-runs the availability check, so the name and the enabled state follow
        // the document after each selection event.
        refreshState();
    }

    public void onMoved(ProjectEvent evt) {
    }

    public void onAdded(ProjectEvent evt) {
    }

    public void onRemoved(ProjectEvent evt) {
    }

    public void onUpdated(ProjectEvent evt) {
    }

    private final static String empty = "";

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
                    key = 103;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
