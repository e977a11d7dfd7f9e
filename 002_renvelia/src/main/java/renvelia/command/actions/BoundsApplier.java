package renvelia.command.actions;

import java.awt.geom.Rectangle2D;

import renvelia.edit.tools.EditListener;
import renvelia.edit.tools.ShapeEvent;

class BoundsApplier implements EditListener {

    private final Settings settings;

    BoundsApplier(Settings settings) {
        this.settings = settings;

    }

    public void onChange(ShapeEvent event) {

        Rectangle2D.Double rect = (Rectangle2D.Double) event.getShape();

        Settings.getBounds(settings).width = rect.width;
        Settings.getBounds(settings).height = rect.height;
        Settings.getBounds(settings).x = rect.x;
        Settings.getBounds(settings).y = rect.y;

        settings.refresh();

    }

}
