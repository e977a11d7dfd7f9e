/*
 * Draws one of three images as a progress indicator, chosen by the owner canvas's scale, and
 * repaints every 250 ms on a background thread. startAnimation launches that thread, and
 * stopAnimation sets stopRequested and waits for run to clear running.
 */
package renvelia.resource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import renvelia.draw.ViewerApplet;

public class BarAnimator extends Component implements Runnable {
    /**
     * Extra vertical pixels added to the preferred height beneath the image.
     */
    static final int BAR_OFFSET = 6;
    Image imageLow;
    Image imageFull;
    Image imageMid;
    ViewerApplet owner;
    boolean running;
    boolean stopRequested;
    public BarAnimator(ViewerApplet owner, AppConfig config) {
        this.owner = owner;
        imageLow = config.getButtonImage();
        imageFull = config.getCornerImage();
        imageMid = config.getSideImage();
    }
    public void startAnimation() {
        new Thread(this).start();
    }
    /**
     * Sized from imageFull, which paint also uses to center whichever image it draws.
     */
    public Dimension getPreferredSize() {
        return new Dimension(imageFull.getWidth(null),
                imageFull.getHeight(null) + BAR_OFFSET);
    }
    public void run() {
        int flag = AppConfig.flag;
        running = true;
        while (!stopRequested) {
            repaint();

            pause(250);
            if (flag != 0) return;
            if (flag != 0) break;
        }
        running = false;
    }
    public void stopAnimation() {
        // Polls every 100 ms; if no thread has set running yet, it returns at once, and the set
        // flag keeps a later thread from looping.
        int flag = AppConfig.flag;
        stopRequested = true;
        while (running) {
            pause(100);
            if (flag != 0) break;
        }
    }
    public void pause(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception ex) {
        }
    }
    /**
     * Calls paint directly, so the image is drawn without the background being cleared first.
     */
    public void update(Graphics g) {
        paint(g);
    }
    public void paint(Graphics g) {
        Dimension size = getSize();
        Image image = imageLow;
        // Pick the image by the owner's current scale.
        if (owner.getScale() > 33.3F) image = imageMid;
        // A scale of 50 picks imageMid and 80 picks imageFull, while exactly 33.3 stays on
        // imageLow.
        if (owner.getScale() > 66.6F) image = imageFull;
        g.drawImage(image, (size.width - imageFull.getWidth(null)) / 2, 0, this);
    }
}
