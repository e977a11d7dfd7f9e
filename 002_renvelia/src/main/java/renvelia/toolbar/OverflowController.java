/*
 * Keeps a CommandToolBar within its width by moving children between its items panel and a pop-up
 * window, and shows that pop-up under the overflow button when the button is clicked. On each
 * resize it compares the width the items need, plus the command button, with the space left of the
 * overflow button. When space runs short it builds the pop-up the first time, moves the command
 * button over, then moves trailing children until the shortfall is covered. When there is spare
 * room it brings children back in reverse order. overflowItems works as a stack, and the overflow
 * button is visible only while the overflow panel has children.
 */
package renvelia.toolbar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import renvelia.component.AutoHideWindow;

class OverflowController implements java.awt.event.ActionListener, ComponentListener {
    private final CommandToolBar toolBar;
    private boolean pending;

    /**
     * The toolbar's constructor also adds this object as the overflow button's listener, so one
     * instance serves both event types.
     */
    public OverflowController(CommandToolBar toolBar) {
        this.toolBar = toolBar;
        toolBar.addComponentListener(this);
    }

    public void componentHidden(ComponentEvent event) {
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentShown(ComponentEvent event) {
    }

    public void componentResized(ComponentEvent event) {
        int flag = CommandToolBar.flowFlag;
        // The open pop-up is hidden on every resize, because its contents are about to change and
        // its position was worked out from the old button location.
        if(CommandToolBar.getOverflowPopup(this.toolBar) != null && CommandToolBar.getOverflowPopup(this.toolBar).isShowing()) {
            CommandToolBar.getOverflowPopup(this.toolBar).hide();
        }

        // For example, items wanting 300 px plus a 24 px command button give requiredWidth 324.
        int requiredWidth = CommandToolBar.getItemsPanel(this.toolBar).getPreferredSize().width;
        int availableWidth;
        if(CommandToolBar.getCommandButton(this.toolBar) != null) {
            int buttonWidth = CommandToolBar.getCommandButton(this.toolBar).getWidth();
            requiredWidth += buttonWidth;
        }

        Dimension size = this.toolBar.getSize();
        // The available width is the bar width minus the items panel's x, the trailing 1 px strut
        // and the overflow button's width. A 400 px bar with items at x 20 and a 16 px button
        // leaves 400 - 37 = 363.
        availableWidth = size.width - (CommandToolBar.getItemsPanel(this.toolBar).getX() + 1 + CommandToolBar.getOverflowButton(this.toolBar).getPreferredSize().width);
        int delta;
        if(requiredWidth > availableWidth) {
            // The pop-up, its panel and the stack are built once together, and later overflows
            // reuse them.
            if(CommandToolBar.getOverflowPopup(this.toolBar) == null) {
                CommandToolBar.setOverflowPanel(this.toolBar, new JPanel());
                // Axis 1 is BoxLayout.Y_AXIS, so overflowed items stack vertically.
                CommandToolBar.getOverflowPanel(this.toolBar).setLayout(new BoxLayout(CommandToolBar.getOverflowPanel(this.toolBar), 1));
                CompoundBorder border = new CompoundBorder(BorderFactory.createBevelBorder(0), BorderFactory.createEmptyBorder(2, 2, 2, 2));
                CommandToolBar.getOverflowPanel(this.toolBar).setBorder(border);
                CommandToolBar.setOverflowPopup(this.toolBar, new AutoHideWindow(SwingUtilities.getWindowAncestor(this.toolBar)));
                CommandToolBar.getOverflowPopup(this.toolBar).getContentPane().add(CommandToolBar.getOverflowPanel(this.toolBar));
                CommandToolBar.setOverflowItems(this.toolBar, new LinkedList());
            }

            // the command button moves over once; a narrower bar finds it there already
            if(CommandToolBar.getCommandButton(this.toolBar) != null && !CommandToolBar.getOverflowItems(this.toolBar).contains(CommandToolBar.getCommandButton(this.toolBar))) {
                // The button is pushed before the separator, so a widening bar pops the separator
                // first and the button next.
                CommandToolBar.getOverflowPanel(this.toolBar).add(CommandToolBar.getSeparator(this.toolBar));
                CommandToolBar.getOverflowPanel(this.toolBar).add(new PopupDismissPanel(this.toolBar, CommandToolBar.getCommandButton(this.toolBar)));
                CommandToolBar.getOverflowItems(this.toolBar).add(CommandToolBar.getCommandButton(this.toolBar));
                CommandToolBar.getOverflowItems(this.toolBar).add(CommandToolBar.getSeparator(this.toolBar));
                CommandToolBar.getExtraPanel(this.toolBar).remove(CommandToolBar.getCommandButton(this.toolBar));
            }

            // With 324 required and 300 available, delta is 24.
            delta = requiredWidth - availableWidth;
            int movedWidth = 0;

            // Move trailing items into the overflow popup until the bar fits
            while(true) {
                // With flowFlag zero the loop ends once the moved width covers delta or itemsPanel
                // is empty.
                if(movedWidth >= delta) {
                    if(flag == 0) {
                        break;
                    }
                }

                int count = CommandToolBar.getItemsPanel(this.toolBar).getComponentCount();
                if(flag == 0) {
                    if(count == 0 && flag == 0) {
                        break;
                    }

                    // The last child is taken first, and it is usually the strut that addComponent
                    // placed after an item. Rows are inserted at index 0, so moving C and then B
                    // shows B above C, as on the bar.
                    java.awt.Component component = CommandToolBar.getItemsPanel(this.toolBar).getComponent(count - 1);
                    CommandToolBar.getItemsPanel(this.toolBar).remove(count - 1);
                    CommandToolBar.getOverflowItems(this.toolBar).add(component);
                    // A separator gets a fresh horizontal JSeparator in the pop-up instead of a
                    // wrapper. Its width is counted before going round again.
                    if(component instanceof JSeparator) {
                        CommandToolBar.getOverflowPanel(this.toolBar).add(new JSeparator(0), 0);
                        if(flag == 0) {
                            movedWidth += component.getPreferredSize().width;
                            continue;
                        }
                    }

                    // Struts are Box.Filler instances. They go onto the stack so restore can put
                    // them back, but they get no row in the pop-up.
                    if(!(component instanceof Box.Filler)) {
                        CommandToolBar.getOverflowPanel(this.toolBar).add(new PopupDismissPanel(this.toolBar, component), 0);
                    }

                    // Continuing the example, a 2 px strut and then a 24 px button give 26, which
                    // is at least 24, so the loop stops after two moves.
                    movedWidth += component.getPreferredSize().width;
                    if(flag == 0) {
                        continue;
                    }
                }

                CommandToolBar.getOverflowButton(this.toolBar).setVisible(CommandToolBar.getOverflowPanel(this.toolBar) != null && CommandToolBar.getOverflowPanel(this.toolBar).getComponentCount() != 0);
                this.toolBar.revalidate();
                return;
            }
        }

        // When the widths are equal nothing moves. When overflowItems is null the bar has never
        // overflowed, so there is nothing to restore.
        if(requiredWidth < availableWidth) {
            if(CommandToolBar.getOverflowItems(this.toolBar) == null) {
                return;
            }

            delta = availableWidth - requiredWidth;
            int restoredWidth = 0;

            // Bring items back from the overflow popup while they fit
            while(restoredWidth < delta) {
                if(flag != 0) {
                    break;
                }

                if(CommandToolBar.getOverflowItems(this.toolBar).isEmpty() && flag == 0) {
                    break;
                }

                // An entry is popped only if its whole width fits in the remaining room. With
                // delta 20 and a 24 px entry on top, the loop stops and the entry stays in the
                // pop-up.
                java.awt.Component last = (java.awt.Component)CommandToolBar.getOverflowItems(this.toolBar).getLast();
                int lastWidth = last.getPreferredSize().width;
                if(restoredWidth + lastWidth > delta && flag == 0) {
                    break;
                }

                CommandToolBar.getOverflowItems(this.toolBar).removeLast();
                // Removing row 0 mirrors the insert at index 0 made when the child moved out.
                // Fillers never had a row. detachListener is called before the wrapper is dropped.
                if(!(last instanceof Box.Filler) && CommandToolBar.getOverflowPanel(this.toolBar).getComponentCount() > 0) {
                    java.awt.Component first = CommandToolBar.getOverflowPanel(this.toolBar).getComponent(0);
                    if(first instanceof PopupDismissPanel) {
                        ((PopupDismissPanel)first).detachListener();
                    }

                    CommandToolBar.getOverflowPanel(this.toolBar).remove(0);
                }

                // The command button returns to extraPanel with a 3 px strut, as in the toolbar's
                // constructor. The separator is only dropped from the stack because it never sat
                // on the bar. Anything else is appended to itemsPanel, and popping in reverse
                // rebuilds the original order.
                if(CommandToolBar.getCommandButton(this.toolBar) != null) {
                    if(last == CommandToolBar.getCommandButton(this.toolBar)) {
                        CommandToolBar.getExtraPanel(this.toolBar).add(CommandToolBar.getCommandButton(this.toolBar));
                        CommandToolBar.getExtraPanel(this.toolBar).add(Box.createHorizontalStrut(3));
                    } else if(last != CommandToolBar.getSeparator(this.toolBar)) {
                        CommandToolBar.getItemsPanel(this.toolBar).add(last);
                        if(flag != 0) {
                            CommandToolBar.getItemsPanel(this.toolBar).add(last);
                        }
                    }
                } else {
                    CommandToolBar.getItemsPanel(this.toolBar).add(last);
                }

                restoredWidth += lastWidth;
                if(flag != 0) {
                    break;
                }
            }
        }

        // The overflow button shows only while the overflow panel has children. revalidate then
        // lays out the changed panels.
        CommandToolBar.getOverflowButton(this.toolBar).setVisible(CommandToolBar.getOverflowPanel(this.toolBar) != null && CommandToolBar.getOverflowPanel(this.toolBar).getComponentCount() != 0);
        this.toolBar.revalidate();
    }

    /**
     * Clicks act only for the overflow button and only once the pop-up exists, that is, after the
     * first overflow.
     */
    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == CommandToolBar.getOverflowButton(this.toolBar) && CommandToolBar.getOverflowPopup(this.toolBar) != null) {
            CommandToolBar.getOverflowPopup(this.toolBar).pack();
            CommandToolBar.getOverflowPopup(this.toolBar).pack();
            Dimension buttonSize = CommandToolBar.getOverflowButton(this.toolBar).getSize();
            Dimension popupSize = CommandToolBar.getOverflowPopup(this.toolBar).getPreferredSize();
            // This puts the pop-up's right edge in line with the button's right edge, just below
            // it. For a 16x16 button and a 120 px pop-up the point is (-104, 16) relative to the
            // button before conversion to screen coordinates.
            Point location = new Point(buttonSize.width - popupSize.width, buttonSize.height);
            SwingUtilities.convertPointToScreen(location, CommandToolBar.getOverflowButton(this.toolBar));
            CommandToolBar.getOverflowPopup(this.toolBar).setLocation(location);
            CommandToolBar.getOverflowPopup(this.toolBar).show();
        }

    }

}
