package renvelia.edit.handles;

import java.awt.Cursor;

/**
 * A CrosshairShape is a handle shown with a hand cursor.
 */
public class CrosshairShape extends IconShape {

    public CrosshairShape(EditTool owner)
    {
        super(owner);
    }

    public Cursor getCursor()
    {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
}
