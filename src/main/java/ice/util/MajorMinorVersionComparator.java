package ice.util;

import java.util.Comparator;

/**
 * Orders Java versions by major and minor number only, so "1.4.2_03" equals "1.4". Versions of
 * the newer scheme ("17.0.2") count as 1.17.0, so they come after every "1.x".
 * The version text is that of JavaVersion.toString().
 */
public class MajorMinorVersionComparator implements Comparator<JavaVersion> {

    /** How many leading parts count. */
    private final int parts;

    public MajorMinorVersionComparator() {
        this(2);
    }

    MajorMinorVersionComparator(int parts) {
        this.parts = parts;
    }

    public int compare(JavaVersion a, JavaVersion b) {
        // Compares the toString texts; a null version becomes "null", which reads as 0.0.0.
        int[] va = numbers(String.valueOf(a));
        int[] vb = numbers(String.valueOf(b));
        // parts is 2 or 3, within the three numbers read.
        for (int i = 0; i < parts; i++) {
            if (va[i] != vb[i]) {
                return (va[i] < vb[i]) ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Major, minor and release of a version text; missing parts are 0. Parts end at '.', '_' or
     * '-', and only their leading digits count ("2b05" is 2).
     */
    static int[] numbers(String s) {
        int[] v = new int[3];
        int n = 0;
        int i = 0;
        int len = s.length();
        while (n < v.length && i < len) {
            int value = 0;
            boolean digits = false;
            while (i < len && Character.isDigit(s.charAt(i))) {
                value = value * 10 + (s.charAt(i) - '0');
                digits = true;
                i++;
            }
            // Leading characters that are not digits are skipped one at a time until the first
            // number.
            if (!digits && n == 0) {
                // leading text such as "version " is skipped
                i++;
                continue;
            }
            v[n++] = value;
            while (i < len && ".-_".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            // Steps over the separator itself.
            i++;
        }
        // "17.0.2" becomes 1, 17, 0 and sorts after "1.8"; "1.4.2" stays as it is.
        if (v[0] > 1) {
            // "17.0.2" stands for 1.17.0
            v[2] = v[1];
            v[1] = v[0];
            v[0] = 1;
        }
        return v;
    }
}
