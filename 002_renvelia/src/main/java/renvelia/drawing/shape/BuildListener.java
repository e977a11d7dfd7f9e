/*
 * Reacts to Batik finishing the build of the SVG document tree. A view whose size is not fixed
 * adopts the document's size through setLocation; otherwise, or when the shared flag is set, the
 * inner canvas is resized to the view's bounds.
 */
package renvelia.drawing.shape;

import java.awt.geom.Dimension2D;

import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;

class BuildListener extends GVTTreeBuilderAdapter {
    private final SvgView canvas;
    
    BuildListener(SvgView canvas) {
        this.canvas = canvas;
    }
    
    public void gvtBuildCompleted(GVTTreeBuilderEvent evt) {
        // canvas here is the owning view; its own canvas field is the component that reports the
        // document size.
        Dimension2D size = canvas.canvas.getSVGDocumentSize();
        
        if (!canvas.sizeFixed) {
            canvas.setLocation(size.getWidth(), size.getHeight());
            if (!IndexBase.sharedFlag) {
                return;
            }
        }
        
        canvas.canvas.setSize((int)canvas.getWidth2(), (int)canvas.getHeight2());
    }
}
