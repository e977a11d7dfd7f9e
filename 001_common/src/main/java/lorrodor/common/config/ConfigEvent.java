/*
 * Event that carries an integer kind code; KIND_SAVE is the only kind defined here.
 */
package lorrodor.common.config;

import java.util.EventObject;

public class ConfigEvent extends EventObject {

	public static final int KIND_SAVE = 0;

	private int kind;

	public ConfigEvent(Object source, int kind) {
		super(source);
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}
}
