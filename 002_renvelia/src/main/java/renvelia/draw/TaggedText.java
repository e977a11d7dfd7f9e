/*
 * A scene node that holds a text string and a boolean mark, with a test for whether the text
 * starts with a fixed decoded marker.
 */
package renvelia.draw;

public class TaggedText extends SceneNode {
    String text;
    boolean marked;

    public String getText() {
        return text;
    }

    public void setText(String s) {
        this.text = s;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setMarked( boolean flag ) {
        this.marked = flag;
    }

    public boolean hasNoPrefix() {
        // Returns true unless the marker is found at index 0. The text must be set first, because
        // a null text throws here.
        return text.indexOf(xorDecode("")) != 0;
    }


    // XORs each char with a five-value repeating key
    private static String xorDecode( String s ) {
        final char [] msg = s.toCharArray();
        int lk = 0;
        for (int i = 0, j = msg.length; i < j; i++) {
            lk = (i % 5);
            msg[i] = (char) (msg[i] ^ (lk == 0 ? 47 : (lk == 1 ? 10 : (lk == 2 ? 25 : (lk == 3 ? 29 : 30)))));
        }
        return new String( msg );
    }
}
