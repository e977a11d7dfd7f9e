/*
 * A resize handle that keeps an index and maps it to the matching directional resize cursor.
 */
package renvelia.edit.handles;

import java.awt.Cursor;

/**
 * A ResizeShape is a resize handle whose cursor depends on its index.
 */
public class ResizeShape extends IconShape {

    /**
     * Values 1 to 8 run clockwise from north (1) to north-west (8).
     */
    int index;

    public ResizeShape(EditTool owner, int index)
    {
        super(owner);
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public Cursor getCursor()
    {
        switch (index) {
            case 1: return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            case 2: return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
            case 3: return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            case 4: return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
            case 5: return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            case 6: return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
            case 7: return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
            case 8: return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
        }
        // Any index outside 1 to 8, including 0, selects no cursor and yields null.
        return null;
    }
}
