/*
 * Shows its content sprite at the origin only while hit tests fall inside its positionX to
 * positionY range. hitTest turns the inherited enabled flag on when the range is entered and off
 * when it is left, and adds the content bounds to the caller's rectangle on each change. paint
 * draws only while the flag is on.
 */
package renvelia.draw;

import java.awt.Graphics;
import java.awt.Rectangle;

public class DrawableHolder extends SceneNode {
	
	ImageSprite content;

    public void setContent(ImageSprite content) {
        this.content = content;
    }
    
    public ImageSprite getContent() {
        return content;
    }
    
    public SceneNode hitTest(Rectangle rect, Span time) {
        boolean x1 = SceneNode.stopRequested;
    
		if (time.overlaps(positionX, positionY)) {
            // If the content is already shown, nothing changes and the rectangle is untouched.
            if (enabled) return null;

            if (rect.getSize().width == 0) {
                rect.setLocation(0, 0);
                rect.setSize(content.getWidth(), content.getHeight());
                if (x1) {
                    rect.add(new Rectangle(0, 0, content.getWidth(), content.getHeight()));
                }
            }
            else {
                rect.add(new Rectangle(0, 0, content.getWidth(), content.getHeight()));
            }

            // With the stop flag set, the method does not return here. It falls into the block
            // below, which turns the flag off again.
            enabled = true;
            if (!x1) return null;
        } 

        // Reached outside the range. A zero-width rectangle is treated as empty and replaced by
        // the content bounds.
        if (enabled) {
            if (rect.getSize().width == 0) {
                rect.setLocation(0, 0);
                rect.setSize(content.getWidth(), content.getHeight());
                if (x1) {
                    rect.add(new Rectangle(0, 0, content.getWidth(), content.getHeight()));
                }
            }
            else {
                rect.add(new Rectangle(0, 0, content.getWidth(), content.getHeight()));
            }

            enabled = false;
        }
        return null;
    }

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public void paint(Graphics graphics) {
		if (this.enabled) {
			content.draw(graphics);
		}
	}
}
