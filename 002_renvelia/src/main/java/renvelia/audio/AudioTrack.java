/*
 * A scene node carrying a name, layer and channel that links hit testing to audio playback.
 * hitTest starts the shared SoundPlayer on this track when the span overlaps just past its x
 * position, and blocks while the player is busy when the span overlaps just above its y position;
 * both paths end in the base class's hit test. buildLabel appends a milestone number to a name and
 * flips SoundPlayer.verbose when UndoableAction.buttonCount is nonzero.
 */
package renvelia.audio;

import java.awt.Rectangle;

import renvelia.command.UndoableAction;
import renvelia.draw.SceneNode;
import renvelia.draw.Span;

public class AudioTrack extends SceneNode {
    String name;
    short layer;
    int channel;
    
    public static final String TAG = "";

    public void setName(String name) {
        this.name = name;
    }
    
    public void setLayer(int l) {
        // The cast keeps only the low 16 bits, so values outside the short range wrap; 40000
        // becomes -25536.
        layer = (short) l;
    }
    
    public short getLayer() {
        return this.layer;
    }

    public String getName() {
        return this.name;
    }

    public int getChannel() {
        return channel;
    }
    
    public void setChannel(int c) {
        this.channel = c;
    }
    
    public SceneNode hitTest(Rectangle region, Span span) {
        boolean flag = SoundPlayer.verbose;
        // The range is given by x+1 and x+2; with x = 10 the span must overlap 11 to 12 for
        // playback to start.
        if (span.overlaps(getPositionX() + 1, getPositionX() + 2)) {
            SoundPlayer user = SoundPlayer.getInstance();
            user.play(this);
        }
        
        if (span.overlaps(getPositionY() - 1, getPositionY())) {
            SoundPlayer user = SoundPlayer.getInstance();
            // Polls every 50 ms and returns only once no track is running and setPaused(false) has
            // been called, since run sets paused and nothing in run clears it.
            while (user.isBusy()) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    // An interrupted sleep ends the wait early only when verbose was set on entry,
                    // also counting it in UndoableAction.buttonCount; otherwise polling continues.
                    if (flag) {
                        UndoableAction.buttonCount++;
                        return super.hitTest(region, span);
                    }
                }
            }
        }
        return super.hitTest(region, span);
    }
    
    public static String buildLabel(String regressionName, int milestone) {
        boolean flag = SoundPlayer.verbose;
        regressionName += de("");
        regressionName += "";
        regressionName += milestone;
        regressionName += de("");
        // Any nonzero buttonCount inverts SoundPlayer.verbose on each call, so two calls in a row
        // restore its original value.
        if (UndoableAction.buttonCount != 0) {
            flag = !flag;
            SoundPlayer.verbose = flag;
        }
        return regressionName;
    }
    
    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String de(String arg) {
        char[] ca = arg.toCharArray();
        for (int i = 0, n = ca.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 39;
                    break;
            }
            ca[i] = (char) (ca[i] ^ key);
        }
        return new String(ca);
    }
}
