/*
 * Builds a fixed, ordered list of ChoiceItem objects and shows it in Swing combo boxes. The
 * constructor fills the items vector through populate, which makes each entry with createItem so
 * that all entries share one lookup prefix. getView builds a fresh combo on every call, while
 * getComboBox builds one once and caches it; both models are built over the same items vector.
 * findItem, isDefaultName and toName convert between stored keys, items and selected combo values,
 * falling back to a decoded default key when a name is missing.
 */
package renvelia.edit;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import lorrodor.common.util.StringUtils;

public class ChoiceList implements ViewProvider {
    /**
     * Created lazily by getInstance; the constructor is public, so other instances with their own
     * item vectors can still exist.
     */
    private static ChoiceList instance;
    public static final String emptyKey = ""; 
    protected JComboBox combo;
    /**
     * Raw Vector that holds only ChoiceItem objects in display order; findItem casts every element
     * to ChoiceItem.
     */
    protected Vector items;
    
    public static ChoiceList getInstance(){
        if(instance == null)
            instance = new ChoiceList();
        return instance;
    }
    
    public ChoiceList(){
        super();
        items = new Vector();
        // populate runs inside the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        populate();
    }
        
    protected void populate(){
        ChoiceItem item = createItem(decodeXor(""));
        // Only this first entry gets scale 0.0; the entries added below keep
        // ChoiceItem.defaultScale.
        item.setScale(0.0);
        items.add(item);
        items.add(createItem
                  (decodeXor("")));
        items.add(createItem
                  (decodeXor("")));
        items.add(createItem
                  (decodeXor("")));
        items.add(createItem
                  (decodeXor("")));
        items.add(createItem
                  (decodeXor("")));
        items.add(createItem
                  (decodeXor("")));
        items.add(createItem
                  (decodeXor("")));
        
    }
    
    protected ChoiceItem createItem(String s){
        // The first argument is the shared lookup prefix, so each display name is read from the
        // Localizer under prefix plus key.
        return new ChoiceItem
            (decodeXor(""), s);
    }
    
    public JComponent getView(){
        // Returns a new combo box each time, unlike getComboBox.
        return createComboBox();
    }

    public JComponent getComboBox(){
        // The lazy creation is not synchronized.
        if(combo == null){
            combo = createComboBox();
        }
        return combo;    
    }

    public JComboBox createComboBox(){
        JComboBox box = new JComboBox();
        box.setModel(new DefaultComboBoxModel(items));
        // A non-focusable combo does not take keyboard focus when clicked, so focus stays in the
        // component that had it.
        box.setFocusable(false);
        return box;
    }
   
    public ChoiceItem findItem(String name){
        // Null or empty names are swapped for the decoded default key, so they resolve to that
        // entry instead of returning null at once.
        if(StringUtils.isEmpty(name)){
            name = decodeXor("");
        }
        Iterator it = items.iterator();
        while(it.hasNext()){
            ChoiceItem next = (ChoiceItem)it.next();
            // Keys are compared with equals in list order, and the first match wins; null is
            // returned when nothing matches.
            if(next.getKey().equals(name))
                return next;
            if(StyleEditor.altMode)
                break;
        }
        return null;
    }

    public static boolean isDefaultName(String name){
        // Null or empty names count as default, and so does a case-insensitive match with the
        // decoded default key.
        if(StringUtils.isEmpty(name) ||
           decodeXor("").equalsIgnoreCase(name)){
            return true;
        }
        return false;
    }
    
    public String toName(Object choice){
        // Starts from the decoded default key, so null or an object that is neither String nor
        // ChoiceItem yields that key.
        String name = decodeXor("");
        if(choice instanceof String){
            name = (String)choice;
        }
        if(choice instanceof ChoiceItem){
            name = ((ChoiceItem)choice).getKey();
        }
        return name;        
    }

    // strings are masked with a repeating five-value XOR key
    private static String decodeXor(String xorString){
        // XOR is its own inverse, so the same routine masks and unmasks; the mask depends only on
        // the position, e.g. index 7 gives 7 % 5 = 2 and mask 0x7C.
        char[] encodedStringChars = xorString.toCharArray();
        int mask = 0;

        int length = encodedStringChars.length;
        for(int i=0; i<length; i++){
            switch(i%5){
            case 0: mask = 0x1F; break;
            case 1: mask = 0x37; break;
            case 2: mask = 0x7C; break;
            case 3: mask = 0x55; break;
            case 4: mask = 0x42; break;
            }
            encodedStringChars[i] = (char)(encodedStringChars[i] ^ mask);
        }

        return new String(encodedStringChars);
    }
}
