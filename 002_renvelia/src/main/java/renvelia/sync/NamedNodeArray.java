package renvelia.sync;

/**
 * A node array with a name and a value.
 */
public class NamedNodeArray extends NodeArrayHolder {

    protected String name;
    protected String value;

    /**
     * Initializes the class with a prepared data.
     *
     */
    public NamedNodeArray(String name, String value, SyncNode[] items) {
        super(items);

        this.name = name;
        this.value = value;
    }

    /**
     * @see #name
     */
    public final String getName() {

        return name;
    }

    /**
     * @see #value
     */
    public final String getValue() {

        return value;
    }

}
