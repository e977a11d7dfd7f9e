/*
 * A bordered colour panel whose background holds its colour. A click reports that colour as a
 * "color" property change. It can optionally start copy drags carrying a ColorTransferable and
 * accept dropped colours. Drop checks run on drag enter, action change and drop, and require a
 * copy or move action plus a flavour whose representation class is java.awt.Color. That Class
 * object is cached lazily in colorClass.
 */
package renvelia.palette;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ColorSwatch extends JPanel implements MouseListener, DragGestureListener, DropTargetListener{
  
  private static Logger logger = LogManager.getLogger(decode(""));
  
  /**
   * dragEnabled registers this panel as its own drag gesture listener for copy actions;
   * dropEnabled installs a DropTarget that sends drop events back to this panel.
   */
  public ColorSwatch(Color c,boolean dragEnabled,boolean dropEnabled){
    setBackground(c);
    setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
    addMouseListener(this);
    if (dragEnabled)
      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);
    if (dropEnabled)
      new DropTarget(this, this);
  }
  /**
   * The colour has no field of its own; it is the background property.
   */
  public Color getColor(){
    return getBackground();
  }
  public void setColor(Color x){
    setBackground(x);
    repaint();
  }
  
  //mouse handling
  public void mouseEntered(MouseEvent e){
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
  public void mouseExited(MouseEvent e){
    setCursor(Cursor.getDefaultCursor());
  }
  public void mouseClicked(MouseEvent e){
    // A null old value makes the event fire even when the colour has not changed, so each click
    // reaches the listeners.
    firePropertyChange("color",null,getBackground());
  }
  public void mousePressed(MouseEvent e){
  }
  public void mouseReleased(MouseEvent e){
  }
  
  //drag handling
  public void dragGestureRecognized(DragGestureEvent e){
    // A null cursor leaves the drag cursor to the drag source. The payload is the current
    // background colour.
    e.startDrag(null, new ColorTransferable(getBackground()));
  }
  //drop handling
  public void dragEnter(DropTargetDragEvent e){
    if (!isAcceptableDrag(e)){
      e.rejectDrag();
      return;
    }
  }
  public void dragExit(DropTargetEvent e){}
  public void dragOver(DropTargetDragEvent e){}
  public void dropActionChanged(DropTargetDragEvent e){
    if (!isAcceptableDrag(e)){
      e.rejectDrag();
      return;
    }
  }
  public void drop(DropTargetDropEvent e){
    if (!isAcceptableDrop(e)){
      e.rejectDrop();
      return;
    }
    // The drop is always accepted as a copy, even when the source proposed a move.
    e.acceptDrop(DnDConstants.ACTION_COPY);
    Transferable transferable = e.getTransferable();
    DataFlavor[] flavors = transferable.getTransferDataFlavors();
    for (int i=0; i<flavors.length; i++){
      DataFlavor f = flavors[i];
      // Flavours match by representation class alone, so any MIME type whose class is Color
      // qualifies. The first one read successfully sets the colour, while a failed read is logged
      // and the next flavour is tried.
      if (f.getRepresentationClass().equals(colorClass==null?(colorClass=loadClass("java.awt.Color")):colorClass)){
        try{
          Color color = (Color)transferable.getTransferData(f);
          setColor(color);
          break;
        }catch (Exception ex){
          logger.error(decode(""), ex);
        }
      }
      if (HexColorField.debugMode) break;
    }
  }
  public boolean isAcceptableDrag(DropTargetDragEvent e){
    // Only the currently chosen drop action is tested. For example, ACTION_MOVE passes because its
    // bit is set, while ACTION_LINK alone fails.
    int sourceActions = e.getDropAction();
    return ((sourceActions&DnDConstants.ACTION_COPY)!=0 || (sourceActions&DnDConstants.ACTION_MOVE)!=0) &&
        hasAcceptedFlavor(e.getCurrentDataFlavors());
  }
  public boolean isAcceptableDrop(DropTargetDropEvent e){
    int sourceActions = e.getDropAction();
    return ((sourceActions&DnDConstants.ACTION_COPY)!=0 || (sourceActions&DnDConstants.ACTION_MOVE)!=0) &&
        hasAcceptedFlavor(e.getCurrentDataFlavors());
  }
  public boolean hasAcceptedFlavor(DataFlavor[] flavors){
    // A null flavour array counts as having no usable flavour.
    if (flavors==null) return false;
    for (int i=0; i<flavors.length; i++){
      if (flavors[i].getRepresentationClass().equals(colorClass==null?(colorClass=loadClass("java.awt.Color")):colorClass)) return true;
      if (HexColorField.debugMode) break;
    }
    return false;
  }
  /**
   * Holds the Class for java.awt.Color. It is filled on first use by whichever comparison runs
   * first and shared by all swatches.
   */
  static Class colorClass;
  static Class loadClass(String name){
    try{
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex){
      // Turns the checked ClassNotFoundException into an unchecked error, keeping the original as
      // its cause, so the inline lookups need no try block.
      Error e = new NoClassDefFoundError();
      e.initCause(ex);
      throw e;
    }
  }
  // XOR-decodes an embedded string with a repeating five-value key
  private static String decode(String s){
    char[] cc = s.toCharArray();
    int c=cc.length;
    for (int i=0; i<c; i++)
      switch (i%5){
        case 0: cc[i]=(char)(cc[i]^16);break;
        case 1: cc[i]=(char)(cc[i]^91);break;
        case 2: cc[i]=(char)(cc[i]^84);break;
        case 3: cc[i]=(char)(cc[i]^36);break;
        default: cc[i]=(char)(cc[i]^18);;
      }
    return new String(cc);
  }
  
}
