package renvelia.sync;

/**
 * Holds an array of nodes.
 */
public class NodeArrayHolder {
    /**
     * The records to process.
     */

    protected SyncNode[] items;


    /**
     * Initializes the class with a prepared data.
     *
     * @param anItems The records to process.
     */

    public NodeArrayHolder(SyncNode[] anItems) {

        items = anItems;
    }

    /**
     * @see #items
     */
    public final SyncNode[] getItems() {

        return items;
    }

}
