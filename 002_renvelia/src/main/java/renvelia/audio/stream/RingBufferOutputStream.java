/*
 * Writes bytes into the Player's shared ring buffer at Player.writePos, blocking in 50 ms sleeps
 * while the buffer is full.
 */
package renvelia.audio.stream;

import java.io.OutputStream;

class RingBufferOutputStream extends OutputStream {
    private final Player owner;

    RingBufferOutputStream(Player owner) {
        this.owner = owner;
    }

    public void write(int b) {
        writeByte(b);
    }

    public void writeByte(int b) {
        // a full buffer is waited on until the player has read from it
        while (true) {
        // Full means writePos is capacity bytes ahead of readPos; with capacity 35000 and readPos
        // 0, a write at writePos 34999 still goes through and the next one waits.
        if (Player.writePos <= Player.readPos + (long)Player.capacity - 1) {
            try {
                this.owner.data[(int) (Player.writePos % Player.capacity)] = b;
                ++Player.writePos;
                return;
            } catch(Exception e) {
                System.out.println(e);
                // If storing fails, the byte is dropped unless Player.flag is set, in which case
                // the loop retries.
                if (!Player.flag) {
                    return;
                }
            }
        }
        try {
            Thread.sleep(50);
        } catch(Exception e) {
            System.out.println(e);
        }
        }
    }
}
