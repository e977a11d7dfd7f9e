package renvelia.command.action;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.component.BasePanel;
import renvelia.component.DocumentView;
import renvelia.export2.Page;
import renvelia.inline.ViewerPanel;
import renvelia.ui3.PaintedButton;

/**
 * Defines the action applied to each target page.
 */
public abstract class PageItemAction extends UndoableAction {

    /**
     * Constructor for subclasses
     */
    protected PageItemAction(String theName, String theTitle) {
        super(theName, theTitle);

    }

    /**
     * The state that is applied to the target pages.
     */
    protected abstract boolean isTargetState();

    /**
     * Check if both SelectAction and DeselectAction should be enabled at the moment.
     */
    public boolean isAvailable() {
        Collection<?> items = getTargets();
        if (items == null) {
            return false;
        }
        return !items.isEmpty();
    }

    /**
     * Checks whether every target is a page whose state already equals the target state.
     */
    public boolean isSelectedByDefault() {
        int count = PageItemAction.stopped;
        Collection<?> items = getTargets();
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (Object item : items) {
            boolean isPage = item instanceof Page;
            if (count != 0) {
                return isPage;
            }
            if (!isPage || ((Page) item).isVisible() != isTargetState()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the target items for operations.
     */
    private Collection<?> getTargets() {
        BasePanel mainPanel = getMainPanel();
        ViewerPanel context = getProjectManager();
        if ((mainPanel != null && context != null && context == getMainPanel())
                && !context.isSelectionEmpty()) {
            return context.getSelected();
        }
        if (mainPanel != null && (mainPanel instanceof DocumentView)) {
            Vector<Object> targets = new Vector<Object>(1, 1);
            targets.add(((DocumentView) mainPanel).getDocument());
            return targets;
        }
        return null;
    }

    /**
     * Triggers the associated action
     */
    public void actionPerformed(ActionEvent e) {
        int count = PageItemAction.stopped;
        if (!isEnabled()) {
            return;
        }
        Collection<?> targets = getTargets();
        if (targets == null || targets.isEmpty()) { return; }
        for (Object target : targets) {
            if (count != 0) {
                return;
            }
            if (target instanceof Page) {
                ((Page) target).setVisible(isTargetState());
            }
            if (count != 0) {
                break;
            }
        }
        getEditorController().refresh();
        getEditorController().updateModel();
        repaintMainPanel();
        SelectAction.selectAction.refreshState();
        DeselectAction.deselectAction.refreshState();
    }

    /**
     * Creates a menu item.
     */
    public JMenuItem createMenuItem() {
        return createCheckBoxMenuItem();
    }

    /**
     * Creates a button or menu component
     */
    public PaintedButton createMenuComponent() {
        return createCheckMenuItem();
    }

    // Control flag read by the actions; their loops stop early when it is non-zero
    public static int stopped;

}
