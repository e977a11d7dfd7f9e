/*
 * Holds one typed value, which can be text, a choice, a page reference or a named value, together
 * with display flags and colours. The item moves between three forms: XML elements (writeTo and
 * load), Swing undo state tables (storeState and restoreState) and display text. A page reference
 * is kept as display text holding a 1-based number. setValueText turns that number into a 0-based
 * index and clears the value. getValue then lazily resolves the index to a page of the scene
 * reached through ResourceManager. Each loader sets the type before it parses the value text,
 * because the parsing depends on the type.
 */
package renvelia.item;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.undo.StateEditable;

import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.system.SystemInfo;

public class ValueItem implements StateEditable, Cloneable {
  public static final int TYPE_UNSET = 0;
  public static final int TYPE_TEXT = 1;
  public static final int TYPE_CHOICE = 2;
  // The value is a page; it is stored and restored as the page's 1-based number.
  public static final int TYPE_REFERENCE = 3;
  public static final int TYPE_RESERVED = 4;
  public static final int TYPE_NAMED = 5;
  public static final String KEY_ENC_1 = "";
  public static final String KEY_ENC_2 = "";
  public static final String KEY_ENC_3 = "";
  public static final String KEY_ENC_4 = "";
  public static final String KEY_ENC_5 = "";

  /**
   * Resolved once, when the class is loaded, and shared by every instance.
   */
  public static final ImageIcon ICON = Localizer.getInstance().getIcon(decode(""));

  protected Color background;
  protected boolean dirty;
  protected String description;
  protected Color foreground;
  protected boolean readOnly;
  protected boolean hidden;
  protected boolean selected;
  private int type;
  protected String name;
  protected Object value;
  /**
   * This is a 0-based page index, set only by setValueText for reference items, where -1 means no
   * valid number. It is read only while the reference value is still null.
   */
  protected int index;
  protected Page source;
  protected String comment;

  /**
   * The no-argument constructor supplies the defaults first, then load overwrites what the element
   * carries. The map argument is not read by load.
   */
  public ValueItem(Element newElement, Map map) {
    this();
    load(newElement, map);
  }

  public ValueItem() {
    this(TYPE_TEXT, defaultValue());
  }


  /**
   * The type is not validated. An unknown number gets the name "none" from getTypeName.
   */
  public ValueItem(int type, Object newValue) {
    this.type = type;
    this.value = newValue;
    name = "_self";
    this.selected = false;
    foreground = Color.BLACK;
    readOnly = false;
    background = Color.BLACK;
    hidden = false;
    comment = "";
  }

  public static String defaultValue() {
    return SystemInfo.getInstance().getProperty(decode(""));
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * Matching ignores case, so "PAGE" gives TYPE_REFERENCE. A null or unrecognised name leaves the
   * current type unchanged.
   */
  public void setTypeFromName(String newValue) {
    if ("choice".equalsIgnoreCase(newValue)) {
      type = TYPE_CHOICE;
      return;
    }
    if ("page".equalsIgnoreCase(newValue)) {
      type = TYPE_REFERENCE;
      return;
    }
    if ("text".equalsIgnoreCase(newValue)) {
      type = TYPE_TEXT;
      return;
    }
    if ("named".equalsIgnoreCase(newValue)) type = TYPE_NAMED;
  }

  public int getType() {
    return type;
  }

  /**
   * TYPE_UNSET and TYPE_RESERVED both map to "none", which setTypeFromName ignores, so these types
   * do not survive an XML round trip.
   */
  public String getTypeName() {
    switch (type) {
      case TYPE_TEXT:
        return "text";
      case TYPE_CHOICE:
        return "choice";
      case TYPE_REFERENCE:
        return "page";
      case TYPE_NAMED:
        return "named";
      default:
        return "none";
    }
  }

  public void setValue(Object newValue) {
    this.value = newValue;
  }

  /**
   * For reference items this call has side effects: it may replace value through resolveValue.
   */
  public Object getValue() {
    if (type == TYPE_REFERENCE) {
      resolveValue();
    }
    return value;
  }

  /**
   * The scene comes from the application's current content model, cast to UndoController. Trace
   * with 3 pages: if value is null and index is 1, value becomes page 1. With index 5 or -1 it
   * falls back to page 0. With no pages it stays null.
   */
  private void resolveValue() {
    if (type != TYPE_REFERENCE) return;
    UndoController pv = (UndoController) ResourceManager.getInstance().getContent().getModel();
    Scene scene = pv.getModel2();
    if (value == null) {
      if ((index > -1) && (index < scene.getPageCount())) {
        value = scene.getPageAt(index);
      } else {
        if (scene.getPageCount() != 0) {
          value = scene.getPageAt(0);
        }
      }
    }
    // A page that was removed from the scene gives -1 from indexOfChild. It is replaced by the
    // first page, or by null when the scene is empty.
    if (value != null) {
      int i = scene.indexOfChild((Page) value);
      if (i == -1) {
        if (scene.getPageCount() != 0) {
          value = scene.getPageAt(0);
        } else {
          value = null;
        }
      }
    }
  }

  /**
   * A reference shows the page's own index plus one, so a page at index 2 displays as "3". Other
   * types cast the value to String, so a value that is not a String throws ClassCastException
   * here.
   */
  public String getDisplayValue() {
    String val = "";
    if (type == TYPE_REFERENCE) {
      Page ref = (Page) getValue();
      if (ref != null) {
        int numIndex = ref.getIndex();
        // A page that reports index -1 displays as empty text rather than "0".
        if (numIndex == -1) return val;
        val = Integer.toString(numIndex + 1);
      }
      return val;
    } else {
      if (getValue() != null) val = (String) getValue();
      return val;
    }
  }

  public void setName(String newValue) {
    if ((newValue == null) || (newValue.length() == 0)) {
      newValue = decode("");
      return;
    }
    this.name = newValue;
  }

  public String getComment() {
    return comment;
  }

  /**
   * A null comment is stored as empty text, so getComment never returns null after this.
   */
  public void setComment(String newValue) {
    if (newValue == null) {
      newValue = "";
    }
    this.comment = newValue;
  }

  public String getName() {
    return name;
  }

  public void setSelected(boolean newBool) {
    this.selected = newBool;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean newBool) {
    this.readOnly = newBool;
  }

  public Color getForeground() {
    return foreground;
  }

  public void setForeground(Color newValue) {
    this.foreground = newValue;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void setHidden(boolean newBool) {
    this.hidden = newBool;
  }

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color newValue) {
    this.background = newValue;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String newValue) {
    this.description = newValue;
  }

  /**
   * Object.clone makes a shallow copy, so the clone shares the referenced page, the colours and
   * the strings. If cloning fails, the error is passed to QExceptionManager and null is returned.
   */
  public Object clone() {
    ValueItem variable = null;
    try {
      variable = (ValueItem)super.clone();
    }
    catch (CloneNotSupportedException e) {
      QExceptionManager.getInstance().handle(e);
    }
    return variable;
  }

  /**
   * Writes the display value, so a reference is saved as its 1-based number rather than as a page
   * object. TYPE_UNSET and TYPE_RESERVED write no type marker.
   */
  public void storeState(Hashtable table) {
    table.put(decode(""), getDisplayValue());
    switch (type) {
      case TYPE_TEXT:
        table.put(decode(""), decode(""));
        break;
      case TYPE_CHOICE:
        table.put(decode(""), decode(""));
        break;
      case TYPE_NAMED:
        table.put(decode(""), decode(""));
        break;
      case TYPE_REFERENCE:
        table.put(decode(""), decode(""));
    }
    table.put(decode(""), new Boolean(selected));
    if (type == TYPE_TEXT) {
      // The name is saved only for text items, matching the condition in restoreState.
      table.put(decode(""), name);
    }
    if (foreground != null) {
      // Colours are saved as packed ARGB integers and only when they are non-null.
      table.put(decode(""), new Integer(foreground.getRGB()));
    }
    table.put(decode(""), new Boolean(readOnly));
    if (background != null) {
      table.put(decode(""), new Integer(background.getRGB()));
    }
    table.put(decode(""), new Boolean(hidden));
    if (description != null) {
      table.put(decode(""), description);
    }
    if (getComment() != null) {
      table.put(decode(""), getComment());
    }
  }

  /**
   * The type is restored first, because setValueText below parses the value differently for
   * references. A type marker that is present but unknown falls back to text.
   */
  public void restoreState(Hashtable table) {
    if (table.containsKey(decode(""))) {
      String nameType = (String) table.get(decode(""));
      if (nameType.equals(decode(""))) {
        type = ValueItem.TYPE_TEXT;
      }
      else if (nameType.equals(decode(""))) {
        type = ValueItem.TYPE_CHOICE;
      }
      else if (nameType.equals(decode(""))) {
        type = ValueItem.TYPE_REFERENCE;
      }
      else if (nameType.equals(decode(""))) {
        type = ValueItem.TYPE_NAMED;
      }
      else {
        type = ValueItem.TYPE_TEXT;
      }
    }
    // Resetting here means a table without a value entry leaves the default text value and no page
    // index. No state from before the restore is kept.
    index = -1;
    value = defaultValue();
    if (table.containsKey(decode(""))) {
      setValueText((String) table.get(decode("")));
    }
    if (table.containsKey(decode(""))) {
      selected = ((Boolean) table.get(decode(""))).booleanValue();
    }
    if (type == ValueItem.TYPE_TEXT && table.containsKey(decode(""))) {
      name = (String) table.get(decode(""));
    }
    if (table.containsKey(decode(""))) {
      // The Color(int) constructor ignores the alpha bits, so a restored colour is always opaque.
      foreground = new Color(((Number) table.get(decode(""))).intValue());
    }
    if (table.containsKey(decode(""))) {
      readOnly = ((Boolean) table.get(decode(""))).booleanValue();
    }
    if (table.containsKey(decode(""))) {
      background = new Color( ((Number) table.get(decode(""))).intValue());
    }
    if (table.containsKey(decode(""))) {
      hidden = ((Boolean) table.get(decode(""))).booleanValue();
    }
    if (table.containsKey(decode(""))) {
      description = (String) table.get(decode(""));
    }
    if (table.containsKey(decode(""))) {
      setComment((String) table.get(decode("")));
    }
  }

  /**
   * For references, "3" sets index 2 and clears value, so the next getValue picks page 3 if it
   * exists. Null or non-numeric text gives -1, which resolves to the first page. Other types store
   * the text unchanged.
   */
  public void setValueText(String value) {
    if (type == TYPE_REFERENCE) {
      this.value = null;
      try {
        index = (Integer.parseInt(value) - 1);
      }
      catch (NumberFormatException e) {
        index = -1;
      }
      return;
    }
    this.value = value;
  }

  /**
   * Unlike storeState, the name is written for named items as well as text items. The element
   * passed in is returned.
   */
  public XmlElement writeTo(XmlElement element) {
    XmlUtil.setElementAttribute(element, "type", getTypeName());
    if ("".equalsIgnoreCase(element.getName())) {
      element.setAttribute(decode(""), getDisplayValue());
    }
    else {
      AttributeReader.setNamespacedAttribute(element, getDisplayValue());
    }
    if (type == TYPE_TEXT || type == TYPE_NAMED) {
      XmlUtil.setElementAttribute(element, "name", name);
    }
    XmlUtil.setElementAttribute(element, "selected", Boolean.toString(selected));
    XmlUtil.setElementAttribute(element, "comment", getComment());
    return element;
  }

  /**
   * The type is set before setValueText, because the parsing depends on it. When the name
   * attribute is missing, setName returns early, so the existing name, "_self" by default, is
   * kept.
   */
  public void load(Element element, Map map) {
    String qname = AttributeReader.getQualifiedAttributeValue(element);
    if (decode("").equalsIgnoreCase(qname)) {
      setName(decode(""));
    }
    if (decode("").equalsIgnoreCase(qname)) {
      setName(decode(""));
    }
    else {
      setName(element.getAttributeValue("name"));
    }
    setTypeFromName(element.getAttributeValue("type"));
    setValueText(AttributeReader.getAttributeValue(element));
    setSelected(AttributeReader.getBooleanAttribute(element, "selected", true));
    setComment(element.getAttributeValue("comment"));
  }

  /**
   * A reference yields the page's own toString, not the 1-based number that getDisplayValue
   * produces.
   */
  public String toString() {
    Object o = getValue();
    if (o == null) {
      return "";
    }
    else {
      return o.toString();
    }
  }

  // Decodes the class's encoded string literals with a repeating five-value XOR key.
  private static String decode(String s) {
    // XOR is its own inverse, so the same call both encodes and decodes. The key position restarts
    // at 0 on each call, and the output has the same length as the input.
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 104;
          break;
        case 1:
          key = 25;
          break;
        case 2:
          key = 101;
          break;
        case 3:
          key = 126;
          break;
        default:
          key = 80;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars);
  }

}
