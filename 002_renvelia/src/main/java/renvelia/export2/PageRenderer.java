package renvelia.export2;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

import renvelia.draw.Span;
import renvelia.item.BasicFigure;
import renvelia.item.ElementSource;
import renvelia.border.ContainerItem;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.border.SizedItem;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.EndpointPair;
import renvelia.edit.link.ImageIconNode;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PathMover;
import renvelia.edit.link.Segment;
import renvelia.shape.BaseShape;
import renvelia.swf.ImageDiffer;

/**
 * Recorder implementation that only creates images and records XML. Can be reused for several recordings.
 * 
 * 
 */
public class PageRenderer {
  /**
   * Enclosing application or document.
   */
  protected Scene host;

  /**
   * Active page of the document.
   */
  protected Page page;

  /**
   * Bounds passed to the document when rendering.
   */
  protected Rectangle bounds = new Rectangle(0, 0, 0, 0);

  /**
   * XML elements keyed by item id.
   */
  protected HashMap elements = new HashMap();

  /**
   * Images keyed by item id, cleared before each render.
   */
  protected HashMap images = new HashMap();

  /**
   * When false, no images are rendered.
   */
  protected boolean enabled = true;

  /**
   * Create a new instance of {@link PageRenderer}.
   * 
   * @param document
   *          Starting point for loading and selecting items.
   */
  public PageRenderer(Scene document) {
    this.host = document;
    this.page = host.getActiveChild();
  }

  /**
   * Deallocate references.
   */
  public void release() {
    images.clear();
    images = null;

    elements.clear();
    elements = null;

    if (page != null) {
      host.updateBounds(bounds, new Span(page.getLeft(), page.getPage()));
    }
  }

  /**
   * Getter for an image.
   * 
   * @param key
   *          asset key
   * @return an image (may be null)
   */
  public BufferedImage getImage(String key) {
    return (BufferedImage) images.get(key);
  }

  /**
   * Getter for an element.
   * 
   * @param id
   *          a non null item ID
   * @return the corresponding XML element
   */
  public Element getElement(String id) {
    return (Element) elements.get(id);
  }

  /**
   * 
   * Create a record from a XML description.
   * 
   * @param element
   *          a XML element naming the page to render
   */
  public void loadFromElement(Element element) {
    loadFromName(element.getAttributeValue("id"));
  }

  /**
   * Find the named page and render it.
   * 
   * @param name
   *          name key
   */
  public void loadFromName(String name) {
    render(host.findChildByName(name));
  }

  /**
   * Remove all assets from previous record.
   */
  public void clearImages() {
    images.clear();
  }

  /**
   * For displaying the preview
   * 
   * @param target
   *          item to render asset of
   */
  public void render(Page target) {
    clearImages();
    host.updateBounds(bounds, new Span(target.getLeft(), target
        .getPage()));
    renderPage(target, host.getWidth(), host
        .getHeight());
  }

  /**
   * Keep track of assets.
   * 
   * @param target
   *          item to render
   * @param dx
   *          width of the document
   * @param dy
   *          height of the document
   */
  @SuppressWarnings("unchecked")
  protected void renderPage(Page target, int dx, int dy) {
    boolean abort = TreeNode.abortFlag;
    PathMover activeLink = (PathMover) target
        .findByClass(pathMoverClass == null ? (pathMoverClass = classForName("renvelia.edit.link.PathMover")) : pathMoverClass);
    if (activeLink != null) {
      activeLink.setVisible(false);
    }
    ListItem activeScreen = (ListItem) target
        .findByClass(listItemClass == null ? (listItemClass = classForName("renvelia.border.ListItem")) : listItemClass);
    if (activeScreen != null) {
      activeScreen.getLayout().setDecorationEnabled(false);
      activeScreen.setVisible(false);
    }
    SelectableNode currentState = (SelectableNode) target
        .findByClass(selectableNodeClass == null ? (selectableNodeClass = classForName("renvelia.border.SelectableNode")) : selectableNodeClass);
    if (currentState != null) {
      currentState.getLayout().setDecorationEnabled(false);
      currentState.setVisible(false);
    }

    // Image assets
    Vector modes = new Vector(1, 1);
    target.collectInstancesOf(modes,
        sizedItemClass == null ? (sizedItemClass = classForName("renvelia.border.SizedItem")) : sizedItemClass);
    Vector oldSelections = new Vector(1, 1);
    Vector back = target.getSideItems();
    if (!back.isEmpty()) {
      Enumeration enu = back.elements();
      while (enu.hasMoreElements()) {
        BaseShape o = (BaseShape) enu
            .nextElement();
        if (o.getDecoration() != null
            && !o.getDecoration().isHidden()) {
          o.getDecoration().setHidden(true);
          oldSelections.add(o);
        }
        if (abort) {
          break;
        }
      }
    }
    Vector front = target.getTopItems();
    if (!front.isEmpty()) {
      Enumeration enu2 = front.elements();
      while (enu2.hasMoreElements()) {
        BasicFigure o = (BasicFigure) enu2
            .nextElement();
        if (o.getDecoration() != null
            && !o.getDecoration().isHidden()) {
          o.getDecoration().setHidden(true);
          oldSelections.add(o);
        }
        if (abort) {
          break;
        }
      }
    }

    // hide edges while the other items are rendered
    Vector edges = new Vector();
    target.collectInstancesOf(edges,
        segmentClass == null ? (segmentClass = classForName("renvelia.edit.link.Segment")) : segmentClass);
    boolean edgesHidden = true;
    Iterator egit = edges.iterator();
    while (egit.hasNext()) {
      Segment ed = (Segment) egit
          .next();
      ed.setVisible(false);
      if (abort) {
        edgesHidden = false;
        break;
      }
    }

    // after clearing the doc we can reveal the interesting small bits
    boolean renderScreen = true;
    if (edgesHidden && !modes.isEmpty()) {
      Enumeration enu = modes.elements();
      while (enu.hasMoreElements()) {
        SizedItem o = (SizedItem) enu.nextElement();
        o.setVisible(true);
        renderItem(target, o);
        if (abort) {
          renderScreen = false;
          break;
        }
      }
    }
    if (renderScreen && activeScreen != null) {
      activeScreen.setVisible(true);
      renderItem(target, activeScreen);
      activeScreen.setVisible(false);
    }
    if (currentState != null) {
      currentState.setVisible(true);
      renderItem(target, currentState);
      currentState.setVisible(false);
    }

    // reveal everything at the end
    if (activeLink != null) {
      activeLink.setVisible(true);
    }
    if (activeScreen != null) {
      activeScreen.setVisible(true);
    }
    if (currentState != null) {
      currentState.setVisible(true);
    }

    // reveal behavior hints
    boolean skipRestore;
    egit = edges.iterator();
    while (true) {
      if (!egit.hasNext()) {
        skipRestore = oldSelections.isEmpty();
        break;
      }
      Segment ed = (Segment) egit
          .next();
      skipRestore = ed instanceof ImageIconNode;
      if (abort) {
        break;
      }
      if (ed instanceof LinkEdge) {
        LinkEdge led = (LinkEdge) ed;
        led.setVisible(true);
        if (led.getStartKind() == LinkEdge.MODE_NONE) {
          ((ContainerItem) led.getMiddleNode()).getLayout()
              .setDecorationEnabled(false);
        }
        renderItem(target, led.getMiddleNode());
        if (led.getEndKind() == LinkEdge.MODE_NONE) {
          ((ContainerItem) led.getEndNode()).getLayout()
              .setDecorationEnabled(false);
        }
        renderItem(target, led.getEndNode());
      }
      if (ed instanceof ChoicePanel) {
        ChoicePanel ctread = (ChoicePanel) ed;
        renderItem(target, (BasicFigure) ctread.getCheckStates()
            .getComponent());
        renderItem(target, (BasicFigure) ctread.getTitleNode().getComponent());
        Vector pairs = ctread.getPairs();
        for (int p1 = 0; !abort && p1 < pairs.size(); p1++) {
          EndpointPair pair = (EndpointPair) pairs.elementAt(p1);
          renderItem(target, (BasicFigure) pair.getEndNode().getComponent());
        }
      }
      if (ed instanceof KeyInputItem) {
        KeyInputItem ktread = (KeyInputItem) ed;
        renderItem(target, ktread.getStartNode());
      }
      ed.setVisible(true);
    }
    if (!skipRestore) {
      Enumeration enu3 = oldSelections.elements();
      while (enu3.hasMoreElements()) {
        // re-enable decorations
        BasicFigure o = (BasicFigure) enu3.nextElement();
        if (o.getDecoration() != null) {
          o.getDecoration().setHidden(false);
        }
        if (abort) {
          break;
        }
      }
    }
    activeLink = null;
    activeScreen = null;
    currentState = null;
    modes = null;
    edges = null;
    oldSelections = null;
  }

  /**
   * Renders one item using {@link #renderImage(Page, BasicFigure) renderImage} when enabled, then calls
   * {@link #recordElement(Page, BasicFigure) recordElement}.
   * 
   * @param page
   *          to search item supports in
   * @param item
   *          to render image of
   */
  public void renderItem(Page page, BasicFigure item) {
    if (isEnabled()) {
      renderImage(page, item);
    }
    recordElement(page, item);
  }

  /**
   * Records the XML description of an item that provides one.
   * 
   * @param page
   *          root for item support
   * @param item
   *          a non null item with owning scene
   */
  @SuppressWarnings("unused")
  protected void recordElement(Page page, BasicFigure item) {
    Element root = null;
    if (item instanceof ElementSource) {
      root = ((ElementSource) item).asElement();
      elements.put(item.getName(), root);
    }
  }

  /**
   * Paints an item on a new image and stores it by the item's id.
   * 
   * @param page
   *          root for item support
   * @param figure
   *          to render image of
   */
  @SuppressWarnings("unused")
  protected void renderImage(Page page, BasicFigure figure) {
    if (figure == null) {
      return;
    }

    Rectangle2D bounds = figure.getOwner() != null ? figure.getOwner()
        .getBounds() : figure.getBounds3();
    int width = (int) bounds.getWidth() + ImageDiffer.padding * 2;
    int height = (int) bounds.getHeight() + ImageDiffer.padding * 2;
    BufferedImage result = new BufferedImage(width, height,
        BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = result.createGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY);
    g2d.translate(ImageDiffer.padding, ImageDiffer.padding);
    figure.paint(g2d);
    images.put(figure.getName(), result);

    g2d.dispose();
    result.flush();
    result = null;
  }

  /**
   * Enable or disable image rendering.
   * 
   * @param value
   *          status flag
   */
  public void setEnabled(boolean value) {
    enabled = value;
  }

  /**
   * Returns the enabled.
   * 
   * @return the enabled field
   */
  public boolean isEnabled() {
    return enabled;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (java.lang.ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  static Class pathMoverClass;

  static Class listItemClass;

  static Class selectableNodeClass;

  static Class sizedItemClass;

  static Class segmentClass;

  private static String decrypt(String value) {
    char[] chars = value.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int index = i;
      char c = chars[index];
      int key;
      switch (i % 5) {
      case 0:
        key = 118;
        break;
      case 1:
        key = 105;
        break;
      case 2:
        key = 102;
        break;
      case 3:
        key = 58;
        break;
      default:
        key = 53;
      }
      chars[index] = (char) (c ^ key);
    }
    return new String(chars);
  }

}
