/*
 * Root of the shape hierarchy here: each new shape is made enabled and movable, and the shape
 * hands out the edit panel and context menu the editor shows for it, binding itself as the panel's
 * action handler.
 */
package renvelia.shape;

import renvelia.item.BasicFigure;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.EditOptionsPanel;
import renvelia.toolbar.ViewMenu;

/**
 * Base Shape class with the default settings of generic shapes.
 */
public class BaseShape extends BasicFigure {
    /**
     * Sizes passed on by the no-argument constructor; being static, a change applies to every
     * subclass that uses it.
     */
    protected static double defaultWidth = 10;
    protected static double defaultHeight = 10;

    /**
     * Shared static flag that PolygonShape's point routines branch on.
     */
    public static boolean debugMode = false;

    /**
     * Constructor.
     */
    public BaseShape(double width, double height) {
        this.setEnabled(true);
        this.setMovable(true);
    }

    public BaseShape() {
        this(defaultWidth, defaultHeight);
    }

    public CommandToolBar getSettings() {
        CommandToolBar commandToolBar = EditOptionsPanel.getInstance();
        // The panel comes from getInstance, so this points its action handler at whichever shape
        // asked most recently.
        commandToolBar.setActionHandler(this);
        return commandToolBar;
    }

    public ContextPopupMenu getMenu() {
        return ViewMenu.getInstance2();
    }

}
