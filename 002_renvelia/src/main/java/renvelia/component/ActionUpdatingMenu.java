package renvelia.component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.MenuElement;

import renvelia.command.UndoableAction;
import lorrodor.common.dialog.BaseDialog;

/**
 * A menu to host <code>UndoableAction</code>s. Used to insure that the command
 * state is updated as the menu is displayed.
 * 
 */
public class ActionUpdatingMenu extends JMenu {
    /**
     * Creates a new menu.
     */
    public ActionUpdatingMenu() {
        super();
    }

    /**
     * Creates a new menu.
     */
    public ActionUpdatingMenu(Action a) {
        super(a);
    }

    /**
     * Creates a new menu.
     */
    public ActionUpdatingMenu(String s) {
        super(s);
    }

    /**
     * Creates a new menu.
     */
    public ActionUpdatingMenu(String s, boolean b) {
        super(s, b);
    }

    /**
     * Updates the refresh state of the menu before it is made visible.
     */
    protected void fireMenuSelected() {
        updateActions();
        super.fireMenuSelected();
    }

    /**
     * Updates the refresh state of the actions found in this menu's hierarchy.
     */
    public void updateActions() {
        updateSubElements(this);
    }

    /**
     * Ignores call to suppress icon.
     */
    public void setIcon(Icon icon) {
        // Ignore for menu.
    }

    /**
     * Ignores tooltips.
     */
    public void setToolTipText(String text) {
        super.setToolTipText(null);
    }

    /**
     * Walks the subelement hierarchy of the given elements, invoking the
     * refresh state methods on each found <code>UndoableAction</code>.
     */
    protected void updateSubElements(MenuElement parent) {
        boolean rc = BaseDialog.interrupted;

        MenuElement children[] = parent.getSubElements();

        for (int i = 0; i < children.length; i++) {
            MenuElement element = children[i];

            if (element instanceof AbstractButton) {
                Action action = ((AbstractButton) element).getAction();

                if (action instanceof UndoableAction)
                    ((UndoableAction) action).refreshState();
            }

            updateSubElements(element);

            if (rc)
                break;
        }
    }
}
