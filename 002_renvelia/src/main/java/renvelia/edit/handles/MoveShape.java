/*
 * A plain icon handle that shows the hand cursor.
 */
package renvelia.edit.handles;

import java.awt.Cursor;

/**
 * A MoveShape represents a movable position.
 */
public class MoveShape extends IconShape {

    public MoveShape(EditTool owner)
    {
        super(owner);
    }

    public Cursor getCursor()
    {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
}
