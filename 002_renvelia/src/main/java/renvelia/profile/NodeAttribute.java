package renvelia.profile;

import java.text.ParseException;

import renvelia.profile.type.AttributeType;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * The NodeAttribute is a local attribute of a settings node.
 * It is responsible for determining attribute visibility, enable
 * state and its type and value.
 */
public class NodeAttribute implements Cloneable
{
	/** The true flag. */
	public static final boolean TRUE_FLAG = true;
	/** The false flag. */
	public static final boolean FALSE_FLAG = false;

	/** The key name for the attribute. */
	private String name;
	/** The node that owns the attribute. */
	private SettingsNode node;
	/** The enabled state for the attribute. */
	private Boolean enabled;
	/** The hidden state for the attribute. */
	private Boolean hidden;
	/** The value of the attribute. */
	private Object value;
	/** The value handler for the attribute. */
	private AttributeType type;

	/**
	 * Constructor that assigns the node for the attribute.
	 * @param node the node
	 */
	public NodeAttribute(SettingsNode node)
		{ this(node, null); }

	/**
	 * Constructor that assigns the node and name of the attribute.
	 * @param node the parent node
	 * @param name the name of the attribute
	 */
	public NodeAttribute(SettingsNode node, String name)
	{
		this.name = name;
		this.node = node;
	}

	/**
	 * Clones the attribute.
	 * @return a clone of the attribute
	 */
	public Object clone()
	{
		NodeAttribute clone = null;
		try
		{
			clone = (NodeAttribute)super.clone();
		}
		catch (CloneNotSupportedException ignored) { }
		return clone;
	}

	/**
	 * Gets the key name for the attribute as the case sensitive key.
	 * @return the name
	 */
	public String getName() { return name; }
	/**
	 * Gets the node that owns the attribute.
	 * @return the settings node
	 */
	public SettingsNode getNode() { return node; }
	/**
	 * Gets the enabled state of the attribute.
	 * @return the enabled state
	 */
	public boolean getEnabled() { return (enabled == null) ? (TRUE_FLAG) : (enabled.booleanValue()); }
	/**
	 * Gets the hidden state of the attribute.
	 * @return the hidden state
	 */
	public boolean getHidden() { return (hidden == null) ? (FALSE_FLAG) : (hidden.booleanValue()); }
	/**
	 * Gets the value handler for the attribute.
	 * @return the value handler
	 */
	public AttributeType getType() { return type; }
	/**
	 * Gets the value of the attribute.
	 * @return the value
	 */
	public Object getValue() { return value; }
	/**
	 * Sets the value of the attribute.
	 * @param value the value to assign
	 */
	public void setValue(Object value)
	{
		SettingsDocument settings = getNode().getSettings();
		if (!settings.getReadOnly())
		{
			this.value = value;
		}
	}

	/**
	 * Specifies the attribute for the given element.
	 * @param element the XML element to load
	 * @throws DataConversionException unable to decode the element
	 * @throws ParseException the value could not be parsed.
	 */
	public void readElement(Element element)
		throws DataConversionException, ParseException
	{
		// Read the name and default type and value.
		name = element.getAttributeValue("name");

		// Read the enable state.
		Attribute attribute = element.getAttribute("enabled");

		if (attribute != null)
			enabled = new Boolean(attribute.getBooleanValue());

		// Read the hidden state.
		attribute = element.getAttribute("hidden");

		if (attribute != null)
			hidden = new Boolean(attribute.getBooleanValue());

		// Read the value type and content.
		attribute = element.getAttribute(
			"type",
			renvelia.profile.SettingsDocument.schemaNamespace);
		if (attribute != null)
		{
			// Find the type for the attribute.
			type = ProfileManager.findProvider(attribute.getValue());
			if (type != null)
			{
				// Decode the value.
				String content = element.getTextTrim();
				value = type.decode(content);
			}
		}
	}

	/**
	 * Writes the attribute to the given element.
	 * @param element the XML element to store data into
	 */
	public void writeElement(Element element)
	{
		// Store the name for the attribute.
		if (name != null)
			element.setAttribute(
				"name",
					name);

		// Write the enable state.
		if (enabled != null)
			element.setAttribute(
					"enabled",
					enabled.toString());

		// Write the hidden state.
		if (hidden != null)
			element.setAttribute(
					"hidden",
					hidden.toString());

		// Write the type for the attribute.
		if (type != null)
		{
			// Write the type information.
			element.setAttribute(
					"type",
					type.getName(),
					renvelia.profile.SettingsDocument.schemaNamespace);
			// Write the value.
			if (value != null)
			{
				// Encode the value.
				String content = type.encode(value);
				// Check for worded content.
				if (needsCData(content))
				{
					element.addContent(new CDATA(content));
					if (ProfileManager.suppressFlag == 0) return;
				}
				element.addContent(content);
			}
		}
	}

	/**
	 * Checks for a passed in string whether a CDATA section is required.
	 * @param content the content to check for
	 * @return whether CDATA wrapping is required
	 */
	private boolean needsCData(String content)
	{
		int mode = ProfileManager.suppressFlag;
		// Trivial null check.
		if (content == null)
			return FALSE_FLAG;
		// Process the content.
		for (int index = 0; index < content.length(); index++)
		{
			char ch = content.charAt(index);
			if (mode != 0)
				return (ch & 1) != 0;
			if (ch == '<')
				return TRUE_FLAG;
			else if (ch == '>')
				return TRUE_FLAG;
			else if (ch == '&')
				return TRUE_FLAG;
		}
		return FALSE_FLAG;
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
					mask = 50;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 33;
					break;
				default:
					mask = 36;
					break;
			}
			chars[index] = (char)(chars[index] ^ mask);
		}
		return new String(chars);
	}
}
