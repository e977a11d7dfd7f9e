/*
 * Reads bytes for playback out of the Player's shared ring buffer. Positions are the static long
 * counters Player.readPos and Player.writePos, with the slot taken modulo Player.capacity. When
 * the buffer has run dry and the player is not ready it waits in 10 ms steps; a negative stored
 * value marks the end of the stream and is returned as 127.
 */
package renvelia.audio.stream;

import java.io.InputStream;

class RingBufferInputStream extends InputStream {
    int pos = 0;
    boolean stopped = false;
    boolean eof = false;
    private final Player owner;

    RingBufferInputStream(Player owner) {
        this.owner = owner;
    }

    public int read() {
        return readByte();
    }

    public int readByte() {
        boolean flag = Player.flag;
        
        if (eof) {
            return -1;
        }
        // When the player is not open or this stream is stopped, no byte is consumed and 127 is
        // returned.
        if (Player.isOpen(owner) && !stopped) {
            // Equal counters mean every written byte has been read.
            this.owner.underrun = (Player.writePos == Player.readPos);
        
        if (owner.underrun && !Player.isReady(owner) && !stopped) {
            boolean ready = false; // explicitly initialize

        try {
            // 0x5a is 90 percent; polling stops early once the player is ready or the stream is
            // stopped, and at once when Player.flag is set.
            while (Player.getFillPercent() < 0x0000005a || flag) {
                ready = Player.isReady(owner);
                if (flag) {
                    break;
                }

                if (ready || stopped) {
                    break;
                }
                Thread.sleep(10);
            }
        } catch(Exception e) {
            System.out.println(e);
        }
        ready = Player.isReady(owner);

        if (ready) {
            Player.setBuffering(owner, false);
        }
        }

        int b = 0x0007f;
        try {
            b = this.owner.data[(int) (Player.readPos % Player.capacity)];
            ++Player.readPos;
        } catch(Exception e) {
            System.out.println(e);
        }
        // Any negative value ends the player; -2 also marks it failed.
        if (b < 0) {
            this.owner.markEnded();
            if (b == -2) {
                this.owner.setFailed(true);
            }
            Player.setEnded(this.owner, true);
            b = 127;
        }
        Player.notifyRead(this.owner);
        return b;
        }
        return 0x0007f;
    }
	
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setEof(boolean eof) {
        this.eof = eof;
    }
}
