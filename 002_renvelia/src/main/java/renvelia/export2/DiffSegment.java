package renvelia.export2;

/**
 * A stretch of generated page text, marked with the kind of content it holds.
 */
public class DiffSegment {

    private int type;
    private int start;
    private int end;

    public DiffSegment(int type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public int getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
