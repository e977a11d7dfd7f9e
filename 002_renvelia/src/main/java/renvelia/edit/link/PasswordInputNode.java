package renvelia.edit.link;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import renvelia.component.DocumentView;
import renvelia.component.PlayerCanvas;
import renvelia.component.UiFactory;
import renvelia.shape.RectShape;
import renvelia.shape.TextFieldShape;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.imaging.DirectoryProjectLoader;
import renvelia.node.ComponentNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.ImageColorMenu;
import renvelia.toolbar.TextOptionsPanel;

import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.xml.AttributeReader;

/**
 * A link edge with a set of input components, for prompting the user to input
 * a password or secret code.
 */
public class PasswordInputNode extends LinkEdge
      implements ActionListener, KeyListener {

   /**
    * An empty text string.
    */
   public static final String EMPTY_PREFIX = "";

   /**
    * An empty text string.
    */
   public static final String EMPTY_SUFFIX = "";

   /**
    * A default width in pixels.
    */
   private static final int DEFAULT_WIDTH = 150;

   /**
    * A timeout maximum in milliseconds.
    */
   public static final long TIMEOUT_MILLIS = 3000;

   /**
    * Special state mode constant.
    */
   public static final int MODE_NONE = 0;

   /**
    * Special state mode constant.
    */
   public static final int MODE_TAB = 1;

   /**
    * Special state mode constant.
    */
   public static final int MODE_ENTER = 2;

   /**
    * A case sensitive flag switch.
    */
   protected boolean caseSensitive;

   /**
    * A flag to use a different text field.
    */
   protected boolean alternateField;

   /**
    * Special state true flag.
    */
   protected boolean enabled;

   /**
    * An integer representing one of the state constants.
    */
   protected int mode;

   /**
    * The input widget.
    */
   protected JTextField input;

   /**
    * The canvas container for the input widget.
    */
   private PlayerCanvas container;

   /**
    * The timestamp of the last time a key was pressed.
    */
   private long lastKeyTime;

   /**
    * Constructs an input node with inline XML data.
    *
    * @param model
    *    the XML element
    * @param locators
    *    resource locator table, possibly null
    */
   public PasswordInputNode(Element model, Map locators) {
      this();
      fromXml(model, locators);
   }

   public PasswordInputNode() {
      super();
      enabled = true;
      caseSensitive = false;
      alternateField = false;
      mode = MODE_NONE;
   }

   protected void resetMode() {
   }

   protected ComponentNode createDefaultNode() {
      return createNode(null);
   }

   protected ComponentNode createNode(Map models) {
      TextFieldShape adapter = new TextFieldShape();
      adapter.setLocation(DEFAULT_WIDTH, adapter.getHeight2());
      adapter.setDraggable(true);
      startHandle = new ComponentNode(adapter);
      return startHandle;
   }

   protected ComponentNode createStartHandle() {
      ComponentNode node = super.createStartHandle();
      node.setLocation(0, 30);
      return node;
   }

   protected ComponentNode createEndHandle() {
      ComponentNode node = super.createEndHandle();
      node.setLocation(85, 30);
      return node;
   }

   public void onUpdate() {
      super.onUpdate();
      SettingsNode adapter = getAdapter();
      if (adapter != null) {
         NodeAttribute key = adapter.findAttribute(decodeKey(""));
         if (key != null) {
            Boolean b = (Boolean) key.getValue();
            setCaseSensitive(b.booleanValue());
         }
      }
   }

   /**
    * Retrieves the prefix label of this node.
    *
    * @return  the prefix text string
    */
   public String getText() {
      return getNodeModel().getText();
   }

   /**
    * Sets the prefix label of this node.
    *
    * @param text  the prefix text string
    */
   public void setText(String text) {
      getNodeModel().setText(text);
   }

   /**
    * Returns the connection node model.
    *
    * @return the node model
    */
   public TextFieldShape getNodeModel() {
      ComponentNode node = (ComponentNode) getPage2();
      return (TextFieldShape) node.getComponent();
   }

   /**
    * Activates case sensitive text comparison between the answer and the
    * user-input.
    *
    * @param b  true to enable case sensitivity, otherwise false
    */
   public void setCaseSensitive(boolean b) {
      caseSensitive = b;
   }

   /**
    * Tests the case sensitive flag.
    *
    * @return  true if case sensitivity is enabled, otherwise false
    */
   public boolean isCaseSensitive() {
      return caseSensitive;
   }

   /**
    * Activates a special input field for entering a password.
    *
    * @param b  true to use the password field, otherwise false
    */
   public void setAlternateField(boolean b) {
      alternateField = b;
   }

   /**
    * Tests whether the object operates as a password input.
    *
    * @return true if the password field is used, otherwise false
    */
   public boolean isAlternateField() {
      return alternateField;
   }

   /**
    * Sets the special state flag.
    *
    * @param b  the flag value to set
    */
   public void setEnabled(boolean b) {
      enabled = b;
   }

   /**
    * Tests whether the enabled flag is set.
    *
    * @return  the flag value
    */
   public boolean isEnabled() {
      return enabled;
   }

   /**
    * Sets the operational mode of the prompt.
    *
    * @param mode  one of the mode constants
    */
   public void setMode(int mode) {
      this.mode = mode;
   }

   /**
    * Retrieves the operational mode of the prompt.
    *
    * @return  one of the mode constants
    */
   public int getMode() {
      return mode;
   }

   public void attach(PlayerCanvas comp) {
      container = comp;
      if (isAlternateField()) {
         input = UiFactory.createSpacedPasswordField();
         boolean flag = Segment.alternateFlow;
         if (flag) {
            input = UiFactory.createSpacedTextField();
         }
      }
      else {
         input = UiFactory.createSpacedTextField();
      }
      input.addActionListener(this);
      input.addKeyListener(this);
      Rectangle2D b = getBounds2();
      Insets margin = DocumentView.getOrCreateInstance().getCanvas().getInsets();
      int x = (int) b.getX();
      int y = (int) b.getY();
      input.setLocation(x + margin.left, y + margin.top);
      input.setSize((int) b.getWidth(), (int) b.getHeight());
      comp.add(input);
      input.requestFocus();
      comp.repaint();
      lastKeyTime = System.currentTimeMillis();
   }

   public void detach(PlayerCanvas comp) {
      if (input != null) {
         input.removeActionListener(this);
         input.removeKeyListener(this);
         comp.remove(input);
      }
   }

   //
   // Listener Methods
   //

   public void actionPerformed(ActionEvent e) {
      if (input == e.getSource()) {
         if ((getMode() == MODE_NONE) || (getMode() == MODE_ENTER)) {
            submit();
         }
      }
   }

   public void keyPressed(KeyEvent e) {
      if ((e.getKeyCode() == KeyEvent.VK_TAB) && (getMode() == MODE_TAB)) {
         submit();
      }
      lastKeyTime = System.currentTimeMillis();
   }

   public void keyReleased(KeyEvent e) {
   }

   public void keyTyped(KeyEvent e) {
   }

   /**
    * Tests whether the node has timed out, and auto-submits the answer.
    *
    * @return  true if timed-out, otherwise false
    */
   public boolean isTimedOut() {
      if (getMode() != MODE_ENTER) {
         return false;
      }
      String value;
      if (input instanceof JPasswordField) {
         JPasswordField pw = (JPasswordField) input;
         value = new String(pw.getPassword());
         boolean flag = Segment.alternateFlow;
         if (flag) {
            value = input.getText();
         }
      }
      else {
         value = input.getText();
      }
      if (value.length() > 0) {
         long span = System.currentTimeMillis() - lastKeyTime;
         if (span > TIMEOUT_MILLIS) {
            submit();
            return true;
         }
      }
      return false;
   }

   public void submit() {
      boolean flag = Segment.alternateFlow;
      String answer = getText();
      String input2;
      if (input instanceof JPasswordField) {
         JPasswordField pw = (JPasswordField) input;
         input2 = new String(pw.getPassword());
         if (flag) {
            input2 = input.getText();
         }
      }
      else {
         input2 = input.getText();
      }

      boolean match = false;
      if ((answer == null) ||
          (isCaseSensitive() && answer.equals(input2)) ||
          (!isCaseSensitive() && (answer.equalsIgnoreCase(input2)))) {
         match = true;
      }

      if (match) {
         setSelected(true);
         if (flag) {
            setSelected(false);
         }
      }
      else {
         setSelected(false);
      }

      if (container != null) {
         container.setWaiting(true);
      }
   }

   public void storeState(Hashtable map) {
      super.storeState(map);
      map.put("caseSensitive", new Boolean(isCaseSensitive()));
      map.put("alternateField", new Boolean(isAlternateField()));
      map.put("enabled", new Boolean(isEnabled()));
      if (getText() != null) {
         map.put("text", getText());
      }
   }

   public void restoreState(Hashtable map) {
      super.restoreState(map);
      ResourceLocator locator = (ResourceLocator) map.get(decodeKey(""));
      if ((locator != null) && (locator.getRepository() instanceof DirectoryProjectLoader)) {
         ComponentNode node = (ComponentNode) getPage2();
         RectShape obj = (RectShape) node.getComponent();
         TextFieldShape shape = new TextFieldShape();
         shape.setLocation(obj.getWidth2(), obj.getHeight2());
         node.setComponent(shape);
      }

      if (map.containsKey("caseSensitive")) {
         boolean b = ((Boolean) map.get("caseSensitive")).booleanValue();
         setCaseSensitive(b);
      }
      if (map.containsKey("alternateField")) {
         boolean b = ((Boolean) map.get("alternateField")).booleanValue();
         setAlternateField(b);
      }
      if (map.containsKey("enabled")) {
         boolean b = ((Boolean) map.get("enabled")).booleanValue();
         setEnabled(b);
      }
      if (map.containsKey("text")) {
         String txt = (String) map.get("text");
         setText(txt);
      }
   }

   public XmlElement toXml(XmlElement parent) {
      boolean flag = Segment.alternateFlow;
      XmlElement elem = super.toXml(parent);
      XmlUtil.setElementAttribute(elem, "case", Boolean.toString(isCaseSensitive()));
      XmlUtil.setElementAttribute(elem, "alternate", Boolean.toString(isAlternateField()));
      XmlUtil.setElementAttribute(elem, "enabled", Boolean.toString(isEnabled()));
      String modeStr;
      switch (getMode()) {
         default:
            modeStr = decodeKey("");
            break;

         case MODE_NONE:
            modeStr = "none";
            if (!flag) {
               break;
            }
         case MODE_TAB:
            modeStr = "tab";
            if (!flag) {
               break;
            }
         case MODE_ENTER:
            modeStr = "enter";
            if (!flag) {
               break;
            }
            modeStr = decodeKey("");
      }
      XmlUtil.setElementAttribute(elem, "submit", modeStr);

      XmlUtil.setElementAttribute(elem, "text", getText());
      return elem;
   }

   protected void writeExtra(XmlElement elem) {
   }

   protected void readExtra(Element elem, Map locators) {
   }

   public void fromXml(Element elem, Map locators) {
      boolean flag = Segment.alternateFlow;
      super.fromXml(elem, locators);

      boolean b = AttributeReader.getBooleanAttribute(elem, "case", false);
      setCaseSensitive(b);
      b = AttributeReader.getBooleanAttribute(elem, "alternate", false);
      setAlternateField(b);
      b = AttributeReader.getBooleanAttribute(elem, "enabled", false);
      setEnabled(b);

      String modeStr = elem.getAttributeValue("submit");

      modes: {
         if (modeStr == null) {
            setMode(MODE_NONE);
            if (!flag) break modes;
         }

         if (modeStr.equals("none")) {
            setMode(MODE_NONE);
            if (!flag) break modes;
         }

         if (modeStr.equals("tab")) {
            setMode(MODE_TAB);
            if (!flag) break modes;
         }
         if (modeStr.equals("enter")) {
            setMode(MODE_ENTER);
         }
      }

      Element shapeElem = elem.getChild("handle");
      if (shapeElem != null) {
         ComponentNode node = (ComponentNode) getPage2();
         Element sub = shapeElem.getChild("shape");
         if (sub != null) {
            TextFieldShape shape = new TextFieldShape(sub, locators);
            node.setTransformString(sub.getAttributeValue("transform"));
            node.setComponent(shape);
         }
      }

      String txt = elem.getAttributeValue("text");
      setText(txt);
   }

   public CommandToolBar getSettings() {
      CommandToolBar bar = TextOptionsPanel.getInstance15();
      bar.setActionHandler(this);
      return bar;
   }

   public ContextPopupMenu getMenu() {
      ContextPopupMenu menu = ImageColorMenu.getInstance11();
      return menu;
   }

   public SettingsNode getAdapter() {
      return ProfileManager.getSection(decodeKey(""));
   }

   public String getStartName() {
      return Localizer.getInstance().getString(decodeKey(""));
   }

   public String getEndName() {
      return Localizer.getInstance().getString(decodeKey(""));
   }

   /**
    * Decodes an encoded string with a repeating XOR key.
    */
   private static String decodeKey(String id) {
      char[] txt = id.toCharArray();
      for (int i = 0, len = txt.length; i < len; i++) {
         int c;
         switch (i % 5) {
            case 0:
               c = 0x4a;
               break;
            case 1:
               c = 0x4f;
               break;
            case 2:
               c = 0x1e;
               break;
            case 3:
               c = 0x63;
               break;
            default:
               c = 0x40;
               break;
         }
         txt[i] = (char) (txt[i] ^ c);
      }
      return new String(txt);
   }
}
