/*
 * Once Batik finishes rendering, rebuilds the view's offscreen buffer from the canvas, repaints
 * the main window and clears the page's cached image.
 */
package renvelia.drawing.shape;

import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;

class RenderListener  extends GVTTreeRendererAdapter {
    private final SvgView canvas;

    RenderListener(SvgView canvas) {
        this.canvas = canvas;
    }

    public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
        canvas.rebuildBuffer();
        SvgView.repaintOwner(canvas);
        canvas.notifyOverlay();
    }
}
