package renvelia.drawing.style;

import java.awt.Graphics2D;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import lorrodor.common.exception.QExceptionManager;

/**
 * Base class for a paint attribute that can save its state to a Hashtable.
 * 
 * Attributes put their values into the table in storeState(). When an undo
 * or redo is executed, the table is passed to restoreState() and the
 * attribute restores its values from it.
 */
public abstract class PaintAttribute implements Cloneable, StateEditable {

    /**
     * Key that will be used with storing states in a map.
     *
     * @see StateEditable#storeState(Hashtable)
     */
    String key;

    /**
     * Shared flag that changes the branching of state storing and restoring
     * in the subclasses.
     */
    public static boolean toggled;

    /**
     * Construct a painter attribute.
     */
    public PaintAttribute() {
        this(xorString(""));
    }

    /**
     * Construct a painter attribute with the specific key.
     */
    public PaintAttribute(String key) {
        this.key = key;
    }

    /**
     * Override this to clone any objects that get changed in the painter. Calls
     * super.clone().
     */
    public Object clone() {
        PaintAttribute paint = null;
        try {
            paint = (PaintAttribute) super.clone();
        } catch (CloneNotSupportedException cnse) {
            QExceptionManager.getInstance().handle(cnse);
        }
        return paint;
    }

    /**
     * Sets the key that will be used for saving this attribute in a hashtable.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Gets the key that will be used for saving this attribute in a hashtable.
     */
    public String getKey() {
        return key;
    }

    /**
     * Paints the attribute without a value.
     */
    public void paint(Graphics2D g2d) {
        paintValue(g2d, null);
    }

    /**
     * Paints the attribute. The passed object is the object that is being
     * painted.
     */
    public abstract void paintValue(Graphics2D g2d, Object value);

    /**
     * Gets the value of this attribute.
     */
    public abstract Object getValue();

    /**
     * Set the value of this attribute.
     */
    public abstract void setValue(Object value);

    /**
     * Store the state of this object for undoable or redoable actions.
     */
    public abstract void storeState(Hashtable table);

    /**
     * Restore the state of this object for undoable or redoable actions.
     */
    public abstract void restoreState(Hashtable table);
    
    /** 
     * Decodes an XOR-obfuscated string.
     */
    private static String xorString(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 111;
                    break;
                case 1:
                    j = 48;
                    break;
                case 2:
                    j = 12;
                    break;
                case 3:
                    j = 8;
                    break;
                default:
                    j = 118;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
