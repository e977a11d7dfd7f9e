/*
 * Carries a task's monitor together with a map of properties and a result object, in the form
 * handed to TaskListener callbacks.
 */
package lorrodor.common.util;

import java.util.HashMap;

public class TaskEvent {

	private ProgressMonitor controller;
	private HashMap properties;
	private Object tag;

	public TaskEvent(ProgressMonitor p_controller) {
		this.properties = new HashMap();
		this.controller = p_controller;
	}
	/**
	 * The copy gets its own map, so later puts do not reach the original, but it shares the
	 * monitor, the stored values and the result object.
	 */
	public Object clone() {
		TaskEvent container = new TaskEvent(this.controller);
		container.properties.putAll(this.properties);
		container.tag = tag;
		return container;
	}
	public void reset() {
		this.tag = null;
		this.properties.clear();
	}
	public ProgressMonitor getTask() {
		return this.controller;
	}
	public void setProperty(Object p_key, Object p_value) {
		this.properties.put(p_key, p_value);
	}
	public Object getProperty(Object p_key) {
		return this.properties.get(p_key);
	}
	public void setResult(Object p_tag) {
		this.tag = p_tag;
	}
	public Object getResult() {
		return this.tag;
	}
}
