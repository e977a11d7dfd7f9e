/*
 * Holds styled text in a JTextPane backed by a MeasuredDocument and wrapped in a Border2
 * decoration that paints, sizes and positions the pane. Text comes in as HTML through
 * HtmlConverter (setRichText, insertText, load) and goes out as HTML (getRichText, storeState,
 * convertTo). loadStyle applies font, colour and alignment from the style settings tree to the
 * whole document. The startOffset and span fields place the block on a timeline, and refresh
 * derives span from the scene duration, text length and attached SoundClip, dividing by 25.
 * Highlight rectangles are rebuilt from textPane.modelToView positions, and the rendering-hint map
 * is static, so all instances share it.
 */
package renvelia.border;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ElementIterator;
import javax.swing.text.Keymap;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import renvelia.audio2.ClipListener;
import renvelia.audio2.SoundClip;
import renvelia.draw.ImageSprite;
import renvelia.draw.Span;
import renvelia.edit.ElementRecord;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.export2.Viewport;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.item.BasicFigure;
import renvelia.item.ElementSource;
import renvelia.item.ValueItem;
import renvelia.node.SceneNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui.DoubleDimension;
import renvelia.ui.IndentLog;

import org.jdom.Element;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.StringUtils;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;

public class StyledTextBlock
  extends BasicFigure
  implements Viewport, ClipListener, ElementSource
{
  public static final String PROPERTY_NAME = "";
  public static final String PROPERTY_VALUE = "";
  private static Point originPoint = new Point(1, 2);
  /**
   * When false, getLeftMargin returns 0, so the minimum width in clampWidth ignores the document's
   * measured minimum width.
   */
  private static boolean useMetrics = true;
  private static final String ATTR_TAG = "";
  private static final String ATTR_ID = "";
  private static final String ATTR_KIND = "";
  public static final String XML_TAG_BLOCK = "";
  public static final String XML_TAG_LINE = "";
  /**
   * Start of the block on the timeline; getPage adds span to it to give the end.
   */
  int startOffset;
  /**
   * Length on the timeline; refresh overwrites it with lineWidth, so a value set by setSpan lasts
   * only until the next refresh.
   */
  int span;
  /**
   * Width computed by refresh from scene duration, text length and clip length, never left below 2
   * by that method.
   */
  int lineWidth;
  /**
   * Owns the text pane as its component and supplies insets, bounds and painting; setIndent,
   * getBounds3, paint, getOrigin2 and clampWidth use it without a null check, so one must be
   * installed through setDecoration before those are called.
   */
  protected Border2 decoration;
  protected JTextPane textPane;
  private MeasuredDocument document;
  private ImageSprite parentView;
  /**
   * Paragraph alignment that loadStyle uses unless the style settings supply their own value.
   */
  protected int alignment = 0;
  /**
   * Set by setLooping and reported by isPlaying; restoreState restores clip state only while this
   * is true.
   */
  private boolean keepContent = false;
  /**
   * Attached clip whose length feeds refresh; attach(null) and setLooping(false) reset this object
   * in place rather than dropping it.
   */
  private SoundClip extraData = new SoundClip();
  /**
   * ElementRecord entries whose rectangles are view coordinates in the text pane, recomputed by
   * refreshHighlights after the text changes.
   */
  protected Vector highlights;
  /**
   * Shared by every instance; applyRenderHints copies each entry onto the Graphics2D it is given.
   */
  private static HashMap renderHints;
  private static HashMap hintCache;
  /**
   * Value returned by isStyledSource when the block has no data source, for example before it is
   * placed in a scene.
   */
  private static boolean fallbackFlag;
  public static boolean debugMode;
  
  public StyledTextBlock() {
    initComponents();
  }
  
  /**
   * Runs once when the class loads, so renderHints exists before any call to applyRenderHints or
   * measureFont.
   */
  static
  {
    initRenderHints();
  }
  
  public static void setFallbackFlag(boolean flag) {
    fallbackFlag = flag;
  }
  
  private static void initRenderHints()
  {
    renderHints = new HashMap();
    hintCache = new HashMap();
    // Turns text antialiasing on and fractional metrics off, so measured glyph widths are whole
    // pixels.
    renderHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, 
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, 
      RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
  }
  
  public static void setUseMetrics(boolean enabled)
  {
    useMetrics = enabled;
  }
  
  /**
   * Copies every shared hint onto g2, then adds general antialiasing to the shared map if the
   * editor settings enable it. Because that entry is added after the loop, it reaches the
   * Graphics2D objects configured on later calls, and it stays in the map for all instances.
   */
  public static void applyRenderHints(Graphics2D g2)
  {
    boolean debug = debugMode;
    for (Iterator keyIterator = renderHints.keySet().iterator(); keyIterator.hasNext();)
    {
      Object key = keyIterator.next();
      g2.setRenderingHint((RenderingHints.Key)key, renderHints.get(key));
      if (debug) return;
      if (debug) { break;
      }
    }
    if (renvelia.edit.StyleEditor.getInstance().getSettings().isAntialiasingEnabled())
    {
      renderHints.put(RenderingHints.KEY_ANTIALIASING, 
        RenderingHints.VALUE_ANTIALIAS_ON);
    }
  }
  
  // Intentionally does nothing.
  public static void applyEmptyHints(Graphics2D g2) {
  }
  
  /**
   * Measures the font on a 1x1 image compatible with the default screen; type 3 is
   * Transparency.TRANSLUCENT. The shared hints are applied first, so the metrics match the ones
   * used when painting.
   */
  public static FontMetrics measureFont(Font f)
  {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gs = ge.getDefaultScreenDevice();
    GraphicsConfiguration gc = gs.getDefaultConfiguration();
    
    BufferedImage img = gc.createCompatibleImage(1, 1, 3);
    
    Graphics2D g2 = img.createGraphics();
    applyRenderHints(g2);
    return g2.getFontMetrics(f);
  }
  
  public StyledTextBlock(Element ele, Map table)
  {
    // Calls the no-argument constructor first, so the text pane, document and highlight list exist
    // before load reads into them.
    this();
    load(ele, table);
  }
  
  void initComponents()
  {
    // The pane receives this block, and clone calls this method again so each copy gets its own
    // pane and document instead of sharing the original's.
    this.textPane = new EditPane(this);
    setDocument(new MeasuredDocument());
    
    // Initial capacity of 4, growing by 2 each time it fills.
    this.highlights = new Vector(4, 2);
  }
  
  /**
   * Keeps the field and the pane pointing at the same document; getDocument and getRichText read
   * the field, while getPlainText reads the pane.
   */
  public void setDocument(MeasuredDocument measureDocument)
  {
    this.document = measureDocument;
    this.textPane.setDocument(measureDocument);
  }
  
  public void resetDocument(MeasuredDocument measureDocument) {
    this.document = measureDocument;
    this.textPane.setDocument(measureDocument);
  }
  
  public void clearText() {
    // Passes null text with offset -1 through applyEdit.
    applyToAll(null);
  }
  
  public void applyAtPosition(int offset) {
    applyEdit(null, offset);
  }
  
  public void applyToAll(String text) {
    applyEdit(text, -1);
  }
  
  /**
   * Runs only while the pane has text. It clears all highlights, hands the text and replacement to
   * SpellingManager with this block as its editor, then gives any highlights recorded during that
   * call fresh rectangles.
   */
  public void applyEdit(String text, int offset) {
    if (getPlainText() != null) {
      this.highlights.removeAllElements();
      renvelia.edit.SpellingManager sm = 
        renvelia.edit.SpellingManager.getInstance();
      sm.setEditor(this);
      sm.replaceMisspelled(getPlainText(), text, offset);
      refreshHighlights();
    }
  }
  
  /**
   * Rebuilds each record's rectangle from the view positions of its index and depth: x and y from
   * the start, width from the x difference, height from the start line. For example, a start at
   * x=10 and an end at x=50 give a width of 40. A record whose positions fail is logged and left
   * unchanged, and the loop moves on to the next one.
   */
  public void refreshHighlights() {
    boolean debug = debugMode;
    if (this.highlights.size() > 0) {
      ListIterator li = this.highlights.listIterator();
      while (li.hasNext()) {
        try {
          ElementRecord er = (ElementRecord)li.next();
          Rectangle rc1 = this.textPane.modelToView(er.index);
          Rectangle rc2 = this.textPane.modelToView(er.depth);
          
          li
            .set(new ElementRecord(er.label, er.index, 
            er.depth, 
            new Rectangle(
            rc1.x, 
            rc1.y, 
            rc2.x - rc1.x, 
            rc1.height)));
        }
        catch (Exception e) {
          e.printStackTrace(System.out);
          if (debug) break;
          continue;
        }
        if (debug) {
          return;
        }
      }
      this.textPane.repaint();
    }
  }
  
  /**
   * Builds the rectangle in the same way as refreshHighlights. If either offset cannot be mapped
   * to the view, the exception is printed and no highlight is added.
   */
  public void addRangeHighlight(String label, int index, int depth)
  {
    try {
      Rectangle rc1 = this.textPane.modelToView(index);
      Rectangle rc2 = this.textPane.modelToView(depth);
      
      addHighlight(new ElementRecord(label, index, depth, new Rectangle(
        rc1.x, rc1.y, rc2.x - rc1.x, rc1.height)));
    }
    catch (Exception e)
    {
      e.printStackTrace(System.out);
    }
  }
  
  public void addHighlight(ElementRecord lei) {
    this.highlights.add(lei);
  }
  
  public Vector getHighlights() {
    return this.highlights;
  }
  
  /**
   * If no fill colour is set, it picks black or white by the HSB brightness of the line colour.
   * For example, a line colour of (255,255,200) has brightness 1.0, which gives black, and
   * (20,20,60) has brightness about 0.235, which gives white. Without a line colour the fallback
   * is black. The choice is stored through setFillColor, which also recolours the document text.
   */
  public Color getFillColor()
  {
    Color c = super.getFillColor();
    if (c == null) {
      c = Color.black;
      Color bc = getLineColor();
      if (bc != null) {
        float[] hsb = new float[3];
        Color.RGBtoHSB(bc.getRed(), bc.getGreen(), bc.getBlue(), hsb);
        if (hsb[2] > 0.5D) {
          c = Color.black;
          if (debugMode) {
            c = Color.white;
          }
        }
        else {
          c = Color.white;
        }
      }
      setFillColor(c);
    }
    return c;
  }
  
  public Object clone() {
    // super.clone shares the pane, document, clip and decoration with this block, so the lines
    // below replace each of them for the copy.
    StyledTextBlock stb = (StyledTextBlock)super.clone();
    setIndent(stb.getIndent());
    stb.initComponents();
    // The text is copied by round-tripping through HTML into the copy's new document.
    stb.setRichText(getRichText());
    stb.extraData = new SoundClip();
    // setDecoration binds the cloned decoration to the copy's own pane and colours.
    stb.setDecoration((Border2)this.decoration.clone());
    stb.getLayout().setDecorationEnabled(getLayout().getDecoration() != null);
    stb.parentView = null;
    DoubleDimension dim = getSize();
    
    // setLocation resizes the decoration, so this gives the copy the same size as the original.
    stb.setLocation(dim.getWidth(), dim.getHeight());
    return stb;
  }
  
  /**
   * Starts from defaults (12 point, HtmlConverter.DEFAULT_COLOR, plain, the block's alignment) and
   * overrides them from the style source: an indent attribute on the node itself, then font
   * attributes on one child node. Each value is cast to the type expected, so an attribute holding
   * another type throws ClassCastException.
   */
  public void loadStyle()
  {
    super.loadStyle();
    
    String fontFamily = xorDecode("");
    int size = 12;
    Color c = HtmlConverter.DEFAULT_COLOR;
    boolean italic = false;
    boolean bold = false;
    boolean underline = false;
    
    int alignment = this.alignment;
    SettingsNode sn = getStyleSource();
    if (sn != null) {
      NodeAttribute na = sn.findAttribute(xorDecode(""));
      if (na != null) {
        setIndent(((Integer)na.getValue()).intValue());
      }
      
      sn = sn.findChild(xorDecode(""));
      if (sn != null) {
        na = sn.findAttribute(xorDecode(""));
        if (na != null) {
          fontFamily = (String)na.getValue();
        }
        
        na = sn.findAttribute(xorDecode(""));
        if (na != null) {
          size = ((Integer)na.getValue()).intValue();
        }
        
        na = sn.findAttribute(xorDecode(""));
        if (na != null) {
          c = (Color)na.getValue();
        }
        
        na = sn.findAttribute(xorDecode(""));
        if (na != null) {
          italic = ((Boolean)na.getValue()).booleanValue();
        }
        na = sn.findAttribute(xorDecode(""));
        if (na != null) {
          bold = ((Boolean)na.getValue()).booleanValue();
        }
        na = sn.findAttribute(xorDecode(""));
        if (na != null) {
          underline = ((Boolean)na.getValue()).booleanValue();
        }
        na = sn.findAttribute(xorDecode(""));
        if (na != null) {
          alignment = ((Integer)na.getValue()).intValue();
        }
      }
    }
    
    SimpleAttributeSet asSet = new SimpleAttributeSet();
    asSet.addAttribute(StyleConstants.FontConstants.Family, fontFamily);
    asSet.addAttribute(StyleConstants.CharacterConstants.Size, 
      new Integer(size));
    asSet.addAttribute(StyleConstants.ColorConstants.Foreground, 
      c);
    if (bold) {
      asSet.addAttribute(StyleConstants.CharacterConstants.Bold, 
        Boolean.TRUE);
    }
    if (italic) {
      asSet.addAttribute(StyleConstants.CharacterConstants.Italic, 
        Boolean.TRUE);
    }
    
    if (underline) {
      asSet.addAttribute(StyleConstants.CharacterConstants.Underline, 
        Boolean.TRUE);
    }
    
    // The character set resolves to a copy of itself, and the paragraph set below resolves to the
    // character set, so paragraph lookups also find the font attributes.
    asSet.setResolveParent(new SimpleAttributeSet(asSet));
    SimpleAttributeSet asSet2 = new SimpleAttributeSet();
    asSet2.addAttribute(StyleConstants.ParagraphConstants.Alignment, 
      new Integer(alignment));
    asSet2.setResolveParent(asSet);
    
    // Selecting everything makes the two calls below apply to the whole text; merging rather than
    // replacing keeps attributes the style does not name. The selection is left in place
    // afterwards.
    this.textPane.selectAll();
    this.textPane.setCharacterAttributes(asSet, false);
    this.textPane.setParagraphAttributes(asSet2, false);
  }
  
  /**
   * Writes the timing and visibility fields inside one log group named by class and hash, and
   * closes the group at the end.
   */
  public void onAdded()
  {
    IndentLog.openGroup(getClass().getName() + 
      '@' + 
      Integer.toHexString(hashCode()));
    
    IndentLog.printLine(
      xorDecode("") + this.startOffset + xorDecode(""));
    IndentLog.printLine(
      xorDecode("") + this.lineWidth + xorDecode(""));
    IndentLog.printLine(xorDecode("") + this.span + xorDecode(""));
    IndentLog.printLine(
      xorDecode("") + isVisible() + xorDecode(""));
    IndentLog.closeGroup();
  }
  
  public int getLineWidth3()
  {
    return this.lineWidth;
  }
  
  public void setSpan(int s) {
    this.span = s;
  }
  
  /**
   * Returns the root of the owner's tree only if it is a Scene; a block with no owner, or one
   * under another root, gives null, and getDataSource and refresh then skip the scene-based steps.
   */
  public Scene getContainerView()
  {
    if (getOwner() != null) {
      TreeNode tn = getOwner().getRoot();
      if ((tn instanceof Scene)) {
        return (Scene)tn;
      }
    }
    return null;
  }
  
  public ResourceLocator getDataSource() {
    Scene scene = getContainerView();
    if (scene != null) {
      return scene.getProject();
    }
    return null;
  }
  
  /**
   * Width is the larger of the scene-based text width and the clip width, each divided by 25. For
   * example, duration 2000, 10 characters at time offset 300 give max(2000, 3000)/25 = 120; a clip
   * of length 5000 gives 200; so lineWidth and span become 200. Outside a scene only the clip
   * counts, and the floor is 2.
   */
  public void refresh() {
    String text = getPlainText();
    int clipWidth = 0;
    this.lineWidth = 0;
    if (!StringUtils.isEmpty(text)) {
      Scene cnv = getContainerView();
      if (cnv != null) {
        long length = cnv.getDuration();
        length = Math.max(length, 
          getPlainText().length() * cnv.getTimeOffset());
        
        int textWidth = (int)(length / 25L);
        
        if ((this.extraData != null) && (!this.extraData.isEmpty())) {
          clipWidth = this.extraData.getLength() / 25;
        }
        this.lineWidth = Math.max(textWidth, clipWidth);
      }
    }
    if ((this.extraData != null) && (!this.extraData.isEmpty())) {
      clipWidth = this.extraData.getLength() / 25;
    }
    this.lineWidth = Math.max(this.lineWidth, clipWidth);
    if (this.lineWidth < 2) {
      this.lineWidth = 2;
    }
    this.span = this.lineWidth;
  }
  
  public int getStartOffset() {
    return this.startOffset;
  }
  
  /**
   * Equals span, because getPage is startOffset plus span.
   */
  public int getLength() {
    return getPage() - getStartOffset();
  }
  
  /**
   * Despite the pairing with getPage, this sets the start; getPage returns the end, start plus
   * span.
   */
  public void setPage(int e)
  {
    this.startOffset = e;
  }
  
  public int getPage() {
    return this.startOffset + this.span;
  }
  
  /**
   * If the block's interval overlaps the range and the block isn't visible, it unions its bounds
   * into the dirty rectangle and calls setEnabled(true). If the interval doesn't overlap and the
   * block is visible, it does the same and calls setEnabled(false).
   */
  public void updateBounds(Rectangle bounds, Span range) {
    boolean debug = debugMode;
    
    if (range.overlaps(this.startOffset, 
      this.startOffset + this.span))
    {
      if (isVisible()) { return;
      }
      
      grow: {
        // A zero-width rectangle is replaced rather than extended, so its origin doesn't stretch
        // the union out to the block.
        if (bounds.getWidth() == 0.0D) {
          Rectangle2D cb = getBounds3();
          bounds.setRect(
            cb.getX(), 
            cb.getY(), 
            cb.getWidth() + 1.0D, 
            cb.getHeight() + 1.0D);
          if (!debug) {
            break grow;
          }
        }
        Rectangle2D rb = getBounds3();
        bounds.add(new java.awt.geom.Rectangle2D.Double(
          rb.getX(), 
          rb.getY(), 
          rb.getWidth() + 1.0D, rb.getHeight() + 1.0D));
      }
      setEnabled(true);
      if (!debug) {
        return;
      }
    }
    if (isVisible()) {
      shrink: {
        if (bounds.getWidth() == 0.0D) {
          Rectangle2D cb = getBounds3();
          bounds.setRect(
            cb.getX(), 
            cb.getY(), 
            cb.getWidth() + 1.0D, 
            cb.getHeight() + 1.0D);
          if (!debug) {
            break shrink;
          }
        }
        Rectangle2D rb = getBounds3();
        bounds.add(new java.awt.geom.Rectangle2D.Double(
          rb.getX(), 
          rb.getY(), 
          rb.getWidth() + 1.0D, rb.getHeight() + 1.0D));
      }
      setEnabled(false);
    }
  }
  
  public Dimension getViewSize() {
    return this.textPane.getSize();
  }
  
  public Point getOrigin2() {
    return this.decoration.getComponentLocation();
  }
  
  public JTextPane getTextPane() {
    return this.textPane;
  }
  
  public MeasuredDocument getDocument() {
    return this.document;
  }
  
  /**
   * Indexes the pane's actions by a value read from each action, creates a named keymap whose
   * parent is the pane's current keymap, binds one keystroke to one looked-up action, and installs
   * the keymap. Any failure is passed to QExceptionManager.
   */
  public void installActions() {
    boolean debug = debugMode;
    try {
      Hashtable actions = new Hashtable();
      Action[] actionsArray = this.textPane.getActions();
      for (int i = 0; i < actionsArray.length; i++) {
        Action a = actionsArray[i];
        actions.put(a.getValue(xorDecode("")), a);
        if (debug) return;
        if (debug) { break;
        }
      }
      Keymap map = 
        javax.swing.JTextPane.addKeymap(xorDecode(""), this.textPane.getKeymap());
      Action lineBreakAction = (Action)actions.get(xorDecode(""));
      KeyStroke ks = 
        KeyStroke.getKeyStroke(xorDecode(""));
      map.addActionForKeyStroke(ks, lineBreakAction);
      this.textPane.setKeymap(map);
    }
    catch (Exception exc) {
      QExceptionManager.getInstance().handle(exc);
    }
  }
  
  /**
   * A null border is ignored and the current decoration stays. Otherwise the border takes its
   * colours from this figure and wraps the text pane.
   */
  public void setDecoration(Border2 border) {
    if (border != null) {
      this.decoration = border;
      this.decoration.setColors(this);
      this.decoration.setComponent(this.textPane);
    }
  }
  
  public Border2 getLayout() {
    return this.decoration;
  }
  
  /**
   * Parses into a new document and swaps it in. With content, the first character's attributes are
   * applied to the caret position as character and paragraph attributes, and the method returns.
   * An empty document instead gets the default style from loadStyle.
   */
  public void setRichText(String text) {
    boolean debug = debugMode;
    
    MeasuredDocument doc = new MeasuredDocument();
    
    HtmlConverter.getInstance().fromHtml(doc, text, isStyledSource());
    resetDocument(doc);
    if (doc.getLength() > 0) {
      AttributeSet cs = doc.getCharacterElement(0).getAttributes();
      SimpleAttributeSet asset = new SimpleAttributeSet(cs);
      asset.setResolveParent(new SimpleAttributeSet(asset));
      this.textPane.setCharacterAttributes(asset, false);
      this.textPane.setParagraphAttributes(asset, false);
      if (!debug) {
          return;
      }
    }
    loadStyle();
  }
  
  /**
   * Parses with the styled flag forced to true and applies no style afterwards.
   */
  public void setRawText(String text) {
    MeasuredDocument doc = new MeasuredDocument();
    HtmlConverter.getInstance().fromHtml(doc, text, true);
    resetDocument(doc);
  }
  
  /**
   * True when the project's repository is a DirectoryProjectLoader; with no data source the static
   * fallbackFlag decides.
   */
  protected boolean isStyledSource() {
    ResourceLocator rs = getDataSource();
    if (rs == null) {
      return fallbackFlag;
    }
    return (rs.getRepository() instanceof renvelia.imaging.DirectoryProjectLoader);
  }
  
  /**
   * Styled text is parsed as HTML at the offset. Plain text is inserted without attributes, and an
   * invalid offset only prints the exception.
   */
  public void insertText(String text, int offset, boolean styled) {
    if (styled) {
      HtmlConverter.getInstance().fromHtml(this.document, 
        text, offset, isStyledSource());
      if (!debugMode) {
        return;
      }
    }
    try {
      this.document.insertString(offset, text, null);
    }
    catch (BadLocationException bad) {
      bad.printStackTrace();
    }
  }
  
  public String getFormattedText() {
    return HtmlConverter.getInstance().toHtml(this.document, true);
  }
  
  public String getRichText() {
    return HtmlConverter.getInstance().toHtml(this.document);
  }
  
  public String getRichTextRange(int offset, int length) {
    return HtmlConverter.getInstance().toHtml(this.document, offset, 
      length);
  }
  
  public String getPlainText()
  {
    return this.textPane.getText();
  }
  
  /**
   * Returns null when the offset and length fall outside the document.
   */
  public String getTextRange(int offset, int length) {
    try {
      return this.textPane.getDocument().getText(offset, length);
    }
    catch (BadLocationException bad) {
      bad.printStackTrace(System.out);
    }
    return null;
  }
  
  public void setAlignment(int alignment) {
    this.alignment = alignment;
  }
  
  /**
   * Always false; hit testing for this figure goes through isNear, which uses getBounds3.
   */
  public boolean containsPoint(Point point) {
    return false;
  }
  
  /**
   * The value is stored as the decoration's shape type, and getIndent reads that same value back.
   */
  public void setIndent(int shape) {
    this.decoration.setShapeType(shape);
  }
  
  public int getIndent() {
    return this.decoration.getShapeType();
  }
  
  public void setParentView(ImageSprite ps) {
    this.parentView = ps;
  }
  
  public ImageSprite getParentView() {
    return this.parentView;
  }
  
  /**
   * Clearing the fill and then calling getFillColor picks black or white again for the new line
   * colour and writes it into the text. The decoration's inner decoration is then invalidated so
   * it redraws with the new colours.
   */
  public void setLineColor(Color c)
  {
    super.setLineColor(c);
    
    setFillColor(null);
    getFillColor();
    
    if ((this.decoration != null) && (this.decoration.getDecoration() != null)) {
      this.decoration.getDecoration().invalidate();
    }
  }
  
  public void setFillColor(Color c)
  {
    // With a non-null colour, every paragraph's foreground is merged to that colour. The document
    // check skips this while no document exists yet.
    super.setFillColor(c);
    
    if ((this.document != null) && (c != null)) {
      SimpleAttributeSet sas = new SimpleAttributeSet();
      sas.addAttribute(StyleConstants.ColorConstants.Foreground, c);
      this.document.setParagraphAttributes(0, this.document.getLength(), sas, 
        false);
    }
  }
  
  public Color getBorderColor()
  {
    Color c = super.getBorderColor();
    if (c == null) {
      return Color.black;
    }
    return c;
  }
  
  public boolean isNotEditable()
  {
    return true;
  }
  
  public boolean isHandleVisible(int position) {
    if (this.decoration != null) {
      return this.decoration.isSideVisible(position);
    }
    return true;
  }
  
  public boolean hasNoMarkerPair() {
    return !hasMarkerPair();
  }
  
  /**
   * Requires both markers to be present, with the first marker found at least two positions before
   * the second; for example, indices 3 and 5 qualify, while 3 and 4 don't.
   */
  public boolean hasMarkerPair() {
    String content = getPlainText();
    int idx0 = content.indexOf("");
    int idx1 = content.indexOf("");
    return (idx0 >= 0) && (idx1 >= 0) && (idx0 < idx1 - 1);
  }
  
  /**
   * The minimum is the left margin plus the insets on sides 7 and 3 plus 1. Without a marker pair,
   * the maximum is the document's maximum width plus the same insets; with a pair, the maximum is
   * the incoming width, so only the minimum applies. For example, a margin of 40 and insets of 5
   * and 5 give a minimum of 51; a right margin of 200 caps the width at 211. The cap is applied
   * last, so it wins if the maximum is below the minimum.
   */
  public void clampWidth(DoubleDimension size) {
    boolean debug = debugMode;
    int minWidth = 
      getLeftMargin() + this.decoration.getTotalSideInset(7) + this.decoration.getTotalSideInset(3) + 1;
    int maxWidth;
    if (hasNoMarkerPair()) {
      maxWidth = getRightMargin() + this.decoration.getTotalSideInset(7) + this.decoration.getTotalSideInset(3) + 1;
      if (debug) {
        maxWidth = (int)size.getWidth();
      }
    }
    else
    {
      maxWidth = (int)size.getWidth();
    }
    this.decoration.expandToMinimum(size);
    
    if (size.getWidth() < minWidth) {
      size.setWidth(minWidth);
    }
    if (size.getWidth() > maxWidth) {
      size.setWidth(maxWidth);
    }
  }
  
  public int getLeftMargin() {
    if (useMetrics) {
      return this.document.getMinimumWidth();
    }
    return 0;
  }
  
  public int getRightMargin() {
    return this.document.getMaximumWidth();
  }
  
  /**
   * Turning it off also sets the clip's mode to 0 and loads null into it, and isReady then reports
   * false.
   */
  public void setLooping(boolean enable) {
    this.keepContent = enable;
    if (!enable) {
      this.extraData.setMode(0);
      this.extraData.load(null);
    }
  }
  
  public boolean isPlaying() {
    return this.keepContent;
  }
  
  /**
   * A null clip resets the current one to mode 0 and loads null into it, keeping the same object;
   * a non-null clip replaces it.
   */
  public void attach(SoundClip extraData) {
    boolean debug = debugMode;
    if (extraData == null) {
      this.extraData.setMode(0);
      this.extraData.load(null);
      if (!debug) {
        return;
      }
    }
    this.extraData = extraData;
  }
  
  public boolean isReady() {
    return (this.extraData != null) && (this.extraData.getMode() != 0);
  }
  
  public SoundClip getClip() {
    return this.extraData;
  }
  
  public boolean hasSource() {
    return (this.extraData != null) && (!this.extraData.isEmpty());
  }
  
  public SoundClip getSource() {
    return this.extraData;
  }
  
  public SceneNode getNode() {
    return getOwner();
  }
  
  public String getText() {
    return getPlainText();
  }
  
  public void setText(String text) {
    this.textPane.setText(text);
    loadStyle();
  }
  
  public void setLabel(String label) {
    setText(label);
  }
  
  /**
   * setLocation on this class resizes the decoration, so width and height here become the
   * component size.
   */
  public void setSize(double width, double height) {
    setLocation(width, height);
  }
  
  public void setStart(int start) {
    setPage(start);
  }
  
  public void setWidth(int width) {
    setSpan(width);
  }
  
  public int getEnd() {
    return getPage();
  }
  
  public int getMinimumWidth() {
    return getLineWidth3();
  }
  
  /**
   * The decoration paints both its border and the text pane, so an invisible block draws nothing.
   */
  public void paint(Graphics2D g2) {
    if (isVisible()) {
      this.decoration.paintComponent(g2);
    }
  }
  
  public boolean isNear(Point2D pt, double tollerance) {
    Rectangle2D rect3 = getBounds3();
    return rect3.contains(pt);
  }
  
  /**
   * Inner bounds widened by one in each direction, so a 100x20 inner area gives 101x21;
   * updateBounds then adds one more.
   */
  public Rectangle2D getBounds3() {
    Rectangle2D rect3 = this.decoration.getInnerBounds();
    return new java.awt.geom.Rectangle2D.Double(rect3.getX(), 
      rect3.getY(), rect3.getWidth() + 1.0D, rect3.getHeight() + 1.0D);
  }
  
  public void setLocation(double x, double y)
  {
    if (this.decoration != null) {
      this.decoration.resizeComponent(x, y);
    }
  }
  
  /**
   * Stores the HTML text under "richText" (skipped when null) and the current size under "width"
   * and "height", next to the decoration's own state.
   */
  public void storeState(Hashtable table) {
    super.storeState(table);
    
    String rtxt = getRichText();
    DoubleDimension dd = getSize();
    this.decoration.storeState(table);
    if (rtxt != null) {
      table.put("richText", rtxt);
    }
    table.put("width", new Double(dd.getWidth()));
    table.put("height", new Double(dd.getHeight()));
  }
  
  /**
   * Order matters: the decoration is restored first, then the clip (only while looping and one of
   * its keys is present), then the text, and the size last so it applies to the final content. A
   * stored width or height of 0 falls back to the current value. For a DirectoryProjectLoader
   * repository, BorderPainter.spacing is added to both, so width 120 becomes 120 plus the spacing.
   */
  public void restoreState(Hashtable table)
  {
    double x = 0.0D;
    double y = 0.0D;
    boolean xyChanged = false;
    
    super.restoreState(table);
    if (this.decoration != null) {
      this.decoration.restoreState(table);
    }
    
    if ((this.keepContent) && (
      (table.containsKey(xorDecode(""))) || (table.containsKey(xorDecode(""))))) {
      this.extraData.restoreState(table);
    }
    if (table.containsKey("richText")) {
      String text = (String)table.get("richText");
      setRichText(text);
    }
    
    if (table.containsKey("width")) {
      Number nx = (Number)table.get("width");
      x = nx.doubleValue();
      xyChanged = true;
    }
    if (table.containsKey("height")) {
      Number ny = (Number)table.get("height");
      y = ny.doubleValue();
      xyChanged = true;
    }
    if (xyChanged) {
      ResourceLocator rs = (ResourceLocator)table.get("resource");
      if (x == 0.0D) {
        x = getWidth();
      }
      if (y == 0.0D) {
        y = getHeight();
      }
      if ((rs != null) && ((rs.getRepository() instanceof renvelia.imaging.DirectoryProjectLoader)))
      {
        x += BorderPainter.spacing;
        y += BorderPainter.spacing;
      }
      setLocation(x, y);
    }
  }
  
  public Map getDisplayInfo() {
    return null; }
  
  /**
   * Writes decoration attributes, the HTML text as CDATA, the size, and start and duration
   * computed as timeline units times 25 divided by 1000. For example, startOffset 40 gives 1.0 and
   * a span of 120 gives 3.0. Start and duration are removed when the block sits in a scene that
   * isn't set to auto-play.
   */
  public XmlElement convertTo(XmlElement ele) { super.convertTo(ele);
    
    String rtxt = getRichText();
    DoubleDimension dd = getSize();
    this.decoration.saveAttributes(ele);
    if (rtxt != null) {
      ele.addContent(XmlUtil.createCdata(rtxt));
    }
    Scene scene = getContainerView();
    
    XmlUtil.setElementAttribute(ele, "width", 
      ValueFormatter.formatDouble(dd.getWidth()));
    XmlUtil.setElementAttribute(ele, "height", 
      ValueFormatter.formatDouble(dd.getHeight()));
    
    double start = getStartOffset() * 25L / 1000.0D;
    double dur = getLength() * 25L / 1000.0D;
    XmlUtil.setElementAttribute(ele, "start", 
      lorrodor.common.util.ValueFormatter.formatDouble(start));
    XmlUtil.setElementAttribute(ele, "duration", 
      lorrodor.common.util.ValueFormatter.formatDouble(dur));
    if ((scene != null) && 
      (!scene.isAutoPlay()) && 
      (ele.getAttribute("start") != null))
    {
      ele.removeAttribute("start");
      ele.removeAttribute("duration");
    }
    

    return ele;
  }
  
  /**
   * Reads in the order super state, size (default 0), CDATA text, decoration, and applies the size
   * last. Any exception is printed and the remaining steps are skipped, so the block can be left
   * partly loaded.
   */
  public void load(Element ele, Map table)
  {
    try {
      super.load(ele, table);
      double x = AttributeReader.getDoubleAttribute(ele, 
        "width", 0.0D);
      double y = AttributeReader.getDoubleAttribute(ele, 
        "height", 0.0D);
      String rtxt = AttributeReader.getCDataText(ele);
      if (rtxt != null) {
        setRichText(rtxt);
      }
      this.decoration.readElement(ele, table);
      setLocation(x, y);
    }
    catch (Exception exc) {
      exc.printStackTrace(System.out);
    }
  }
  
  /**
   * Parses the HTML text into elements and returns true at the first one whose boolean attribute
   * is true. The default is true, so an element without the attribute also counts; an empty list
   * gives false.
   */
  public boolean hasMatchingElement() {
    boolean debug = debugMode;
    
    String text = getRichText();
    List<?> elements = ValueFormatter.parseElements(text);
    for (Iterator elementIterator = elements.iterator(); elementIterator.hasNext();) { Object obj = elementIterator.next();
      boolean rv = AttributeReader.getBooleanAttribute((Element)obj, xorDecode(""), true);
      if (debug) return rv;
      if (rv) {
        return true;
      }
      
      if (debug) break;
    }
    return false;
  }
  
  /**
   * Walks every element of the document and, for each leaf whose attributes map to a style value
   * through StyleEditor.getStyleOf, adds one "link" child per line rectangle of that leaf under a
   * "links" root. Leaves without a style value add nothing.
   */
  public Element asElement() {
    boolean debug = debugMode;
    MeasuredDocument doc = getDocument();
    ElementIterator ei = new ElementIterator(doc);
    javax.swing.text.Element e = null;
    Element ve = null;
    int docStart = 0;
    int docEnd = doc.getLength();
    ve = new Element("links");
    elements:
    while ((e = ei.next()) != null) {
      int startOffset = e.getStartOffset();
      int endOffset = e.getEndOffset();
      if ((endOffset < docStart) || ((startOffset > docEnd) && (!debug))) {
        continue;
      }
      if (e.isLeaf()) {
        AttributeSet eas = e.getAttributes();
        ValueItem vs = renvelia.edit.StyleEditor.getStyleOf(eas);
        
        if (vs != null) {
          Collection rcoll = computeLineRects(startOffset, 
            endOffset);
          if (rcoll != null) {
            Iterator ri = rcoll.iterator();
            while (ri.hasNext()) {
              Shape rc = (Shape)ri.next();
              ve
                .addContent(createShapeElement(rc, vs));
              if (debug) continue elements;
            }
          }
        }
      }
      
      if (debug)
        break;
    }
    return ve;
  }
  
  /**
   * Only Rectangle shapes get a shape type, coordinates and style values. Any other shape yields a
   * bare "link" element; computeLineRects passes the Rectangles that modelToView returns.
   */
  protected Element createShapeElement(Shape sh, ValueItem vs)
  {
    XmlElement ve = new XmlElement("link");
    
    if ((sh instanceof Rectangle)) {
      ve.setAttribute("shape", "rect");
      Rectangle rc = (Rectangle)sh;
      ValueFormatter.writeRectangle(rc, ve);
      vs.writeTo(ve);
    }
    
    return ve;
  }
  
  /**
   * Steps through every position from start to end inclusive and unions the caret rectangles that
   * share a y value into one rectangle per line. A line is emitted when y changes or the end is
   * reached, shifted by the decoration's left and top insets plus 4. For example, positions 0 to 3
   * all at y=10 give one rectangle; if position 3 is at y=30, the rectangle covering 0 to 2 is
   * emitted. A BadLocationException ends the walk and the lines found so far are returned.
   */
  protected Collection computeLineRects(int start, int end)
  {
    boolean debug = debugMode;
    Collection lines = new ArrayList();
    Rectangle rc = null;
    

    int dx = 
      this.decoration.getSideInset(7) + this.decoration.getHorizontalInset() + 4;
    int dy = 
      this.decoration.getSideInset(1) + this.decoration.getVerticalInset() + 4;
    try
    {
      for (int pos = start; pos <= end; pos++) {
        Rectangle rc2 = this.textPane.modelToView(pos);
        if (debug) break;
        if (rc == null) {
          rc = rc2;
        }
        else if (rc.y == rc2.y) {
          rc = rc.union(rc2);
        }
        if ((rc.y != rc2.y) || (pos == end)) {
          rc.x += dx;
          rc.y += dy;
          
          lines.add(rc);
          rc = rc2;
        }
        if (debug) {
          break;
        }
      }
    }
    catch (BadLocationException bad) {
      bad.printStackTrace();
    }
    return lines;
  }
  
  /**
   * XORs each character with one of five key values chosen by its index mod 5, repeating every
   * five characters. The input array is a copy, so the argument is unchanged, and applying the
   * method twice restores the original string.
   */
  private static String xorDecode(String encoded) { char[] enChars = encoded.toCharArray();
    int size = enChars.length;
    for (int i = 0; i < size; i++) {
      int off = i;
      int key;
      switch (i % 5) {
        case 0:
          key = 124;
          break;
        case 1:
          key = 112;
          break;
        case 2:
          key = 68;
          break;
        case 3:
          key = 27;
          break;
        default:
          key = 116;
          break;
      }
      enChars[off] = (char)(enChars[off] ^ key);
    }
    
    String result = new String(enChars);
    return result;
  }
}
