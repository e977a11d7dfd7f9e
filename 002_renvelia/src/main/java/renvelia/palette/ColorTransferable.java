/*
 * Carries one Color through drag and drop. It offers a single flavour named "Color" whose
 * representation class is java.awt.Color. getTransferData accepts any flavour with that class,
 * while isDataFlavorSupported relies on DataFlavor equality.
 */
package renvelia.palette;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

public class ColorTransferable implements Transferable{
  private Color color;
  /**
   * Built when the class initialises, which also fills the colorClass cache. colorClass has no
   * initializer of its own, so the value set here survives. The same array is returned on every
   * call.
   */
  private static final DataFlavor[] flavors = new DataFlavor[]{
    new DataFlavor(ColorTransferable.colorClass==null?(ColorTransferable.colorClass=loadClass("java.awt.Color")):ColorTransferable.colorClass, "Color")};
  
  public ColorTransferable(Color c){
    color=c;
  }
  public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException{
    // Any flavour whose representation class is Color returns the colour, even if its MIME type
    // differs from the offered flavour.
    if (f.getRepresentationClass().equals(colorClass==null?(colorClass=loadClass("java.awt.Color")):colorClass))
      return color;
    else
      throw new UnsupportedFlavorException(f);
  }
  public DataFlavor[] getTransferDataFlavors(){
    return flavors;
  }
  public boolean isDataFlavorSupported(DataFlavor f){
    return Arrays.asList(flavors).contains(f);
  }
  static Class colorClass;
  static Class loadClass(String name){
    try{
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex){
      // Wraps the checked exception in an unchecked error with the original cause, so it can be
      // used inside field initialisers.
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
        case 0: cc[i]=(char)(cc[i]^7);break;
        case 1: cc[i]=(char)(cc[i]^126);break;
        case 2: cc[i]=(char)(cc[i]^114);break;
        case 3: cc[i]=(char)(cc[i]^33);break;
        default: cc[i]=(char)(cc[i]^55);;
      }
    return new String(cc);
  }
}
