/*
 * Listens for shape edits, copies the edited rectangle's position and size into the bounds held by
 * an InsertTextBoxCommand, then asks that command to insert its shape.
 */
package renvelia.command.actions;

import java.awt.geom.Rectangle2D;

import renvelia.edit.tools.EditListener;
import renvelia.edit.tools.ShapeEvent;

class BoundsApplier implements EditListener {

    private final InsertTextBoxCommand settings;

    BoundsApplier(InsertTextBoxCommand settings) {
        this.settings = settings;

    }

    public void onChange(ShapeEvent event) {

        // The cast assumes the event carries a Rectangle2D.Double; any other shape type throws
        // ClassCastException.
        Rectangle2D.Double rect = (Rectangle2D.Double) event.getShape();

        InsertTextBoxCommand.getBounds(settings).width = rect.width;
        InsertTextBoxCommand.getBounds(settings).height = rect.height;
        InsertTextBoxCommand.getBounds(settings).x = rect.x;
        InsertTextBoxCommand.getBounds(settings).y = rect.y;

        settings.insertShape();

    }

}
