/*
 * Lets a PageThumbnail's label be edited in place by placing this right-aligned text field on the
 * root pane's glass pane, over the thumbnail's text area. startEditing positions the field, fills
 * it and shows the glass pane. stopEditing can write the text back, then restores the glass pane's
 * layout, listener, focus setting and visibility. The thumbnail field doubles as the editing flag,
 * so the two calls must alternate. A mouse press on the glass pane ends the edit and saves.
 */
package renvelia.inline;

import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class InlineTextField extends JTextField implements MouseListener {
    private PageThumbnail thumbnail;
    /**
     * Holds the glass pane's layout from before editing, so stopEditing can put it back.
     */
    private LayoutManager savedLayout;

    public InlineTextField() {
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);
        // Enter goes to an EnableAction and Escape to a DisableAction, through keys in the focused
        // input map and the action map.
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), decodeString(""));
        getActionMap().put(decodeString(""), new EnableAction(this));
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), decodeString(""));
        getActionMap().put(decodeString(""), new DisableAction(this));
    }

    public boolean isEditing() {
        return thumbnail != null;
    }

    public void startEditing(PageThumbnail ithumbnail) {
        // A second start while editing is ignored. If there is no root pane, or its glass pane is
        // not a JComponent, nothing changes and editing does not begin.
        if (isEditing()) return;
        JRootPane pane = SwingUtilities.getRootPane(ithumbnail);
        if (pane == null) return;
        if (!(pane.getGlassPane() instanceof JComponent)) return;
        thumbnail = ithumbnail;
        JComponent glass = (JComponent) pane.getGlassPane();
        savedLayout = glass.getLayout();

        // A null layout keeps the explicit bounds set below from being overridden.
        glass.setLayout(null);
        glass.add(this);
        // The copy leaves the thumbnail's rectangle untouched. The box is moved up 2 and left 1,
        // widened by 7, and given the field's preferred height.
        Rectangle bounds = new Rectangle(thumbnail.getTextBounds());
        bounds.y -= 2;
        bounds.x -= 1;
        bounds.width += 7;
        bounds.height = getPreferredSize().height;

        // Only the position is scaled, not the size. For example, scale 0.5 with x 40 and y 20
        // gives x 20 and y 10, while the width is unchanged. The result is then mapped from
        // thumbnail coordinates to glass coordinates.
        float scale = thumbnail.getScale();
        if (scale != 1.0) {
            bounds.x = (int) ((double) bounds.x * scale);
            bounds.y = (int) ((double) bounds.y * scale);
        }
        this.setBounds(
            SwingUtilities.convertRectangle(
                thumbnail,
                bounds,
                glass));
        setText(thumbnail.getLabel());
        // This listener lets a press on the glass pane end the edit. The focus cycle root keeps
        // focus traversal inside the glass pane.
        glass.addMouseListener(this);
        glass.setFocusCycleRoot(true);
        glass.setVisible(true);
        requestFocus();
    }

    public void stopEditing(boolean save) {
        if (!isEditing()) return;
        // These are the same checks as in startEditing. If one fails here, the thumbnail stays set
        // and editing still counts as active.
        JRootPane pane = SwingUtilities.getRootPane(thumbnail);
        if (pane == null) return;
        if (!(pane.getGlassPane() instanceof JComponent)) return;

        JComponent glass = (JComponent) pane.getGlassPane();
        if (save) {
            // The text is written back only when save is true; false discards what was typed.
            thumbnail.setLabel(getText());
        }
        glass.setLayout(savedLayout);
        glass.remove(this);
        glass.removeMouseListener(this);
        glass.setFocusCycleRoot(false);
        glass.setVisible(false);
        // Clearing this last marks editing as ended, so startEditing can run again.
        thumbnail = null;
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Ends an active edit and keeps its text.
     */
    public void mousePressed(MouseEvent event) {
        if (isEditing()) {
            stopEditing(true);
        }
    }
    
	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decodeString(String s) {
		char[] charArray = s.toCharArray();
		int l = charArray.length;
		for (int i = 0; i < l; i++) {
			charArray[i] ^= (char) (i % 5) == 0 ? (char) ('a'): (i % 5) == 1 ? (char) (15): (i % 5) == 2 ? (char) (70): (i % 5) == 3 ? (char) (106): 8;
		}
		return new String(charArray);
	}
}
