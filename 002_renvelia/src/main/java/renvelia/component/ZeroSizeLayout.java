/*
 * A stateless layout manager: it never moves or sizes children and always reports a zero minimum
 * and preferred size. Children keep whatever bounds they are given directly.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 *  Layout that never positions components and reports a zero size.
 */
public class ZeroSizeLayout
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

    /**
     * Children are left where they are, so their bounds must be set explicitly.
     */
    public void layoutContainer (final Container parent)
    {
        // empty
    }

    public Dimension minimumLayoutSize (final Container parent)
    {
        return (EMPTY_SIZE);
    }

    public Dimension preferredLayoutSize (final Container parent)
    {
        return (EMPTY_SIZE);
    }
}
