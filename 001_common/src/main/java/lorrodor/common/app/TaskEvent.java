/*
 * An event that carries an integer code along with its source; STATE_OK, equal to 1, is the only
 * named code.
 */
package lorrodor.common.app;

import java.util.EventObject;

public class TaskEvent extends EventObject {

    public static final int STATE_OK = 0x01;

    private int code;

    public TaskEvent(Object source, int code) {
        super(source);

        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
