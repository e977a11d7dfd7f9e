/*
 * Page is one node in a Scene's tree that owns a SoundClip, an optional background fill and image,
 * and child items that it lays out along one axis. refreshAll chains the right box, the left box,
 * the Segment lines, the PathMover style item, the IndexBase items and the border sections, each
 * starting where the previous one ended, and stores the final end with setTop. layoutColumn runs
 * the same chain for a given padding without storing it, and reports whether the result would be
 * shorter than the stored top. storeState/restoreState and toXml save and load the caption,
 * visibility, padding and, when keepState is set, the clip. The locked flag is set around restore
 * and refresh so that setExpanded calls made by children during those passes are ignored.
 */
package renvelia.export2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvelia.activation.Config;
import renvelia.audio2.ClipListener;
import renvelia.audio2.OperationRunner;
import renvelia.audio2.SoundClip;
import renvelia.draw.Span;
import renvelia.edit.ChoiceList;
import renvelia.edit.TextEditor;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.item.BasicFigure;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.border.SizedItem;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.ImageIconNode;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PasswordInputNode;
import renvelia.edit.link.PathMover;
import renvelia.edit.link.Segment;
import renvelia.drawing.shape.ImageShape;
import renvelia.drawing.shape.IndexBase;
import renvelia.drawing.shape.PaintShape;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.ui.CommonUtils;
import renvelia.ui.IndentLog;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.xml.StrokeCodec;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.ProgressMonitor;

public class Page extends TreeNode implements ClipListener {
   // repeating five-value key used by xorDecode; declared first so it is ready for the static fields below
   private static final int[] xorAlphabet = new int[]{73, 70, 45, 56, 92};

   /**
    * Built after xorAlphabet because static initialisers run in textual order and xorDecode reads
    * that key.
    */
   private static Logger logger = LogManager.getLogger(xorDecode(""));

   private static final String title = Localizer.getInstance().getString("page.name");
   private static final String unitLabel = Localizer.getInstance().getString("page.of");

   /**
    * Lower bound for a Segment line start and for the padding-based end used when placing the
    * style item and index items.
    */
   private static final int minSize = 4;
   public static final int defaultMargin = 4;
   public static final int maxGap = 20;
   /**
    * Gap between the box chain's end and the Segment lines when the clip is non-empty.
    */
   private static final int spacing = 2;
   /**
    * Inset used when placing Segment lines after the boxes.
    */
   private static final int minWidth = 10;

   public static final String emptyName = "";
   public static final String tagEmpty = "";
   public static final String textEmpty = "";
   public static final String emptyValue = "";
   public static final String emptyKey = "";

   /**
    * Cached image of the page; setImage(null) drops it and repaints the attached component.
    */
   private Image image;
   private String caption = "";

   /**
    * Saved and restored under "visible"; when false, updateBounds skips the children.
    */
   private boolean visible;
   /**
    * Whether the clip is kept: storeState, restoreState and toXml handle the clip only while this
    * is true.
    */
   private boolean keepState;
   private SoundClip model;
   /**
    * While true, setExpanded does nothing; restoreState and refreshAll hold it for their whole
    * pass.
    */
   private boolean locked = false;

   /**
    * Input to the box scaling in refreshAll and the floor for the section chain; saved as a Float
    * and loaded back through Number.intValue.
    */
   private int padding;
   /**
    * Read and written through getLeft/setLeft, and the offset updateBounds removes from spans
    * before passing them to children.
    */
   private int width;
   /**
    * Read and written through getTop/setTop; refreshAll stores the end of its layout chain here.
    */
   private int extra;

   /**
    * Pre-incremented by nextId, so the first id uses 1; nothing in this class resets it.
    */
   protected int counter = 0;
   protected boolean expanded = false;

   /**
    * Shared by every Page; restoreState advances it once per page and stops early if it is
    * cancelled.
    */
   protected static ProgressMonitor sharedContext;
   /**
    * When set, restoreState hands the left and right boxes to TextEditor.attachInto.
    */
   private static boolean editing = false;

   public static void setEditing(boolean value) {
      editing = value;
   }

   public static void setSharedContext(ProgressMonitor view) {
      sharedContext = view;
   }

   public static ProgressMonitor getSharedContext() {
      return sharedContext;
   }

   /**
    * Walks up from the item's owner until it reaches a Page; returns null if no Page is found or
    * if abortFlag stops the walk.
    */
   public static Page findPage(BasicFigure item) {
      TreeNode cur = item.getOwner();
      while (cur != null && !(cur instanceof Page)) {
         cur = cur.getParent();
         if (abortFlag) break;
      }
      return (cur instanceof Page) ? (Page) cur : null;
   }

   /**
    * Starts visible with a fresh SoundClip parented to this page, and turns keepState on; a null
    * name falls back to defaultName, which is null while the page has no Scene parent.
    */
   public Page(String name) {
      this.name = name;
      visible = true;

      model = new SoundClip();
      model.setParent(this);
      setLooping(true);

      if (this.name == null) {
         this.name = defaultName();
      }
   }

   public Page() {
      this(null);
   }

   public boolean isExpanded() {
      return expanded;
   }

   /**
    * Applies only while unlocked; each applied change also drops the cached image, which repaints
    * the component.
    */
   public void setExpanded(boolean expanded) {
      if (!locked) {
         setImage((Image)null);
         this.expanded = expanded;
      }
   }

   public void setLocked(boolean value) {
      locked = value;
   }

   /**
    * Copies the clip and reparents the copy so the two pages do not share a model, then gives the
    * copy a fresh id from the Scene. If anything throws, the shared handler receives it and
    * whatever dup holds is returned, which is null if super.clone failed.
    */
   public Object clone() {
      Page dup = null;
      try {
         dup = (Page)super.clone();
         if (model != null) {
            dup.model = (SoundClip)model.clone();
            dup.model.setParent(dup);
         }

         dup.name = getContainer().nextId();
      } catch (Exception e) {
         QExceptionManager.getInstance().handle(e);
      }

      return dup;
   }

   public void resetName() {
      name = defaultName();
   }

   /**
    * Asks the parent Scene for its next id; returns null when the page is not inside a Scene.
    */
   protected String defaultName() {
      String id = null;
      Scene parent = getContainer();
      if (parent != null) {
         id = parent.nextId();
      }
      return id;
   }

   /**
    * Increments the counter before formatting, so successive calls give strictly increasing
    * suffixes.
    */
   public String nextId() {
      return emptyName + ++counter;
   }

   public int getCounter() {
      return counter;
   }

   /**
    * The size is always the Scene's; getWidth, getHeight and getSize throw if the page is not
    * inside a Scene.
    */
   public int getWidth() {
      return getContainer().getWidth();
   }

   public int getHeight() {
      return getContainer().getHeight();
   }

   public Dimension getSize() {
      return getContainer().getSize();
   }

   public void setVisible(boolean value) {
      visible = value;
   }

   public boolean isVisible() {
      return visible;
   }

   public int getPadding() {
      return padding;
   }

   public void setPadding(int value) {
      padding = value;
   }

   public int getLeft() {
      return width;
   }

   public void setLeft(int left) {
      width = left;
   }

   public void setTop(int top) {
      extra = top;
   }

   public int getTop() {
      return extra;
   }

   /**
    * End of the page as the sum of the left and top fields: left 100 and top 40 give 140.
    */
   public int getPage() {
      return width + extra;
   }

   /**
    * Resolved lazily on first use and then reused by every Page; the other cached*Class fields
    * follow the same pattern.
    */
   static Class cachedSectionClass;
   /**
    * Returns the existing SceneNode child, creating and adding one the first time, so repeated
    * calls share one layout node.
    */
   public SceneNode getPageLayout() {
      SceneNode layout = (SceneNode)findByClass(cachedSectionClass == null ? (cachedSectionClass = classFor("renvelia.node.SceneNode")) : cachedSectionClass);
      if (layout == null) {
         layout = new SceneNode();
         addChild(layout);
      }

      return layout;
   }

   /**
    * Wraps the item in a ComponentNode named with the label and adds it to the shared layout node.
    */
   public void addLabel(BasicFigure item, String label) {
      SceneNode layout = null;
      layout = getPageLayout();

      ComponentNode labelItem = new ComponentNode(item);
      labelItem.setName(label);
      // the loaders hand in the node's transform attribute
      labelItem.setTransformString(label);

      layout.addChild(labelItem);
   }

   public String getCaption() {
      return caption;
   }

   /**
    * Stores into caption, not into the tree name used as the id; null becomes emptyName.
    */
   public void setName(String name) {
      if (name == null) {
         caption = emptyName;
      } else {
         caption = name;
      }
   }

   public String getDisplayName() {
      return formatName(false);
   }

   /**
    * An empty caption falls back to the localized title plus the one-based index; a page at index
    * 2 gives title + " 3". forEdit does not change the result.
    */
   public String formatName(boolean forEdit) {
      String pageName;
      if (getCaption() == null || getCaption().length() == 0) {
         pageName = title + " " + (getIndex() + 1);
      } else {
         pageName = getCaption();
      }

      return pageName;
   }

   public String describe() {
      return describeWith(false);
   }

   /**
    * Builds "name (index/count) left unit total", formatting getLeft and the Scene's page value
    * with CommonUtils.formatTime.
    */
   public String describeWith(boolean forEdit) {
      StringBuffer sb = new StringBuffer();
      long pageSize = getContainer().getPage();
      sb.append(formatName(forEdit));

      sb.append(" (");
      sb.append(getIndex() + 1);
      sb.append("/");
      sb.append(getContainer().getPageCount());

      sb.append(") ");
      sb.append(CommonUtils.formatTime(getLeft()));
      sb.append(" ");
      sb.append(unitLabel);
      sb.append(" ");
      sb.append(CommonUtils.formatTime(pageSize));
      return sb.toString();
   }

   public String describeShort() {
      StringBuffer sb = new StringBuffer();
      sb.append(getIndex() + 1);
      sb.append(" " + unitLabel + " ");
      sb.append(getContainer().getPageCount());
      return sb.toString();
   }

   public String describeSize() {
      StringBuffer sb = new StringBuffer();
      long pageSize = getContainer().getPage();
      sb.append(CommonUtils.formatTime(getLeft()));
      sb.append(" " + unitLabel + " ");
      sb.append(CommonUtils.formatTime(pageSize));
      return sb.toString();
   }

   /**
    * Equals the top field, because getPage is left plus top: left 100 and top 40 give 140 - 100 =
    * 40.
    */
   public int getRemainingWidth() {
      return getPage() - getLeft();
   }

   /**
    * Remaining space minus the style item's span; getOffsetHeight expects a PathMover child to be
    * present.
    */
   public int getContentHeight() {
      return getRemainingWidth() - getOffsetHeight();
   }

   public int getOffsetHeight() {
      PathMover box = getStyleItem();
      return box.getPage() - box.getBeginTime();
   }

   public final Image getImage() {
      return image;
   }

   /**
    * Only a cleared image triggers a repaint; setting a non-null image does not.
    */
   public final void setImage(Image image) {
      this.image = image;
      if (component != null && image == null) {
         component.repaint();
      }
   }

   static Class cachedColorClass;
   /**
    * Reuses the first PaintShape child and marks the page expanded; otherwise inserts a new one as
    * child 0, and that branch does not call setExpanded.
    */
   public void setBackground(Color fill) {
      PaintShape bg = (PaintShape)findByClass(cachedColorClass == null ? (cachedColorClass = classFor("renvelia.drawing.shape.PaintShape")) : cachedColorClass);
      if (bg != null) {
         bg.setFill(fill);
         setExpanded(true);
      } else {
         bg = new PaintShape();
         bg.setFill(fill);
         insertChild(bg, 0);
      }
   }

   /**
    * Null when there is no PaintShape or when its fill is some Paint other than a Color.
    */
   public Color getBackground() {
      Color fill = null;

      PaintShape bg = (PaintShape)findByClass(cachedColorClass == null ? (cachedColorClass = classFor("renvelia.drawing.shape.PaintShape")) : cachedColorClass);
      if (bg != null && bg.getFill() instanceof Color) {
         fill = (Color)bg.getFill();
      }

      return fill;
   }

   /**
    * The background fills the whole Scene-sized area before the children are painted over it.
    */
   public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;
      Color bg = getBackground();
      if (bg != null) {
         g2.setPaint(bg);
         g2.fillRect(0, 0, getWidth(), getHeight());
      }

      super.paint(g);
   }

   /**
    * Returns -1 when the page is not inside a Scene, so formatName and toString show 0 in that
    * case.
    */
   public int getIndex() {
      int index = -1;
      if (getContainer() != null) {
         index = getContainer().indexOfChild(this);
      }
      return index;
   }

   public Scene getContainer() {
      Scene scene = null;
      if (getParent() instanceof Scene) {
         scene = (Scene)getParent();
      }
      return scene;
   }

   public ResourceLocator getLocator() {
      ResourceLocator locator = null;
      if (getContainer() != null) {
         locator = getContainer().getProject();
      }
      return locator;
   }

   /**
    * Logs a group tagged with the identity hash, the visibility and the left value around the
    * inherited validation; openGroup and closeGroup must stay paired.
    */
   public void validateTree() {
      IndentLog.openGroup(xorDecode("") + Integer.toHexString(hashCode()));
      IndentLog.printLine(visible ? xorDecode("") : xorDecode(""));
      IndentLog.printLine(xorDecode("") + width);
      super.validateTree();
      IndentLog.closeGroup();
   }

   static Class cachedListClass;
   static Class cachedAnnotationClass;
   static Class cachedRefClass;
   /**
    * Lays out the child chain as refreshAll does, with before in place of padding. It sets child
    * starts and widths, but it does not clamp box widths to at least 10, does not call
    * updateSections, and does not store the result with setTop. It returns true when the computed
    * end is below the current top.
    */
   public boolean layoutColumn(int before) {
      int oldTop = getTop();
      int boxSize = 1;
      int pageEnd = 0;
      int totalSize = 0;

      ListItem rightBox = getRightBox();
      SelectableNode leftBox = getLeftBox();
      PathMover box = getStyleItem();

      int baseSize = 4;
      // baseSize is the combined box length, at least 4: box lengths 6 and 4 give 10.
      totalSize = (leftBox != null ? leftBox.getLength() : 0) + (rightBox != null ? rightBox.getLength() : 0);
      baseSize = Math.max(baseSize, totalSize);

      if (rightBox != null) {
         // Scales the box by (baseSize + before) / baseSize in integer arithmetic: length 6,
         // baseSize 10 and before 5 give 6 * 15 / 10 = 9. A value of 10 or less leaves the box's
         // width unchanged.
         boxSize = ((rightBox.getLength() * (baseSize + before)) / baseSize);
         rightBox.setStart(pageEnd);

         if (boxSize > 10) {
            rightBox.setWidth(boxSize);
         }

         pageEnd = rightBox.getEnd();
      }

      if (leftBox != null) {
         boxSize = (leftBox.getLength() * (baseSize + before)) / baseSize;
         leftBox.setStart(pageEnd);

         if (boxSize > 10) {
            leftBox.setWidth(boxSize);
         }

         pageEnd = leftBox.getEnd();
      }

      // With a non-empty clip, the box chain is stretched to reach clip length / 25 + 14: a clip
      // of 1000 gives 40 and a threshold of 54. A chain ending at 30 sets the width to 54 minus
      // the box's minimum width; a chain ending at 54 or more sets boxSize to -1 and leaves the
      // boxes as they are.
      if (getClip() != null && !getClip().isEmpty()) {
         int totalWidth = getClip().getLength();
         int maxWidth = totalWidth / 25;

         if (rightBox != null && leftBox != null) {
            totalSize = pageEnd;

            if (totalSize < 4 + maxWidth + 10) {
               boxSize = 4 + maxWidth - rightBox.getMinimumWidth() + 10;
            } else {
               boxSize = -1;
            }

            if (boxSize > 0) {
               // Both boxes take the same width, and the left box restarts right after the right
               // box's minimum width.
               leftBox.setStart(rightBox.getMinimumWidth());
               rightBox.setWidth(boxSize);
               leftBox.setWidth(boxSize);
               pageEnd = leftBox.getEnd();
            }
         } else if (rightBox != null) {
            totalSize = rightBox.getEnd();

            if (totalSize < 4 + maxWidth + 10) {
               boxSize = 4 + maxWidth - rightBox.getMinimumWidth() + 10;
            } else {
               boxSize = -1;
            }

            if (boxSize > 0) {
               rightBox.setWidth(boxSize);
               pageEnd = rightBox.getEnd();
            }
         } else if (leftBox != null) {
            totalSize = leftBox.getEnd();

            if (totalSize < 4 + maxWidth + 10) {
               boxSize = 4 + maxWidth - leftBox.getMinimumWidth() + 10;
            } else {
               boxSize = -1;
            }

            if (boxSize > 0) {
               leftBox.setWidth(boxSize);
               pageEnd = leftBox.getEnd();
            }
         } else if (maxWidth > pageEnd) {
            pageEnd = maxWidth;
         }
      }

      // Remembers the end before the lines; an ImageIconNode line raises it, and the result is
      // never below it.
      int maxPixel = pageEnd;

      Vector lines = new Vector(1, 1);
      collectInstancesOf(lines, cachedListClass == null ? (cachedListClass = classFor("renvelia.edit.link.Segment")) : cachedListClass);

      if (lines.size() > 0) {
         int lineStart = 0;
         Object size = null;
         // With no clip, lines start boxSize - minWidth back from the chain end. With a clip they
         // start inside the last box when a box exists, or just past the end otherwise. The start
         // is clamped to at least minSize.
         if (getClip() == null || getClip().isEmpty()) {
            lineStart = pageEnd - boxSize + minWidth;
         } else {
            if (rightBox != null || leftBox != null) {
               lineStart = pageEnd - spacing - minWidth;
            } else {
               lineStart = pageEnd + spacing;
            }
         }

         if (lineStart < minSize) {
            lineStart = minSize;
         }

         // Every line gets the same start and length 1; pageEnd takes the end reported by the last
         // line.
         for (int n = 0; n < lines.size(); n++) {
            Segment line = (Segment)lines.elementAt(n);
            line.setStart(lineStart);
            line.setLength(1);
            pageEnd = line.getPage();

            if (line instanceof ImageIconNode) {
               maxPixel = pageEnd;
            }
         }
      }

      // The padding argument below 4 is replaced by minSize; the result floors the end used for
      // the style item and the index items.
      int maxWidth = before;
      if (maxWidth < 4) {
         maxWidth = minSize;
      }

      if (box != null) {
         if (pageEnd < maxWidth) {
            pageEnd = maxWidth;
         }

         // The style item starts at the current end, and the chain continues from where it ends.
         box.setBeginTime(pageEnd);

         pageEnd = box.getPage();
      }

      Vector declarations = new Vector(1, 1);
      collectInstancesOf(declarations, cachedAnnotationClass == null ? (cachedAnnotationClass = classFor("renvelia.drawing.shape.IndexBase")) : cachedAnnotationClass);
      if (declarations.size() > 0) {
         if (pageEnd < maxWidth) {
            pageEnd = maxWidth;
         }

         // Each IndexBase item is placed at the same current end.
         for (int n = 0; n < declarations.size(); n++) {
            IndexBase item = (IndexBase)declarations.elementAt(n);
            item.setIndex(pageEnd);
         }
      }

      Vector sections = getBorderItems();

      if (!sections.isEmpty()) {
         Enumeration enum1 = sections.elements();
         // The section chain starts at before and adds each section's length; a sum beyond the
         // current end pushes the end out, and a second pass gives every section the same width.
         int pageStart = before;

         int colIdx = 0;
         while (enum1.hasMoreElements()) {
            SizedItem section = (SizedItem)enum1.nextElement();
            section.setOffset(colIdx);
            pageStart += section.getLength();

            if (pageStart > pageEnd) {
               pageEnd = pageStart;
            }
         }

         enum1 = sections.elements();
         while (enum1.hasMoreElements()) {
            SizedItem section = (SizedItem)enum1.nextElement();
            section.setWidth(pageEnd - colIdx);
         }
      }

      if (pageEnd < maxPixel) {
         pageEnd = maxPixel;
      }

      if (pageEnd < oldTop) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs the full layout under the lock: it moves the style item and the layout node to the end
    * of their parents, chains the boxes, lines, style item, index items and sections, and stores
    * the end with setTop. The inherited refresh then runs before the page is unlocked.
    */
   public void refreshAll() {
      int boxSize = 1;
      int pageEnd = 0;
      int totalSize = 0;

      ListItem rightBox = getRightBox();
      SelectableNode leftBox = getLeftBox();
      PathMover box = getStyleItem();

      int baseSize = 4;
      totalSize = (leftBox != null ? leftBox.getLength() : 0) + (rightBox != null ? rightBox.getLength() : 0);
      baseSize = Math.max(baseSize, totalSize);

      setLocked(true);

      if (box != null) {
         box.getParent().moveToEnd(box);
      }

      SceneNode layout = getPageLayout();
      moveToEnd(layout);

      if (rightBox != null) {
         // Same scaling as layoutColumn using padding, but here any result under 10 is raised to
         // 10 and always applied.
         boxSize = ((rightBox.getLength() * (baseSize + padding)) / baseSize);
         if (boxSize < 10) {
            boxSize = 10;
         }

         rightBox.setStart(pageEnd);
         rightBox.setWidth(boxSize);
         pageEnd = rightBox.getEnd();
      }

      if (leftBox != null) {
         boxSize = (leftBox.getLength() * (baseSize + padding)) / baseSize;
         if (boxSize < 10) {
            boxSize = 10;
         }

         leftBox.setStart(pageEnd);
         leftBox.setWidth(boxSize);
         pageEnd = leftBox.getEnd();
      }


      if (getClip() != null && !getClip().isEmpty()) {
         int totalWidth = getClip().getLength();
         int maxWidth = totalWidth / 25;

         if (rightBox != null && leftBox != null) {
            totalSize = pageEnd;

            if (totalSize < 4 + maxWidth + 10) {
               boxSize = 4 + maxWidth - rightBox.getMinimumWidth() + 10;
            } else {
               boxSize = -1;
            }

            if (boxSize > 0) {
               leftBox.setStart(rightBox.getMinimumWidth());
               rightBox.setWidth(boxSize);
               leftBox.setWidth(boxSize);
               pageEnd = leftBox.getEnd();
            }
         } else if (rightBox != null) {
            totalSize = rightBox.getEnd();

            if (totalSize < 4 + maxWidth + 10) {
               boxSize = 4 + maxWidth - rightBox.getMinimumWidth() + 10;
            } else {
               boxSize = -1;
            }

            if (boxSize > 0) {
               rightBox.setWidth(boxSize);
               pageEnd = rightBox.getEnd();
            }
         } else if (leftBox != null) {
            totalSize = leftBox.getEnd();

            if (totalSize < 4 + maxWidth + 10) {
               boxSize = 4 + maxWidth - leftBox.getMinimumWidth() + 10;
            } else {
               boxSize = -1;
            }

            if (boxSize > 0) {
               leftBox.setWidth(boxSize);
               pageEnd = leftBox.getEnd();
            }
         } else if (maxWidth > pageEnd) {
            pageEnd = maxWidth;
         }
      }


      int maxPixel = pageEnd;

      Vector lines = new Vector(1, 1);
      collectInstancesOf(lines, cachedListClass == null ? (cachedListClass = classFor("renvelia.edit.link.Segment")) : cachedListClass);

      if (lines.size() > 0) {
         int lineMax = 0;
         int lineStart = 0;
         Object size = null;
         if (getClip() == null || getClip().isEmpty()) {
            lineStart = pageEnd - boxSize + minWidth;
         } else {
            if (rightBox != null || leftBox != null) {
               lineStart = pageEnd - spacing - minWidth;
            } else {
               lineStart = pageEnd + spacing;
            }
         }

         if (lineStart < minSize) {
            lineStart = minSize;
         }

         for (int n = 0; n < lines.size(); n++) {
            Segment line = (Segment)lines.elementAt(n);
            line.setStart(lineStart);
            line.setLength(1);
            pageEnd = line.getPage();

            if (line instanceof ImageIconNode) {
               maxPixel = pageEnd;
            }
         }
      }

      // Runs after the lines and before the style item, so LinkEdge sees the current list during
      // the rest of the pass.
      updateSections();

      int maxWidth = padding;
      if (maxWidth < 4) {
         maxWidth = minSize;
      }

      if (box != null) {
         if (pageEnd < maxWidth) {
            pageEnd = maxWidth;
         }

         box.setBeginTime(pageEnd);
         pageEnd = box.getPage();
      }

      Vector declarations = new Vector(1, 1);
      collectInstancesOf(declarations, cachedAnnotationClass == null ? (cachedAnnotationClass = classFor("renvelia.drawing.shape.IndexBase")) : cachedAnnotationClass);
      if (declarations.size() > 0) {
         if (pageEnd < maxWidth) {
            pageEnd = maxWidth;
         }

         for (int n = 0; n < declarations.size(); n++) {
            IndexBase item = (IndexBase)declarations.elementAt(n);
            item.setIndex(pageEnd);
         }
      }

      Vector sections = getBorderItems();

      if (!sections.isEmpty()) {
         Enumeration enum1 = sections.elements();
         int pageStart = padding;

         int colIdx = 0;
         while (enum1.hasMoreElements()) {
            SizedItem section = (SizedItem)enum1.nextElement();
            section.setOffset(colIdx);
            pageStart += section.getLength();

            if (pageStart > pageEnd) {
               pageEnd = pageStart;
            }
         }

         enum1 = sections.elements();
         while (enum1.hasMoreElements()) {
            SizedItem section = (SizedItem)enum1.nextElement();
            section.setWidth(pageEnd - colIdx);
         }
      }

      if (pageEnd < maxPixel) {
         pageEnd = maxPixel;
      }

      // The stored top is what getRemainingWidth and layoutColumn's comparison read later.
      setTop(pageEnd);

      super.refreshAll();

      setLocked(false);
   }

   /**
    * Publishes this page's LinkEdge items to LinkEdge's static state. The count is updated only
    * when at least one is found, so a page with none leaves the earlier count, while the list is
    * always replaced.
    */
   public void updateSections() {
      Vector links = new Vector(1,1);
      collectInstancesOf(links, cachedRefClass == null ? (cachedRefClass = classFor("renvelia.edit.link.LinkEdge")) : cachedRefClass);

      if (links.size() > 0) {
         LinkEdge.instanceCount = links.size();
      }

      LinkEdge.setShapeList(links);
   }

   private void init() {
   }

   /**
    * Children see spans shifted back by the left value, so their coordinates are page-local; the
    * span is restored afterwards. A one-unit span at the page start starts the clip task when the
    * clip is ready. A one-unit span at the last unit blocks, polling every 250 ms, until
    * OperationRunner is idle; abortFlag ends the wait only when sleep throws.
    */
   public void updateBounds(Rectangle bounds, Span span) {
      if (isVisible()) {
         span.shift(-width);

         super.updateBounds(bounds, span);

         span.shift(width);
      }

      if (span.length() == 1) {
         if (span.overlaps(width, width + 1)) {
            if (isReady()) {
               OperationRunner.getInstance().startTask(model);
            }
         }

         if (span.overlaps(getPage() - 1, getPage())) {
            while (OperationRunner.isActive()) {
               try {
                  Thread.sleep(250L);
               } catch (Exception e) {
                  if (abortFlag) break;
               }
            }

         }
      }
   }

   static Class cachedStyleClass;
   public PathMover getStyleItem() {
      return (PathMover)findByClass(cachedStyleClass == null ? (cachedStyleClass = classFor("renvelia.edit.link.PathMover")) : cachedStyleClass);
   }

   static Class cachedSizeClass;
   public SelectableNode getLeftBox() {
      return (SelectableNode)findByClass(cachedSizeClass == null ? (cachedSizeClass = classFor("renvelia.border.SelectableNode")) : cachedSizeClass);
   }

   static Class cachedWidthClass;
   public ListItem getRightBox() {
      return (ListItem)findByClass(cachedWidthClass == null ? (cachedWidthClass = classFor("renvelia.border.ListItem")) : cachedWidthClass);
   }

   static Class cachedHeaderClass;
   public ImageIconNode getBottomItem() {
      return (ImageIconNode)findByClass(cachedHeaderClass == null ? (cachedHeaderClass = classFor("renvelia.edit.link.ImageIconNode")) : cachedHeaderClass);
   }

   static Class cachedFooterClass;
   public PasswordInputNode getBoxItem() {
      return (PasswordInputNode)findByClass(cachedFooterClass == null ? (cachedFooterClass = classFor("renvelia.edit.link.PasswordInputNode")) : cachedFooterClass);
   }

   static Class cachedEndClass;
   static Class cachedTailClass;
   /**
    * Returns null when the LinkEdge found is also a PasswordInputNode, KeyInputItem or
    * ChoicePanel, instead of searching further.
    */
   public LinkEdge getCaretItem() {
      LinkEdge caret = (LinkEdge)findByClass(cachedRefClass == null ? (cachedRefClass = classFor("renvelia.edit.link.LinkEdge")) : cachedRefClass);
      if (caret instanceof PasswordInputNode || caret instanceof KeyInputItem || caret instanceof ChoicePanel) {
         caret = null;
      }
      return caret;
   }

   public KeyInputItem getEndItem() {
      return (KeyInputItem)findByClass(cachedEndClass == null ? (cachedEndClass = classFor("renvelia.edit.link.KeyInputItem")) : cachedEndClass);
   }

   public ChoicePanel getTailItem() {
      return (ChoicePanel)findByClass(cachedTailClass == null ? (cachedTailClass = classFor("renvelia.edit.link.ChoicePanel")) : cachedTailClass);
   }

   static Class cachedBorderClass;
   public Vector getBorderItems() {
      Vector declarations = new Vector(1, 1);
      collectInstancesOf(declarations, cachedBorderClass == null ? (cachedBorderClass = classFor("renvelia.border.SizedItem")) : cachedBorderClass);
      return declarations;
   }

   /**
    * Border sections come first, then the right box, then the left box; missing boxes are skipped.
    */
   public Vector getAllItems() {
      Vector boxes = new Vector();
      boxes.addAll(getBorderItems());

      Object item = getRightBox();
      if (item != null) {
         boxes.add(item);
      }

      item = getLeftBox();
      if (item != null) {
         boxes.add(item);
      }

      return boxes;
   }

   static Class cachedBeforeClass;
   static Class cachedAfterClass;
   static Class cachedLeftClass;
   static Class cachedRightClass;
   static Class cachedTopClass;
   static Class cachedBottomClass;
   static Class cachedBoxClass;
   /**
    * Concatenates matches for the four shape classes in a fixed order: rectangles, ellipses,
    * lines, polygons.
    */
   public Vector getSideItems() {
      Vector declarations = new Vector(4, 1);
      Vector items = null;
      items = new Vector(1, 1);
      collectInstancesOf(items, cachedBeforeClass == null ? (cachedBeforeClass = classFor("renvelia.shape.RectShape")) : cachedBeforeClass);
      declarations.addAll(items);

      items = new Vector(1, 1);
      collectInstancesOf(items, cachedAfterClass == null ? (cachedAfterClass = classFor("renvelia.shape.EllipseShape")) : cachedAfterClass);
      declarations.addAll(items);

      items = new Vector(1, 1);
      collectInstancesOf(items, cachedLeftClass == null ? (cachedLeftClass = classFor("renvelia.shape.LineShape")) : cachedLeftClass);
      declarations.addAll(items);

      items = new Vector(1, 1);
      collectInstancesOf(items, cachedRightClass == null ? (cachedRightClass = classFor("renvelia.shape.PolygonShape")) : cachedRightClass);
      declarations.addAll(items);

      return declarations;
   }

   public Vector getTopItems() {
      Vector items = null;
      Vector declarations = new Vector(1, 1);
      collectInstancesOf(declarations, cachedTopClass == null ? (cachedTopClass = classFor("renvelia.drawing.shape.ImageElement")) : cachedTopClass);

      items = new Vector(1, 1);
      collectInstancesOf(items, cachedBottomClass == null ? (cachedBottomClass = classFor("renvelia.drawing.shape.SvgView")) : cachedBottomClass);
      declarations.addAll(items);

      return declarations;
   }

   public Vector getBoxItems() {
      Vector declarations = new Vector(4, 4);
      collectInstancesOf(declarations, cachedBoxClass == null ? (cachedBoxClass = classFor("renvelia.item.BasicFigure")) : cachedBoxClass);
      return declarations;
   }

   /**
    * Turning keepState off resets the clip to mode 0 and loads nothing into it, which makes
    * isReady false.
    */
   public void setLooping(boolean value) {
      keepState = value;
      if (!keepState && model != null) {
         model.setMode(0);
         model.load((String)null);
      }
   }

   public boolean isPlaying() {
      return keepState;
   }

   /**
    * A null argument detaches the clip; otherwise the clip is reparented to this page.
    */
   public void attach(SoundClip item) {
      if (item == null) {
         model = null;
         return;
      }

      model = item;
      model.setParent(this);
   }

   /**
    * Ready means a clip is attached and its mode is not 0.
    */
   public boolean isReady() {
      return model != null && model.getMode() != 0;
   }

   public SoundClip getClip() {
      return model;
   }

   /**
    * The name is written only when the caption differs from emptyName; the clip goes into its own
    * nested table, and only while keepState is set.
    */
   public void storeState(Hashtable table) {
      super.storeState(table);

      if (!caption.equals(emptyName)) {
         table.put("name", caption);
      }

      Boolean visibility = new Boolean(isVisible());
      table.put("visible", visibility);

      table.put("padding", new Float(padding));

      if (keepState && model != null) {
         Hashtable state = new Hashtable();
         model.storeState(state);
         table.put("clip", state);
      }
   }

   /**
    * Checks for cancellation before locking, so an early return never leaves the page locked. The
    * lock keeps setExpanded calls from children inert during the restore, and the page is unlocked
    * at the end.
    */
   public void restoreState(Hashtable table) {
      if (sharedContext != null) {
         if (sharedContext.isCancelled()) return;
         sharedContext.step();
      }

      setLocked(true);

      super.restoreState(table);

      if (table.containsKey("name")) {
         setName((String)table.get("name"));
      }

      if (table.containsKey("visible")) {
         setVisible(((Boolean)table.get("visible")).booleanValue());
      }

      if (table.containsKey("padding")) {
         setPadding(((Number)table.get("padding")).intValue());
      }

      // The first two keys make the clip read from this table itself; a "clip" entry holds the
      // nested table that storeState writes.
      if (keepState) {
         if (table.containsKey(xorDecode(""))) {
            model.restoreState(table);
         } else if (table.containsKey(xorDecode(""))) {
            model.restoreState(table);
         } else if (table.containsKey("clip")) {
            model.restoreState((Hashtable)table.get("clip"));
         }

         // Under this edition check, a clip whose class ValueCodec recognises and whose mode is
         // not 0 is replaced with a fresh SoundClip, and that class is registered with the project
         // stored in the table.
         if (Config.getEdition() == 3) {
            if (ValueCodec.hasPrimaryName(model.getClass())) {
               if (model.getMode() != 0) {
                  ScreenshotProject project = (ScreenshotProject)table.get(xorDecode(""));
                  model = new SoundClip();
                  model.setParent(this);
                  project.registerClass(model.getClass());
               }
            }
         }
      }

      // A source on the left box replaces the clip; a source on the right box is attached
      // afterwards, so it wins when both boxes have one.
      SelectableNode leftBox = getLeftBox();
      if (leftBox != null) {
         if (leftBox.hasSource()) {
            attach(leftBox.getSource());
         }

         if (editing) {
            TextEditor.attachInto(leftBox, true);
         }
      }

      ListItem rightBox = getRightBox();
      if (rightBox != null) {
         if (rightBox.hasSource()) {
            if (isReady()) {
               logger.warn(xorDecode(""));
            }
            logger.warn(xorDecode(""));
            attach(rightBox.getSource());
         }

         if (editing) {
            TextEditor.attachInto(rightBox, true);
         }
      }

      // Drops any cached image because the restored content may differ.
      setImage((Image)null);
      setLocked(false);
   }

   /**
    * Brackets the output with the store's selectContainer and endContainer, and renames the
    * children before the inherited serialization so their elements carry the new names.
    */
   public XmlElement toXml(XmlElement doc) {
      ResourceLocator locator = getLocator();
      if (locator != null) {
         locator.getStore().selectContainer(getName(), isExpanded());
      }

      assignAllNames();

      XmlElement pageElem = super.toXml(doc);

      if (!caption.equals(emptyName)) {
         XmlUtil.setElementAttribute(pageElem, "caption", caption);
      }
      XmlUtil.setElementAttribute(pageElem, "id", getName());

      int pageTime = getRemainingWidth();
      // The remaining span is multiplied by 25 and divided by 1000: a value of 80 gives 2.0;
      // padding is written multiplied by 25.
      XmlUtil.setElementAttribute(pageElem, "duration", ValueFormatter.formatDouble((pageTime * 25L) / 1000d));

      StrokeCodec.setFlag(pageElem, isVisible());
      XmlUtil.setElementAttribute(pageElem, "padding", ValueFormatter.formatDouble(padding * 25L));

      Color bgColor = getBackground();
      if (bgColor != null) {
         XmlUtil.setElementAttribute(pageElem, "background", ValueFormatter.formatColor(bgColor));
      }

      for (int n = 0; n < getChildCount(); n++) {
         TreeNode child = getChild(n);
         // Each ImageShape child is serialized again under the page element and marked with type
         // "screen".
         if (child instanceof ImageShape) {
            XmlElement edit = child.toXml(pageElem);
            XmlUtil.setElementAttribute(edit, "type", "screen");
         }
      }

      // A tag is written only when ChoiceList does not treat it as a default name.
      boolean isDefault = ChoiceList.isDefaultName(getTag());
      if (!isDefault) {
         XmlUtil.setElementAttribute(pageElem, "tag", getTag());
      }

      if (keepState) {
         if (model != null) {
            model.toXml(pageElem);
         }
      }

      if (locator != null) {
         locator.getStore().endContainer();
      }
      return pageElem;
   }

   /**
    * Renames the boxes, border, side and top items, and the middle and end nodes of the caret and
    * box items; each call draws a new id, so every pass produces new numbers.
    */
   protected void assignAllNames() {
      assignName(getLeftBox());
      assignName(getRightBox());
      assignNames(getBorderItems());
      assignNames(getSideItems());

      assignNames(getTopItems());

      LinkEdge box = getCaretItem();
      if (box != null) {
         assignName(box.getMiddleNode());
         assignName(box.getEndNode());
      }

      box = getBoxItem();
      if (box != null) {
         assignName(box.getMiddleNode());
         assignName(box.getEndNode());
      }
   }

   protected void assignNames(Vector items) {
      for (int n = 0; n < items.size(); n++) {
         assignName((BasicFigure)items.get(n));
         if (abortFlag) break;
      }
   }

   /**
    * The new name is the page name followed by the next counter id; null items are skipped.
    */
   protected void assignName(BasicFigure item) {
      if (item != null) {
         item.setName(getName() + "" + nextId());
      }
   }

   static Class cachedCaretClass;
   public ImageShape getImageShape() {
      return (ImageShape)findByClass(cachedCaretClass == null ? (cachedCaretClass = classFor("renvelia.drawing.shape.ImageShape")) : cachedCaretClass);
   }

   /**
    * Only acts when an ImageShape exists: it hands the shape to the controller's pasteItems and
    * adds a white background if none is present. Layout then runs both before and after updateAll,
    * so the second pass sees whatever updateAll changed.
    */
   public void rebuild() {
      ImageShape shape = getImageShape();
      if (shape != null) {
         getContainer().getController().pasteItems(this, Collections.singletonList(shape));

         int index = 0;
         PaintShape bg = (PaintShape)findByClass(cachedColorClass == null ? (cachedColorClass = classFor("renvelia.drawing.shape.PaintShape")) : cachedColorClass);
         if (bg == null) {
            bg = new PaintShape();
            bg.setFill(Color.white);
            insertChild(bg, index++);
         }

         refreshAll();
         updateAll();
         refreshAll();

         setExpanded(true);
      }
   }

   public void addImage(ImageResource image, int width, int height, boolean staticScale) {
      addImage(image, 0, 0, width, height, staticScale);
   }

   /**
    * A zero opWidth or opHeight takes the resource's own size. A background inserted here moves
    * the insert index to 1, so the new image goes right after it.
    */
   public void addImage(ImageResource image, int opWidth, int opHeight, int width, int height, boolean staticScale) {
      PaintShape bg = (PaintShape)findByClass(cachedColorClass == null ? (cachedColorClass = classFor("renvelia.drawing.shape.PaintShape")) : cachedColorClass);
      UndoController undo = null;

      Scene scene = getContainer();
      int index = 0;
      if (scene != null) {
         undo = scene.getController();
      }
      if (bg == null) {
         bg = new PaintShape();
         bg.setFill(Color.white);
         insertChild(bg, index++);
      }

      ImageShape shape = getImageShape();
      if (shape != null) {
         undo.pasteItems(this, Collections.singletonList(shape));
      }

      if (opWidth == 0) { opWidth = (int)image.getResourceWidth(); }
      if (opHeight == 0) { opHeight = (int)image.getResourceHeight(); }
      shape = new ImageShape(image, opWidth, opHeight, width, height, staticScale);
      // The controller inserts the shape; if abortFlag is set afterwards, the shape is also
      // inserted directly.
      if (undo != null) {
         undo.insertItems(this, Collections.singletonList(shape), index);
         if (abortFlag) {
            insertChild(shape, index);
         }
      } else {
         insertChild(shape, index);
      }

      refreshAll();
      updateAll();
      refreshAll();

      setExpanded(true);
   }

   /**
    * Gives the title, then the one-based index only while the page is in a Scene, then a separator
    * and the caption if it is non-empty.
    */
   public String toString() {
      StringBuffer s = new StringBuffer();
      s.append(title);
      int index = getIndex();
      if (index != -1) {
         s.append(" ");
         s.append(Integer.toString(index + 1));
      }
      if (getCaption() != null && getCaption().length() > 0) {
         s.append(xorDecode(""));
         s.append(getCaption());
      }
      return s.toString();
   }

   public SettingsNode getAdapter() {
      return ProfileManager.getSection(xorDecode(""));
   }

   private Component component;
   public Component getComponent() {
      return component;
   }

   public void setComponent(Component component) {
      this.component = component;
   }

   /**
    * Prepares the image shape, refreshes the top items until abortFlag stops the loop, and
    * preloads the style item's images.
    */
   public void refreshItems() {
      ImageShape image = getImageShape();
      if (image != null) {
         image.prepareImage();
      }
      Vector texts = getTopItems();
      for (BasicFigure item: (Vector<BasicFigure>)texts) {
         item.refresh();
         if (abortFlag) break;
      }
      PathMover box = getStyleItem();
      if (box != null) {
         box.preloadImages();
      }
   }

   private String tag;
   public String getTag() {
      return tag;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public String getDescription() {
      return Localizer.getInstance().getString(xorDecode(""));
   }


   /**
    * Converts a missing class into NoClassDefFoundError with the original exception as its cause,
    * so the cached*Class lookups never return null.
    */
   static Class classFor(String className) {
      Class clazz;
      try {
         clazz = Class.forName(className);
      } catch (ClassNotFoundException x) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
      }
      return clazz;
   }

   /**
    * XORs each character with xorAlphabet[i % 5], so the key repeats every five characters;
    * applying it twice returns the input.
    */
   private static String xorDecode(String str) {
      final char[] chars = str.toCharArray();
      final int len = chars.length;
      for (int i = 0; i < len; i++) {
         chars[i] = (char)(chars[i] ^ xorAlphabet[i % 5]);
      }
      return new String(chars);
   }
}
