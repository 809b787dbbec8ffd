package net.galdaza.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number to text conversions independent of the default locale.
 */
public class NumberFormat {

    /**
     * Returns the value rounded half up to the given number of decimals, always with a '.' and
     * exactly that many decimals, e.g. (2.345, 1) gives "2.3" and (1234.5, 0) gives "1235".
     */
    public static String decimalString(double value, int numDecimals) {
        // NaN and infinities have no BigDecimal form, so they come back as "NaN", "Infinity" or
        // "-Infinity".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return (String.valueOf(value));
        }
        // valueOf starts from Double.toString, so (1.005, 2) gives "1.01", not "1.00"; a negative
        // count rounds to tens: (1234.5, -1) gives "1230".
        return (BigDecimal.valueOf(value).setScale(numDecimals, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * Returns the value with the given number of decimals, as decimalString does, right-justified
     * in the given width (no padding for a width below 1).
     */
    public static String doubleString(double value, int width, int numDecimals) {
        StringBuilder text = new StringBuilder(decimalString(value, numDecimals));
        while (text.length() < width) {
            text.insert(0, ' ');
        }
        return (text.toString());
    }

}
