/*
 * Bevelled border for input controls. Text fields, text areas, scroll panes, a combo box with its
 * popup open, a selected button, or any component once setForced(true) is called, get the sunken
 * style; other components get the raised style. Static factories give a shared default border, a
 * shared one-pixel border with no extra padding, and new borders with extra padding at the default
 * or one-pixel thickness.
 */
package renvelia.component.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;

public class FieldBorder extends AbstractBorder {
    /**
     * Both shared borders are created on their first request and then reused.
     */
    private static FieldBorder instance, zeroInsetInstance;
    private static final int PADDING = 6;
    /**
     * Line count per edge used by the no-argument constructor and createWithInsets. No method in
     * this class assigns it.
     */
    private static int defaultThickness = 2;

    public static FieldBorder getInstance() {
        if (instance == null) {
            instance = new FieldBorder();
        }

        return instance;
    }

    public static FieldBorder getZeroInsetInstance() {
        if (zeroInsetInstance == null) {
            // One-pixel variant with no added padding, so the insets stay at the base 2 on every
            // side.
            zeroInsetInstance = createThin(0, 0, 0, 0);
        }

        return zeroInsetInstance;
    }

    public static FieldBorder createWithInsets(int top,
                                               int left,
                                               int bottom,
                                               int right) {
        return new FieldBorder(top,
                left,
                bottom,
                right,
                defaultThickness);
    }

    public static FieldBorder createThin(int top,
                                         int left,
                                         int bottom,
                                         int right) {
        return new FieldBorder(top,
                left,
                bottom,
                right,
                1);
    }

    /**
     * Each side is 2 plus the requested extra. For example, createWithInsets(3, 0, 0, 5) gives
     * insets (5, 2, 2, 7).
     */
    private Insets insets;
    /**
     * Values above 1 add an inner line on every edge; 1 or less draws only the outer line.
     */
    private int thickness;
    /**
     * When true, the sunken style is used whatever the component type.
     */
    private boolean forced;

    public FieldBorder() {
        this(0, 0, 0, 0, defaultThickness);
    }

    public FieldBorder(int top,
                       int left,
                       int bottom,
                       int right,
                       int thick) {
        super();
        this.thickness = thick;
        insets = new Insets(2 + top,
                2 + left,
                2 + bottom,
                2 + right);
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void paintBorder(Component c,
                            Graphics g,
                            int x,
                            int y,
                            int width,
                            int height) {
        // A combo box counts as sunken only while its popup list is showing, so it looks raised
        // when closed. Text fields, text areas and scroll panes are sunken regardless of their
        // state.
        if (forced ||
                ((c instanceof AbstractButton) && ((AbstractButton) c).isSelected()) ||
                (c instanceof JTextField) ||
                (c instanceof JTextArea) ||
                (c instanceof JScrollPane) ||
                ((c instanceof JComboBox) && ((JComboBox) c).isPopupVisible())) {
            paintSunken(c, g, x, y, width, height);
            int count = HtmlPane.renderCount;
            if (count == 0) {
                return;
            }

        }

        paintRaised(c, g, x, y, width, height);
    }

    private void paintRaised(Component c,
                             Graphics g,
                             int x,
                             int y,
                             int width,
                             int height) {
        // Draw outer top-left edge
        g.setColor(new Color(255, 255, 255, 50));
        g.drawLine(0, 0, 0, height);

        g.setColor(new Color(255, 255, 255, 120));
        g.drawLine(0, 0, width, 0);

        g.setColor(new Color(0, 0, 0, 100));
        g.drawLine(width - 1, 0, width - 1, height);

        g.setColor(new Color(0, 0, 0, 150));
        g.drawLine(0, height - 1, width, height - 1);

        // Inner lines one pixel in from each edge, with lower alpha than the outer lines, deepen
        // the bevel when the thickness is 2.
        if (thickness > 1) {
            g.setColor(new Color(255, 255, 255, 20));
            g.drawLine(1, 0, 1, height);

            g.setColor(new Color(255, 255, 255, 50));
            g.drawLine(0, 1, width, 1);

            g.setColor(new Color(0, 0, 0, 50));
            g.drawLine(width - 2, 0, width - 2, height - 1);

            g.setColor(new Color(0, 0, 0, 50));
            g.drawLine(0, height - 2, width, height - 2);
        }
    }

    /**
     * Dark top and left edges with light bottom and right edges give an inset look, the mirror of
     * paintRaised.
     */
    private void paintSunken(Component c,
                             Graphics g,
                             int x,
                             int y,
                             int width,
                             int height) {
        // Draw outer top-left edge
        g.setColor(new Color(0, 0, 0, 150));
        g.drawLine(0, 0, 0, height);

        g.setColor(new Color(0, 0, 0, 200));
        g.drawLine(0, 0, width, 0);

        g.setColor(new Color(255, 255, 255, 50));
        g.drawLine(width - 1, 0, width - 1, height - 1);

        g.setColor(new Color(255, 255, 255, 120));
        g.drawLine(0, height - 1, width - 1, height - 1);

        if (thickness > 1) {
            g.setColor(new Color(0, 0, 0, 50));
            g.drawLine(1, 0, 1, height);

            g.setColor(new Color(0, 0, 0, 50));
            g.drawLine(0, 1, width, 1);

            g.setColor(new Color(255, 255, 255, 20));
            g.drawLine(width - 2, 0, width - 2, height - 1);

            g.setColor(new Color(255, 255, 255, 50));
            g.drawLine(0, height - 2, width - 1, height - 2);
        }
    }

    /**
     * Every component gets the same Insets object, not a copy.
     */
    public Insets getBorderInsets(Component c) {
        return insets;
    }

    /**
     * Translucent lines leave the background showing through, so the border does not claim to be
     * opaque.
     */
    public boolean isBorderOpaque() {
        return false;
    }
}
