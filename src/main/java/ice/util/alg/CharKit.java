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
        if (start >= end) {
            return -1;
        }
        long value = 0;
        for (int i = start; i < end; i++) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                return -1;
            }
            value = value * 10 + digit;
            if (value > Integer.MAX_VALUE) {
                return -1;
            }
        }
        return value;
    }
}
