/*
 * Keeps string attributes for a scene node in a hashtable; getAttributes hands back that same
 * table, so callers' changes affect the node.
 */
package renvelia.export2;

import java.util.Hashtable;

import renvelia.draw.SceneNode;

public class AttributeMap extends SceneNode {
	Hashtable attributes = new Hashtable();

	public void setAttribute(String key, String value) {
		attributes.put(key, value);

	}

	public Hashtable getAttributes() {
		return attributes;
	}

}
