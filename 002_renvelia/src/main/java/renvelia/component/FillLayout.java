/*
 * Lays out a container by giving each child the full area inside the container's insets, with
 * every child at the same spot, so they overlap. Minimum and preferred sizes are always zero, so
 * the container's size must come from elsewhere. The layout keeps no per-component state, which is
 * why the add and remove calls do nothing.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import lorrodor.common.dialog.BaseDialog;

/**
 *  Stretches every component over the container's area inside its insets.
 */
public class FillLayout
        implements LayoutManager
{
    private static final Dimension          EMPTY_SIZE = new Dimension (0, 0);

    public void addLayoutComponent (final String name, final Component comp)
    {
        // nothing
    }

    public void removeLayoutComponent (final Component comp)
    {
        // nothing
    }

    public Dimension minimumLayoutSize (final Container parent)
    {
        return (EMPTY_SIZE);
    }

    public Dimension preferredLayoutSize (final Container parent)
    {
        return (EMPTY_SIZE);
    }

    public void layoutContainer (final Container parent)
    {
        final Dimension size = parent.getSize ();
        final Insets insets = parent.getInsets ();

        for (int counter = 0, limit = parent.getComponentCount (); counter < limit; counter++)
        {
            final Component comp = parent.getComponent (counter);

            // For a 100x50 container with insets of 5 on every side, each child goes at (5, 5)
            // with size 90x40.
            comp.setLocation (insets.left, insets.top);

            comp.setSize (size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
            if (BaseDialog.interrupted)
                break;
        }
    }
}
