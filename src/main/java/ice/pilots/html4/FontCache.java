package ice.pilots.html4;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.alg.CharKit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Caches fonts and their metrics for HTML rendering, asking a chain of FontProviders in order. The
 * family, base size and minimum size are static, so setting them on one instance affects all
 * instances.
 */
public class FontCache {

	private static String defaultFontFamily = "Serif";
	private static int baseFontSize = 9;
	private static final int defaultFontStyle = Font.PLAIN;
	static int minFontSize = 4;
	private Font fallbackFont;

	/** Screen resolution. */
	private float DPI = 120;

	private static final int MAX_ISO8859_1_CHAR = 0x00FF;

	private boolean messageShown;

	/**
	 * For debug purposes only.
	 */
	private int fontCreations;

	/**
	 * For debug purposes only.
	 */
	private int cacheFetches;

	/**
	 * For debug purposes only.
	 */
	private int localCacheResets;

	/**
	 * Size multipliers in 1/256 units for font levels 0..7; each step is roughly 1.2 times the
	 * previous one, and level 0 is exactly the base size (256/256).
	 */
	private final int[] fontMuls = { 256, 307, 369, 442, 531, 637, 764, 850 };

	// cache of FontMetrics keyed on family, style and size

	private Hashtable fontMetricsCache = new Hashtable();

	// Fairly naive local cache, to help avoid multiple circular constructs
	// for flipping back and forth on a font to test for canDisplay(). Is
	// reset if it runs out of new slots only.

	private int LOCAL_FONT_CACHE_SIZE = 5;

	/**
	 * Holds up to five fonts of distinct families that recently displayed text the CSS family
	 * could not; when every slot is full, the whole array is replaced rather than one entry
	 * evicted.
	 */
	private Font[] localCache = new Font[LOCAL_FONT_CACHE_SIZE];

	/**
	 * Verbose debugging information.
	 */

	private boolean traceFonts = Debug.trace && Defs.sysPropertyBoolean("ice.pilots.html4.traceFonts");

	private FontProvider[] fontProviders;

	/**
	 * Shared by all instances; while set, getFontMetrics measures against it and bypasses the
	 * metrics cache.
	 */
	private static Graphics _printGraphics;

	public FontCache() {
		this.init();
	}

	private void traceFonts(String[] families) {
		// Just report on what we have to work with here.

		int N = families.length;

		StringBuffer sb = new StringBuffer();

		sb.append("Known families: " + N);

		for (int i = 0; i != N; i++) {
			sb.append("\n\t");
			sb.append(families[i]);
		}
		if (Debug.trace)
			Debug.trace(sb.toString());
	}

	private void traceFontMetrics(FontMetrics fm) {

		// Report on what we have to work with here.

		StringBuffer sb = new StringBuffer();

		sb.append("\n\tfont: ");
		sb.append(fm.getFont().toString());
		sb.append("\n\tascent: ");
		sb.append(fm.getAscent());
		sb.append(", descent: ");
		sb.append(fm.getDescent());
		sb.append(", height: ");
		sb.append(fm.getHeight());
		sb.append(", max-ascent: ");
		sb.append(fm.getMaxAscent());
		sb.append(", max-descent: ");
		sb.append(fm.getMaxDescent());
		sb.append("\n\tmax-advance: ");
		sb.append(fm.getMaxAdvance());
		sb.append(", test-width: ");
		sb.append(fm.stringWidth("Hello, world!"));
		if (Debug.trace)
			Debug.trace(sb.toString());
	}

	void init() {

		// Cache the screen resolution for various computations.

		try {
			int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
			DPI = (float) resolution;
		} catch (Exception ex) {
			// Falls back to 120 DPI when the toolkit cannot report a resolution, for example when
			// no display is available.
			DPI = (float) 120;
		}

		// Inspect for any additional addon FontProvider classes. The property
		// lists class names separated by commas; the entry JavaVM marks the
		// position of the default JavaFontProvider in the chain of providers.
		// If it is not listed, the JavaFontProvider is appended at the end.

		String temp = Defs.sysProperty("ice.pilots.html4.addonFontProviders", "JavaVM");
		FontProvider prov;

		boolean javaAdded = false;

		Vector providers = new Vector();

		// The position of JavaVM in the list decides when the built-in provider is asked relative
		// to addons, because every lookup walks the providers in array order.
		if (temp != null) {

			StringTokenizer st = new StringTokenizer(temp, ",");

			while (st.hasMoreTokens()) {
				temp = st.nextToken();
				if ("JavaVM".equalsIgnoreCase(temp)) {
					FontProvider prov1;

					prov1 = new JavaFontProvider();
					providers.addElement(prov1);
					javaAdded = true;
					continue;
				}

				// Quite possibly an addon

				try {
					// A class that fails to load, cannot be instantiated or is not a FontProvider
					// is reported through the trace and skipped, so a bad entry never stops
					// initialisation.
					prov = (FontProvider) Class.forName(temp).newInstance();

					if (Debug.trace)
						Debug.trace("FontProvider instance loaded: " + temp);

					providers.addElement(prov);
				} catch (Exception e) {

					// Swallow and report

					if (Debug.trace)
						Debug.trace("Exception loading FontProvider: " + temp + ", ex: " + e);
				}
			}
		}

		// Add the default java FontProvider

		if (!javaAdded) {
			prov = new JavaFontProvider();
			providers.addElement(prov);
		}

		// Now convert the Vector into a convenient array -

		fontProviders = new FontProvider[providers.size()];
		for (int idx = 0; idx < fontProviders.length; idx++) {
			fontProviders[idx] = (FontProvider) providers.elementAt(idx);
		}
	}

	/**
	 * Mutates css.font_family to the family actually chosen. css may be null only for the first
	 * step; every later step dereferences it. May return null when there is no fallback font and
	 * no provider can load the requested family.
	 */
	public Font getTestedFont(char[] text, int start, int limit, CSSAttribs css) {
		// Returns a font capable of displaying the given
		// characters. First of all it tries the font family
		// attribute specified by CSS. If it cannot find
		// a suitable font, then it tries the local cache
		// of last good fonts. In last case,
		// it traverses the complete list of font families,
		// and upon finding a suitable font it caches
		// it in the local cache.

		Font f = null;
		FontMetrics fm = null;

		// Try the given family, if any

		if (css != null) {

			// IMPORTANT!
			// The font attribute UPDATES as the font families are tested
			// and this is reflected in returned css.font_family

			fm = this.getFontMetrics(css.font_family, css.font_style, css.font_size);
			f = fm.getFont();

			// try for a quick match before searching cache or complete list
			// of fonts

			if (canDisplay(f, text, start, limit)) {
				return f;
			}
		}

		// Try the local cache

		for (int fdx = 0; fdx < localCache.length; fdx++) {
			f = localCache[fdx];

			// IMPORTANT!
			// The family attribute UPDATES as the font family is tested
			// and this is reflected in returned css.font_family

			if (f != null && canDisplay(f, text, start, limit)) {

				// The font family attribute may differ from
				// font.getFamily(), so fetch the font again
				// through the metrics cache.

				css.font_family = f.getFamily();

				// The font is fetched again through the metrics cache so the returned font matches
				// the cached metrics for the new family, style and size.
				f = getFontMetrics(css.font_family, css.font_style, css.font_size).getFont();
				return f;
			}
		}

		// If no quick match, traverse the complete list of font families

		for (int idx = 0; idx < fontProviders.length; idx++) {
			String[] families = fontProviders[idx].getFontFamilies();
			for (int i = 0; i < families.length; i++) {
				// Trying every family of every provider is expensive; the found family is put in
				// both caches so later text can be matched without another full scan.
				f = fontProviders[idx].getFont(families[i], css.font_style, css.font_size);
				if (f == null) {
					continue;
				}

				if (canDisplay(f, text, start, limit)) {

					fm = fontProviders[idx].getFontMetrics(f);

					// Update current metrics and font

					this.addToFontMetricsCache(families[i], css.font_style, css.font_size, fm);

					// add to the local cache

					this.addToLocalFamilyCache(f);

					// Update font family, and return the font

					css.font_family = families[i];
					return f;
				}
			}
		}

		// We failed to find a suitable font

		if (fallbackFont == null) {

			// reload using the existing family and size

			f = this.loadFailureFont(css.font_family, css.font_size, css.font_style);
		} else {

			// map to the default family

			f = fallbackFont;
			// With no fallback, css.font_family keeps the requested family; with the fallback, it
			// is switched to the default family so later lookups match the returned font.
			css.font_family = defaultFontFamily;
		}

		if (Debug.trace) {
		}

		return f;
	}

	/**
	 * Same search order as the char[] variant, except that css must not be null and a family taken
	 * from the local cache is first mapped through getSupportedFontFamily.
	 */
	public Font getTestedFont(String text, CSSAttribs css) {

		// Returns a font capable of displaying the given string.

		// First of all try the font family specified as attribute. If
		// can not find a suitable font, then try the local cache for
		// last good fonts. If cache has no fonts as well,
		// then traverse complete list of font families. upon finding
		// a suitable font cache it in the local cache too.

		Font f = null;
		FontMetrics fm = this.getFontMetrics(css.font_family, css.font_style, css.font_size);
		f = fm.getFont();

		if (canDisplay(f, text)) {
			return f;
		}

		// Now try the local known cache list

		for (int fdx = 0; fdx < localCache.length; fdx++) {
			f = localCache[fdx];

			if (f != null && canDisplay(f, text)) {

				// let the FontCache map the family and
				// aggregate this into a Font

				css.font_family = getSupportedFontFamily(f.getFamily());
				f = getFontMetrics(css.font_family, css.font_style, css.font_size).getFont();
				return f;
			}
		}

		// Traverse the complete list of font families

		for (int idx = 0; idx < fontProviders.length; idx++) {
			String[] families = fontProviders[idx].getFontFamilies();
			for (int i = 0; i < families.length; i++) {
				f = fontProviders[idx].getFont(families[i], css.font_style, css.font_size);

				// the provider may fail to load the font

				if (f == null)
					continue;

				if (canDisplay(f, text)) {

					fm = fontProviders[idx].getFontMetrics(f);

					this.addToFontMetricsCache(families[i], css.font_style, css.font_size, fm);

					// add to the local cache - in case this font is needed for any
					// characters later on.

					addToLocalFamilyCache(f);

					css.font_family = families[i];
					return f;
				}
			}
		}

		// We failed to find a suitable font

		if (fallbackFont == null) {

			// reload using the existing family and size

			f = this.loadFailureFont(css.font_family, css.font_size, css.font_style);
		} else {

			// map to the default family

			f = fallbackFont;
			css.font_family = defaultFontFamily;
		}
		if (Debug.trace) {
		}

		return f;
	}

	private Font loadFailureFont(String family, int size, int style) {
		// If none of the normal font retrieval mechanisms works, let each
		// provider try to create the requested font to fall back on.
		// Returns null if no provider can.

		Font returnVal = null;
		for (int idx = 0; idx < fontProviders.length; idx++) {
			returnVal = fontProviders[idx].getFont(family, style, size);
			if (returnVal != null) {
				return returnVal;
			}
		}

		Debug.trace("No FontProvider able to load the fallback font family: " + family);
		return null;
	}

	/**
	 * The third argument is used as an end index, not as a count: the Latin-1 scan runs from the
	 * failing index up to it. A font is accepted when every character from the first undisplayable
	 * one onwards is at most 0xFF. Reflection failure of any kind returns true.
	 */
	private boolean canDisplay(Font f, char[] text, int start, int length) {

		// Fails when ANY character above Latin-1 cannot be displayed.
		// canDisplayUpTo() is called by reflection; if the call fails,
		// the font is assumed to be able to display anything.

		boolean goodmap = true;

		try {

			// Use Java introspection

			Class c = f.getClass();
			Method m = c.getMethod("canDisplayUpTo", new Class[] { text.getClass(), int.class, int.class });

			Object res = m.invoke(f, new Object[] { text, new Integer(start), new Integer(length) });

			// canDisplayUpTo returns -1 when everything can be displayed, otherwise the index of
			// the first character that cannot be.
			int i = ((Integer) res).intValue();

			if (i == -1) {

				// all characters can be displayed

				return true;
			} else if (i == length) {

				return true;
			}

			// Characters within Latin-1 are accepted

			for (int idx = i; idx < length; idx++) {
				if (text[idx] > MAX_ISO8859_1_CHAR) {

					goodmap = false;

					// exit from the loop

					break;
				}
			}
		} catch (Throwable t) {

			// canDisplayUpTo() could not be used, so anything will do

			if (Debug.trace && !messageShown) {
				Debug.p("canDisplay Exception in char[] Introspection test, One warning only, continuing... ");
				messageShown = true;
			}
		}
		return goodmap;
	}

	private boolean canDisplay(Font f, String text) {

		// Fails when ANY character above Latin-1 cannot be displayed.
		// canDisplayUpTo() is called by reflection; if the call fails,
		// the font is assumed to be able to display anything.

		boolean goodmap = true;
		char chr;

		try {

			// Use Java introspection

			Class c = f.getClass();
			Method m = c.getMethod("canDisplayUpTo", new Class[] { text.getClass() });
			Object res = m.invoke(f, new Object[] { text });

			int i = ((Integer) res).intValue();

			if (i == -1) {

				// all characters can be displayed

				return true;
			} else if (i == text.length()) {

				return true;
			}

			// If any character from the failing position on goes beyond
			// Latin-1 (ie ISO 8859-1), then return false.

			for (int idx = i; idx < text.length(); idx++) {
				chr = text.charAt(idx);
				if (chr > MAX_ISO8859_1_CHAR)
					return false;
			}
		} catch (Throwable t) {

			// canDisplayUpTo() could not be used, so anything will do

			if (Debug.trace && !messageShown) {
				Debug.p("canDisplay Exception in String introspection test, One warning only, continuing...  ");
				messageShown = true;
			}
		}
		return goodmap;
	}

	private void addToLocalFamilyCache(Font f) {
		// Add the callers font to the local cache if its family does NOT
		// already exist there. If the cache is full, make a new
		// cache, and dump the old one.

		String fam = f.getFamily();

		for (int idx = 0; idx < localCache.length; idx++) {
			// A null slot ends the scan, because slots fill from index 0 and are never cleared
			// individually.
			if (localCache[idx] == null) {
				localCache[idx] = f;
				return;
			} else if (fam.equals(localCache[idx].getFamily())) {
				return; // everything is fine, no need to update the existing cache...
			}
		}

		// there was no slot in the pool, new family...

		this.localCacheResets++;
		// Resetting the array drops the other four families; the new font goes in slot 0.
		localCache = new Font[LOCAL_FONT_CACHE_SIZE];

		localCache[0] = f;
	}

	float getScreenResolution() {
		return DPI;
	}

	public String getDefaultFontFamily() {
		return defaultFontFamily;
	}

	/**
	 * Returns the first name in the comma list that some provider supports, otherwise the default
	 * family. For example, "'Foo Bar', serif" is tried as Foo Bar first, then serif. Each name
	 * loses at most one quote on each side. Throws if listOfNames is null.
	 */
	String getSupportedFontFamily(String listOfNames) {

		// the list of names is a string comprised of
		// one or more font family names, separated by commas
		// used to support the CSS font-family attribute

		if (listOfNames.equals("")) {

			// the FontCache always returns something sensible

			return defaultFontFamily;
		}

		// The font families are specified by a font name, with optionally
		// enclosing quotes, and separated by commas.

		StringTokenizer st = new StringTokenizer(listOfNames, ",");

		while (st.hasMoreTokens()) {
			String fontFamily = st.nextToken().trim();

			// Look for quotes on the left

			if (fontFamily.startsWith("\"") || fontFamily.startsWith("'")) {

				fontFamily = fontFamily.substring(1, fontFamily.length());
			}

			// look for quotes on the right

			if (fontFamily.endsWith("\"") || fontFamily.endsWith("'")) {

				fontFamily = fontFamily.substring(0, fontFamily.length() - 1);
			}

			// if there was inner spaces between the quotation marks
			// want the font removed of those as well.

			fontFamily = fontFamily.trim();
			if (fontFamilySupported(fontFamily)) {
				return fontFamily;
			}
		}

		// we are in a position where the list of families
		// did not match the list of our known fonts

		return defaultFontFamily;
	}

	private boolean fontFamilySupported(String fname) {
		for (int idx = 0; idx < fontProviders.length; idx++) {
			if (fontProviders[idx].isFamilySupported(fname)) {
				return true;
			}
		}

		return false;
	}

	public static void setPrintGraphics(Graphics g) {
		_printGraphics = g;
	}

	FontMetrics getFontMetrics(String fontFamily, int fontStyle, int fontSize) {

		FontMetrics fm = null;

		// Use Printer graphics if possible

		if (_printGraphics != null) {
			// Printer metrics are never cached, so each call loads the font anew.
			Font printerFont = this.loadNewFont(fontFamily, fontStyle, fontSize, false);
			FontMetrics printerMetrics = _printGraphics.getFontMetrics(printerFont);
			if (printerMetrics != null)
				return printerMetrics;
		}

		String key = getKey(fontFamily, fontStyle, fontSize);

		fm = (FontMetrics) fontMetricsCache.get(key);
		if (fm == null) {

			this.cacheFetches++;

			// On a miss the metrics are loaded into the cache as a side effect. If no provider
			// supports the family, nothing is stored and null is returned.
			loadNewFont(fontFamily, fontStyle, fontSize, true);
			fm = (FontMetrics) fontMetricsCache.get(key);

			this.fontCreations++;
		} else {

			this.cacheFetches++;
		}
		return fm;
	}

	private Font loadNewFont(String fontFamily, int fontStyle, int fontSize, boolean addFontMetrics) {
		Font f = null;
		FontMetrics fm = null;
		for (int idx = 0; idx < fontProviders.length; idx++) {

			// attempt to load a font from one of the providers

			if (fontProviders[idx].isFamilySupported(fontFamily)) {
				f = fontProviders[idx].getFont(fontFamily, fontStyle, fontSize);
				if (f != null) {
					if (addFontMetrics) {
						fm = fontProviders[idx].getFontMetrics(f);

						if (this.traceFonts)
							this.traceFontMetrics(fm);

						// Cache up the font metric instance for future use
						// based upon fontname, fontstyle, and fontsize attributes...

						this.addToFontMetricsCache(fontFamily, fontStyle, fontSize, fm);
					}
					return f;
				}
			}
		}

		// No provider could load the font

		return fallbackFont;
	}

	private void addToFontMetricsCache(String fontFamily, int fontStyle, int fontSize, FontMetrics fontMetrics) {
		String key = getKey(fontFamily, fontStyle, fontSize);
		fontMetricsCache.put(key, fontMetrics);
	}

	public void clear() {

		// Drop all cached font metrics.

		fontMetricsCache.clear();
	}

        void setBaseFontFamily(String fontFamily) {
                defaultFontFamily = new String(fontFamily);
                loadDefault();
        }

	void setBaseFontSize(int size) {
		baseFontSize = size;
		loadDefault();
	}

	void setMinFontSize(int size) {
		minFontSize = size;
		loadDefault();
	}

	private void loadDefault() {
		fallbackFont = new Font(defaultFontFamily, defaultFontStyle, baseFontSize);
	}

	/**
	 * Level is clamped to 0..7; zoom is in 1/256 units, with 256 meaning 100%. Example: base 9,
	 * level 3 gives (9*442)>>8 = 15; zoom 128 then gives 7. minFontSize is applied only when zoom
	 * is not 256.
	 */
	int getFontSizeAbs(int fontLevel, int zoom) {
		if (fontLevel < 0) {
			fontLevel = 0;
		} else if (fontLevel > 7) {
			fontLevel = 7;
		}

		// fontSize := baseFontSize * fontMuls[fontLevel] / 256

		fontLevel = (baseFontSize * fontMuls[fontLevel]) >> 8;

		if (zoom != 256) {
			fontLevel = ((fontLevel * zoom) >> 8);
			if (fontLevel < minFontSize) {
				fontLevel = minFontSize;
			}
		}
		return fontLevel;
	}

	/**
	 * Each level scales by 307/256 (about 1.2) up or 256/307 down, with truncation at every step.
	 * Example: prevSize 10, +2 gives 11, then 13. The result is never below minFontSize.
	 */
	int getFontSizeRel(int fontLevel, int prevSize) {
		if (fontLevel == 0) {
			return prevSize;
		}
		if (fontLevel < 0) {
			for (; fontLevel < 0; fontLevel++) {
				// prevSize := prevSize * 256 / 307
				prevSize = (prevSize * 256) / 307;
			}
		} else if (fontLevel > 0) {
			for (; fontLevel > 0; fontLevel--) {
				// prevSize := prevSize * 307 / 256
				prevSize = (prevSize * 307) >> 8;
			}
		}
		if (prevSize < minFontSize) {
			prevSize = minFontSize;
		}
		return prevSize;
	}

	private String getKey(String fontFamily, int fontStyle, int fontSize) {
		// The family is lower-cased, so "Serif" and "serif" share a single cache entry.
		StringBuffer sb = (new StringBuffer(CharKit.toLowerCase(fontFamily))).append("_").append(fontStyle).append("_").append(fontSize);
		return sb.toString();
	}

}
