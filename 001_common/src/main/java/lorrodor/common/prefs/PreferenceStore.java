/*
 * Keeps application preferences in one XML document held in memory and written to preferences.xml
 * in the cache directory. A single instance is built when the class is first used; its constructor
 * loads the file and registers a SaveListener for this store with SystemInfo. Values are addressed
 * by paths whose parts, split on dots or slashes, name nested elements under the root. Getters
 * read an element's text or attributes and fall back to a default when the element is missing, and
 * setters create the missing elements. Nothing reaches disk until save, which first notifies the
 * listeners.
 */
package lorrodor.common.prefs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.PlatformInfo;

public class PreferenceStore {

	private static Logger log = LogManager.getLogger(decodeString(""));

	// <editor-fold defaultstate="collapsed" desc="Static initialization">
	private static final String ATTR_X = "x";
	private static final String ATTR_Y = "y";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";
	private static final String TAG_ROOT = "preferences";
	private static final String ATTR_NAME = "";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_VERSION = "version";
	// </editor-fold>

	private static final PreferenceStore instance = new PreferenceStore();

	public static final PreferenceStore getInstance() {
		return instance;
	}

	/**
	 * The document and root are replaced as a whole by load and resetDocument; elements fetched
	 * earlier keep pointing into the old tree and no longer affect what is saved.
	 */
	private Document document;
	private Element root;
	private File file;

	/**
	 * Preference listeners in registration order; onChange calls them in this order.
	 */
	private Vector listeners = new Vector();

	public static int stopFlag = 0;

	private PreferenceStore() {
		listeners = new Vector();
		load();

		SystemInfo.getInstance().addListener(new SaveListener(this));
	}

	/**
	 * Rebuilds the in-memory document from the file and drops any unsaved changes. A missing file
	 * leaves an empty document. A file that fails to parse, or whose root is not named
	 * preferences, is replaced in memory by an empty one, and the error is logged rather than
	 * thrown.
	 */
	public void load() {
		file = new File(PlatformInfo.getCacheDirectory(), "preferences.xml");

		// A preferences.xml in the application directory is passed to FileUtils.moveFile together
		// with the cache file; a failure is only logged, and loading continues with whatever file
		// is present.
		File legacyFile = new File(PlatformInfo.getAppDirectory(), "preferences.xml");
		if (legacyFile.exists()) {
			try {
				FileUtils.moveFile(file, legacyFile);
			} catch (IOException ex) {
				log.error(decodeString("") + legacyFile + decodeString("") + file, ex);
			}
		}

		// Starting from an empty document keeps root non-null for the getters when no file exists.
		resetDocument();

		try {
			if (file != null && file.exists()) {
				SAXBuilder builder = new SAXBuilder();
				// external entities are never resolved
				builder.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				document = builder.build(file);

				root = document.getRootElement();
				// A well-formed file with some other root element is not used: the document is
				// reset, so its contents are overwritten at the next save.
				if (root == null || !TAG_ROOT.equals(root.getName())) {
					resetDocument();
				}
			}
		} catch (Exception ex) {
			resetDocument();
			log.error(decodeString(""), ex);
		}
	}

	/**
	 * Builds an empty tree whose preferences root is marked version 1. Callers may use it to clear
	 * every preference; the file changes only at the next save.
	 */
	public void resetDocument() {
		root = new Element(TAG_ROOT);
		root.setAttribute(ATTR_VERSION, "1");
		document = new Document(root);
	}

	/**
	 * Listeners get a KIND_SAVE event before the file is written, so values they store from within
	 * their handler are included. The parent directory is created only when the file does not
	 * exist yet. Write errors are logged, not thrown.
	 */
	public void save() {
		onChange(new PreferenceEvent(this, PreferenceEvent.KIND_SAVE));

		try {
			if (!file.exists()) {
				FileUtils.ensureDirectory(file.getParentFile());
			}

			// Writes two-space indents with new lines in UTF-8 and no XML declaration. Text is
			// trimmed and its whitespace collapsed, so a value with leading, trailing or repeated
			// spaces is not kept exactly.
			XMLOutputter xmlOutputter = new XMLOutputter("  ", true, "UTF-8");
			xmlOutputter.setTextNormalize(true);
			xmlOutputter.setTextTrim(true);
			xmlOutputter.setTrimAllWhite(true);
			xmlOutputter.setOmitDeclaration(true);

			FileOutputStream out = new FileOutputStream(file);
			xmlOutputter.output(document, out);
			out.close();
		} catch (Exception ex) {
			log.error(decodeString("") + file, ex);
		}
	}

	public void addListener(PreferenceListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PreferenceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls the listeners in order on the calling thread. A listener that throws stops the loop,
	 * and the exception reaches the caller, so during save the file is not written either.
	 */
	public void onChange(PreferenceEvent event) {
		int i = 0;
		do {
			if (i >= listeners.size()) {
				break;
			}

			((PreferenceListener) listeners.get(i)).onChange(event);
			i++;

		} while (stopFlag == 0);
	}

	public File getFile() {
		return file;
	}

	public Element getRoot() {
		return root;
	}

	public Element getElement(String path) {
		return getElementOrCreate(path, false);
	}

	/**
	 * Walks the path from the root one name at a time, taking the first child with that name at
	 * each step. Example: "window.main/bounds" gives window, main and bounds. With create false,
	 * the walk returns null as soon as one of them is missing. With create true, each missing one
	 * is appended as the last child of its parent.
	 */
	public Element getElementOrCreate(String path, boolean create) {
		int stopFlag = PreferenceStore.stopFlag;

		// Dots and slashes both separate names, so an element whose name contains a dot cannot be
		// reached.
		String[] names = path.replace('.', '/').split("/");
		Element parent = root;
		Element result = null;
		int i = 0;
		do {
			if (i >= names.length) {
				result = parent;
				break;
			}

			result = parent.getChild(names[i]);
			if (stopFlag != 0) {
				break;
			}

			if (result == null && create) {
				result = new Element(names[i]);
				parent.addContent(result);
				if (stopFlag != 0) {
					break;
				}
			}

			if (result == null) {
				break;
			}

			parent = result;
			i++;

		} while (stopFlag == 0);

		if (Localizer.toggled) {
			stopFlag++;
			PreferenceStore.stopFlag = stopFlag;
		}

		return result;
	}

	/**
	 * The default applies only when the element is missing; an existing empty element gives an
	 * empty string. The path is looked up twice, once here and once in the one-argument form.
	 */
	public String getString(String path, String deflt) {
		Element element = getElement(path);
		return element == null ? deflt : getString(path);
	}

	/**
	 * Returns the text trimmed of surrounding whitespace, or null when the element is missing.
	 */
	public String getString(String path) {
		String result = null;
		Element element = getElement(path);
		if (element != null) {
			result = element.getTextTrim();
		}

		return result;
	}

	/**
	 * As with the other typed getters, the default covers only a missing element; text that cannot
	 * be read still yields the fallback of the one-argument form.
	 */
	public boolean getBoolean(String path, boolean deflt) {
		Element element = getElement(path);
		return element == null ? deflt : getBoolean(path);
	}

	/**
	 * Boolean.valueOf does not throw: "true" in any letter case gives true, and any other text,
	 * including empty text, gives false.
	 */
	public boolean getBoolean(String path) {
		boolean result = false;
		Element element = getElement(path);
		if (element != null) {
			try {
				String text = element.getTextTrim();
				result = Boolean.valueOf(text).booleanValue();
			} catch (Exception ex) {
				log.error(decodeString("") + path + decodeString("") + file, ex);
			}
		}

		return result;
	}

	public int getInt(String path, int deflt) {
		Element element = getElement(path);
		return element == null ? deflt : getInt(path);
	}

	/**
	 * Returns -1 for a missing element or for text that Integer.parseInt rejects, such as "12px"
	 * or an empty string, and logs the parse error. So getInt(path, 5) on an element holding "abc"
	 * returns -1, not 5.
	 */
	public int getInt(String path) {
		int result = -1;
		Element element = getElement(path);
		if (element != null) {
			try {
				String text = element.getTextTrim();
				result = Integer.parseInt(text);
			} catch (Exception ex) {
				log.error(decodeString("") + path + decodeString("") + file, ex);
			}
		}

		return result;
	}

	public Color getColor(String path, Color deflt) {
		Element element = getElement(path);
		return element == null ? deflt : getColor(path);
	}

	/**
	 * Returns black when the element is missing or ValueFormatter.parseColor throws; the accepted
	 * text is whatever setColor wrote through ValueFormatter.formatColor.
	 */
	public Color getColor(String path) {
		Color result = Color.BLACK;
		Element element = getElement(path);
		if (element != null) {
			try {
				String text = element.getTextTrim();
				result = ValueFormatter.parseColor(text);
			} catch (Exception ex) {
				log.error(decodeString("") + path + decodeString("") + file, ex);
			}
		}

		return result;
	}

	public Date getDate(String path, Date deflt) {
		Element element = getElement(path);
		return element == null ? deflt : getDate(path);
	}

	/**
	 * Returns the current time when the element is missing or parsing fails, so a failed read
	 * looks like a fresh date rather than an error.
	 */
	public Date getDate(String path) {
		Date result = new Date();
		Element element = getElement(path);
		if (element != null) {
			try {
				String text = element.getTextTrim();
				result = ValueFormatter.parseDate(text);
			} catch (Exception ex) {
				log.error(decodeString("") + path + decodeString("") + file, ex);
			}
		}

		return result;
	}

	public Point getPoint(String path, Point deflt) {
		Element element = getElement(path);
		return element == null ? deflt : getPoint(path);
	}

	/**
	 * Reads the x and y attributes rather than the text. The result is (0, 0) when the element or
	 * either attribute is missing. It is also (0, 0) when either attribute is not an integer,
	 * because both are parsed before either is assigned.
	 */
	public Point getPoint(String path) {
		Point result = new Point();
		Element element = getElementOrCreate(path, false);
		if (element == null) {
			return result;
		}

		Attribute attrX = element.getAttribute(ATTR_X);
		Attribute attrY = element.getAttribute(ATTR_Y);
		if (attrX == null || attrY == null) {
			return result;
		}

		try {
			int x = attrX.getIntValue();
			int y = attrY.getIntValue();

			result.x = x;
			result.y = y;
		} catch (Exception ex) {
			log.error(decodeString("") + path + decodeString("") + file, ex);
		}

		return result;
	}

	public Dimension getDimension(String path, Dimension deflt) {
		Element element = getElement(path);
		return element == null ? deflt : getDimension(path);
	}

	/**
	 * Gives 0 by 0 unless the width and height attributes are both present and both integers.
	 */
	public Dimension getDimension(String path) {
		Dimension result = new Dimension();
		Element element = getElementOrCreate(path, false);
		if (element == null) {
			return result;
		}

		Attribute attrWidth = element.getAttribute(ATTR_WIDTH);
		Attribute attrHeight = element.getAttribute(ATTR_HEIGHT);
		if (attrWidth == null || attrHeight == null) {
			return result;
		}

		try {
			int width = attrWidth.getIntValue();
			int height = attrHeight.getIntValue();

			result.width = width;
			result.height = height;
		} catch (Exception ex) {
			log.error(decodeString("") + path + decodeString("") + file, ex);
		}

		return result;
	}

	public Rectangle getRectangle(String path, Rectangle deflt) {
		Element element = getElement(path);

		return element == null ? deflt : getRectangle(path);
	}

	/**
	 * Needs all four attributes; if any is missing or not an integer, an empty rectangle at (0, 0)
	 * is returned.
	 */
	public Rectangle getRectangle(String path) {
		Rectangle result = new Rectangle();
		Element element = getElementOrCreate(path, false);
		if (element == null) {
			return result;
		}

		Attribute attrX = element.getAttribute(ATTR_X);
		Attribute attrY = element.getAttribute(ATTR_Y);
		Attribute attrWidth = element.getAttribute(ATTR_WIDTH);
		Attribute attrHeight = element.getAttribute(ATTR_HEIGHT);
		if (attrX == null || attrY == null || attrWidth == null || attrHeight == null) {
			return result;
		}

		try {
			int x = attrX.getIntValue();
			int y = attrY.getIntValue();
			int width = attrWidth.getIntValue();
			int height = attrHeight.getIntValue();

			result.setBounds(x, y, width, height);
		} catch (Exception ex) {
			log.error(decodeString("") + path + decodeString("") + file, ex);
		}

		return result;
	}

	/**
	 * Returns the texts of the item children in document order. Unlike getString, the texts are
	 * untrimmed. The list is empty when the element is missing or has no items. Each call builds a
	 * new list, so changing it does not touch the document.
	 */
	public List getList(String path) {
		int stopFlag = PreferenceStore.stopFlag;
		List result = new ArrayList();

		Element pathElement = getElement(path);
		if (pathElement == null) {
			return result;
		}

		List elements = pathElement.getChildren(TAG_ITEM);
		if (elements == null) {
			return result;
		}

		for (Iterator it = elements.iterator(); it.hasNext();) {
			Element element = (Element) it.next();
			String value = element.getText();

			if (stopFlag != 0) {
				break;
			}

			result.add(value);
		}

		return result;
	}

	/**
	 * Stored as the text "true" or "false", which getBoolean reads back.
	 */
	public void setBoolean(String path, boolean value) {
		setString(path, Boolean.toString(value));
	}

	public void setInt(String path, int value) {
		setString(path, Integer.toString(value));
	}

	/**
	 * Creates the element and any missing parents. setText replaces all of the element's content,
	 * so child elements under it, such as list items, are removed.
	 */
	public void setString(String path, String value) {
		Element element = getElementOrCreate(path, true);
		element.setText(value);
	}

	/**
	 * Text comes from ValueFormatter.formatColor, the counterpart of the parseColor used by
	 * getColor.
	 */
	public void setColor(String path, Color color) {
		setString(path, ValueFormatter.formatColor(color));
	}

	public void setDate(String path, Date date) {
		setString(path, ValueFormatter.formatDate(date));
	}

	/**
	 * Writes attributes only and leaves the element's text and other attributes in place, so a
	 * point and a rectangle stored at the same path share x and y.
	 */
	public void setPoint(String path, Point point) {
		Element element = getElementOrCreate(path, true);
		element.setAttribute(ATTR_X, Integer.toString(point.x));
		element.setAttribute(ATTR_Y, Integer.toString(point.y));
	}

	public void setDimension(String path, Dimension dimension) {
		Element element = getElementOrCreate(path, true);
		element.setAttribute(ATTR_WIDTH, Integer.toString(dimension.width));
		element.setAttribute(ATTR_HEIGHT, Integer.toString(dimension.height));
	}

	/**
	 * Uses the same layout that getRectangle reads: x, y, width and height attributes on one
	 * element.
	 */
	public void setRectangle(String path, Rectangle rectangle) {
		int stopFlag = PreferenceStore.stopFlag;

		Element element = getElementOrCreate(path, true);
		element.setAttribute(ATTR_X, Integer.toString(rectangle.x));
		element.setAttribute(ATTR_Y, Integer.toString(rectangle.y));
		element.setAttribute(ATTR_WIDTH, Integer.toString(rectangle.width));
		element.setAttribute(ATTR_HEIGHT, Integer.toString(rectangle.height));

		if (stopFlag != 0) {
			Localizer.toggled = !Localizer.toggled;
		}
	}

	/**
	 * Replaces the element's whole content with one item element per entry, in list order. Each
	 * entry must be a String; otherwise the cast throws after the earlier items were already
	 * added.
	 */
	public void setList(String path, List items) {
		Element pathElement = getElementOrCreate(path, true);
		pathElement.getContent().clear();
		int i = 0;
		do {
			if (i >= items.size()) {
				break;
			}

			String item = (String) items.get(i);
			Element element = new Element(TAG_ITEM);
			element.setText(item);
			pathElement.addContent(element);
			i++;

		} while (stopFlag == 0);
	}

	private static String decodeString(String key) {
		char[] chars = key.toCharArray();
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			char deCrypt;
			int someInt;
			switch (i % 5) {
				case 0: {
					someInt = 16;
					break;
				}
				case 1: {
					someInt = 119;
					break;
				}
				case 2: {
					someInt = 6;
					break;
				}
				case 3: {
					someInt = 76;
					break;
				}
				default: {
					someInt = 103;
				}
			}
			deCrypt = (char) (chars[i] ^ someInt);
			chars[i] = deCrypt;
		}
		return new String(chars);
	}
}
