package renvelia.component;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JPanel;
import lorrodor.common.dialog.BaseDialog;

/**
 * JPanel with a tiled icon background.
 */
public class TiledIconPanel extends JPanel {
    private Icon icon;

    /* Constructs a panel. */
    public TiledIconPanel(Icon icon) {
        this.icon = icon;
    }

    /* Constructs a panel. */
    public TiledIconPanel(Icon icon, boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        this.icon = icon;
    }

    /* Constructs a panel. */
    public TiledIconPanel(Icon icon, LayoutManager layout) {
        super(layout);
        this.icon = icon;
    }

    /* Constructs a panel. */
    public TiledIconPanel(Icon icon, LayoutManager layout,
            boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        this.icon = icon;
    }

    /* Returns the icon. */
    public Icon getIcon() {
        return icon;
    }

    /* Sets the icon. */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /* Paints the component. */
    public void paintComponent(Graphics g) {
        boolean rc = BaseDialog.interrupted;

        // Resume normal paint.
        super.paintComponent(g);

        // Paint as many as required to cover the component.
        Dimension bounds = getSize();
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();

        // An icon without a positive size cannot be tiled.
        if (iconWidth <= 0 || iconHeight <= 0)
            return;

        // Paint rows
        for (int y = 0; y < bounds.height; y += iconHeight) {
            // Paint columns
            for (int x = 0; x < bounds.width; x += iconWidth) {
                icon.paintIcon(this, g, x, y);
                if (rc)
                    break;
            }

            if (rc)
                break;
        }
    }
}
