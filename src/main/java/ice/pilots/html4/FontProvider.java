package ice.pilots.html4;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Source of fonts for the HTML renderer. FontCache asks its providers in order: the built-in
 * JavaFontProvider and any add-on classes named by "ice.pilots.html4.addonFontProviders".
 */
public interface FontProvider {

    /**
     * Creates a font of the family, with a java.awt.Font style (PLAIN, BOLD, ITALIC) and a size in
     * pixels; null when this provider cannot make it.
     */
    Font getFont(String family, int style, int size);

    /** Names of the families this provider offers, in the order they should be tried. */
    String[] getFontFamilies();

    /** Metrics of a font created by this provider. */
    FontMetrics getFontMetrics(Font font);

    /** Whether the family, or a generic CSS family name, can be served; case is ignored. */
    boolean isFamilySupported(String family);
}
