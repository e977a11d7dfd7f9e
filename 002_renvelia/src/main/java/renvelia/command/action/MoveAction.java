/*
 * Picks a page from the active selection's view and hands it, together with the scene, to the
 * model's pasteItems. For a ViewerPanel, the page is the context's child at the clamped index. For
 * a DocumentView, it is the page being shown, and the view first moves to a neighbouring visible
 * page. When the scene has one page or fewer, the main window switches to the viewer panel and
 * that move is skipped. Availability and default visibility both depend on the main window being
 * present.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;
import java.util.Vector;

import renvelia.QMainWindow;
import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.BasePanel;
import renvelia.component.ClipboardSelectionBase;
import renvelia.component.DocumentView;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.inline.ViewerPanel;

/**
 * Acts on the selected or current page of the active selection and then updates the model of
 * the active selection.
 */
public class MoveAction extends UndoableAction {

    // Instance of a defined action
    public static MoveAction moveAction = new MoveAction("deletePage", null);

    /**
     * Private constructor.
     */
    private MoveAction(String theName, String theTitle) {
        super(theName, theTitle);
    }

    public boolean isAvailable() {
        QMainWindow mainWidget = QMainApp.getMainWindow();
        if (mainWidget != null) {
            BasePanel mainPanel = mainWidget.getCurrentPanel();
            // mainPanel was just read from getCurrentPanel, so the comparison holds unless the
            // panel changes between the two calls, and the result follows hasEditor.
            return ((mainWidget.getCurrentPanel() == mainPanel) && hasEditor());
        }
        return false;
    }

    public boolean isVisibleByDefault() {
        QMainWindow mainWidget = QMainApp.getMainWindow();
        if (mainWidget == null) {
            // Without a main window the action counts as visible by default.
            return true;
        }
        BasePanel mainPanel = mainWidget.getCurrentPanel();
        return (QMainApp.getMainWindow().getCurrentPanel() == mainPanel);
    }

    public void actionPerformed(ActionEvent e) {
        // The flag is read once, before the enabled check, and steers the branches below.
        int count = PageItemAction.stopped;
        if (!isEnabled()) {
            return;
        }

        // pageToSwap stays null when the selection is neither a ViewerPanel nor a DocumentView,
        // and that null is then added to the update vector.
        Page pageToSwap = null;

        // Retrieve the active selection
        ClipboardSelectionBase activeSelection = QMainApp.getMainWindow().getActiveSelection();

        // Retrieve the document
        Scene scene = (Scene) activeSelection.getModel().getModel();

        // The labelled block lets the single-page case leave with break swap, which skips the page
        // move but still reaches the paste step.
        swap:
        {
            if (activeSelection instanceof ViewerPanel) {
                // The child at the clamped index is cast to Page, so a child of another type
                // throws ClassCastException.
                pageToSwap = (Page) activeSelection.getContext()
                        .getChild(activeSelection.getClampedIndex());
            } else if (activeSelection instanceof DocumentView) {
                pageToSwap = ((DocumentView) activeSelection).getDocument();
                int swappedIndex;
                int childCount = scene.getChildCount();
                // With 0 or 1 page there is nowhere to move, so the window switches to the viewer
                // panel; with a non-zero flag the code continues to the index lookup anyway.
                if (childCount <= 1) {
                    QMainApp.getMainWindow().setCurrentPanel(QMainApp.getMainWindow().getViewerPanel());
                    if (count == 0) {
                        break swap;
                    }
                }
                // In a scene of 4 pages with the shown page at index 3, the index equals
                // childCount - 1, so the view moves to the previous visible page; at index 1 it
                // moves to the next visible page.
                swappedIndex = scene.indexOfChild((TreeNode) pageToSwap);
                // Moves the page according to its index
                if (swappedIndex == childCount - 1) {
                    ((DocumentView) activeSelection)
                            .setDocument(scene.previousVisiblePage(pageToSwap));
                    // With a non-zero flag, the last page's view is set to the previous page and
                    // then again to the next page.
                    if (count != 0) {
                        ((DocumentView) activeSelection).setDocument(scene.nextVisiblePage(pageToSwap));
                    }
                } else {
                    ((DocumentView) activeSelection).setDocument(scene.nextVisiblePage(pageToSwap));
                }
            }
        }
        // pasteItems takes a collection, so the single page is wrapped in a one-element vector.
        Vector<Object> updates = new Vector<Object>();
        updates.add(pageToSwap);

        // Updates the active selection
        activeSelection.getModel().pasteItems(scene, updates);
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo 5; for example, index 7
        // uses the case-2 key.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
