/*
 * Declares callbacks for node additions, removals, changes and selections carrying a
 * PositionEvent, link additions and removals carrying a MediaEvent, and a render step that draws
 * on a Graphics.
 */
package renvelia.draw;

import java.awt.Graphics;

public interface Visitor {

    void onNodeAdded(PositionEvent nodeEvent);

    void onNodeRemoved(PositionEvent nodeEvent);

    void onNodeChanged(PositionEvent nodeEvent);

    void onNodeSelected(PositionEvent nodeEvent);

    void onLinkAdded(MediaEvent linkEvent);

    void onLinkRemoved(MediaEvent linkEvent);

    void render(Graphics gfx);

}
