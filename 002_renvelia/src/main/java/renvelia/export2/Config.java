/*
 * Describes where one Page sits inside a Scene and turns that into a Page through resolve. The
 * position is either relative, as an offset from a base page, or absolute, as a child index.
 * Relative lookups are recomputed on each call from the base's current index and fall back to the
 * base when out of range. Absolute lookups are cached in resolved until setIndex clears it. The
 * position is written to and read from XML attributes by writeTo and readFrom, and kept in an undo
 * table by storeState and restoreState.
 */
package renvelia.export2;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.undo.StateEditable;

import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

import org.jdom.Element;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.xml.AttributeReader;

public final class Config implements Cloneable, StateEditable {

    public static final String EMPTY = "";
    private boolean relative;
    private Scene container;
    private Page base;
    private int offset;
    private int index;
    /**
     * Cache for absolute mode; null means not yet looked up or the index was out of range.
     */
    private Page resolved;

    /**
     * The pool, when given, supplies the base page and the container under fixed keys; the
     * position itself comes from the element's attributes.
     */
    public Config(Element xml, Map pool) {
        readFrom(xml, pool);
    }

    /**
     * The container is taken from the base's own container and cast to Scene, so base must be
     * non-null and must sit in a Scene.
     */
    public Config(Page base, int offset) {
        setRelative(true);
        setContainer((Scene) base.getContainer());
        setBase(base);
        setOffset(offset);
        setAttrName(attrName);
    }

    public Config(Scene container, int index) {
        setRelative(false);
        setContainer(container);
        setIndex(index);
        setAttrName(attrName);
    }

    /**
     * Copies the position and the cached page but not attrName or attrValue, which stay null in
     * the copy.
     */
    public Config(Config origin) {
        this.container = origin.container;
        this.base = origin.base;
        this.relative = origin.relative;
        this.offset = origin.offset;
        this.index = origin.index;
        this.resolved = origin.resolved;
    }

    /**
     * Shallow copy: both objects share the same container, base, cached page and attribute
     * strings. Because the class is Cloneable the catch is not reached in practice; if it were,
     * null would be returned.
     */
    public Object clone() {
        Config origin = null;
        try {
            origin = (Config) super.clone();
        } catch (CloneNotSupportedException e) {
            QExceptionManager.getInstance().handle(e);
        }
        return origin;
    }

    public boolean isRelative() {
        return relative;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public Scene getContainer() {
        return container;
    }

    public void setContainer(Scene container) {
        this.container = container;
    }

    public Page getBase() {
        return base;
    }

    /**
     * Example: base at index 3, offset 2, container with 4 children gives actual 5, which is out
     * of range, so the base is returned; offset -1 gives 2 and the page at index 2. In absolute
     * mode the result is null when the index is out of range.
     */
    public Page resolve() {

        if (relative) {

            final int actual = base.getIndex() + getOffset();

            final boolean valid;

            if (actual > -1) {   // actual >= 0
                if (actual < container.getChildCount()) {
                    valid = true;
                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }

            if (valid) {
                return container.getPageAt(actual);
            } else {
                return getBase();
            }

        } else {
            loadResolved();
            return resolved;
        }
    }

    public void setBase(Page base) {
        this.base = base;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Reports where the cached page sits now, which can differ from index if children moved after
     * it was cached; container must be set.
     */
    public int getResolvedIndex() {
        loadResolved();
        return container.indexOfChild((TreeNode) resolved);
    }

    /**
     * Only looks up when the cache is empty, so an invalid index leaves it null and the next call
     * tries again.
     */
    protected void loadResolved() {
        if (resolved == null) {
            final boolean valid;
            if (index > -1) {   // index >= 0
                if (index < container.getChildCount()) {
                    valid = true;
                } else {
                    valid = false;
                }

            } else {
                valid = false;
            }
            if (valid) {
                resolved = (Page) container.getChild(index);
            }
        }
    }

    public void setIndex(int index) {
        // Clearing the cache first makes the next loadResolved pick up the new index.
        resolved = null;
        this.index = index;
    }

    /**
     * Relative mode stores the offset; absolute mode stores the cached page's current position
     * rather than the raw index.
     */
    public void storeState(Hashtable table) {

        if (isRelative()) {
            table.put(decode(""), new Integer(getOffset()));
        } else {
            table.put(decode(""), new Integer(getResolvedIndex()));
        }

    }

    public void restoreState(Hashtable table) {

        // The stored number is read as any Number; setIndex in the absolute branch also clears the
        // cached page.
        if (table.containsKey(decode(""))) {
            relative = true;
            offset = ((Number) table.get(decode(""))).intValue();
            setRelative(true);
            setOffset(offset);
            setAttrValue(decode(""));
        } else if (table.containsKey(decode(""))) {
            relative = false;
            index = ((Number) table.get(decode(""))).intValue();
            setRelative(false);
            setIndex(index);
            setAttrValue(decode(""));
        }

    }
    /**
     * Set by readFrom and writeTo; writeTo reads attrName back when choosing the value it writes
     * in relative mode.
     */
    public String attrName = null;
    public String attrValue = null;

    public void setAttrName(String name) {
        attrName = name;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrValue(String value) {
        attrValue = value;
    }

    public String getAttrValue() {
        return attrValue;
    }

    /**
     * Writes four attributes onto parent and returns it. The local relative is a constant true, so
     * the last attribute is the text "true" in both modes. Relative mode writes the offset, or "1"
     * when the recorded attrName matches a fixed key; absolute mode writes the cached page's
     * current index. As a side effect the chosen attribute name is recorded with setAttrName.
     */
    public XmlElement writeTo(XmlElement parent) {

        final String attrValue;
        final String attrName = decode("");
        final String attr;
        final boolean relative = true;

        if (isRelative()) {
            attr = decode("");
            if (getAttrName() != null && getAttrName().equalsIgnoreCase(decode(""))) {
                attrValue = "1";
            } else {
                attrValue = Integer.toString(getOffset());
            }

        } else {
            attr = decode("");
            attrValue = Integer.toString(getResolvedIndex());
        }

        setAttrName(attr);

        XmlUtil.setElementAttribute(parent, decode(""), attrName);
        AttributeReader.setNamespacedAttribute(parent, attrValue);
        XmlUtil.setElementAttribute(parent, decode(""), attr);
        XmlUtil.setElementAttribute(parent, decode(""), Boolean.toString(relative));

        return parent;

    }

    public void readFrom(Element element, Map pool) {
        int value = 0;
        String attr = EMPTY;
        String newValue = EMPTY;

        if (pool != null) {
            this.base = (Page) pool.get(decode(""));
            this.setContainer((Scene) pool.get(decode("")));
        }

        // The element must carry this attribute; a missing one makes attr null and the comparison
        // below throws.
        attr = element.getAttributeValue(decode(""));

        if (attr.equalsIgnoreCase(decode("")) || attr.equalsIgnoreCase(decode(""))) {
            newValue = AttributeReader.getAttributeValue(element);

        } else {

            final String reverse = element.getAttributeValue(decode(""));
            final String resolvedObject = reverse.substring(0, reverse.indexOf(EMPTY));
            if (resolvedObject.length() > 0 || !resolvedObject.equals("")) {
                newValue = reverse.substring(reverse.indexOf(EMPTY) + 1, reverse.length() - 1);
            }

            attr = resolvedObject;

            if (attr.equalsIgnoreCase(decode(""))) {
                setAttrValue(decode(""));
            } else if (attr.equalsIgnoreCase(decode(""))) {
                setAttrValue(decode(""));
            }

        }

        setAttrName(attr);

        // With no value text, value stays 0; non-numeric text throws NumberFormatException.
        if (newValue != null) {
            value = Integer.parseInt(newValue);
        }

        // Only an attribute name matching this key selects relative mode; every other name,
        // including an unmatched one, is treated as an absolute index.
        if (decode("").equalsIgnoreCase(attr)) {
            setRelative(true);
            setOffset(value);
        } else {
            setRelative(false);
            setIndex(value);
        }

    }


    /**
     * XORs each character with a key that cycles every five positions, so applying it twice gives
     * back the input and the length never changes.
     */
    private static String decode(String s) {
        char[] chs = s.toCharArray();
        int l = chs.length;
        for (int i = 0; i < l; i++) {
            int boundIndex = i;
            // XOR each character with a key that repeats every five characters
            char key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 62;
            }
            chs[boundIndex] = (char) (chs[boundIndex] ^ key);
        }
        return new String(chs);
    }
}
