/*
 * Event handed to preference listeners; the store fires KIND_SAVE before writing its file.
 */
package lorrodor.common.prefs;

import java.util.EventObject;

public class PreferenceEvent extends EventObject {

	public static final int KIND_SAVE = 0;

	private int kind;

	public PreferenceEvent(Object source, int kind) {
		super(source);
		this.kind = kind;
	}

	public int getType() {
		return kind;
	}
}
