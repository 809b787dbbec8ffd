package ice.util.alg;

/**
 * Reorders a range of characters from logical to visual order for a right-to-left charset.
 * Subclasses hold the rules of one charset; the range is buf[startPos..endPos).
 */
public abstract class Bidi {

    /** Charset id of windows-1255 (Hebrew). */
    public static final int WINDOWS_1255 = 1;

    protected final int id;
    /**
     * The caller's array, not a copy; the range is read from it.
     */
    protected final char[] buf;
    protected int startPos;
    protected int endPos;
    /**
     * The range end as given; endPos is reset from it on every run.
     */
    private final int end;

    protected Bidi(int id, char[] buf, int start, int end) {
        this.id = id;
        this.buf = buf;
        startPos = start;
        endPos = end;
        this.end = end;
    }

    /** The reordering for the charset id, or null for a charset without one. */
    public static Bidi createBidi(int id, char[] buf, int start, int end) {
        // Only WINDOWS_1255 has a reordering; any other id gives null, so callers must check.
        return id == WINDOWS_1255 ? new Bidi_WINDOWS_1255(id, buf, start, end) : null;
    }

    /** Clears what a previous run of getStringBuffer left. */
    protected abstract void reset();

    /** The range in visual order. */
    protected abstract StringBuffer getStringBuffer();

    public char[] getChars() {
        StringBuffer sb = run();
        // Sized from the result, which may differ in length from the range.
        char[] result = new char[sb.length()];
        sb.getChars(0, result.length, result, 0);
        return result;
    }

    public String getString() {
        return run().toString();
    }

    private StringBuffer run() {
        // getStringBuffer may shorten endPos, so every run starts from the whole range.
        endPos = end;
        reset();
        return getStringBuffer();
    }

    /** The mirror image of a paired character, such as ')' for '('; others are returned as is. */
    protected char mirror(char c) {
        // Reordering to visual order turns paired characters around, so each side is swapped for
        // the other.
        switch (c) {
            case '(': return ')';
            case ')': return '(';
            case '<': return '>';
            case '>': return '<';
            case '[': return ']';
            case ']': return '[';
            case '{': return '}';
            case '}': return '{';
            default: return c;
        }
    }
}
