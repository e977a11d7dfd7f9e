package lorrodor.common.util;

import java.util.HashMap;

public class PropertyBag {

	private Controller controller;
	private HashMap properties;
	private Object tag;

	public PropertyBag(Controller p_controller) {
		this.properties = new HashMap();
		this.controller = p_controller;
	}
	public Object clone() {
		PropertyBag container = new PropertyBag(this.controller);
		container.properties.putAll(this.properties);
		container.tag = tag;
		return container;
	}
	public void clearProperties() {
		this.tag = null;
		this.properties.clear();
	}
	public Controller getController() {
		return this.controller;
	}
	public void setProperty(Object p_key, Object p_value) {
		this.properties.put(p_key, p_value);
	}
	public Object getProperty(Object p_key) {
		return this.properties.get(p_key);
	}
	public void setTag(Object p_tag) {
		this.tag = p_tag;
	}
	public Object getTag() {
		return this.tag;
	}
}
