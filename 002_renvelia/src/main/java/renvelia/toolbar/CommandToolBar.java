/*
 * Builds a horizontal toolbar panel on a tiled background: a leading icon, a row of added
 * commands, an optional command button on the right and an overflow button that starts hidden.
 * Callers fill itemsPanel through addComponent, addSpacer and addGap. The OverflowController
 * attached in the constructor later moves those children between itemsPanel and a pop-up, reaching
 * the private fields through the static accessors near the end of the class. clearActions walks
 * the bar and the overflow panel to refresh the state of UndoableAction buttons.
 */
package renvelia.toolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import renvelia.command.UndoableAction;
import renvelia.component.AutoHideWindow;
import renvelia.component.TiledIconPanel;
import renvelia.ui3.PaintedButton;

public class CommandToolBar extends JPanel {
    /**
     * Values for the constructor's mode argument. Zero creates no command button, separator or
     * extra panel; 1 to 3 each choose one command's menu component.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SMALL = 1;
    public static final int MODE_MEDIUM = 2;
    public static final int MODE_LARGE = 3;
    /**
     * One background tile shared by every toolbar, fetched once when the class initializes.
     */
    private static final Icon defaultIcon = lorrodor.common.i18n.Localizer.getInstance().getIcon("background");
    private static final int SPACING = 2;
    private static final int GAP = 1;
    protected MenuHost actionHandler;
    private JPanel mainPanel;
    private JPanel itemsPanel;
    private JButton overflowButton;
    private JSeparator separator;
    private PaintedButton commandButton;
    private JPanel extraPanel;
    /**
     * overflowPanel, overflowPopup and overflowItems stay null until the bar first becomes too
     * narrow, and OverflowController then creates all three together.
     */
    private JPanel overflowPanel;
    private AutoHideWindow overflowPopup;
    private boolean overflowEnabled = false;
    /**
     * Holds the components in the order they left the bar, so the last entry is the first one
     * brought back.
     */
    private LinkedList overflowItems;
    static Class loadedClass;
    // Shared control flag checked throughout the toolbar classes
    public static int flowFlag;

    /**
     * Builds a bar in mode zero, so it has no command button, separator or extra panel.
     */
    public CommandToolBar(ImageIcon icon) {
        this(icon, 0);
    }

    public CommandToolBar(ImageIcon icon, int mode) {
        super();
        int flag = flowFlag;
        this.itemsPanel = new JPanel();
        this.itemsPanel.setOpaque(false);
        // Axis 0 is BoxLayout.X_AXIS, which lays the items out left to right.
        this.itemsPanel.setLayout(new BoxLayout(this.itemsPanel, 0));
        this.itemsPanel.setBorder(new EmptyBorder(1, 1, 0, 0));
        JLabel iconLabel = new JLabel(icon);
        // Fixing the label to the icon's exact size keeps BoxLayout from stretching or squeezing
        // it.
        this.applySize(iconLabel, new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        iconLabel.setOpaque(false);
        // Only a nonzero mode creates the separator, command button and extraPanel. Otherwise they
        // stay null, and OverflowController checks the command button for null before moving it.
        if(mode != 0) {
            // The separator is not placed on the bar. OverflowController puts it in the pop-up
            // above the command button when that button overflows.
            this.separator = new JSeparator(0);
            // With flowFlag zero, mode 1 picks DisplayModeCommand, 2 picks PanelToggleCommand and
            // 3 picks ExitAction.
            switch(mode) {
                case 1:
                    this.commandButton = renvelia.command.menu.DisplayModeCommand.INSTANCE.createMenuComponent();
                    if(flag == 0) {
                        break;
                    }
                    ++UndoableAction.buttonCount;
                case 2:
                    this.commandButton = renvelia.command.menu.PanelToggleCommand.INSTANCE.createMenuComponent();
                    if(flag == 0) {
                        break;
                    }
                case 3:
                    this.commandButton = renvelia.viewletfarm.actions.ExitAction.INSTANCE.createMenuComponent();
            }

            this.extraPanel = new JPanel();
            this.extraPanel.setOpaque(false);
            this.extraPanel.setLayout(new BoxLayout(this.extraPanel, 0));
            this.extraPanel.setBorder(new EmptyBorder(1, 1, 0, 0));
            this.extraPanel.add(this.commandButton);
            // OverflowController adds the same 3 px strut after the button when it returns the
            // button to this panel.
            this.extraPanel.add(Box.createHorizontalStrut(3));
        }

        // The add order is icon, items, glue, extras, overflow button, 1 px strut. The glue takes
        // up the free space, so the extras and overflow button sit at the right edge while the
        // items stay beside the icon.
        this.mainPanel = new TiledIconPanel(defaultIcon);
        this.mainPanel.setOpaque(false);
        this.mainPanel.setLayout(new BoxLayout(this.mainPanel, 0));
        this.mainPanel.add(iconLabel);
        this.mainPanel.add(this.itemsPanel);
        this.mainPanel.add(Box.createHorizontalGlue());
        if(this.extraPanel != null) {
            this.mainPanel.add(this.extraPanel);
        }

        this.overflowButton = new PaintedButton(lorrodor.common.i18n.Localizer.getInstance().getIcon(decodeXor("")));
        // The OverflowController constructor also registers it as this bar's component listener,
        // so one instance handles both resizes and overflow clicks.
        this.overflowButton.addActionListener(new OverflowController(this));
        this.overflowButton.setToolTipText((String)null);
        // Shown again only by OverflowController, once the overflow panel holds at least one
        // child.
        this.overflowButton.setVisible(false);
        this.mainPanel.add(this.overflowButton);
        this.mainPanel.add(Box.createHorizontalStrut(1));
        this.setLayout(new BorderLayout());
        this.add(this.mainPanel, "Center");
    }

    public void addButton(AbstractButton button) {
        this.addComponent((JComponent)button);
    }

    /**
     * Each component is pinned to its preferred size and followed by a 2 px strut, so one call
     * adds two children to itemsPanel. The overflow code moves those children one at a time.
     */
    public void addComponent(JComponent component) {
        this.applySize(component, component.getPreferredSize());
        this.itemsPanel.add(component);
        this.addGap(2);
    }

    /**
     * A spacer is likewise two children: an IconSeparator and a 2 px strut.
     */
    public void addSpacer() {
        this.itemsPanel.add(new IconSeparator(1));
        this.addGap(2);
    }

    public void addGap(int width) {
        this.itemsPanel.add(Box.createHorizontalStrut(width));
    }

    public void setOverflowEnabled(boolean overflowEnabled) {
        this.overflowEnabled = overflowEnabled;
    }

    public boolean isOverflowEnabled() {
        return this.overflowEnabled;
    }

    /**
     * The command button lives in extraPanel rather than itemsPanel, so it is refreshed directly
     * after the two panel walks.
     */
    public void clearActions() {
        this.setActionHandler(this.actionHandler);
        this.resetActions(this.itemsPanel);
        if(this.overflowPanel != null) {
            this.resetActions(this.overflowPanel);
        }

        if(this.commandButton != null && this.commandButton.getAction() instanceof UndoableAction) {
            ((UndoableAction)this.commandButton.getAction()).refreshState();
        }

    }

    /**
     * With flowFlag zero, each button whose action is an UndoableAction is refreshed and never
     * searched further. Any other Container is searched recursively, so a button nested inside a
     * sub-panel is still reached.
     */
    private void resetActions(Container container) {
        int flag = flowFlag;
        Component[] components;
        int count = (components = container.getComponents()).length;

        for(int index = 0; index < count; ++index) {
            Component component = components[index];
            if(component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)component;
                if(button.getAction() instanceof UndoableAction) {
                    ((UndoableAction)button.getAction()).refreshState();
                }

                if(flag == 0) {
                    continue;
                }
            }

            if(component instanceof Container) {
                this.resetActions((Container)component);
            }

            if(flag != 0) {
                break;
            }
        }

    }

    public void setActionHandler(MenuHost actionHandler) {
        this.actionHandler = actionHandler;
    }

    public MenuHost getActionHandler() {
        return this.actionHandler;
    }

    /**
     * Setting minimum, maximum and preferred to one size makes BoxLayout keep exactly that width.
     * OverflowController relies on this when it sums preferred widths.
     */
    private void applySize(JComponent component, Dimension size) {
        component.setSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
        component.setPreferredSize(size);
    }

    /**
     * These package-level static accessors give OverflowController access to the private fields.
     * The setters return what they store so a call can be used as a value.
     */
    static AutoHideWindow getOverflowPopup(CommandToolBar toolBar) {
        return toolBar.overflowPopup;
    }

    static JPanel getItemsPanel(CommandToolBar toolBar) {
        return toolBar.itemsPanel;
    }

    static PaintedButton getCommandButton(CommandToolBar toolBar) {
        return toolBar.commandButton;
    }

    static JButton getOverflowButton(CommandToolBar toolBar) {
        return toolBar.overflowButton;
    }

    static JPanel setOverflowPanel(CommandToolBar toolBar, JPanel panel) {
        toolBar.overflowPanel = panel;
        return panel;
    }

    static JPanel getOverflowPanel(CommandToolBar toolBar) {
        return toolBar.overflowPanel;
    }

    static AutoHideWindow setOverflowPopup(CommandToolBar toolBar, AutoHideWindow popup) {
        toolBar.overflowPopup = popup;
        return popup;
    }

    static LinkedList setOverflowItems(CommandToolBar toolBar, LinkedList items) {
        toolBar.overflowItems = items;
        return items;
    }

    static JSeparator getSeparator(CommandToolBar toolBar) {
        return toolBar.separator;
    }

    static LinkedList getOverflowItems(CommandToolBar toolBar) {
        return toolBar.overflowItems;
    }

    static JPanel getExtraPanel(CommandToolBar toolBar) {
        return toolBar.extraPanel;
    }

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError carrying the cause, so
     * callers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decodeXor(String text) {
        // Each char is XORed with the key chosen by its index mod 5, so index 7 uses the third
        // key. XOR undoes itself, so applying the same key twice returns the input.
        char[] chars;
        int length = (chars = text.toCharArray()).length;

        for(int index = 0; index < length; ++index) {
            char current = chars[index];
            short key;
            switch(index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 29;
            }

            chars[index] = (char)(current ^ key);
        }

        return new String(chars);
    }
}
