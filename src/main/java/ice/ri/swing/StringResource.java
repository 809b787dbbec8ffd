package ice.ri.swing;

import java.text.MessageFormat;

/**
 * Texts looked up by key, as patterns whose {0} and {1} take the arguments. A key without a
 * text gives the key itself.
 */
public abstract class StringResource {

    /** The pattern of the key, or null when there is none. */
    public abstract String getPatternValue(String key);

    /**
     * Returns the pattern as it stands, without MessageFormat, so braces and quotes in it are kept
     * literally.
     */
    public String str(String key) {
        String p = getPatternValue(key);
        return (p == null) ? key : p;
    }

    public String str(String key, Object arg) {
        return format(key, new Object[] {arg});
    }

    public String str(String key, Object arg1, Object arg2) {
        return format(key, new Object[] {arg1, arg2});
    }

    private String format(String key, Object[] args) {
        String p = getPatternValue(key);
        // With no pattern the key comes back followed by each argument after a space: key "a.b"
        // with 1 and 2 gives "a.b 1 2".
        if (p == null) {
            StringBuffer sb = new StringBuffer(key);
            for (int i = 0; i < args.length; i++) {
                sb.append(' ').append(args[i]);
            }
            return sb.toString();
        }
        return MessageFormat.format(p, args);
    }
}
