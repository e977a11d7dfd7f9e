/*
 * Holds shared state for a loader: a key–value map used through put, get and clear, and a separate
 * cache map reachable only through getCache. It also keeps a single value slot and an owning
 * ResourceLocator, which are plain fields.
 */
package lorrodor.common.app;

import java.util.HashMap;
import java.util.Map;


import lorrodor.common.resource.ResourceLocator;
public class Registry {

    protected HashMap cache;
    protected Map values;
    protected ResourceLocator owner;
    protected Object value;

    public Registry() {
        this.cache = new HashMap();
        this.values = new HashMap();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public HashMap getCache() {
        return cache;
    }

    public void put(Object key, Object value) {
        values.put(key, value);
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public void clear() {
        values.clear();
    }

    public ResourceLocator getOwner() {
        return owner;
    }

    public void setOwner(ResourceLocator owner) {
        this.owner = owner;
    }
}
