package renvelia.audio;

import java.io.InputStream;

/**
 * An input stream that records whether it has been read; every read returns 127.
 */
class SilentInputStream extends InputStream {
    boolean readFlag;
    private final SoundPlayer owner;

    SilentInputStream(SoundPlayer owner) {
        this.owner = owner;
    }

    public void reset() {
        this.readFlag = false;
    }

    public int read() {
        this.readFlag = true;
        return 0x0007f;
    }

    public boolean wasRead() {
        return readFlag;
    }
}
