/*
 * Holds a width and height pair that paints nothing and exposes no value through getValue or
 * setValue. Only storeState and restoreState touch the pair, and they save it under the fixed keys
 * "width" and "height" rather than the attribute key. storeState also flips the shared
 * PaintAttribute.toggled flag whenever UndoableAction.buttonCount is nonzero. Since
 * DropShadow.storeState increments that count while toggled is true, the order in which attributes
 * are stored changes later store and restore branching.
 */
package renvelia.drawing.style;

import java.awt.Graphics2D;
import java.util.Hashtable;

import renvelia.command.UndoableAction;

/**
 * Integer pair attribute.
 */
public class IntPairState extends PaintAttribute
{
   int width;
   int height;
   
    public static IntPairState create(int width, int height) {
        return new IntPairState(width, height);
    }
    
   /**
    * Constructs a IntPairState.
    */
   public IntPairState() {}
   
   /**
    * Constructs a IntPairState.
    */
   public IntPairState(int width, int height)
   {
      this.width = width;
      this.height = height;
   }
   

   /**
    * Does nothing.
    */
   public void paintValue(Graphics2D g2d, Object value)
   {
   }

   public Object getValue()
   {
      // Always null; setValue ignores its argument, so the pair can only be changed through
      // restoreState.
      return null;
   }

   public void setValue(Object value)
   {
   }

   
    /**
     * Stores the state of this attibute.
     */
    public void storeState(Hashtable table)
    {
        boolean oldToggled = toggled;
    	
        table.put("width", new Integer(width));
        table.put("height", new Integer(height));
        
        // For example, with buttonCount at 1 and toggled false, toggled becomes true. A second
        // call then sets it back to false.
        if(UndoableAction.buttonCount != 0)
        	toggled = !oldToggled;
    	
    }

    /**
     * Restores the state of this attibute.
     */
    public void restoreState(Hashtable table)
    {
        if (table.containsKey("width")) {
            // The cast expects the Integer that storeState writes; any other Number type throws
            // ClassCastException.
            width = ((Integer) table.get("width")).intValue();
        }
            
        if (table.containsKey("height")) {
            height = ((Integer) table.get("height")).intValue();
        }
    }
    
    /** 
     * Decodes an XOR-obfuscated string.
     */
    private static String xorString(String input) {
        char[] chars = input.toCharArray();
        // Each character is XORed with one of five constants picked by its index modulo 5.
        for (int i = 0, length = chars.length; i < length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 66;
                    break;
                case 1:
                    j = 87;
                    break;
                case 2:
                    j = 87;
                    break;
                case 3:
                    j = 1;
                    break;
                default:
                    j = 42;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
