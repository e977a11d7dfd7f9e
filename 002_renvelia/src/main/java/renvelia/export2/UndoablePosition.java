/*
 * Records where a page sits in a scene, either as an offset from a parent page (relative) or as an
 * absolute child index, and turns that back into a Page when asked. Absolute positions resolve
 * lazily: setIndex clears cachedItem, and loadItem fills it from the scene the first time getItem
 * or getNodeIndex needs it, so node must be set before either is called. storeState and
 * restoreState move the position into and out of an undo Hashtable under the keys childIndex or
 * index. writeTo and readFrom carry it to and from XML attributes, and for certain names the
 * ValueItem handler stands in for the position.
 */
package renvelia.export2;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.undo.StateEditable;

import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.item.ValueItem;

import org.jdom.Element;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.xml.AttributeReader;

/**
 * Position of a page inside a scene, stored either relative to a parent page
 * or as an absolute index in the scene.
 */
public final class UndoablePosition implements Cloneable, StateEditable {
	private Scene node;

	private boolean relative;

	private Page parent;

	private int childIndex;

	/**
	 * Absolute child index in the scene, used when relative is false.
	 */
	private int index;

	/**
	 * Page found at index, filled by loadItem and dropped by setIndex.
	 */
	private Page cachedItem;

	private ValueItem handler;

	private String name;

	public static final String EMPTY = "";

	/**
	 * The name is set before readFrom runs because readFrom branches on it.
	 */
	public UndoablePosition(String key, Element entity, Map ref) {
		this.setName(key);
		readFrom(entity, ref);
	}

	/**
	 * The scene is taken from the page's container, so that container must be a Scene or the cast
	 * throws ClassCastException.
	 */
	public UndoablePosition(Page node, int childIndex) {
		this.setRelative(true);
		this.setNode((Scene) node.getContainer());
		this.setParent(node);
		this.setChildIndex(childIndex);
		handler = new ValueItem(0, null);
		this.setName("page");
	}

	public UndoablePosition(Scene node, int nodeIndex) {
		this.setRelative(false);
		this.setNode(node);
		this.setIndex(nodeIndex);
		handler = new ValueItem(0, null);
		this.setName("page");
	}

	/**
	 * Shares the scene, parent, cached page and handler references with src rather than building
	 * new objects.
	 */
	public UndoablePosition(UndoablePosition src) {
		node = src.node;
		parent = src.parent;
		relative = src.relative;
		childIndex = src.childIndex;
		index = src.index;
		cachedItem = src.cachedItem;
		handler = src.getHandler();
		name = src.getName();
	}

	/**
	 * Returns null if the copy constructor throws, after the exception has been passed to the
	 * exception manager.
	 */
	public Object clone() {
		UndoablePosition sp = null;
		try {
			sp = new UndoablePosition(this);
		} catch (Exception e) {
			QExceptionManager.getInstance().handle(e);
		}
		return sp;
	}

	public boolean isRelative() {
		return relative;
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	public Scene getNode() {
		return this.node;
	}

	public void setNode(Scene node) {
		this.node = node;
	}

	public Page getParent() {
		return this.parent;
	}

	public Page getItem() {
		Page item;
		if (relative) {
			// The target is the parent's index plus the offset: a parent at 3 with childIndex 1
			// gives 4, and a result outside 0 to childCount-1 falls back to the parent itself.
			int index = getParent().getIndex() + getChildIndex();
			if (index > -1 && index < node.getChildCount()) {
				item = node.getPageAt(index);
			} else {
				item = getParent();
			}
		} else {
			// If index was out of range, cachedItem stays null and so does the result.
			loadItem();
			item = cachedItem;
		}
		return item;
	}

	public void setParent(Page parent) {
		this.parent = parent;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	public int getNodeIndex() {
		loadItem();
		// This reports where the cached page is now, so it follows moves of that page after
		// caching rather than echoing the stored index.
		return node.indexOfChild(cachedItem);
	}

	protected void loadItem() {
		// The cache is filled once only; it is refreshed only after setIndex has cleared it.
		if (this.cachedItem == null && (index > -1 && index < node.getChildCount())) {
			this.cachedItem = (Page) node.getChild(index);
		}
	}

	public void setIndex(int index) {
		this.cachedItem = null;
		this.index = index;
	}

	public void setHandler(ValueItem handler) {
		this.handler = handler;
	}

	public ValueItem getHandler() {
		return handler;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void storeState(Hashtable ref) {
		// A relative position stores only childIndex, unless TreeNode.abortFlag is set, in which
		// case the absolute index is stored as well.
		if (isRelative()) {
			ref.put("childIndex", new Integer(getChildIndex()));
			if (!TreeNode.abortFlag) {
				return;
			}
		}
		ref.put("index", new Integer(getNodeIndex()));
	}

	public void restoreState(Hashtable ref) {
		// A childIndex entry makes the position relative; the index entry is read only when
		// childIndex is absent or abortFlag is set, and then it makes the position absolute.
		if (ref.containsKey("childIndex")) {
			this.relative = true;
			this.childIndex = ((Number) ref.get("childIndex")).intValue();
			this.setRelative(true);
			this.setChildIndex(this.childIndex);
			this.setName(decode(""));
			if (!TreeNode.abortFlag) {
				return;
			}
		}
		if (ref.containsKey("index")) {
			this.relative = false;
			this.index = ((Number) ref.get("index")).intValue();
			this.setRelative(false);
			// Calling setIndex after the direct field write drops the stale cached page.
			this.setIndex(this.index);
			this.setName(decode(""));
		}
	}

	public XmlElement writeTo(XmlElement destItem) {
		int flag = 0;
		String flagData = EMPTY;
		final String NONE = decode("");
		boolean enabled = true;
		String flagName = this.getName();
		// A null or empty name is written as page.
		if (flagName == null || flagName.equals(EMPTY)) {
			flagName = "page";
		}
		// Names matching the listed values go to the handler, which writes destItem and returns
		// early; other names fall through to the plain attributes.
		if (!flagName.equalsIgnoreCase(decode(""))
				&& !flagName.equalsIgnoreCase(decode(""))
				&& !flagName.equalsIgnoreCase(decode(""))) {
			if ((flagName.equalsIgnoreCase(decode(""))
					|| flagName.equalsIgnoreCase(decode(""))
					|| flagName.equalsIgnoreCase(decode("")))
					&& flagName.equalsIgnoreCase(decode(""))) {
				this.setRelative(true);
				this.setChildIndex(1);
			}
		} else if (getHandler() != null) {
			getHandler().writeTo(destItem);
			return destItem;
		}
		String flagType;
		// A relative position writes its offset with type relative, unless abortFlag is set, which
		// switches it to the absolute scene index.
		if (isRelative()) {
			flagType = "relative";
			flag = this.getChildIndex();
			if (TreeNode.abortFlag) {
				flagType = "absolute";
				flag = this.getNodeIndex();
			}
		} else {
			flagType = "absolute";
			flag = this.getNodeIndex();
		}
		String flagValue = Integer.toString(flag);
		XmlUtil.setElementAttribute(destItem, "value", NONE);
		// The numeric position goes through AttributeReader.setNamespacedAttribute rather than the
		// plain value attribute.
		AttributeReader.setNamespacedAttribute(destItem, flagValue);
		XmlUtil.setElementAttribute(destItem, "type", flagType);
		XmlUtil.setElementAttribute(destItem, "enabled", Boolean.toString(enabled));
		return destItem;
	}

	public void readFrom(Element source, Map ref) {
		final boolean HOOK = TreeNode.abortFlag;
		final String NULL = EMPTY;
		String attType = NULL;
		String rawType = NULL;
		String attIndex = NULL;
		String attValue = NULL;
		int index = 1;
		// Parsing starts from relative offset 1; parent and scene come from the ref entries page
		// and scene when ref is given.
		this.setRelative(true);
		this.setChildIndex(1);
		if (ref != null) {
			this.parent = (Page) ref.get("page");
			this.setNode((Scene) ref.get("scene"));
		}
		String typeSelf = this.getName();
		// When a name is set, the nested action child replaces source, and for certain names it is
		// handed to a new ValueItem and parsing stops.
		if (typeSelf != null) {
			source = source.getChild("action");
			if ((typeSelf.equalsIgnoreCase(decode(""))
					|| typeSelf.equalsIgnoreCase(decode(""))
					|| typeSelf.equalsIgnoreCase(decode("")))
					&& source != null) {
				handler = new ValueItem(source, ref);
				return;
			}
		}
		// Gives positions that were read without a handler a default one.
		if (handler == null) {
			handler = new ValueItem(0, null);
		}
		if (source != null) {
			rawType = source.getAttributeValue("type");
			if (HOOK) {
				attIndex = NULL;
				attType = decode("");
			}
		} else {
			attIndex = NULL;
			attType = decode("");
		}
		// the type attribute either names the index element directly or
		// carries the type followed by the index
		typeCheck: {
			// A type of relative or absolute takes its index from AttributeReader; without
			// abortFlag, the combined form below is skipped.
			if (rawType != null && !rawType.equalsIgnoreCase(NULL) && (rawType.equalsIgnoreCase("relative")
					|| rawType.equalsIgnoreCase("absolute"))) {
				attIndex = AttributeReader.getAttributeValue(source);
				attType = rawType;
				if (!HOOK) {
					break typeCheck;
				}
			}
			if (rawType != null && !rawType.equalsIgnoreCase(NULL)) {
				String typePart = rawType.substring(0, rawType.indexOf(""));
				if (typePart.length() > 0 || !typePart.equals(NULL)) {
					attIndex = rawType.substring(rawType.indexOf("") + 1, rawType.length() - 1);
				}
				attType = typePart;
				if (attType.equalsIgnoreCase(decode(""))) {
					this.setName(decode(""));
					if (!HOOK) {
						break typeCheck;
					}
				}
				if (attType.equalsIgnoreCase(decode(""))) {
					this.setName(decode(""));
				}
			}
		}
		if (attIndex != null) {
			// A non-numeric index raises NumberFormatException from Integer.parseInt, which
			// reaches the caller.
			index = Integer.parseInt(attIndex);
		}
		if (attType != null && !attType.equals(NULL)) {
			// The relative type sets the offset and returns; with abortFlag set, it goes on and
			// overwrites the position as absolute with the same index.
			if ("relative".equalsIgnoreCase(attType)) {
				this.setRelative(true);
				this.setChildIndex(index);
				if (!HOOK) {
					return;
				}
			}
			this.setRelative(false);
			this.setIndex(index);
		}
	}

	// XORs each character with a five-character repeating key
	private static String decode(String t) {
		char[] map = t.toCharArray();
		final int d = 5;
		for (int k = 0, length = map.length; k < length; k++) {
			int c = 0;
			// The key value depends on the position mod 5: position 7 uses the case 2 value, and
			// position 10 starts again at case 0.
			switch (k % d) {
			case 0:
				c = 0x66;
				break;
			case 1:
				c = 0x72;
				break;
			case 2:
				c = 0x62;
				break;
			case 3:
				c = 0x7b;
				break;
			default:
				c = 0x6e;
				break;
			}
			map[k] = (char) (map[k] ^ c);
		}
		return new String(map);
	}
}
