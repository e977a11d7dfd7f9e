/*
 * Provides two named Color constants that print as their name and are equal only to themselves.
 * Every instance has red, green, blue and alpha of 0, so they are told apart by reference rather
 * than by colour value.
 */
package lorrodor.common.util;

import java.awt.Color;

public class NamedColor extends Color {
    public static final NamedColor PRIMARY = new NamedColor(unscramble(""));
    public static final NamedColor SECONDARY = new NamedColor(unscramble(""));
    
    /**
     * Returned by toString; set once in the constructor.
     */
    protected String name;

    /**
     * Private, so PRIMARY and SECONDARY are built only inside this class; the colour passed to
     * Color is fully transparent black.
     */
    private NamedColor(String s){
        super(0, 0, 0, 0);
        this.name = s;
    }
    
    /**
     * Identity only: two instances with the same name still differ. hashCode is inherited from
     * Color, so every instance hashes alike.
     */
    public boolean equals(Object o){
        return o == this;
    }
    
    public String toString(){
        return name;
    }
    
    // Decodes an XOR-scrambled string
    private static String unscramble(String text) {
        // Same scheme as the other unscramble methods, with keys 54, 13, 88, 20 and 97 for
        // positions 0 to 4 mod 5; position 6, for example, uses 13.
        char[] result = text.toCharArray();
        int length = text.length();
        for (int index = 0; index < length; ++index) {
            final int i = index;
            int xor = 0;
            switch (index % 5) {
                 case 4: {
                    xor = 97;
                    break;
                }
                 case 3: {
                    xor = 20;
                    break;
                }
                 case 2: {
                    xor = 88;
                    break;
                }
                 case 1: {
                    xor = 13;
                    break;
                }
                 default: {
                    xor = 54;
                    break;
                }
            }
            result[i] = (char)(result[i] ^ xor);
        }
        String out = new String(result);
        return out;
    }

}
