package ice.pilots.html4;

/**
 * A range of characters to highlight: from the start index up to, but not including, the end
 * index.
 */
public class HighlightRange {

    private final int start;
    private final int end;

    /**
     * Both fields are final, so a range never changes once made.
     */
    public HighlightRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getHighlightStart() {
        return start;
    }

    public int getHighlightEnd() {
        return end;
    }

    public String toString() {
        return "HighlightRange[" + start + "," + end + "]";
    }
}
