/*
 * Deselects the decorations attached to figures in the active selection. actionPerformed walks the
 * items of the main window's active selection. For each component node whose component is a
 * BasicFigure with a decoration, it clears the decoration's selected flag and repaints.
 * isAvailable runs the same walk without changing anything and reports whether any such decoration
 * is currently selected. Both loops read PageItemAction.stopped, and a non-zero value ends them
 * after the first item.
 */
package renvelia.command.action;

import java.awt.event.ActionEvent;
import java.util.Collection;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;
import renvelia.item.BasicFigure;
import renvelia.item.ValueItem;
import renvelia.node.ComponentNode;

/**
 * Clears the selected state of the decorations of the selected figures
 */
public class ClearSelectionAction extends UndoableAction {

    // Instance of a defined action
    public static ClearSelectionAction clearSelectionAction = new ClearSelectionAction(
        "menu.deselect", null);

    /**
     * Private constructor.
     */
    private ClearSelectionAction(String theName, String theTitle) {
        super(theName, theTitle);
    }

    public void actionPerformed(ActionEvent e) {
        // The window and selection are used directly here; isAvailable returns false when either
        // one is missing.
        ClipboardSelectionBase activeSelection = QMainApp.getMainWindow().getActiveSelection();
        Collection<?> selected = activeSelection.getSelected();

        // Items that are not component nodes, nodes whose component is not a BasicFigure, and
        // figures with a null decoration are passed over without effect.
        for (Object item : selected) {
            if (item instanceof ComponentNode) {
                ComponentNode node = (ComponentNode) item;
                if (node.getComponent() instanceof BasicFigure) {
                    ValueItem decoration = ((BasicFigure) node.getComponent()).getDecoration();
                    if (decoration != null) {
                        decoration.setSelected(false);
                        // The repaint runs once per cleared decoration, so three decorated figures
                        // in the selection cause three repaints.
                        activeSelection.repaint();
                    }
                }
            }
            // With a non-zero flag the walk ends after the first item, whether or not that item
            // was cleared.
            if (PageItemAction.stopped != 0) {
                break;
            }
        }
    }

    public boolean isAvailable() {
        // The flag is read once up front, so a change to it during the loop does not affect this
        // call.
        int count = PageItemAction.stopped;
        if (((QMainApp.getMainWindow() == null) || (QMainApp.getMainWindow().getActiveSelection()
                == null))) {
            return false;
        }
        Collection<?> selected = QMainApp.getMainWindow().getActiveSelection().getSelected();
        // A null collection counts as nothing to deselect.
        if (selected == null) {
            return false;
        }
        boolean result = false;
        // With the flag at zero, the loop stops at the first selected decoration and the result is
        // true; an empty collection, or one with no selected decoration, gives false.
        for (Object item : selected) {
            boolean isNode = item instanceof ComponentNode;
            // With a non-zero flag, the answer depends only on whether the first item is a
            // component node, whatever its decoration.
            if (count != 0) {
                return isNode;
            }
            if (isNode) {
                ComponentNode node = (ComponentNode) item;
                if (node.getComponent() instanceof BasicFigure) {
                    ValueItem decoration = ((BasicFigure) node.getComponent()).getDecoration();
                    if (decoration != null && decoration.isSelected()) {
                        result = true;
                        if (count == 0) {
                            break;
                        }
                    }
                }
            }
            if (count != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * XOR-decodes a string constant.
     */
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indexes 0
        // and 5 use the same key; applying the method twice returns the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
