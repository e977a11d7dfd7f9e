/*
 * A scene node that runs its inherited hit test in page-local time.
 */
package renvelia.draw;

import java.awt.Rectangle;

public class Page extends SceneNode {
    
    public Page() {
    }

    public SceneNode hitTest(Rectangle rect, Span time) {
        Page p1 = null;
        // The span is shifted back afterwards because the caller's Span object is changed in
        // place.
        time.shift(-positionX);
        SceneNode node = super.hitTest(rect, time);
        time.shift(positionX);
        return node;
    }
}
