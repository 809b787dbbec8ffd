package ice.pilots.html4;

/**
 * One attribute test of a simple selector: [name], [name=value], [name~=value] (type 1) or
 * [name|=value] (type 2). A class selector is type 1 on the class attribute.
 */
final class AttributeSelector {

    /** Attribute id of "class". */
    private static final int CLASS = 21;

    private final Names names;
    private final int attrId;
    private final String value;
    private final int type;

    AttributeSelector(Names names, int attrId, String value, int type) {
        this.names = names;
        this.attrId = attrId;
        this.value = value;
        this.type = type;
    }

    /**
     * The class name this test requires, by which the matcher files universal rules; null for
     * other tests. Outside strict mode the key is lower case, as the matcher looks it up.
     */
    String getClassKey() {
        // Only [class~=value] with a value is filed by class name; [class] alone, other types or
        // other attributes give null.
        if (attrId != CLASS || type != 1 || value == null) {
            return null;
        }
        return DDocument.STRICT ? value : value.toLowerCase();
    }

    /** Class names compare without regard to case outside strict mode. */
    boolean match(DElement e) {
        String s = e.getAttribute(attrId);
        if (s == null) {
            return false;
        }
        if (value == null) {
            return true;
        }
        // Case is ignored only for the class attribute outside strict mode; every other attribute
        // compares exactly.
        boolean ignoreCase = attrId == CLASS && !DDocument.STRICT;
        switch (type) {
        case 1: {
            int n = s.length();
            int i = 0;
            // Splits the attribute at white space and looks for a word equal to value: "a b"
            // matches [class~=b], "ab" does not.
            while (i < n) {
                while (i < n && CSSUtil.isSpace(s.charAt(i))) {
                    i++;
                }
                int start = i;
                while (i < n && !CSSUtil.isSpace(s.charAt(i))) {
                    i++;
                }
                // i > start drops the empty word left after trailing white space.
                if (i > start && i - start == value.length()
                    && s.regionMatches(ignoreCase, start, value, 0, value.length())) {
                    return true;
                }
            }
            return false;
        }
        case 2:
            // A prefix that ends at the end of the attribute or at a hyphen: "en" and "en-US"
            // match [lang|=en], "english" does not.
            return s.regionMatches(ignoreCase, 0, value, 0, value.length())
                && (s.length() == value.length() || s.charAt(value.length()) == '-');
        // Any type other than 1 or 2 needs the whole attribute equal to value.
        default:
            return ignoreCase ? s.equalsIgnoreCase(value) : s.equals(value);
        }
    }

    public String toString() {
        if (attrId == CLASS && type == 1 && value != null) {
            return "." + value;
        }
        StringBuffer sb = new StringBuffer("[");
        sb.append(names.getAttrName(attrId));
        if (value != null) {
            sb.append(type == 1 ? "~=" : type == 2 ? "|=" : "=");
            sb.append('"').append(value).append('"');
        }
        return sb.append(']').toString();
    }
}
