/*
 * On a mouse press, sets the path mover's start point at the press location, appends it under the
 * document model and finishes the edit. Its cursor is a crosshair (predefined cursor 1).
 */
package renvelia.edit.tools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import renvelia.component.BasePanel;
import renvelia.export2.Document2;
import renvelia.edit.link.PathMover;

public class ClickTool extends BaseTool {
    PathMover handle;

    public ClickTool(BasePanel mainwin, PathMover xhandle) {
        super(mainwin);
        this.handle = xhandle;
    }

    public void mousePressed(MouseEvent evt) {
        Document2 doc = getEditor().getRootView();
        this.handle.setStartPoint(evt.getX(), evt.getY());
        doc.appendItem(getEditor().getDocumentModel(), this.handle);
        getEditor().finishEdit();
    }

    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(1);
    }
}
