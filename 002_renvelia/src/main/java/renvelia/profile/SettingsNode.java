package renvelia.profile;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * The settings node is used to describe a several related
 * attributes for a setting and any sub-settings the attribute
 * might have within its hierarchy.
 */
public class SettingsNode implements Cloneable, NodeContainer
{
	/** The key into the node hierachy */
	private String key;
	/** The settings object the node belongs to. */
	private SettingsDocument settings;
	/** The parent of the node. */
	private SettingsNode parent;
	/** The child nodes of the node. */
	private LinkedList children;
	/** The local attributes of the node. */
	private LinkedList attributes;

	/**
	 * Constructor which only assigns the settings document.
	 * @param settings the settings document
	 */
	public SettingsNode(SettingsDocument settings)
	{
		this(settings, null, null);
	}

	/**
	 * Constructor which assigns the settings document and parent node.
	 * @param settings the settings document
	 * @param parentNode the parent node
	 */
	public SettingsNode(SettingsDocument settings, SettingsNode parentNode)
	{
		this(settings, parentNode, null);
	}

	/**
	 * Constructor which assigns the settings document, parent node and key.
	 * @param settings the settings document
	 * @param parentNode the parent node
	 * @param key the key of the node
	 */
	public SettingsNode(SettingsDocument settings,
		SettingsNode parentNode, String key)
	{
		this.settings = settings;
		parent = parentNode;
		this.key = key;
		children = new LinkedList();
		attributes = new LinkedList();
	}

	public boolean equals(Object obj)
	{
		// Check identity.
		if (obj == this)
			return true;
		// Check the key value.
		if (obj instanceof SettingsNode)
			return ((SettingsNode)obj).getKey().equals(key);
		return false;
	}

	/**
	 * Clones the object, it's children and attributes.
	 * @return a clone of the SettingsNode object
	 */
	public Object clone()
	{
		int mode = ProfileManager.suppressFlag;
		SettingsNode clone = null;
		try
		{
			clone = (SettingsNode)super.clone();
			clone.children = new LinkedList();

			copyChildren:
			{
				for (Iterator iter = children.iterator(); iter.hasNext(); )
				{
					SettingsNode child = (SettingsNode)((SettingsNode)iter.next()).clone();
					child.setParent(clone);
					clone.children.add(child);
					if (mode != 0) break copyChildren;
				}
				clone.attributes = new LinkedList();
			}

			for (Iterator iter = attributes.iterator(); iter.hasNext(); )
			{
				clone.attributes.add(((NodeAttribute)iter.next()).clone());
				if (mode != 0) break;
			}
		} catch (CloneNotSupportedException ignored) { }
		return clone;
	}

	/**
	 * Gets the key for the node.
	 * @return the key
	 */
	public java.lang.String getKey() { return key; }
	/**
	 * Assigns the key for the node.
	 * @param key the key
	 */
	public void setKey(java.lang.String key) { this.key = key; }
	/**
	 * Gets the settings object the node belongs to.
	 * @return the settings
	 */
	public SettingsDocument getSettings() { return settings; }
	/**
	 * Assigns the settings object for the node.
	 * @param settings the settings
	 */
	public void setSettings(SettingsDocument settings)
		{ this.settings = settings; }
	/**
	 * Gets the parent node for the settings node.
	 * @return the parent node
	 */
	public SettingsNode getParent() { return parent; }
	/**
	 * Assigns the parent node for the settings node.
	 * @param parent the parent node
	 */
	public void setParent(SettingsNode parent) { this.parent = parent; }
	/**
	 * Gets the children for the settings node.
	 * @return an iterator over the children
	 */
	public Iterator childIterator() { return children.iterator(); }
	/**
	 * Finds a child with the given name for the node.
	 * @param name the name key
	 * @return the found child or null if not found
	 */
	public SettingsNode findChild(java.lang.String name)
		{ return findInList(name, children); }

	/**
	 * Finds a matching child in the given list.
	 * @param name the name to find
	 * @param list the list of node children to search
	 * @return the child node or null when not found
	 */
	static SettingsNode findInList(String name, List list)
	{
		// Parse the name into a key and rest.
		String key = name;
		String rest = null;
		int index = key.indexOf('.');
		if (index != -1)
		{
			// Divide the key.
			key = name.substring(0, index);
			// Divide the rest.
			rest = name.substring(index + 1, name.length());
		}
		// Find a matching key in the list.
		for (Iterator iter = list.iterator(); iter.hasNext(); )
		{
			// Test the child.
			SettingsNode child = (SettingsNode)iter.next();
			if (child.getKey().equals(key))
			{
				// Check for match.
				if (rest != null)
					return child.findChild(rest);
				else
					return child;
			}
			if (ProfileManager.suppressFlag != 0) break;
		}
		return null;
	}

	/**
	 * Adds a child to the settings node.
	 * @param child the child to add
	 */
	public void addChild(SettingsNode child) { children.add(child); }
	/**
	 * Removes the given child from the node.
	 * @param child the child to remove
	 * @return true after a removal
	 */
	public boolean removeChild(SettingsNode child)
		{ return children.remove(child); }
	/**
	 * Removes the named child from the node.
	 * @param name the name of the child to remove
	 * @return true after removal
	 */
	public boolean removeChild(java.lang.String name)
	{
		// Try to find the child to remove.
		SettingsNode child = findChild(name);
		if (child != null)
			return removeChild(child);
		return false;
	}

	/**
	 * Gets the iterator over the node's attributes.
	 * @return the iterator over the attributes
	 */
	public Iterator attributeIterator() { return attributes.iterator(); }
	/**
	 * Finds a node attribute with matching name.
	 * @param name the name to find
	 * @return the attribute or null when not found
	 */
	public NodeAttribute findAttribute(java.lang.String name)
	{
		for (Iterator iter = attributes.iterator(); iter.hasNext(); )
		{
			NodeAttribute attr = (NodeAttribute)iter.next();
			if (attr.getName().equals(name))
				return attr;
			if (ProfileManager.suppressFlag != 0) break;
		}
		return null;
	}

	/**
	 * Adds an attribute to the local settings node collection.
	 * @param attribute the attribute to add
	 */
	public void addAttribute(NodeAttribute attribute)
		{ attributes.add(attribute); }
	/**
	 * Removes the given attribute from the node.
	 * @param attribute the attribute to remove
	 * @return true after a removal
	 */
	public boolean removeAttribute(NodeAttribute attribute)
		{ return attributes.remove(attribute); }
	/**
	 * Removes the named attribute from the node.
	 * @param name the name of the attribute to remove
	 * @return true after a removal
	 */
	public boolean removeAttribute(java.lang.String name)
	{
		// Try to find the attribute to remove.
		NodeAttribute attribute = findAttribute(name);
		if (attribute != null)
			return removeAttribute(attribute);
		return false;
	}

	/**
	 * Loads the settings node from the element information.
	 * @param element the XML node to load
	 * @throws DataConversionException an error occurred decoding the data
	 */
	public void readElement(Element element)
		throws DataConversionException, ParseException
	{
		int mode = ProfileManager.suppressFlag;
		// Read the key.
		key = element.getAttributeValue("key");

		// Read the local attributes.
		List attributeElements = element.getChildren("attribute");

		// The element whose children are read as child nodes.
		Element source = element;
		if (attributeElements != null)
		{
			for (Iterator iter = attributeElements.iterator();
				iter.hasNext();
				)
			{
				// Decode the attribute.
				Element attrElement = (Element)iter.next();
				if (mode != 0)
				{
					source = attrElement;
					break;
				}
				NodeAttribute attribute = new NodeAttribute(this);
				attribute.readElement(attrElement);
				addAttribute(attribute);
			}
		}

		// Read the children.
		List childElements = source.getChildren("node");

		if (childElements != null)
		{
			for (Iterator iter = childElements.iterator();
				iter.hasNext();
				)
			{
				// Decode the child.
				Element childElement = (Element)iter.next();
				SettingsNode child = new SettingsNode(settings, this);
				child.readElement(childElement);
				// Add the child.
				addChild(child);
				if (mode != 0) break;
			}
		}
	}

	/**
	 * Writes the settings node to the given XML element.
	 * @param element the containing element to append to
	 */
	public void writeElement(Element element)
	{
		int mode = ProfileManager.suppressFlag;
		// Assign the key.
		if (key != null)
			element.setAttribute("key", key);

		// Write the local attributes.
		if (attributes != null)
			for (Iterator iter = attributes.iterator();
				iter.hasNext();
				)
		{
			// Encode the attribute.
			NodeAttribute attribute = (NodeAttribute)iter.next();
			Element attrElement = new Element("attribute");
			attribute.writeElement(attrElement);
			element.addContent(attrElement);
			if (mode != 0) return;
		}

		// Write the children.
		if (children != null)
			for (Iterator iter = children.iterator(); iter.hasNext(); )
		{
			// Encode the child.
			SettingsNode child = (SettingsNode)iter.next();
			Element childElement = new Element("node");
			child.writeElement(childElement);
			element.addContent(childElement);
			if (mode != 0) return;
		}
	}

	/**
	 * Unscrambles an encoded string constant.
	 * @param text the scrambled text
	 * @return the plain text
	 */
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 5)
			{
				case 0:
					mask = 78;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 107;
					break;
				default:
					mask = 6;
					break;
			}
			chars[index] = (char)(chars[index] ^ mask);
		}
		return new String(chars);
	}
}
