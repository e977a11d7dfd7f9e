/*
 * A scene node that carries one Figure and hands painting, bounds, hit tests, saving and restoring
 * state, XML output and menus to it, shifting each by its own transform origin. setComponent links
 * the figure back to the node through setOwner. Saved state keeps the figure's fields in a nested
 * table keyed by the figure's class name. On restore, that key is used to build a figure of that
 * class when none is present or the class differs.
 */
package renvelia.node;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import renvelia.command.UndoableAction;
import renvelia.draw.Span;
import renvelia.export2.ValueCodec;
import renvelia.export2.Viewport;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.item.BasicFigure;
import renvelia.item.Figure;
import renvelia.edit.link.Segment;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.ui.IndentLog;

import lorrodor.common.exception.QExceptionManager;

public class ComponentNode
    extends SceneNode {

  //associated component
  protected Figure component;
  
  public void updateAll(){
    if(component!=null){
      component.refresh();
    }
  }

  public void refreshAll(){
    if(component!=null){
      component.release();
    }
  }

  public Object clone(){
    // The base clone already copies the transform. The figure is cloned too and set through
    // setComponent, so the copy's figure points back to the copy rather than the original node.
    ComponentNode node = (ComponentNode)super.clone();
    if(component!=null){
      Figure figure = (Figure)component.clone();
      node.setComponent(figure);
    }
    return node;
  }

  public void validateTree(){
    // This log group is closed at the end of the method, so it wraps the subtree's validation and
    // the figure's onAdded call. A figure that is not a BasicFigure makes the cast throw
    // ClassCastException.
    IndentLog.openGroup(decodeString2("")+
                           Integer.toHexString(hashCode())
        );
    super.validateTree();
    //set link
    if (component != null) {
      ( (BasicFigure) component).onAdded();
    }
    IndentLog.closeGroup();
  }

  public int getPage(){
    if(component!=null){
      return component.getPage();
    }
    return 0;
  }

  public void updateBounds(Rectangle r, Span s) {
    int i=breakFlag;
    Point2D loc = transform.getOrigin();
    // The rectangle is moved into local space by the integer-truncated origin and moved back
    // afterwards. For example, an origin of (12.7,5.2) shifts it by (-12,-5) and then by (12,5),
    // so r is unchanged on exit.
    r.translate(-(int)loc.getX(), -(int)loc.getY());
    super.updateBounds(r, s);
    //update component's bound if possible
    Figure comp=getComponent();
    // Only Viewport figures get the local rectangle and span.
    if(component!=null && comp instanceof Viewport){
      ((Viewport)comp).updateBounds(r, s);
    }
    r.translate((int)loc.getX(), (int)loc.getY());
    // A nonzero UndoableAction.buttonCount raises the shared breakFlag, which several loops in the
    // node classes read as a signal to stop.
    if(UndoableAction.buttonCount!=0){
      i++;
      SceneNode.breakFlag=i;
    }
  }

  //construction
  public ComponentNode() {
    this(null);
  }

  public ComponentNode(Figure component) {
    //create view
    setComponent(component);
  }

  //view property
  public Figure getComponent() {
    return component;
  }

  //operation
  public void setComponent(Figure component) {
    this.component = component;
    // A null figure leaves the node empty. A non-null one is linked back to this node.
    if (this.component != null) {
      //link component back to node
      this.component.setOwner(this);
    }
  }

  //destruction
  public void clearTransform() {
    // The figure is dropped before the base class nulls the transform. After this, painting or
    // positioning the node throws NullPointerException.
    this.component = null;
    super.clearTransform();
  }

  //render
  public void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    if (component != null) {
      if(component.isVisible()){
        // The graphics are shifted to the node's origin only for a visible figure and restored
        // after it paints, so later drawing is not offset.
        transform.translateGraphics(g2d);
        //paint the component
        component.paint(g2d);
        transform.restoreGraphics(g2d);
      }
    }
  }

  public Rectangle2D getBounds() {
    if (component != null) {
      // The figure's rectangle is cloned so that the offset does not change it. For example,
      // figure bounds (0,0,50,20) at origin (10,5) give (10,5,50,20). With no figure the result is
      // null.
      Rectangle2D bound = (Rectangle2D) component.getBounds3().clone();
      //get nodal transformation
      Point2D nloc = getPosition();
      bound.setRect(bound.getX() + nloc.getX(), bound.getY() + nloc.getY(),
                    bound.getWidth(), bound.getHeight());
      return bound;
    }
    return null;
  }

  public Point2D getPosition() {
    //object space bounding
    Point2D loc = transform.getOrigin();
    // A new point is returned, so changing the result does not move the node.
    return new Point2D.Double(loc.getX(), loc.getY());
  }

  public void setLocation(double x, double y) {
    //change position
    super.setLocation(x, y);
    if (component != null) {
      // A locked figure is translated by the same x and y given as the new location.
      if(component.isLocked()){
        component.translate(x, y);
      }
    }
  }

  public void translate(double x, double y) {
    super.translate(x, y);
    if (component != null) {
      if(component.isLocked()){
        // A locked figure is translated by the node's whole new origin, not by the x and y passed
        // in.
        Point2D pos = transform.getOrigin();
        component.translate(pos.getX(), pos.getY());
      }
    }
  }

  public void setSize(double w, double h) {
    // The size goes to the figure's setLocation. The saved position is then applied again through
    // setLocation, which also translates a locked figure.
    Point2D loc = getPosition();
    if (component != null) {
      component.setLocation(w, h);
    }
    //restore transform position
    setLocation(loc.getX(), loc.getY());
  }

  //test
  public boolean collectHits(Collection col, Point2D hit) {
    boolean result = false;
    Point2D local = new Point2D.Double();
    if (component != null) {
      if(component.isVisible()){
        // The hit point is mapped into local space first. This node is added to col only when its
        // figure is visible and within hitTolerance, and the return value tells whether it was
        // added.
        inverseTransform(local,hit);
        if (component.isNear(local, hitTolerance)) {
          result = true;
          col.add(this);
        }
      }
    }
    return result;
  }

  //state control
  public void storeState(Hashtable h) {
    super.storeState(h);
    // A node with no figure saves only the base state.
    if (component == null) {
      return; //safe guard
    }

    String className = ValueCodec.nameOfClass(component.getClass());
    Hashtable table = new Hashtable();
    h.put(className, table);
    //save component
    component.storeState(table);
  }

  public void restoreState(Hashtable h) {
    super.restoreState(h);
    //read elements
    Enumeration i = h.keys();
    while (i.hasMoreElements()) {
      Object key = i.nextElement();
      Class c = ValueCodec.classByName(key.toString());
      if (c != null) {
        // The Figure class is looked up once and kept in the static cachedClass for all later
        // calls.
        if (cachedClass == null ? (cachedClass = loadClass2("renvelia.item.Figure")) !=
            null : true) {
          if (cachedClass.isAssignableFrom(c)) {
            Hashtable component = (Hashtable) h.get(key);
            // A figure whose class matches exactly is reused. Otherwise a new one is built with
            // the no-argument constructor. If that fails, the exception goes to QExceptionManager,
            // the figure is set to null, and nothing is restored.
            if (getComponent() == null ||
                getComponent().getClass() != c) {
              Figure temp = null;
              try {
                temp = (Figure) c.newInstance();
              }
              catch (Exception ex) {
                QExceptionManager.getInstance().handle(ex);
              }
              //set conventional component
              setComponent(temp);
            } //end setup

            //restore component, must check
            if (getComponent() != null) {
              getComponent().restoreState(component);
            }
          } //end component class check
        } //cast check
      } //class check
      if (SceneNode.breakFlag != 0) {
        break;
      }
    } //iterate elements
  }

  public XmlElement toXml(XmlElement parent){
    int i=breakFlag;
    boolean conv=false;
    // An element is made for the node, and failing that for its figure. With neither, the parent
    // element becomes the view, so the children's elements are added straight to the parent.
    XmlElement element=XmlUtil.createElementFor(this);
    //check again
    if(element==null && getComponent()!=null){
      element=XmlUtil.createElementFor(getComponent());
    }
    if(element==null){
      setView(parent);
      if(i!=0){
        setView(element);
        conv=true;
      }
    }
    else{
      //set parent
      setView(element);
      conv=true;
    }
    //process children
    XmlElement temp=element; //assign element
    int k=0;
    while(k<getChildCount()){
      temp=getChild(k).toXml(getView());
      if(i!=0){
        break;
      }
      if(temp!=null){
        getView().addContent(temp);
      }
      k++;
      // temp is reset to element after each child, so the check below sees element unless the loop
      // stopped on a child's result. With no element, no transform attribute is written and null
      // is returned.
      temp=element;
    }
    if (temp != null) {
      XmlUtil.setElementAttribute(element, "transform",
                                  transform.toString());
      if (conv) {
        //check for component
        if(getComponent()!=null){
          getComponent().convertTo(element);
        }
      }
    }
    return element;
  }

  //setting
  public CommandToolBar getSettings(){
    // Inside a Segment, the segment is first told that this node is its track, and the segment's
    // settings are used instead of the figure's.
    if(getParent() instanceof Segment){
      //ugly op, refresh settings
      ((Segment)getParent()).setTrack(this);
      return ((Segment)getParent()).getSettings();
    }
    return component!=null?component.getSettings():null;
  }

  public ContextPopupMenu getMenu(){
    if(getParent() instanceof Segment){
      return ((Segment)getParent()).getMenu();
    }
    return component!=null?component.getMenu():null;
  }

  public int getPriority(){
    if(component!=null){
      return component.getPriority();
    }
    // Without a figure, the base class priority applies.
    return super.getPriority();
  }

  public void onUpdate(){
    if(component!=null){
      component.refresh();
    }
  }

  //helper
  static Class cachedClass;
  /**
   * A missing class is rethrown as NoClassDefFoundError with the original exception as its cause.
   */
  static Class loadClass2(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }
  private static String decodeString2(String str){
    char chars[] = str.toCharArray();
    int len=chars.length;
    for(int i=0; i<len; i++){
      int index=i;
      char ch=chars[index];
      int key;
      switch(i%5){
        case 0:key=21;
        break;
        case 1:key=1;
        break;
        case 2:key=25;
        break;
        case 3:key=126;
        break;
        default://4
        key=112;
      }
      chars[index]=(char)(ch^key);
    }
    return new String(chars);
  }
}
