/*
 * A button that is drawn either as an image or, when it has none, as its label text. Mouse enter,
 * press and exit set one of three visual states. Releasing the mouse sends the single listener an
 * ActionEvent whose command is the current label. Registered as a KeyListener on other components,
 * it simulates a press and release when a key arrives with exactly matching modifiers.
 */
package renvelia.resource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ImageButton extends Component implements MouseListener, KeyListener {
    /**
     * Hover adds 2 pixels to the preferred size in each direction, and a pressed image is drawn 2
     * pixels down and right within that space.
     */
    final int HOVER_INSET = 2;
    final int PRESSED_INSET = 2;
    final int STATE_NORMAL = 0;
    final int STATE_PRESSED = 1;
    final int STATE_HOVER = 2;
    int state = STATE_NORMAL;
    Image image;
    String label;
    int keyCode;
    int modifiers;
    ActionListener listener;
    public ImageButton(String label, Image image,
                       int modifiers, int keyCode, ActionListener listener) {
        this.image = image;
        this.label = label;
        this.modifiers = modifiers;
        this.keyCode = keyCode;
        this.listener = listener;
        addMouseListener(this);
    }
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }
    /**
     * Changes the command sent on the next release without repainting; while an image is set, the
     * label is not drawn.
     */
    public void setLabel(String value) {
        label = value;
    }
    /**
     * With an image, returns its size plus 2 pixels each way, so a 32x32 image gives 34x34.
     * Without one, returns the label's text width and the font's line height.
     */
    public Dimension getPreferredSize() {
        int flag = AppConfig.flag;
        int width = 0;
        int height = 0;
        if (image != null) {
            width = image.getWidth(null) + HOVER_INSET;
            height = image.getHeight(null) + HOVER_INSET;
            if (flag != 0) {
                FontMetrics fm = getFontMetrics(getFont());
                width = fm.stringWidth(label);
                height = fm.getHeight();
            }
        }
        else {
            FontMetrics fm = getFontMetrics(getFont());
            width = fm.stringWidth(label);
            height = fm.getHeight();
        }

        return new Dimension(width, height);
    }
    /**
     * Fills the background, then draws the image at 0,0, or at 2,2 when pressed. In text mode the
     * label is black, and blue while hovered.
     */
    public void paint(Graphics g) {
        int flag = AppConfig.flag;
        g.setColor(getBackground());
        g.fillRect(0, 0, getSize().width, getSize().height);
        if (image != null) {
            switch (state) {
                case STATE_NORMAL:
                case STATE_HOVER:
                    g.drawImage(image, 0, 0, null);
                    if (flag != 0) g.drawImage(image,
                            HOVER_INSET, HOVER_INSET, null);
                    break;
                case STATE_PRESSED:
                    g.drawImage(image,
                            PRESSED_INSET, PRESSED_INSET, null);
                    break;
            }
            if (flag == 0) return;
        }
        FontMetrics fm = g.getFontMetrics(getFont());
        switch (state) {
            case STATE_NORMAL:
            case STATE_PRESSED:
                g.setColor(Color.black);
                break;
            case STATE_HOVER:
                g.setColor(Color.blue);
                if (flag != 0)
                    g.setColor(Color.black);
                break;
        }
        g.drawString(label, 0, fm.getAscent() + fm.getLeading());
    }
    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
        state = STATE_HOVER;
        repaint();
    }
    public void mouseExited(MouseEvent e) {
        state = STATE_NORMAL;
        repaint();
    }
    public void mousePressed(MouseEvent e) {
        state = STATE_PRESSED;
        repaint();
    }
    /**
     * No position check is made, so a release after dragging off the button still fires.
     */
    public void mouseReleased(MouseEvent e) {
        state = STATE_NORMAL;
        // The command is the label at release time, which is how AppletFrame tells Play from
        // Pause.
        listener.actionPerformed(new ActionEvent(this, 0, label));
        repaint();
    }
    public void pause(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception ex) {
        }
    }
    /**
     * The modifiers must match exactly, so a Ctrl+Alt+Left press never triggers a button built for
     * plain Left. The 100 ms sleep runs on the thread that delivers the key event, and the null
     * events passed below are never read.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getModifiers() == modifiers &&
                e.getKeyCode() == keyCode) {
            mousePressed(null);
            pause(100);
            mouseReleased(null);
        }
    }
    public void keyReleased(KeyEvent e) {
    }
    public void keyTyped(KeyEvent e) {
    }
}
