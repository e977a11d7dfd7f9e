/*
 * Models one versioned folder of an XmlConfig. It holds a version that acts as its priority,
 * several flags, a date, a map of string properties, and a map from group key to a LinkedList of
 * FileEntry. load reads all of this from an XML element, and save writes it back in the same
 * shape: property children with CDATA text, then group children holding file children. scan builds
 * one group by walking a directory tree. Nodes sort by descending version.
 * UpdateChecker.stopRequested is read once at the start of load, save and scanDirectory, and when
 * set it cuts each of them short.
 */
package renvelia.sync;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;

import lorrodor.common.xml.AttributeReader;

public class FolderNode implements Comparable 
{

	private XmlConfig owner;

	/**
	 * Parsed from the "version" attribute; it orders nodes in compareTo and forms part of getKey.
	 */
	private VersionNumber priority;

	private boolean flagged;

	private DateStamp modified;

	private boolean archived;

	private boolean locked;

	private boolean shared;

	/**
	 * Maps property keys to trimmed text; the "script" entry serves as the default property.
	 */
	private HashMap properties;

	/**
	 * Maps each group key to a LinkedList of FileEntry objects.
	 */
	private HashMap files;

	public FolderNode(XmlConfig owner) 
	{
		this.owner = owner;
		this.properties = new HashMap();
		this.files = new HashMap();
		this.archived = false;
		this.locked = false;
		this.shared = false;
	}

	public void load(Element root) throws Exception 
	{
		// The flag is read once here, so a change made while loading does not alter this pass.
		boolean isCanceled = UpdateChecker.stopRequested;

		String priorityString = root.getAttributeValue("version");
		this.priority = VersionNumber.parse(priorityString);
		this.flagged = AttributeReader.getBooleanAttribute(root, "flagged", false);

		this.modified = new DateStamp();
		this.modified.parseDate(root.getAttributeValue("date"));
		this.archived = AttributeReader.getBooleanAttribute(root, "archived", false);
		this.shared = AttributeReader.getBooleanAttribute(root, "shared", false);
		this.locked = AttributeReader.getBooleanAttribute(root, "locked", false);
		// Prints the version and the three flags to standard output on every load.
		System.out.println("Track " + priorityString + 
			" jar: " + archived + 
			" libraries: " + shared + 
			" documents: " + locked);

		// when canceled, the groups are read from the first property element instead of the root
		Element	source = root;
		Iterator	iter = root.getChildren("property").iterator();
		while (iter.hasNext())
		{
			Element element = (Element) iter.next();
			String	key = element.getAttributeValue("key");
			// When canceled, the first property element becomes the source for groups, and no
			// properties are stored.
			if (isCanceled)
			{
				source = element;
				break;
			}
			// Text is trimmed, and a repeated key keeps the last value read.
			String	value = element.getTextTrim();
			this.properties.put(key, value);
		}

		List elements = source.getChildren("group");
		for (iter = elements.iterator(); iter.hasNext();) 
		{
			Element element = (Element) iter.next();

			String key = element.getAttributeValue("key");
			List list = element.getChildren("file");
			// Each group gets a fresh list, so a repeated group key replaces the earlier list.
			LinkedList entries = new LinkedList();

			Iterator iter2 = list.iterator();
			while (iter2.hasNext()) 
			{
				Element fileElement = (Element) iter2.next();

				FileEntry entry = new FileEntry(this, key);
				entry.load(fileElement);
				entries.add(entry);

				// When canceled, load returns after the first file, before files.put, so that
				// group is never stored.
				if (isCanceled)
					return;
			}

			this.files.put(key, entries);

			// Reached while canceled only for a group with no file children; load stops after that
			// one group.
			if (isCanceled)
				return;
		}
	}

	public void save(Element root) throws Exception {
		boolean isCanceled = UpdateChecker.stopRequested;

		root.setAttribute("version", this.priority.toString());
		root.setAttribute("flagged", Boolean.toString(isFlagged()));
		root.setAttribute("date", this.modified.toString());

		// These three attributes are written only when true, which load's false defaults reproduce
		// on reading.
		if (isArchived())
			root.setAttribute("archived", "true");

		if (isLocked())
			root.setAttribute("locked", "true");

		if (isReadOnly())
			root.setAttribute("shared", "true");

		// Properties come out in HashMap iteration order, not in the order they were loaded.
		Iterator	iter = this.properties.keySet().iterator();
		boolean	stopped = false;
		while (iter.hasNext())
		{
			String	key = (String) iter.next();
			String	value = (String) this.properties.get(key);
			Element	element = new Element("property");
			root.addContent(element);

			element.setAttribute("key", key);

			CDATA	cdata = new CDATA(value);
			element.addContent(cdata);

			// When canceled, only the first property is written, and iter is left part way through
			// the property keys.
			if (isCanceled)
			{
				stopped = true;
				break;
			}
		}

		// when stopped early, the remaining property keys are written as groups
		if (!stopped)
			iter = this.files.keySet().iterator();

		groups:
		while (iter.hasNext()) 
		{
			String key = (String) iter.next();
			Element baseElem = new Element("group");
			root.addContent(baseElem);

			baseElem.setAttribute("key", key);

			// The list is written in its stored order, one "file" child per entry.
			LinkedList list = (LinkedList) this.files.get(key);
			Iterator iter2 = list.iterator();
			while (iter2.hasNext()) {
				FileEntry entry = (FileEntry) iter2.next();

				Element fileElem = new Element("file");
				baseElem.addContent(fileElem);

				entry.save(fileElem);

				// When canceled, each group gets only its first file element. For example, a group
				// of three entries writes one file, then moves on to the next key.
				if (isCanceled)
					continue groups;
			}

			// Reached while canceled only after a group with no entries; save then stops.
			if (isCanceled)
				return;
		}
	}

	/**
	 * Replaces any existing list for baseKey with an empty one. Every entry found gets a path
	 * relative to baseDir.
	 */
	public void scan(String baseKey, File baseDir) throws Exception {
		this.files.put(baseKey, new LinkedList());
		scanDirectory(baseKey, baseDir, baseDir);
	}

	/**
	 * Runs in two passes: first the files directly in folder are added, then subdirectories are
	 * recursed into. A folder's own files therefore come before those of its subfolders, and
	 * File.listFiles gives no set order within a folder.
	 */
	protected void scanDirectory(String baseKey, File root, File folder) throws Exception {
		boolean isCanceled = UpdateChecker.stopRequested;
		File[] files = folder.listFiles();
		int start = 0;

		for (int i = 0; i < files.length; ++i) {
			File file = files[i];
			boolean isFile = file.isFile();
			// When canceled, the first pass stops at index 0. start becomes 1 if that element is a
			// file, so the second pass skips it.
			if (isCanceled) {
				start = isFile ? 1 : 0;
				break;
			}

			if (isFile) {
				FileEntry entry = new FileEntry(this, baseKey);
				entry.init(root, file);
				((LinkedList) this.files.get(baseKey)).add(entry);
			}
		}

		for (int i = start; i < files.length; ++i) {
			File file = files[i];
			if (file.isDirectory())
				scanDirectory(baseKey, root, file);
			// When canceled, the second pass stops after its first element, recursing into it only
			// if it is a directory.
			if (isCanceled)
				break;
		}
	}

	/**
	 * Joins the owner's name and the version string.
	 */
	public String getKey() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.owner.getName());
		sb.append("");
		sb.append(this.priority.toString());
		return sb.toString();
	}

	/**
	 * The result is negated so that higher versions sort first; for example, a node with version
	 * 2.0 comes before one with 1.5.
	 */
	public int compareTo(Object node) {
		FolderNode other = (FolderNode) node;
		return (this.priority.compareTo(other.priority) * -1);
	}

	public VersionNumber getPriority() {
		return this.priority;
	}

	public void setPriority(VersionNumber priority) {
		this.priority = priority;
	}

	public boolean isFlagged() {
		return this.flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public DateStamp getModified() {
		return this.modified;
	}

	public void setModified(DateStamp modified) {
		this.modified = modified;
	}

	/**
	 * A null key, or a key with no value, falls back to the "script" property. That can still be
	 * null when no "script" property exists.
	 */
	public String getProperty(String key) {
		String value;
		if (key == null) {
			value = getDefaultProperty();
		}
		else
		{
			value = (String) this.properties.get(key);
			if (value == null) {
				value = getDefaultProperty();
			}
		}
		return value;
	}

	public String getDefaultProperty()
	{
		return (String) this.properties.get("script");
	}

	public void setDefaultProperty(String description) {
		this.properties.put("script", description);
	}

	public boolean isReadOnly() {
		return this.shared;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public boolean isArchived() {
		return this.archived;
	}

	public void setReadOnly(boolean shared) {
		this.shared = shared;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public LinkedList getFiles(String key) {
		return ((LinkedList) this.files.get(key));
	}

	/**
	 * Lists the priority, the flag and the date, then a newline and the default property.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(decode("") + this.priority);
		sb.append(decode("") + this.flagged);
		sb.append(decode("") + this.modified + "\n");

		sb.append(getDefaultProperty());
		return sb.toString();
	}

	// reverses the per-character XOR applied to the string literals
	private static String decode(String text)
	{
		// The key repeats every five characters, chosen by i % 5.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 41;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 84;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
