package renvelia.toolbar;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import renvelia.command.UndoableAction;

public class ContextPopupMenu extends JPopupMenu {

    /**
     constructor
     */
    public ContextPopupMenu() {
        super();
    }

    /**
     constructor with label
     */
    public ContextPopupMenu(String lbl) {
        super(lbl);
    }

    /**
     refreshes the state of the menu's actions and revalidates
     */
    public void refreshMenu() {
        detachListeners(this);
        this.revalidate();
    }

    // refreshes the state of every action in the menu tree
    protected void detachListeners(MenuElement me) {
        MenuElement[] meArray = me.getSubElements();
        for (int i = 0; i < meArray.length; i++) {
            MenuElement nestedMe = meArray[i];
            if (nestedMe instanceof AbstractButton) {
                Action action = ((AbstractButton) nestedMe).getAction();
                if (action instanceof UndoableAction) {
                    ((UndoableAction) action).refreshState();
                }
            }
            // recursion
            detachListeners(nestedMe);
            if (CommandToolBar.flowFlag != 0) {
                break;
            }
        }
    }

    protected static void detachListenersStatic(MenuElement me) {
        MenuElement[] meArray = me.getSubElements();
        for (int i = 0; i < meArray.length; i++) {
            MenuElement nestedMe = meArray[i];
            if (nestedMe instanceof AbstractButton) {
                Action action = ((AbstractButton) nestedMe).getAction();
                if (action instanceof UndoableAction) {
                    ((UndoableAction) action).refreshState();
                }
            }
            // recursion
            detachListenersStatic(nestedMe);
            if (CommandToolBar.flowFlag != 0) {
                break;
            }
        }
    }

    /**
     shows the popup at the given point
     */
    public void showAt(Component invoker, Point p) {
        show(invoker, p.x, p.y);
    }

    /**
     combines refreshing the actions and showing the popup
     */
    public void show(Component invoker, int x, int y) {
        detachListeners(this);

        Point p = computeScreenLocation(this, invoker, new Point(x, y));

        super.show(invoker, p.x, p.y);
    }

    /**
     refreshes the actions of any popup menu and shows it
     */
    public static void showMenuAt(JPopupMenu menu, Component invoker, Point p) {
        detachListenersStatic(menu);

        Point p2 = computeScreenLocation(menu, invoker, p);

        menu.show(invoker, p2.x, p2.y);
    }

    /**
     detects if the given popup menu can't fit at the given location
     and compensates accordingly
     <p>
     pass in a point for p in component coordinates!
     */
    public static Point computeScreenLocation(
            JPopupMenu menu,
            Component invoker, Point p) {
        Point displayPoint = (Point) p.clone();
        SwingUtilities.convertPointToScreen(displayPoint, invoker);

        GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsConfiguration gc = invoker.getGraphicsConfiguration();

        // the far edges of the invoker's own screen, which need not start at 0, 0
        int widthScreen = (int) gc.getBounds().getMaxX();
        int heightScreen = (int) gc.getBounds().getMaxY();

        int widthPop = (int) menu.getPreferredSize().getWidth();
        int heightPop = (int) menu.getPreferredSize().getHeight();

        Point p2 = new Point((int) p.getX(), (int) p.getY());

        // compensate if region would exceed screen height
        if (displayPoint.getY() + heightPop > heightScreen) {
            int diff = (int) (displayPoint.getY() + heightPop) - heightScreen;
            p2.setLocation(p2.getX(), p2.getY() - diff);
        }
        // compensate if region would exceed screen width
        if (displayPoint.getX() + widthPop > widthScreen) {
            int diff = (int) (displayPoint.getX() + widthPop) - widthScreen;
            p2.setLocation(p2.getX() - diff, p2.getY());
        }

        return p2;
    }

}
