package net.galdaza.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String utilities.
 */
public class StringExt {

    /**
     * Splits a string into its words, separated by white space.
     */
    public static String[] parse(String string) {
        return parse(string, " \t\n\r\f");
    }

    /**
     * Splits a string into the tokens between any of the given delimiter characters; empty tokens
     * are skipped.
     */
    public static String[] parse(String string, String delimiters) {
        // Each delimiter character separates on its own and runs of them merge, so "a,,b" with ","
        // gives {"a", "b"}; an empty string gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(string, delimiters);
        Vector tokens = new Vector();
        while (tokenizer.hasMoreTokens()) {
            tokens.addElement(tokenizer.nextToken());
        }
        String[] sa = new String[tokens.size()];
        tokens.copyInto(sa);
        return sa;
    }

}
