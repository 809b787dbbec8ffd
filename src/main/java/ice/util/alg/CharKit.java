package ice.util.alg;

/**
 * Character and string helpers.
 */
public final class CharKit {

    private CharKit() {
    }

    /**
     * Parses the decimal digits of s[start..end) as a non-negative number; -1 when the range is
     * empty, holds anything but digits, or overflows.
     */
    public static long parseInt(String s, int start, int end) {
        // An empty range gives -1.
        if (start >= end) {
            return -1;
        }
        long value = 0;
        for (int i = start; i < end; i++) {
            // A character below '0' gives a negative digit and is rejected like one above '9'.
            int digit = s.charAt(i) - '0';
            // Signs are not digits, so "-5" and "+5" both give -1.
            if (digit < 0 || digit > 9) {
                return -1;
            }
            value = value * 10 + digit;
            // Checked after each digit, so the long never overflows: "2147483647" passes,
            // "2147483648" gives -1.
            if (value > Integer.MAX_VALUE) {
                return -1;
            }
        }
        return value;
    }

    /** parseInt over the whole string; -1 for null. */
    public static long parseInt(String s) {
        return (s == null) ? -1 : parseInt(s, 0, s.length());
    }

    /** True for the characters trimmed as white space: the space and the controls below it. */
    private static boolean isSpace(char c) {
        // Covers tab, newline, carriage return and NUL, but not Unicode spaces such as U+00A0.
        return c <= ' ';
    }

    /** The first index of s[start..end) that is not white space, or end. */
    public static int trimStart(String s, int start, int end) {
        // For "  ab " over 0..5 this gives 2, and trimEnd gives 4.
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        return start;
    }

    /** The index after the last character of s[start..end) that is not white space, or start. */
    public static int trimEnd(String s, int start, int end) {
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return end;
    }

    public static char asciiToLowerCase(char c) {
        // Only A to Z change; letters such as 'É' stay as they are.
        return (c >= 'A' && c <= 'Z') ? (char) (c + ('a' - 'A')) : c;
    }

    public static char asciiToUpperCase(char c) {
        return (c >= 'a' && c <= 'z') ? (char) (c - ('a' - 'A')) : c;
    }

    /** Upper-cases the ASCII letters of ch[start..end) in place. */
    public static void asciiToUpperCase(char[] ch, int start, int end) {
        for (int i = start; i < end; i++) {
            ch[i] = asciiToUpperCase(ch[i]);
        }
    }

    /** Lower-cases the ASCII letters of ch[start..end) in place. */
    public static void asciiToLowerCase(char[] ch, int start, int end) {
        for (int i = start; i < end; i++) {
            ch[i] = asciiToLowerCase(ch[i]);
        }
    }

    /**
     * s with its ASCII letters in lower case, the same instance when it has no upper-case ASCII
     * letter; other letters stay as they are, whatever the default locale. Null gives null.
     */
    public static String toLowerCase(String s) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        int i = 0;
        while (i < len) {
            char c = s.charAt(i);
            // The scan stops at the first upper-case letter, so a string without one is returned
            // without copying.
            if (c >= 'A' && c <= 'Z') {
                break;
            }
            i++;
        }
        if (i == len) {
            return s;
        }
        char[] ch = s.toCharArray();
        // Characters before i have no upper-case letter, so lowering starts at i.
        asciiToLowerCase(ch, i, len);
        return new String(ch);
    }

    /** Equality ignoring the case of ASCII letters; two nulls are equal. */
    public static boolean equalsIgnoreAsciiCase(String a, String b) {
        if (a == null || b == null) {
            // One null gives false, two give true.
            return a == b;
        }
        int len = a.length();
        // Lengths differ, so no character comparison is needed.
        if (len != b.length()) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (asciiToLowerCase(a.charAt(i)) != asciiToLowerCase(b.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when s starts with prefix, ignoring the case of ASCII letters. */
    public static boolean startsWithIgnoreAsciiCase(String s, String prefix) {
        int n = prefix.length();
        if (s.length() < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (asciiToLowerCase(s.charAt(i)) != asciiToLowerCase(prefix.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when ch[start..end) starts with prefix. */
    public static boolean startsWith(char[] ch, int start, int end, String prefix) {
        int n = prefix.length();
        // A range shorter than the prefix is false; an empty prefix is always true.
        if (end - start < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (ch[start + i] != prefix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** True when ch[start..end) starts with prefix, ignoring the case of ASCII letters. */
    public static boolean startsWithIgnoreAsciiCase(char[] ch, int start, int end, String prefix) {
        int n = prefix.length();
        if (end - start < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (asciiToLowerCase(ch[start + i]) != asciiToLowerCase(prefix.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
