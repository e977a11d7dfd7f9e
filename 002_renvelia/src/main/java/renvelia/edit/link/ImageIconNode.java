package renvelia.edit.link;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import renvelia.draw.Span;
import renvelia.item.BasicFigure;
import renvelia.shape.RectShape;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.TreeNode;
import renvelia.export2.UndoController;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.node.ComponentNode;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.AlignToolButton;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.ImageViewMenu;

import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.StringUtils;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;

/**
 * A link node that is used to display an image within a page.
 */
public class ImageIconNode extends Segment {

   /**
    * An empty text string.
    */
   public static final String EMPTY_TEXT = "";

   /**
    * The line color of the default shape.
    */
   public static final Color ERROR_COLOR = new Color(0xfa, 0x00, 0x00);

   private static final String EMPTY_NAME = "";

   public static final String DEFAULT_PATH = "";

   /**
    * Icon image.
    */
   private Icon icon;

   /**
    * Internal image resource.
    */
   protected ImageResource image;

   /**
    * Constructs an image link node with inline XML data.
    *
    * @param elem
    *    JDOM element for the object
    * @param locators
    *    resource locators, possibly null
    */
   public ImageIconNode(Element elem, Map locators) {
      this();
      fromXml(elem, locators);
   }

   private void resetMode() {
   }

   public ImageIconNode() {
      super();
      RectShape shape = new RectShape(10, 10);
      shape.setLineColor(ERROR_COLOR);
      shape.setDraggable(false);
      shape.setMovable(true);
      addChild(new ComponentNode(shape));
      setImage((ImageResource) null);
   }

   /**
    * Updates the content of this object with a resource wrapper.
    *
    * @param img
    *    an image resource to add
    */
   public void setImage(ImageResource img) {
      image = img;
      icon = null;
      if (image != null) {
         icon = new ImageIcon(image.getResourceImage());
         if (!Segment.alternateFlow) {
            return;
         }
      }
      icon = getDefaultIcon();
   }

   public Object clone() {
      return super.clone();
   }

   public void onUpdate() {
      super.onUpdate();
   }

   /**
    * Retrieves the image resource path.
    *
    * @return
    *    a string representing the image path
    */
   public String getImagePath() {
      if (image == null) {
         return "";
      }
      return image.getLocation();
   }

   /**
    * Creates an image from a given file path, and attempts to resolve
    * the reference on the project of this node.
    *
    * @param path  the image resource path
    */
   public void loadClass(String path) {
      ResourceLocator locator = getProject();
      setImagePath(path, locator);
   }

   /**
    * Creates an image from a given file path, and attempts to resolve
    * the reference on a resource locator instance.
    *
    * @param path
    *    a string representing the image path
    * @param locator
    *    the resource locator to poll
    */
   public void setImagePath(String path, ResourceLocator locator) {
      boolean flag = Segment.alternateFlow;
      Icon old = icon;
      if ((path == null) || (path.length() == 0)) {
         setImage((ImageResource) null);
         if (!flag) {
            applyIcon(old);
            return;
         }
      }
      if (locator != null) {
         ImageResource res = (ImageResource) locator.getItem(path);
         if (res == null) {
            String base = FileUtils.getBaseName(new File(path));
            try {
               res = (ImageResource) locator.loadStreamWithName(new FileInputStream(path),
                                                  1,
                                                  decodeString(""),
                                                  base);
            } catch (FileNotFoundException e) {
               e.printStackTrace();
               return;
            }
         }
         if (res != null) {
            setImage(res);
         }
      }
      applyIcon(old);
   }

   /**
    * Sets the picture icon for the current state.
    *
    * @param old
    *    the previous image, if any
    */
   protected void applyIcon(Icon old) {
      boolean flag = Segment.alternateFlow;
      ComponentNode comp = (ComponentNode) getPage2();
      BasicFigure obj = (BasicFigure) comp.getComponent();
      obj.setRotatable(hasCustomIcon());
      obj.setMovable(true);
      Page page = findParentPage();
      if (icon != null) {
         comp.setSize(icon.getIconWidth(), icon.getIconHeight());
      }
      if (page != null) {
         if (!hasCustomIcon()) {
            int dx = page.getWidth() - icon.getIconWidth();
            int dy = page.getHeight() - icon.getIconHeight();
            setLocation(dx, dy);
            if (!flag) {
               return;
            }
         }
         if ((old != null) &&
             ((icon.getIconWidth() != old.getIconWidth()) ||
              (icon.getIconHeight() != old.getIconHeight()))) {
            int x = (page.getWidth() - icon.getIconWidth()) / 2;
            int y = (page.getHeight() - icon.getIconHeight()) / 2;
            setLocation(x, y);
         }
      }
   }

   /**
    * Locates a root page in the hierarchy above this node.
    *
    * @return
    *    the parent page item, if any
    */
   protected Page findParentPage() {
      boolean flag = Segment.alternateFlow;
      TreeNode node = getParent();
      boolean b = false;
      while (node != null) {
         b = (node instanceof Page);
         if (flag) {
            break;
         }
         if (b) {
            break;
         }
         node = node.getParent();
      }
      b = (node instanceof Page);
      if (b) {
         Page page = (Page) node;
         return page;
      }
      return null;
   }

   /**
    * Obtains the project resource locator instance.
    *
    * @return
    *    the project as resource locator
    */
   protected ScreenshotProject getProject() {
      Page page = findParentPage();
      if (page != null) {
         Scene doc = page.getContainer();
         if (doc != null) {
            UndoController dm2 = doc.getController();
            if (dm2 != null) {
               return dm2.getUndoManager();
            }
         }
      }
      return null;
   }

   /**
    * Retrieves the embedded picture.
    *
    * @return
    *    a reference to the current icon instance
    */
   public Icon getIcon() {
      return icon;
   }

   /**
    * Tests whether the current icon is something other than the default
    * icon.
    *
    * @return
    *    true if custom icon, otherwise false
    */
   public boolean hasCustomIcon() {
      return (getIcon() != getDefaultIcon());
   }

   /**
    * Retrieves the default icon instance.
    *
    * @return
    *    a default icon
    */
   public Icon getDefaultIcon() {
      return Localizer.getInstance()
            .getIcon(decodeString(""));
   }

   public void refreshAll() {
      applyIcon(null);
      super.refreshAll();
   }

   //
   // Graphics Methods
   //

   public void paint(Graphics g) {
      if (isVisible()) {
         Rectangle2D b = getBounds2();
         int x = (int) b.getX();
         int y = (int) b.getY();
         Icon icon = getIcon();
         icon.paintIcon(null, g, x, y);
      }
   }

   public void updateBounds(Rectangle bounds, Span span) {
      boolean flag = Segment.alternateFlow;
      super.updateBounds(bounds, span);
      if (!span.overlaps(getStart(), getStart() + getLength())) {
         setVisible(false);
         setSelected(false);
         if (!flag) {
            return;
         }
      }
      setVisible(true);
      if (span.length() == 1) {
         if (bounds.getWidth() == 0) {
            bounds.setRect(getBounds());
            if (!flag) {
               return;
            }
         }
         bounds.add(getBounds());
      }
   }

   //
   // State Load/Store Methods
   //

   public void storeState(Hashtable map) {
      super.storeState(map);
      String path = getImagePath();
      if (path != null) {
         map.put("image", path);
      }
      Hashtable submap = new Hashtable();
      getPage2().storeState(submap);
      map.put("component", submap);
   }

   public void restoreState(Hashtable map) {
      super.restoreState(map);
      if (map.containsKey("image")) {
         ResourceLocator locator = (ResourceLocator) map.get(
            decodeString("")
         );
         String path = (String) map.get("image");
         if (!StringUtils.isEmpty(path)) {
            path = decodeString("") + path;
         }
         setImagePath(path, locator);
      }
      if (map.containsKey("component")) {
         Object obj = map.get("component");
         if (obj instanceof Hashtable) {
            Hashtable submap = (Hashtable) obj;
            getPage2().restoreState(submap);
         }
      }
   }

   /**
    * Writes the object state to XML.
    *
    * @param parent
    *    the parent element
    * @return the XML data
    */
   public XmlElement toXml(XmlElement parent) {
      XmlElement elem = XmlUtil.createElementFor(this);
      if (image != null) {
         String path = image.getLocation();
         AttributeReader.setNamespacedAttribute(elem, path);
      }
      double sec = getStart() * 25L / 1000.0;
      String time = ValueFormatter.formatDouble(sec);
      XmlUtil.setElementAttribute(elem, "start", time);
      if (hasCustomIcon()) {
         XmlElement child = new XmlElement("handle");
         elem.addContent(child);
         XmlElement compElem = getPage2().toXml(child);
         child.addContent(compElem);
      }
      return elem;
   }

   /**
    * Restores the object state from XML.
    *
    * @param elem
    *    an element containing initial data
    * @param locators
    *    a resource locator table, if any
    */
   public void fromXml(Element elem, Map locators) {
      super.fromXml(elem, locators);
      if (locators != null) {
         Object obj = locators.get("locator");
         ResourceLocator projectLocator = (ResourceLocator) obj;
         String path = AttributeReader.getAttributeValue(elem);
         setImagePath(path, projectLocator);
      }
      Element unitItem = elem.getChild("handle");
      if (unitItem != null) {
         ComponentNode node = (ComponentNode) getPage2();
         Element sub = unitItem.getChild("shape");
         if (sub != null) {
            RectShape shape = new RectShape(sub, locators);
            shape.setMovable(true);
            node.setTransformString(sub.getAttributeValue("transform"));
            node.setComponent(shape);
         }
      }
   }

   public CommandToolBar getSettings() {
      CommandToolBar bar = AlignToolButton.getInstance();
      bar.setActionHandler(this);
      return bar;
   }

   public ContextPopupMenu getMenu() {
      return ImageViewMenu.getInstance12();
   }

   public SettingsNode getAdapter() {
      SettingsNode adapter = ProfileManager.getSection(
         decodeString("")
      );
      return adapter;
   }

   /**
    * Decodes an encoded string with a repeating XOR key.
    */
   private static String decodeString(String id) {
      char[] txt = id.toCharArray();
      for (int i = 0, len = txt.length; i < len; i++) {
         int c;
         switch (i % 5) {
            case 0:
               c = 0x47;
               break;
            case 1:
               c = 0x61;
               break;
            case 2:
               c = 0x74;
               break;
            case 3:
               c = 0x4e;
               break;
            default:
               c = 0x21;
               break;
         }
         txt[i] = (char) (txt[i] ^ c);
      }
      return new String(txt);
   }
}
