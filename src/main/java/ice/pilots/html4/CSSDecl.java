package ice.pilots.html4;

/**
 * One parsed CSS declaration: a property id (see CSSLookup), a value type and the value. A
 * declaration block, and a shorthand expanded into its longhand properties, is a chain linked
 * through next.
 */
final class CSSDecl {

    /** Value types below zero; a type of zero or more is a keyword id (0 being "inherit"). */
    static final int STRING = -1;
    static final int PX = -2;
    static final int PERCENT = -3;
    static final int EM = -4;
    static final int EX = -5;
    static final int COLOR = -6;
    static final int URL = -7;
    static final int NUMBER = -8;
    /** Four CSSDecl lengths or auto keywords: top, right, bottom, left. */
    static final int RECT = -9;
    /** Two CSSDecl lengths: horizontal then vertical. */
    static final int PAIR = -10;
    /** Bits of text-decoration: 1 underline, 2 line-through, 4 overline. */
    static final int BITS = -11;
    /** Family list as written, and the family chosen from it (or null): a String[2]. */
    static final int FAMILY = -12;
    /** Counter names and Integer values, alternating. */
    static final int COUNTERS = -13;

    /**
     * A CSSLookup property id; parseBorder builds templates with 0 here and reads only their type
     * and value.
     */
    int id;
    int type;
    /**
     * A Float for PX, PERCENT, EM, EX and NUMBER, and null for a keyword.
     */
    Object value;
    CSSDecl next;

    CSSDecl(int id, int type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    /** The numeric value of a length, percentage or number. */
    float num() {
        return ((Float) value).floatValue();
    }

    /**
     * Also true for inherit, whose type is 0.
     */
    boolean isKeyword() {
        return type >= 0;
    }
}
