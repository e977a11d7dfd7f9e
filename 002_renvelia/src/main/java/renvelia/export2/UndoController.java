/*
 * Keeps a Scene model together with its edit history. insertItems, moveItems and pasteItems change
 * the tree, record each change in a CompoundEdit and pass it to postEdit, which stores it in a
 * Swing UndoManager capped at 20 edits and then notifies listeners through notifyChanged and
 * refresh. beginCompound and endCompound nest a depth counter so that several calls become one
 * undo step. File state, locking and the clean flag come from the ScreenshotProject held in
 * controller, while rendering and thumbnails paint the Scene into a Graphics. TreeNode.abortFlag,
 * when set, cuts loops and notifications short.
 */
package renvelia.export2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import renvelia.QMainApp;
import renvelia.component.ConfirmDialog;
import renvelia.draw.Span;
import renvelia.edit.StyleEditor;
import renvelia.v.undo.ChildMoveEdit;
import renvelia.v.undo.DetachEdit;
import renvelia.v.undo.MoveEdit;
import renvelia.item.BasicFigure;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.edit.link.ImageIconNode;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PasswordInputNode;
import renvelia.edit.link.PathMover;
import renvelia.edit.link.Segment;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.i18n.Localizer;

public class UndoController
  implements Document2
{
  /**
   * Fixed at 128 by 96 and returned by getThumbnailSize; createThumbnail uses whatever size it is
   * passed instead.
   */
  private static Dimension THUMBNAIL_SIZE = new Dimension(128, 96);
  /**
   * These captions are looked up once, when the class loads, in the Localizer language active at
   * that moment; confirmEdit picks among them.
   */
  private static final String dialogTitle = Localizer.getInstance().getString(decode(""));
  private static final String insertCaption = Localizer.getInstance().getString(decode(""));
  private static final String deleteCaption = Localizer.getInstance().getString(decode(""));
  private static final String moveCaption = Localizer.getInstance().getString(decode(""));
  private static final String pasteCaption = Localizer.getInstance().getString(decode(""));
  private static final String cutCaption = Localizer.getInstance().getString(decode(""));
  DocumentObserver listener;
  UndoManager undoManager;
  Scene document;
  Vector listeners;
  ScreenshotProject controller;
  boolean unusedFlag;
  /**
   * Kept apart from the project's dirty state: setDirty and isDirty use only this field, while
   * isClean asks controller.
   */
  boolean dirty;
  boolean undoEnabled = true;
  /**
   * Open compound edit that postEdit fills instead of the UndoManager; compoundDepth counts
   * beginCompound calls not yet matched by endCompound.
   */
  protected CompoundEdit compoundEdit;
  protected int compoundDepth;
  /**
   * Filled lazily by insertItems through classForName and reused after the first lookup.
   */
  static Class selectableClass;
  static Class listItemClass;
  static Class pathMoverClass;
  static Class segmentClass;
  
  public static Dimension getThumbnailSize()
  {
    return THUMBNAIL_SIZE;
  }
  
  /**
   * Goes from the figure to its owner SceneNode and then to that node's parent; returns null when
   * there is no owner or the parent is not a Scene, otherwise whatever the Scene's getController
   * gives.
   */
  public static UndoController controllerOf(BasicFigure f)
  {
    UndoController dc = null;
    Scene scn = null;
    
    SceneNode owner = f.getOwner();
    if (owner == null) {
      return null;
    }
    TreeNode scnp = owner.getParent();
    if ((scnp instanceof Scene)) {
      scn = (Scene)scnp;
    }
    if (scn != null) {
      dc = scn.getController();
    }
    return dc;
  }
  
  /**
   * model must be a Scene or the cast throws ClassCastException; the no-argument constructor runs
   * first to create the UndoManager and the listener list.
   */
  public UndoController(TreeNode model)
  {
    this();
    
    attachDocument(null, (Scene)model);
  }
  
  /**
   * The parameter named undoManager is a ScreenshotProject and ends up in controller, not in the
   * Swing undoManager field; when it is null, a new project bound to this object is made. The
   * Scene is given this object as its controller, which is what controllerOf reads back.
   */
  public void attachDocument(ScreenshotProject undoManager, Scene document)
  {
    this.document = document;
    if (this.document != null) {
      this.document.setController(this);
    }
    if (undoManager == null) {
      undoManager = new ScreenshotProject(ProjectFactory.getInstance(), this);
    }
    controller = undoManager;
  }
  
  public UndoController()
  {
    undoManager = new UndoManager();
    // Only the 20 most recent edits can be undone; UndoManager drops older ones.
    undoManager.setLimit(20);
    listeners = new Vector();
  }
  
  public void addListener(DocumentListener listener)
  {
    // Duplicates are ignored, so each listener is called once per event.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  
  public void removeListener(DocumentListener listener)
  {
    // The null check lets removal run after dispose has cleared the list; addListener and the fire
    // methods have no such check.
    if (listeners != null) {
      listeners.remove(listener);
    }
  }
  
  /**
   * Listeners are called in the order they were added; with TreeNode.abortFlag set, this and the
   * other fire methods stop after the first listener.
   */
  protected void fireAdded(ProjectEvent e)
  {
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
    {
      DocumentListener x = (DocumentListener)iter.next();
      x.onAdded(e);
      if (TreeNode.abortFlag) {
        return;
      }
    }
  }
  
  protected void fireRemoved(ProjectEvent e)
  {
    Enumeration iter = listeners.elements();
    while (iter.hasMoreElements())
    {
      DocumentListener x = (DocumentListener)iter.nextElement();
      x.onRemoved(e);
      if (TreeNode.abortFlag) {
        return;
      }
    }
  }
  
  protected void fireMoved(ProjectEvent e)
  {
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
    {
      DocumentListener x = (DocumentListener)iter.next();
      x.onMoved(e);
      if (TreeNode.abortFlag) {
        return;
      }
    }
  }
  
  protected void fireSelected(ProjectEvent e)
  {
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
    {
      DocumentListener x = (DocumentListener)iter.next();
      x.onSelected(e);
      if (TreeNode.abortFlag) {
        break;
      }
    }
  }
  
  protected void fireUpdated(ProjectEvent e)
  {
    Iterator iter = listeners.iterator();
    while (iter.hasNext())
    {
      DocumentListener x = (DocumentListener)iter.next();
      x.onUpdated(e);
      if (TreeNode.abortFlag) {
        return;
      }
    }
  }
  
  /**
   * Called after every postEdit: marks the project dirty if it was clean, then calls onUpdated
   * with a null event.
   */
  public void refresh()
  {
    controller.markDirtyIfClean();
    
    fireUpdated(null);
  }
  
  public boolean isClean()
  {
    return !controller.isDirty();
  }
  
  public TreeNode getModel()
  {
    return this.document;
  }
  
  public Scene getModel2()
  {
    return this.document;
  }
  
  public int getWidth()
  {
    return this.document.getWidth();
  }
  
  public int getHeight()
  {
    return this.document.getHeight();
  }
  
  public void postEdit(UndoableEdit ee)
  {
    // Inside an open compound edit, the edit goes only into it and nobody is notified; it reaches
    // the UndoManager when endCompound closes the outermost level. With TreeNode.abortFlag set, it
    // is added to both.
    if (compoundEdit != null)
    {
      compoundEdit.addEdit(ee);
      if (!TreeNode.abortFlag) {
        return;
      }
    }
    undoManager.addEdit(ee);
    // notifyChanged rebuilds the model and fires onSelected and onAdded; refresh then marks the
    // project dirty and fires onUpdated.
    notifyChanged();
    refresh();
  }
  
  public boolean canUndo()
  {
    return undoManager.canUndo();
  }
  
  public boolean canRedo()
  {
    return undoManager.canRedo();
  }
  
  public void redo()
  {
    // Undo and redo notify listeners but do not call refresh, so the project's dirty flag is left
    // as it was.
    if (undoManager.canRedo())
    {
      undoManager.redo();
      notifyChanged();
    }
  }
  
  public void undo()
  {
    if (undoManager.canUndo())
    {
      undoManager.undo();
      notifyChanged();
    }
  }
  
  /**
   * Returns the UndoManager's redo caption, while getPath2 returns the undo caption.
   */
  public String getName()
  {
    return undoManager.getRedoPresentationName();
  }
  
  public String getPath2()
  {
    return undoManager.getUndoPresentationName();
  }
  
  /**
   * If a compound edit is already open, a given ce is added into it and ended at once, while a
   * null ce only deepens the nesting. With none open, ce becomes the open edit, or a new
   * CompoundEdit is made when ce is null. Each path adds one to compoundDepth.
   */
  public void beginCompound(CompoundEdit ce)
  {
    boolean longJump = false;
    
    longJump = TreeNode.abortFlag;
    if (compoundEdit != null)
    {
      if (ce == null)
      {
        compoundDepth += 1;
        return;
      }
      compoundEdit.addEdit(ce);
      ce.end();
      if (!longJump)
      {
        compoundDepth += 1;
        return;
      }
    }
    if (ce != null)
    {
      compoundEdit = ce;
      if (!longJump)
      {
        compoundDepth += 1;
        return;
      }
    }
    compoundEdit = new CompoundEdit();
    
    compoundDepth += 1;
  }
  
  public void endCompound()
  {
    // Calls must pair with beginCompound: begin, begin, end, end gives depths 1, 2, 1, 0, and only
    // the last end closes the edit and adds it to the UndoManager. Unlike postEdit, no listener is
    // notified here.
    compoundDepth -= 1;
    if (compoundDepth == 0)
    {
      compoundEdit.end();
      undoManager.addEdit(compoundEdit);
      compoundEdit = null;
    }
  }
  
  public void setSilent(boolean silent) {}
  
  /**
   * For each item, getAncestorUnder finds the child of target that holds it; that child is removed
   * and the removal recorded as a DetachEdit, and all removals are posted as one undo step. A null
   * item returns before anything is posted, while removals already made stay in the tree.
   */
  public void pasteItems(TreeNode target, Collection items)
  {
    boolean longJump = false;
    
    longJump = TreeNode.abortFlag;
    CompoundEdit ce = new CompoundEdit();
    Iterator iter = items.iterator();
    while (iter.hasNext())
    {
      TreeNode prototypeItem = (TreeNode)iter.next();
      if (longJump) {
        return;
      }
      if (prototypeItem == null) {
        return;
      }
      TreeNode newParent = prototypeItem.getAncestorUnder(target);
      DetachEdit me = new DetachEdit(target, newParent);
      target.removeChild(newParent);
      ce.addEdit(me);
      if (longJump) {
        break;
      }
    }
    ce.end();
    postEdit(ce);
  }
  
  public boolean insertItems(TreeNode parent, Collection items, int startIndex)
  {
    boolean longJump = false;
    
    longJump = TreeNode.abortFlag;
    try
    {
      // Clamps startIndex into 0..childCount: with 3 children, 7 becomes 3 and -2 becomes 0.
      if (startIndex > parent.getChildCount()) {
        startIndex = parent.getChildCount();
      }
      if (startIndex < 0) {
        startIndex = 0;
      }
      CompoundEdit ce = new CompoundEdit();
      
      Iterator iter = items.iterator();
      while (iter.hasNext())
      {
        TreeNode iterN = (TreeNode)iter.next();
        // With TreeNode.abortFlag set, the first pass returns whether parent is a SceneNode, with
        // no change made or posted.
        boolean isScene = parent instanceof SceneNode;
        if (longJump) {
          return isScene;
        }
        // a scene keeps only one child of each of these kinds, so an existing one is removed first
        checks:
        if (isScene)
        {
          SceneNode scn = (SceneNode)parent;
          if ((iterN instanceof ComponentNode))
          {
            if (((ComponentNode)iterN).getComponent() instanceof SelectableNode)
            {
              // The lookup is by class, so it finds the SelectableNode component already in the
              // scene. The user must confirm replacing it, and declining makes the whole call
              // return false without posting the edits gathered so far.
              SelectableNode pte = (SelectableNode)scn.findByClass(selectableClass == null ? (selectableClass = classForName("renvelia.border.SelectableNode")) : selectableClass);
              if (pte != null)
              {
                if (!confirmEdit(pte))
                {
                  boolean success = false;
                  
                  return success;
                }
                SceneNode nMe = pte.getNode();
                int oldIndex = parent.indexOfChild(nMe);
                // Removing a child before the insert point shifts the later ones left, so
                // startIndex drops by one to keep the same neighbour: with A, X, B, C, X at 1 and
                // startIndex 3 (before C), removal leaves A, B, C and index 2 still comes before
                // C.
                if (oldIndex < startIndex) {
                  startIndex--;
                }
                DetachEdit me = new DetachEdit(parent, nMe);
                
                parent.removeChild(nMe);
                ce.addEdit(me);
              }
            }
            if (!(((ComponentNode)iterN).getComponent() instanceof ListItem)) {
              break checks;
            }
            ListItem newCn = (ListItem)scn.findByClass(listItemClass == null ? (listItemClass = classForName("renvelia.border.ListItem")) : listItemClass);
            if (newCn != null)
            {
              if (!confirmEdit(newCn))
              {
                boolean success = false;
                
                return success;
              }
              SceneNode nMe = newCn.getNode();
              int oldIndex = parent.indexOfChild(nMe);
              if (oldIndex < startIndex) {
                startIndex--;
              }
              DetachEdit me = new DetachEdit(parent, nMe);
              
              parent.removeChild(nMe);
              ce.addEdit(me);
            }
            if (!longJump) {
              break checks;
            }
          }
          // An existing PathMover is replaced without asking the user, unlike the other kinds.
          if ((iterN instanceof PathMover))
          {
            PathMover pte = (PathMover)scn.findByClass(pathMoverClass == null ? (pathMoverClass = classForName("renvelia.edit.link.PathMover")) : pathMoverClass);
            if (pte != null)
            {
              int oldIndex = parent.indexOfChild(pte);
              if (oldIndex < startIndex) {
                startIndex--;
              }
              DetachEdit me = new DetachEdit(parent, pte);
              
              parent.removeChild(pte);
              ce.addEdit(me);
            }
            if (!longJump) {
              break checks;
            }
          }
          // A Segment replacement needs confirmation, and declining returns false as above.
          if ((iterN instanceof Segment))
          {
            Segment pte = (Segment)scn.findByClass(segmentClass == null ? (segmentClass = classForName("renvelia.edit.link.Segment")) : segmentClass);
            if (pte != null)
            {
              if (!confirmEdit(pte))
              {
                boolean success = false;
                
                return success;
              }
              Segment nMe = pte;
              int oldIndex = parent.indexOfChild(nMe);
              if (oldIndex < startIndex) {
                startIndex--;
              }
              DetachEdit me = new DetachEdit(parent, nMe);
              
              parent.removeChild(nMe);
              ce.addEdit(me);
            }
          }
        }
        // Each insert is recorded with its index; startIndex then advances so the items keep their
        // collection order.
        MoveEdit me = new MoveEdit(parent, iterN, startIndex);
        
        parent.insertChild(iterN, startIndex);
        ce.addEdit(me);
        
        startIndex++;
        if (longJump) {
          break;
        }
      }
      ce.end();
      postEdit(ce);
    }
    catch (Exception ee)
    {
      // Any exception is reported and ends the call with false; changes already made stay in the
      // tree and are not posted.
      QExceptionManager.getInstance().handle(ee);
      return false;
    }
    return true;
  }
  
  /**
   * Types are tested in the order ImageIconNode, PasswordInputNode, LinkEdge, SelectableNode,
   * ListItem, so an object matching several gets the first caption. Any other object is accepted
   * without a dialog, as is every object when TreeNode.abortFlag is set. Only a dialog result of 0
   * counts as consent.
   */
  protected boolean confirmEdit(Object itm)
  {
    boolean longJump = false;
    
    longJump = TreeNode.abortFlag;
    String title = null;
    if ((itm instanceof ImageIconNode))
    {
      title = cutCaption;
    }
    else
    {
      if ((itm instanceof PasswordInputNode))
      {
        title = moveCaption;
      }
      else
      {
        if ((itm instanceof LinkEdge))
        {
          title = pasteCaption;
        }
        else
        {
          if ((itm instanceof SelectableNode))
          {
            title = insertCaption;
          }
          else
          {
            if (!(itm instanceof ListItem)) {
              return true;
            }
            title = deleteCaption;
          }
        }
      }
    }
    if (longJump) {
      return true;
    }
    boolean b = ConfirmDialog.show(QMainApp.getMainWindow(), dialogTitle, title) == 0;
    
    return b;
  }
  
  public void moveItems(TreeNode parent, Collection items, TreeNode dest)
  {
    boolean longJump = false;
    
    longJump = TreeNode.abortFlag;
    CompoundEdit ce = new CompoundEdit();
    Iterator iter = items.iterator();
    while (iter.hasNext())
    {
      TreeNode itm = (TreeNode)iter.next();
      // The old index is read before moveBefore changes it and is handed to the ChildMoveEdit with
      // the parent and item; with abortFlag set, the call returns after the first move without
      // posting.
      int oldIndex = parent.indexOfChild(itm);
      parent.moveBefore(itm, dest);
      
      ChildMoveEdit me = new ChildMoveEdit(parent, itm, oldIndex);
      ce.addEdit(me);
      if (longJump) {
        return;
      }
      if (longJump) {
        break;
      }
    }
    ce.end();
    postEdit(ce);
  }
  
  public void appendItem(TreeNode parent, TreeNode newChild)
  {
    // The index equals the child count, so the child goes last; the result of insertItems, false
    // when the user declines a replacement, is dropped.
    int index = parent.getChildCount();
    Vector newItems = new Vector();
    newItems.add(newChild);
    insertItems(parent, newItems, index);
  }
  
  /**
   * True as soon as one item is a child according to containsChild; false for an empty collection.
   */
  public boolean containsAny(TreeNode parent, Collection items)
  {
    boolean longJump = false;
    
    longJump = TreeNode.abortFlag;
    Iterator iter = items.iterator();
    while (iter.hasNext())
    {
      TreeNode itm = (TreeNode)iter.next();
      boolean bb = parent.containsChild(itm);
      if (longJump) {
        return bb;
      }
      if (bb) {
        return true;
      }
      if (longJump) {
        break;
      }
    }
    return false;
  }
  
  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }
  
  public boolean isDirty()
  {
    return this.dirty;
  }
  
  public boolean isLocked()
  {
    return controller.isLocked();
  }
  
  public void setListenerTarget(DocumentObserver observer)
  {
    this.listener = observer;
  }
  
  public boolean isValid()
  {
    return this.document != null;
  }
  
  /**
   * loadCurrent and loadWith both use the project's target file path, and loadFile takes any path;
   * all three go through loadFileWith.
   */
  public boolean loadCurrent()
  {
    return loadFileWith(controller.getTargetFile().getPath(), null);
  }
  
  public boolean loadWith(ProgressMonitor monitor)
  {
    return loadFileWith(controller.getTargetFile().getPath(), monitor);
  }
  
  public boolean loadFile(String newFile)
  {
    return loadFileWith(newFile, null);
  }
  
  public boolean loadFileWith(String newFile, ProgressMonitor monitor)
  {
    // Spell checking is turned off during controller.saveAs and turned back on in finally only if
    // it was on before, so a thrown exception leaves the setting as it was found. Listeners get
    // onMoved only when the call reports success.
    boolean before = StyleEditor.getInstance().getSettings().isSpellCheckEnabled();
    if (before) {
      StyleEditor.getInstance().getSettings().setSpellCheckEnabled(false);
    }
    boolean loaded = false;
    try
    {
      loaded = controller.saveAs(newFile, monitor);
      if (loaded) {
        fireMoved(new ProjectEvent(this));
      }
    }
    catch (RuntimeException eq)
    {
      throw eq;
    }
    finally
    {
      if (before) {
        StyleEditor.getInstance().getSettings().setSpellCheckEnabled(true);
      }
    }
    return loaded;
  }
  
  public void onDispose() {}
  
  public void updateModel()
  {
    // Runs refreshAll, updateAll, refreshAll on the Scene in that order; an exception goes to
    // QExceptionManager, and onSelected is still fired with a null event.
    try
    {
      this.document.refreshAll();
      this.document.updateAll();
      this.document.refreshAll();
    }
    catch (Exception q)
    {
      QExceptionManager.getInstance().handle(q);
    }
    fireSelected(null);
  }
  
  public void notifyChanged()
  {
    updateModel();
    // With setUndoEnabled(false) the model is still updated, but onAdded is not fired.
    if (undoEnabled)
    {
      ProjectEvent pe = new ProjectEvent(this);
      fireAdded(pe);
    }
  }
  
  public void dispose()
  {
    // Clears the active child, closes the project, calls onRemoved, then drops the listener list;
    // after that, addListener and the fire methods throw NullPointerException.
    getModel2().resetActiveChild();
    controller.close();
    
    fireRemoved(new ProjectEvent(this));
    listeners = null;
  }
  
  public final void renderRegion(Span curSpan, Rectangle visibleRect)
  {
    TreeNode node = this.document;
    // Synchronizes on the Scene object itself, so other code locking that node waits while the
    // bounds are updated.
    synchronized (node)
    {
      node.updateBounds(visibleRect, curSpan);
    }
  }
  
  public final synchronized void renderTo(Span r, Graphics working)
  {
    try
    {
      // An empty rectangle at the origin is passed as the visible area before the whole Scene is
      // painted; an exception in either step goes to QExceptionManager.
      renderRegion(r, new Rectangle(0, 0, 0, 0));
      
      ((TreeNode)this.document).paint(working);
    }
    catch (Exception ee)
    {
      QExceptionManager.getInstance().handle(ee);
    }
  }
  
  public Image createThumbnail(Page p, Dimension dim, boolean keepAspect)
  {
    // Image type 1 is BufferedImage.TYPE_INT_RGB, which has no alpha channel.
    BufferedImage bi = new BufferedImage(dim.width, dim.height, 1);
    
    Graphics2D g = bi.createGraphics();
    // Each axis scales on its own to map the document onto dim: a 1280 by 960 Scene drawn into 128
    // by 96 gives sx = sy = 0.1.
    double sx = dim.getWidth() / getWidth();
    double sy = dim.getHeight() / getHeight();
    g.scale(sx, sy);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    // Quality rendering is requested only when the thumbnail is larger than the document along at
    // least one axis.
    if ((sx > 1.0D) || (sy > 1.0D)) {
      g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }
    renderTo(new Span(p.getLeft(), p.getPage()), g);
    if (p.getStyleItem() != null)
    {
      // The marker is drawn in scaled document coordinates as a 32-unit green disc centred on the
      // point truncated to int, so at scale 0.1 it is about 3 pixels wide.
      Point2D pos = p.getStyleItem().getCurrentPoint();
      Ellipse2D.Double d = new Ellipse2D.Double((int)pos.getX() - 16, (int)pos.getY() - 16, 32.0D, 32.0D);
      
      g.setColor(Color.green);
      g.fill(d);
    }
    return bi;
  }
  
  public ScreenshotProject getUndoManager()
  {
    return this.controller;
  }
  
  public void setUndoEnabled(boolean yn)
  {
    undoEnabled = yn;
  }
  
  /** Forgets the edits, so they can no longer be undone or redone. */
  public void resetHistory()
  {
    undoManager.discardAllEdits();
  }
  
  static Class classForName(String name)
  {
    // A ClassNotFoundException becomes a NoClassDefFoundError that carries it as the cause, so
    // callers need no checked-exception handling.
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
  
  // XOR-decodes an obfuscated string literal
  private static String decode(String s)
  {
    // Each char is XORed with a key picked by its index mod 5; applying it twice gives back the
    // input.
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 56;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 116;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 90;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}
