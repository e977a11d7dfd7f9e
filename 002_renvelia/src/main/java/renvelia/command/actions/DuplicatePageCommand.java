/*
 * Toggle-style menu command that works on the current page's left box. When a left box exists,
 * running it pastes that box's content back into the view's model. When there is none, or when
 * CreateShapeCommand.pendingCount is nonzero, it builds a new SelectableNode wrapped in a
 * ComponentNode, installs a ShapeTool for it and selects it through an active SelectionTool.
 * refreshState and isSelectedByDefault both rely on getCurrentPage to decide between the add and
 * remove states.
 */
package renvelia.command.actions;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.SelectionTool;
import renvelia.edit.tools.ShapeTool;
import renvelia.edit.tools.ToolManager;
import renvelia.export2.Page;
import renvelia.export2.TreeNode;
import renvelia.border.SelectableNode;
import renvelia.node.ComponentNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import renvelia.ui3.PaintedButton;
import lorrodor.common.i18n.Localizer;

public class DuplicatePageCommand extends UndoableAction {

    public static final String tooltip = "";
    private static final String description = "";

    /**
     * enabledLabel is shown when no left box exists and disabledLabel otherwise; refreshState
     * appends the key stroke text to whichever applies.
     */
    private static final String enabledLabel = Localizer.getInstance().getString("menu.balloon.add");
    private static final String disabledLabel = Localizer.getInstance().getString("menu.balloon.remove");
    private static final String shortcut = "";

    /**
     * Shared single instance; the constructor is private, so callers go through this field.
     */
    public static DuplicatePageCommand instance =
            new DuplicatePageCommand("menu.balloon", decode(""));

    private DuplicatePageCommand(String key, String title) {
        super(key, title);
        setIconKey(decode(""));
        setLargeIconKey(decode(""));
        setSmallIconKey(decode(""));
    }

    public void actionPerformed(ActionEvent evt) {
        if (!isEnabled()) {
            return;
        }
        // Assumes the main window's current panel is a DocumentView; another panel type throws
        // ClassCastException.
        DocumentView view = (DocumentView) QMainApp.getMainWindow().getCurrentPanel();
        SelectableNode currentPage = view.getDocument().getLeftBox();
        if (currentPage != null) {
            // pasteItems takes a Vector, so the single content object is wrapped in a one-element
            // list and pasted into the view's context.
            Vector temp = new Vector();
            temp.add(currentPage.getContent());
            view.getModel().pasteItems(view.getContext(), temp);
            // With pendingCount zero the method stops after the paste; otherwise it falls through
            // and also creates a new node below.
            if (CreateShapeCommand.pendingCount == 0) {
                refreshState();
                return;
            }
        }

        // Reached when there is no left box, or after the paste when pendingCount is nonzero.
        SelectableNode page = new SelectableNode();
        ComponentNode pageNode = new ComponentNode(page);
        view.addEditHandler(new ShapeTool(view, pageNode));
        // Selection only happens if the active tool is a SelectionTool; with any other tool the
        // node is added but left unselected. keepInView runs before the node is selected and
        // activated.
        BaseTool activeTool = ToolManager.getInstance().getActiveTool();
        if (activeTool instanceof SelectionTool) {
            BaseTool.keepInView(pageNode);
            ((SelectionTool) activeTool).selectItem((TreeNode) pageNode);
            ((SelectionTool) activeTool).activateItem(pageNode);
        }
        refreshState();
    }

    public void refreshState() {
        super.refreshState();
        SelectableNode currentPage = getCurrentPage();
        // No left box: the enabled label is set and, when pendingCount is zero, kept; a nonzero
        // count falls through and overwrites it with the disabled label.
        if (currentPage == null) {
            setTitle(enabledLabel + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));
            if (CreateShapeCommand.pendingCount == 0) {
                return;
            }
        }

        setTitle(disabledLabel + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));
    }

    public JMenuItem createMenuItem() {
        return createCheckBoxMenuItem();
    }

    public PaintedButton createMenuComponent() {
        return createCheckMenuItem();
    }

    public boolean isSelectedByDefault() {
        return getCurrentPage() != null;
    }

    /**
     * Returns null when there is no editor component or it has no document, so isSelectedByDefault
     * and refreshState need no null checks of their own.
     */
    public SelectableNode getCurrentPage() {
        DocumentView view = getEditorComponent();
        if (view == null) {
            return null;
        }
        Page page = view.getDocument();
        if (page == null) {
            return null;
        }
        return page.getLeftBox();
    }

    public boolean isAvailable() {
        return !isEditorFocused() && !isPrimaryMode();
    }

    public NodeAttribute createEditState() {
        return ProfileManager.getEntry(decode(""), decode(""));
    }

    // XOR-decodes a string with a repeating five-key cycle
    private static String decode(String cipherText) {
        char[] data = cipherText.toCharArray();
        int dataLen = data.length;
        // Each character is XORed with the key at its position modulo 5; XOR undoes itself, so
        // applying the same routine twice returns the input.
        for (int i = 0; i < dataLen; i++) {
            data[i] ^= (i % 5 == 0) ? 10 : ((i % 5 == 1) ? 42 : ((i % 5 == 2) ? 84 : ((i % 5 == 3) ? 16 : 96)));
        }
        return new String(data);
    }
}
