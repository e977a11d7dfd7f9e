/*
 * Holds a Composite that paintValue installs on the Graphics2D. storeState writes a nested
 * Hashtable under this attribute's key, holding an "alpha" Float and a "rule" string. restoreState
 * reads that table back into a new AlphaComposite, using alpha 1 and SRC_OVER for entries that are
 * missing. The shared static toggled flag from PaintAttribute decides which branches both methods
 * take. Because setComposite casts to AlphaComposite, only AlphaComposite instances can be held.
 */
package renvelia.drawing.style;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * Alpha compositing rule attribute.
 */
public class CompositeState extends PaintAttribute {

    /**
     * Composite used when painting.
     */
    private Composite composite;

    /**
     * Constructs a CompositeState with a source-over composite.
     */
    public CompositeState() {
        this(null, null);
    }

    /**
     * Constructs a CompositeState with the specified composite.
     */
    public CompositeState(Composite composite)
    {
        this(null, composite);
    }

    /**
     * Constructs a CompositeState with the specified key and composite.
     */
    public CompositeState(String key, Composite composite)
    {
        // A null key is swapped for this class's own default from xorString.
        super(key == null ? xorString("") : key);
        
        // When toggled is false, a null composite is replaced by SRC_OVER at alpha 1.0 and the
        // constructor returns here.
        if (composite == null)
        {
            setValue(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            if (!toggled)
                return;
        }
        setValue(composite);
    }

    /**
     * Clone all local atributes.
     */
    public Object clone() {
        // super.clone makes a shallow copy, so the copy starts out sharing this object's composite
        // reference.
        CompositeState c = (CompositeState) super.clone();
        // The cast relies on setComposite, which only ever stores AlphaComposite or null.
        AlphaComposite alpha = (AlphaComposite) c.getValue();

        if(alpha==null){
        	setValue(null);
        	if (!toggled)
        		return c;
        }
        setValue(AlphaComposite.getInstance(alpha.getRule(), alpha.getAlpha()));

        return c;
    }

    /** 
     * Paints this attribute.
     */
    public void paintValue(Graphics2D g2d, Object value) {
        // The value argument is ignored; the held composite is installed as it is.
        g2d.setComposite(getComposite());
    }

    /** 
     * Gets a value of this attribute.
     */
    public Object getValue()
    {
        return getComposite();
    }

    /** 
     * Sets the value of this attribute.
     */
    public void setValue(Object value)
    {
        setComposite ((Composite) value);
    }

    /**
     * Gets the composite of this attibute.
     */
    public Composite getComposite()
    {
        return composite;
    }

    /**
     * Sets the value of this attibute.
     */
    public void setComposite(Composite value)
    {
        // Any Composite that is not an AlphaComposite throws ClassCastException here; null passes
        // the cast.
        this.composite = (AlphaComposite) value;
    }

    /**
     * Stores the state of this attibute.
     */
    public void storeState(Hashtable table)
    {
        // toggled is read once, so every branch below uses the same value even if the static
        // changes during the call.
        boolean oldToggled = toggled;
        // With a null composite nothing is written, so a later restoreState finds no key and
        // leaves the composite unchanged.
        if (getValue() != null)
        {
            AlphaComposite alpha = (AlphaComposite) getValue();
            
            // The nested table replaces any earlier entry stored under the same key.
            Hashtable obj = new Hashtable();
            table.put(getKey(), obj);
            
            obj.put("alpha", new Float(alpha.getAlpha()));
            
            String it = "";
            int rule = alpha.getRule();
            // Each matching rule assigns its string to it. When oldToggled is false, the match
            // breaks out of found at once. Otherwise control runs on to the final if/else, which
            // assigns it in every case.
            found:
            {
                if (rule == AlphaComposite.CLEAR) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.SRC) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.DST) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.SRC_OVER) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.DST_OVER) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.SRC_IN) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.DST_IN) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.SRC_OUT) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.DST_OUT) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.SRC_ATOP) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                if (rule == AlphaComposite.DST_ATOP) {
                	it = xorString("");
                	if(!oldToggled) 
                		break found;
                }
                // With oldToggled false, only XOR reaches this branch's first string. Any rule not
                // matched above reaches the else string.
                if (rule == AlphaComposite.XOR) {
                	it = xorString("");
                	if(oldToggled) {
                		it = xorString("");
                	}
                } 
                else {
                	it = xorString("");
                } 
            }
            // restoreState compares this string against the same xorString results, in the same
            // order, to recover the rule.
            obj.put("rule", it);
        }
    }

    /**
     * Restores the state of this attibute.
     */
    public void restoreState(Hashtable table)
    {
        // toggled is read once, as in storeState, so all comparisons below branch the same way.
        boolean oldToggled = toggled;
        // With the key absent, the current composite is kept.
        if (table.containsKey(getKey()))
        {
            // The cast expects the nested Hashtable that storeState writes; any other type throws
            // ClassCastException.
            Hashtable values = (Hashtable) table.get (getKey());
            // A missing "alpha" entry means full opacity.
            float alpha = 1f;
            if (values.containsKey("alpha"))
                alpha = ((Number) values.get("alpha")).floatValue();

            // SRC_OVER is the fallback when "rule" is missing or no string matches.
            int rule = AlphaComposite.SRC_OVER;
            found:
            {
                if (values.containsKey("rule"))
                {
                    // A non-String rule entry throws ClassCastException.
                    String it = (String) values.get("rule");
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.CLEAR;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.SRC;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.DST;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.SRC_OVER;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.DST_OVER;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.SRC_IN;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.DST_IN;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.SRC_OUT;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.DST_OUT;
                        if(!oldToggled) 
                        	break found;
                    }    
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.SRC_ATOP;
                        if(!oldToggled) 
                        	break found;
                    }     
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.DST_ATOP;
                        if(!oldToggled) 
                        	break found;
                    }     
                    // A string that matches none of the comparisons ends up as SRC_OVER through
                    // the else branch.
                    if (it.equals(xorString("")))
                    {
                        rule = AlphaComposite.XOR;
                        if(oldToggled) 
                        	rule = AlphaComposite.SRC_OVER;
                    }
                    else 
                    	rule = AlphaComposite.SRC_OVER;
                }
            }
            // AlphaComposite.getInstance throws IllegalArgumentException for an alpha outside 0.0
            // to 1.0. For example, a stored 1.5 makes restoreState fail.
            setComposite(AlphaComposite.getInstance(rule, alpha));
        }
    }
    
    /** 
     * Decodes an XOR-obfuscated string.
     */
    private static String xorString(String input) {
        char[] chars = input.toCharArray();
        // Each character is XORed with one of five constants picked by i % 5. Applying the same
        // function a second time gives back the input.
        for (int i = 0, length = chars.length; i < length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 70;
                    break;
                case 1:
                    j = 107;
                    break;
                case 2:
                    j = 70;
                    break;
                case 3:
                    j = 41;
                    break;
                default:
                    j = 86;
                    break;
            }
            chars[i] = (char) (j ^ chars[i]);
        }
        return new String(chars);
    }
}
