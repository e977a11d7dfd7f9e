package renvelia.viewletfarm;

import java.util.EventObject;

/**
 * An event of the OfferStore: the key names what changed, the value carries it.
 */
public class FieldEvent extends EventObject {

	private final String key;
	private final Object value;

	public FieldEvent(Object source, String key, Object value) {
		super(source);
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
