/*
 * A mutable integer range from start to end, treated as half-open in overlap tests. shift and
 * setRange change it in place, which is how Page moves a span into page-local time and back.
 */
package renvelia.draw;

public class Span {
    int start;
    int end;

    public Span() { }

    public Span(int start, int end) {
        setRange(start, end);
    }
    
    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    public int length() {
        return end - start;
    }
    
    public final void shift( int time ) {
        start += time;
        end += time;
    }
    
    public final void setRange( int start, int end ) {
        this.start = start;
        this.end = end;
    }
    
    /**
     * Only the range that starts later is checked against the other range's end: Span(0,10)
     * overlaps (5,15) but not (10,20). Nothing enforces that start is below end.
     */
    public final boolean overlaps( int start2, int end2 ) {
        if (start < start2) {
            return start2 < end;
        }
        else {
            return start < end2;
        }
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Decoded labels are placed before each bound.
        sb.append(xorDecode(""));
        sb.append(start);
        sb.append(xorDecode(""));
        sb.append(end);
        return sb.toString();
    }


    // XORs each char with a five-value repeating key
    private static String xorDecode( String s ) {
        final char [] msg = s.toCharArray();
        int lk = 0;
        for (int i = 0, j = msg.length; i < j; i++) {
            lk = (i % 5);
            msg[i] = (char) (msg[i] ^ (lk == 0 ? 73 : (lk == 1 ? 47 : (lk == 2 ? 35 : (lk == 3 ? 16 : 70)))));
        }
        return new String( msg );
    }
}
