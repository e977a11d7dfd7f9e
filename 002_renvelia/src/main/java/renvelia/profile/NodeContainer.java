package renvelia.profile;

import java.util.Iterator;

/**
 * Base class interface for a node container.
 */
public interface NodeContainer
{
    /**
     * Gets the children for the settings node.
     * @return an iterator over the children
     */
    public Iterator childIterator();
    /**
     * Finds a child with the given name for the node.
     * @param name the name key
     * @return the found child or null if not found
     */
    public SettingsNode findChild(java.lang.String name);
    /**
     * Adds a child to the settings node.
     * @param child the child to add
     */
    public void addChild(SettingsNode child);
    /**
     * Removes the given child from the node.
     * @param child the child to remove
     * @return true after a removal
     */
    public boolean removeChild(SettingsNode child);
    /**
     * Removes the named child from the node.
     * @param name the name of the child to remove
     * @return true after a removal
     */
    public boolean removeChild(java.lang.String name);
}
