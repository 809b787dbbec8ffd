package ice.util.encoding;

import ice.util.alg.Bidi;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.BreakIterator;
import java.util.Locale;

/**
 * Character encodings: readers for named charsets, the language a charset or a text sample is
 * written in, and word iterators for it. Charset names may be any Java or IANA name or alias,
 * such as "ISO8859_1", "iso-8859-1" or "Cp1255".
 */
public final class CharIO {

    private CharIO() {
    }

    /** The platform's default charset. */
    public static String getDefaultEncoding() {
        // This gives the canonical name, such as "UTF-8", not an alias.
        return Charset.defaultCharset().name();
    }

    /**
     * A reader of in in the named charset (the default one for null), or null when that charset
     * is unknown here.
     */
    public static Reader createInputStreamReader(InputStream in, String charset) {
        // A null name means the default charset. An unknown name gives null, not an exception.
        Charset cs = (charset == null) ? Charset.defaultCharset() : lookup(charset);
        return (cs == null) ? null : new InputStreamReader(in, cs);
    }

    /**
     * As createInputStreamReader(in, charset), but with useDefault an unknown charset gives a
     * reader in the default charset instead of null.
     */
    public static Reader createInputStreamReader(InputStream in, String charset,
                                                 boolean useDefault) {
        Reader r = createInputStreamReader(in, charset);
        if (r == null && useDefault) {
            // The first call returned null without wrapping in, so in has not been read.
            r = new InputStreamReader(in, Charset.defaultCharset());
        }
        return r;
    }

    /**
     * The ice.util.alg.Bidi id of a charset whose text is stored in logical right-to-left order
     * and drawn through that Bidi; 0 for every other charset.
     */
    public static int getCharsetId(String charset) {
        Charset cs = lookup(charset);
        // Compared by canonical name, so aliases such as "Cp1255" match too.
        if (cs != null && cs.name().equals("windows-1255")) {
            return Bidi.WINDOWS_1255;
        }
        return 0;
    }

    /**
     * The language of the text a charset is made for, or null for charsets of many languages
     * (Unicode, Latin).
     */
    public static Locale getEncodingLocale(String charset) {
        Charset cs = lookup(charset);
        if (cs == null) {
            return null;
        }
        // Upper-cased in a fixed English locale, so a Turkish default locale cannot turn "i" into
        // a dotted capital.
        String n = cs.name().toUpperCase(Locale.ENGLISH);
        // startsWith also covers variants such as ISO-2022-JP-2, as BIG5 covers BIG5-HKSCS below.
        if (n.equals("SHIFT_JIS") || n.equals("WINDOWS-31J") || n.equals("EUC-JP")
            || n.startsWith("ISO-2022-JP")) {
            return Locale.JAPANESE;
        } else if (n.equals("GB2312") || n.equals("GBK") || n.equals("GB18030")
                   || n.equals("ISO-2022-CN") || n.equals("X-EUC-CN")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (n.startsWith("BIG5") || n.equals("X-EUC-TW")) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (n.equals("EUC-KR") || n.equals("ISO-2022-KR") || n.equals("X-JOHAB")) {
            return Locale.KOREAN;
        } else if (n.equals("TIS-620") || n.equals("X-WINDOWS-874") || n.equals("X-IBM874")) {
            return new Locale("th", "TH");
        } else if (n.equals("WINDOWS-1255") || n.equals("ISO-8859-8")) {
            return new Locale("iw", "IL");
        } else if (n.equals("WINDOWS-1256") || n.equals("ISO-8859-6")) {
            return new Locale("ar");
        } else if (n.equals("KOI8-R") || n.equals("WINDOWS-1251") || n.equals("ISO-8859-5")
                   || n.equals("IBM866")) {
            return new Locale("ru", "RU");
        } else if (n.equals("WINDOWS-1253") || n.equals("ISO-8859-7")) {
            return new Locale("el", "GR");
        } else if (n.equals("WINDOWS-1254") || n.equals("ISO-8859-9")) {
            return new Locale("tr", "TR");
        }
        return null;
    }

    /**
     * The language of the script most letters of text are written in, or null when that is the
     * Latin script or the text has no letters.
     */
    public static Locale getLocaleFromTextSample(char[] text) {
        if (text == null) {
            return null;
        }
        // One counter per Unicode script, indexed by the enum ordinal.
        Character.UnicodeScript[] scripts = Character.UnicodeScript.values();
        int[] counts = new int[scripts.length];
        boolean kana = false;
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            // Only letters count. Digits, spaces and punctuation are skipped.
            if (!Character.isLetter(c)) {
                continue;
            }
            // Each char is taken alone. A surrogate is not a letter, so letters outside the BMP
            // are skipped.
            Character.UnicodeScript s = Character.UnicodeScript.of(c);
            counts[s.ordinal()]++;
            // Kana are noted even when they are not the largest script, so mostly-kanji text still
            // counts as Japanese.
            if (s == Character.UnicodeScript.HIRAGANA || s == Character.UnicodeScript.KATAKANA) {
                kana = true;
            }
        }
        int best = -1;
        for (int i = 0; i < counts.length; i++) {
            // Strictly greater, so on a tie the script with the lower ordinal wins.
            if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) {
                best = i;
            }
        }
        if (best < 0) {
            return null;
        }
        // LATIN and any script not listed fall to default and give null.
        switch (scripts[best]) {
        case THAI:
            return new Locale("th", "TH");
        case LAO:
            return new Locale("lo");
        case KHMER:
            return new Locale("km");
        case HIRAGANA:
        case KATAKANA:
            return Locale.JAPANESE;
        case HAN:
            // kanji with kana around them are Japanese
            return kana ? Locale.JAPANESE : Locale.CHINESE;
        case HANGUL:
            return Locale.KOREAN;
        case HEBREW:
            return new Locale("iw");
        case ARABIC:
            return new Locale("ar");
        case CYRILLIC:
            return new Locale("ru");
        case GREEK:
            return new Locale("el");
        case DEVANAGARI:
            return new Locale("hi");
        default:
            return null;
        }
    }

    /** A word iterator for text in the language of locale. */
    public static BreakIterator getBreakIterator(Locale locale) {
        return BreakIterator.getWordInstance(locale);
    }

    /** The charset of that name, or null when it is unknown or the name is malformed. */
    private static Charset lookup(String name) {
        if (name == null) {
            return null;
        }
        // Charset.forName rejects names with surrounding spaces as illegal.
        name = name.trim();
        try {
            // Unknown and illegal names both throw subclasses of IllegalArgumentException.
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            // unknown or malformed: try once more with the other separator ("iso_8859-2")
            String other = name.indexOf('_') >= 0 ? name.replace('_', '-') : name.replace('-', '_');
            // A name with both separators has only its '_' changed: "iso_8859-2" becomes
            // "iso-8859-2". A name with neither is not tried twice.
            if (!other.equals(name)) {
                try {
                    return Charset.forName(other);
                } catch (IllegalArgumentException e2) {
                    return null;
                }
            }
            return null;
        }
    }
}
