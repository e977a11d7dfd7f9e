/*
 * Static string and colour helpers: a check-letter wrapper with a matching validator, a letter and
 * digit mirror, a grid row lookup and a six-digit hex formatter. Most of them read the shared
 * SceneNode.stopRequested flag once at entry and cut their loops short when it is set.
 */
package renvelia.draw;

import java.awt.Color;

public class CodeUtil
{  
    // wraps s between a leading and a trailing check letter
    public static String checksumEncode( String s ) {
        boolean x1 = SceneNode.stopRequested;

        // checksumEven sums the chars at even indexes. checksumOdd starts from checksumEven % 23
        // and then adds the chars at odd indexes. For "AB": even = 65 and odd = 19 + 66 = 85, so
        // c1 = 'a' + 19 = 't' and c3 = 'a' + 0 + 2 = 'c', giving "tABc". The first letter always
        // falls between 'a' and 'w', and the last between 'a' and 'y'.
        int checksumEven = 0;
        int checksumOdd = 0;
        int n = s.length();

        int i = 0;
        while (i < n) {
            checksumEven += s.charAt(i);
            i += 2;
            // With the stop flag set, each sum takes only its first char and the odd sum is not
            // seeded.
            if (x1) break;
        }

        if (!x1) {
            checksumOdd = checksumEven % 23;
        }

        int j = 1;
        while (j < n) {
            checksumOdd += s.charAt(j);
            j += 2;
            if (x1) break;
        }

        char c1 = (char)((checksumEven % 23) + 'a');
        char c3 = (char)((checksumOdd % 17) + (checksumEven % 9) + 'a');

        StringBuffer sb = new StringBuffer();
        sb.append(c1);
        sb.append(s);
        sb.append(c3);
        return sb.toString();
    }
    
    public static boolean isValidChecksum( String s ) { 
        // Strings shorter than 18 chars are rejected at once. For longer ones the middle is
        // encoded again and must reproduce the whole string, check letters included.
        if (s.length() >= 18) {
            String s2 = checksumEncode(s.substring(1, s.length() - 1));
            return s2.equals(s);
        }
        return false;
    }
    
    public static boolean isTwentyChars( String s ) {
        return s.length() == 20;
    }
    
    public static String mirrorString( String s ) {
        boolean x1 = SceneNode.stopRequested;

        // Each char goes through mirrorChar, so chars that are not letters or digits come back as
        // '*'. With the stop flag set, only the first char is mapped.
        int i = 0;
        String t = "";
        while (i != s.length()) {
            t += mirrorChar(s.charAt(i));
            if (x1) {
                return t;
            }
            i++;
        }
        return t;
    }

    
    public static char mirrorChar( char ch ) {
        boolean x1 = SceneNode.stopRequested;
        // Letters are reflected within their own case and digits within 0-9: 'c' becomes 'x', 'B'
        // becomes 'Y' and '3' becomes '6'. Any other char becomes '*'.
        char ch2 = '*';

        if (ch >= 'a' && ch <= 'z') {
            ch2 = (char) ('a' + ('z' - ch));
            if (x1) return ch2;
        }
        if (ch >= 'A' && ch <= 'Z') {
            ch2 = (char) ('A' + ('Z' - ch));
            if (x1) return ch2;
        }
        if (ch >= '0' && ch <= '9') {
            ch2 = (char) ('0' + ('9' - ch));
        }

        return ch2;
    }
    
    public static int findGridRow( char ch ) {
        boolean x1 = SceneNode.stopRequested;

        // The char is lowercased so both cases match. The scan covers rows 0-9 and columns 0-3 and
        // returns the first row that matches. A char that is not found, a match in row 0, and any
        // call with the stop flag set all return 0.
        char ch2 = ("" + ch).toLowerCase().charAt(0);
        int i = 0;
        while (i != 10) {
            if (x1) {
                return 0;
            }
            int j = 0;
            while (j != 4) {
                if (letterGrid[i][j] == ch2) {
                    return i;
                }
                j++;
            }

            i++;
        }
        
        return 0;
    }
    
    public static char [][] letterGrid = {
    };


    public static String toHexRgb( Color c ) {
        boolean x1 = SceneNode.stopRequested;
        // The mask drops the alpha byte, and toHexString gives lowercase digits without leading
        // zeros. Pure blue therefore comes out as "ff" and is padded to "0000ff".
        String s = Integer.toHexString(c.getRGB() & 0xFFFFFF);

        while (s.length() < 6) {
            s = "0" + s;
            if (x1) {
                return s;
            }
        }
        return s;
    }
}
