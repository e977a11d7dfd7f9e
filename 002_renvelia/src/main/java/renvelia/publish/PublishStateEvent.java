/*
 * Event passed to publish listeners that carries two independent codes: a kind (KIND_FIRST or
 * KIND_SECOND) and a stage (START, RUNNING or DONE), plus an optional exception. All three can be
 * changed after construction, and toString builds a readable label from them.
 */
package renvelia.publish;

import java.util.EventObject;

public class PublishStateEvent
        extends EventObject {

    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    public static final int STAGE_START = 0;
    public static final int STAGE_RUNNING = 1;
    public static final int STAGE_DONE = 2;
    private int kind;
    private int stage;
    /**
     * Stays null unless setError is called, because the constructor never sets it.
     */
    private Exception error;

    /**
     * Neither code is checked against the constants, so any int is kept as given.
     */
    public PublishStateEvent(Object source, int kind, int stage) {
        super(source);
        this.kind = kind;
        this.stage = stage;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String toString() {
        // Appends a fixed part, then the kind's part, a second fixed part and then the stage's
        // part. A code that matches no constant adds nothing for its slot.
        StringBuffer buf = new StringBuffer();
        String subevent = decodeString("");
        buf.append(subevent);
        if (kind == KIND_FIRST) {
            subevent = decodeString("");
            buf.append(subevent);
        }
        if (kind == KIND_SECOND) {
            subevent = decodeString("");
            buf.append(subevent);
        }

        subevent = decodeString("");
        buf.append(subevent);
        if (stage == STAGE_START) {
            subevent = decodeString("");
            buf.append(subevent);
            if (PublishItem.counter == 0) {
                return buf.toString();
            }
        }
        if (stage == STAGE_RUNNING) {
            subevent = decodeString("");
            buf.append(subevent);
            if (PublishItem.counter == 0) {
                return buf.toString();
            }
        }
        if (stage == STAGE_DONE) {
            subevent = decodeString("");
            buf.append(subevent);
        }
        return buf.toString();
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decodeString(String str) {
        final int LENGTH = 5;
        final int KEYS[] = new int[]{
                    25, 123, 93, 84, 31
                };

        // Each character is XORed with KEYS[index % LENGTH], so the five keys repeat along the
        // string: index 7 uses KEYS[2].
        char[] chars = str.toCharArray();
        char[] result = chars;
        int index = 0;
        for (int length = result.length; index < length; index++) {
            chars[index] = (char) (result[index] ^ KEYS[index % LENGTH]);
        }
        return new String(chars);
    }
}
