package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Font provider backed by the fonts of the Java runtime. Family names match without regard to
 * case, and the generic CSS families map to the Java logical fonts: serif to Serif, sans-serif to
 * SansSerif, monospace to Monospaced, cursive to Serif and fantasy to SansSerif.
 */
public class JavaFontProvider implements FontProvider {

    private static final String[] LOGICAL_FAMILIES = {
        "Serif", "SansSerif", "Monospaced", "Dialog", "DialogInput"
    };

    private static final String[][] GENERIC_FAMILIES = {
        { "serif", "Serif" },
        { "sans-serif", "SansSerif" },
        { "monospace", "Monospaced" },
        { "cursive", "Serif" },
        { "fantasy", "SansSerif" },
    };

    /** Family names, the logical fonts first; shared by all instances, read once. */
    private static String[] families;

    /** Lower-case family name (or generic name) to the Java family name. */
    private static Hashtable familyByLowerName;

    /** Scratch graphics that measures fonts with the default rendering settings. */
    private static Graphics2D measuringGraphics;

    public JavaFontProvider() {
        loadFamilies();
    }

    private static synchronized void loadFamilies() {
        if (families != null)
            return;
        Vector names = new Vector();
        Hashtable map = new Hashtable();
        // The logical fonts go in first, so an installed family whose name differs only in case
        // does not displace them.
        for (int i = 0; i < LOGICAL_FAMILIES.length; i++) {
            names.addElement(LOGICAL_FAMILIES[i]);
            map.put(LOGICAL_FAMILIES[i].toLowerCase(), LOGICAL_FAMILIES[i]);
        }
        String[] installed = null;
        try {
            // Any failure, errors included, leaves just the logical fonts.
            installed = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        } catch (Throwable t) {
            // Without a font list only the logical fonts are offered.
            if (Debug.trace)
                Debug.trace("JavaFontProvider: no font family list: " + t);
        }
        if (installed != null) {
            for (int i = 0; i < installed.length; i++) {
                String key = installed[i].toLowerCase();
                // Of names equal but for case, the first spelling is kept and listed once.
                if (map.get(key) == null) {
                    names.addElement(installed[i]);
                    map.put(key, installed[i]);
                }
            }
        }
        for (int i = 0; i < GENERIC_FAMILIES.length; i++) {
            // A generic name maps to a logical font only if no installed family has that name.
            if (map.get(GENERIC_FAMILIES[i][0]) == null)
                map.put(GENERIC_FAMILIES[i][0], GENERIC_FAMILIES[i][1]);
        }
        String[] tmp = new String[names.size()];
        names.copyInto(tmp);
        // families is set last, because it is what the check at the start tests to see that
        // loading is done.
        familyByLowerName = map;
        families = tmp;
    }

    /**
     * A family that is not installed still gives a font: the runtime substitutes its default
     * font, which is what FontCache falls back on when no provider knows the family.
     */
    public Font getFont(String family, int style, int size) {
        if (family == null)
            return null;
        String name = (String) familyByLowerName.get(family.trim().toLowerCase());
        // An unknown name goes to the runtime trimmed, with its case as given.
        if (name == null)
            name = family.trim();
        return new Font(name, style, size);
    }

    public String[] getFontFamilies() {
        return families;
    }

    public FontMetrics getFontMetrics(Font font) {
        // The one scratch graphics is shared by all instances, so creating and using it holds the
        // class lock.
        synchronized (JavaFontProvider.class) {
            if (measuringGraphics == null)
                measuringGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            return measuringGraphics.getFontMetrics(font);
        }
    }

    public boolean isFamilySupported(String family) {
        if (family == null)
            return false;
        return familyByLowerName.get(family.trim().toLowerCase()) != null;
    }
}
