/*
 * Holds one Boolean as a paint attribute that leaves the Graphics2D untouched, since paintValue is
 * empty. The value is read through getValue, isTrue or getBoxed and written through setValue or
 * setBoolean. storeState puts the boxed value in the undo table under this attribute's key, and
 * restoreState takes it back only when that key is present, so both calls must see the same key.
 */
package renvelia.drawing.style;

import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * Attribute for recording the state of a boolean.
 */
public class BooleanState extends PaintAttribute
{
   Boolean value;

   /**
    * Constructs a boolean attribute.
    */
   public BooleanState()
   {
      // The no-argument form starts at false.
      this(null, false);
   }

   /** 
    * Constructs a boolean attribute.
    */
   public BooleanState(boolean value)
   {
      this(null, value);
   }

   /** 
    * Constructs a boolean attribute.
    */
   protected BooleanState(String key, boolean value)
   {
      // A null key is swapped for this class's own default from xorString, so getKey never returns
      // null here.
      super(key == null ? xorString("") : key);
      // The shared Boolean.TRUE and Boolean.FALSE constants are used, so no new box is made.
      this.value = value ? Boolean.TRUE : Boolean.FALSE;
   }

   /**
    * Does nothing.
    */
   public void paintValue(Graphics2D g2d, Object value)
   {
   }

   public Object getValue()
   {
      return value;
   }

   public void setValue(Object value)
   {
      // A non-Boolean argument throws ClassCastException; null is accepted, but isTrue then throws
      // NullPointerException.
      this.value = (Boolean) value;
   }

   public boolean isTrue()
   {
      return value.booleanValue();
   }

   public Boolean getBoxed()
   {
      return value;
   }

   public void setBoolean(Boolean value)
   {
      this.value = value;
   }


    /**
     * Stores the state of this attibute.
     */
    public void storeState(Hashtable table)
    {
        // Hashtable.put rejects a null value with NullPointerException, so a null set through
        // setBoolean or setValue makes this throw.
        table.put(getKey(), value);
    }

    /**
     * Restores the state of this attibute.
     */
    public void restoreState(Hashtable table)
    {
        // With the key absent, the current value is kept.
        if (table.containsKey (getKey()))
            value = (Boolean) table.get(getKey());
    }
    
    /** 
     * Decodes an XOR-obfuscated string.
     */
    private static String xorString(String input) {
        char[] chars = input.toCharArray();
        // Each character is XORed with one of five constants chosen by its position modulo 5.
        for (int i = 0, length = chars.length; i < length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 35;
                    break;
                case 1:
                    j = 53;
                    break;
                case 2:
                    j = 3;
                    break;
                case 3:
                    j = 5;
                    break;
                default:
                    j = 115;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
