/*
 * Holds one Number for undo and redo, and paints nothing. The static create overloads box each
 * primitive into its matching wrapper and pass it to the private constructor, so the stored type
 * follows the overload that is chosen. storeState and restoreState use the fixed key "number"
 * rather than getKey(). As a result, two NumberStates that store into one table overwrite each
 * other.
 */
package renvelia.drawing.style;

import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * Attribute for recording the state of a number.
 */
public class NumberState extends PaintAttribute
{
   Number number;

    /**
     * For example, create((byte) 5) stores a Byte, while create(5) picks the int overload and
     * stores an Integer.
     */
    public static NumberState create(byte value) {
        Byte number = new Byte(value);
        return new NumberState(number);
    }

    public static NumberState create(double value) {
        Double number = new Double(value);
        return new NumberState(number);
    }

    /**
     * The literal 2.5f picks this overload and stores a Float, while 2.5 picks the double one.
     */
    public static NumberState create(float value) {
        Float number = new Float(value);
        return new NumberState(number);
    }
    
    public static NumberState create(int value) {
        Integer number = new Integer(value);
        return new NumberState(number);
    }

    public static NumberState create(long value) {
        Long number = new Long(value);
        return new NumberState(number);
    }

    public static NumberState create(short value) {
        Short number = new Short(value);
        return new NumberState(number);
    }
   
   
   /** Constructs a number attribute. */
   public NumberState() {}
   
   /** Constructs a number attribute. */
   private NumberState(Number value) {
      // The wrapper types are immutable, so keeping the reference without a copy is enough.
      this.number = value;
   }


   /** Does nothing. */
   public void paintValue(Graphics2D g2d, Object value) {
   }

   public Object getValue() {
      return number;
   }

   public void setValue(Object value) {
      // A non-Number argument throws ClassCastException; null is accepted.
      this.number = (Number) value;
   }

    /** Stores the state of this attibute. */
    public void storeState(Hashtable table)
    {
        // The no-argument constructor leaves number null, and Hashtable.put then throws
        // NullPointerException.
        table.put("number", number);
    }

    /**
     * Restores the state of this attibute.
     */
    public void restoreState(Hashtable table)
    {
        if (table.containsKey("number")) {
            // With the key absent, the current number is kept; the restored object keeps whatever
            // wrapper type was stored.
            number = (Number) table.get("number");
        }
    }
    
    /** 
     * Decodes an XOR-obfuscated string.
     */
    private static String xorString(String input) {
        char[] chars = input.toCharArray();
        // Each character is XORed with one of five constants chosen by i % 5.
        for (int i = 0, length = chars.length; i < length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 99;
                    break;
                case 1:
                    j = 55;
                    break;
                case 2:
                    j = 107;
                    break;
                case 3:
                    j = 120;
                    break;
                default:
                    j = 57;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
