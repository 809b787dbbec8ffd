package net.galdaza.text;

import java.util.Locale;

/**
 * Base of the classes holding a program's text in static fields. Gives the accented letters used
 * in French and Italian text, and the name of the current locale.
 */
public class LocalizedText {

    /**
     * Unicode escapes, so the texts do not depend on the encoding of the source file.
     */
    public static final String a_g = "\u00e0";  // a grave
    public static final String c_5 = "\u00e7";  // c cedilla
    public static final String e_a = "\u00e9";  // e acute
    public static final String e_c = "\u00ea";  // e circumflex
    public static final String e_g = "\u00e8";  // e grave
    public static final String o_c = "\u00f4";  // o circumflex
    public static final String u_g = "\u00f9";  // u grave

    /** name of the current locale, e.g. "fr_FR" */
    protected static String localeName = Locale.getDefault().toString();

    /**
     * Sets the current locale name; null selects the default locale.
     */
    public static void setLocale(String lang) {
        // localeName is one field shared by every subclass; setting it through one subclass does
        // not refresh the texts of another.
        localeName = (lang == null || lang.trim().length() == 0) ? Locale.getDefault().toString() : lang.trim();
    }

    public static String getLocaleName() {
        return (localeName);
    }

}
