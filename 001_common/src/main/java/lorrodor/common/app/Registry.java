package lorrodor.common.app;

import java.util.HashMap;
import java.util.Map;

public class Registry {

    protected HashMap cache;
    protected Map values;
    protected Document2 owner;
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

    public Document2 getOwner() {
        return owner;
    }

    public void setOwner(Document2 owner) {
        this.owner = owner;
    }
}
