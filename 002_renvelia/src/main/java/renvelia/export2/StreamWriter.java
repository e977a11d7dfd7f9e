package renvelia.export2;

import java.io.IOException;
import java.io.OutputStream;

import renvelia.draw.SceneNode;

public class StreamWriter {
    OutputStream output;

    public StreamWriter(OutputStream out) {
        this.output = out;
    }

    public void writeDocument(SceneNode done) throws IOException {
    }
}
