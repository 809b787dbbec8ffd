/*
 * Finds the help-set file that best matches a locale and reads the character encoding a help-set
 * file declares. findLocalizedHelpSet builds candidate paths from a base path plus the locale's
 * language, country and variant codes, most specific first. It returns the first candidate that
 * _checkURLFileExists can actually open. determineHelpSetEncoding reads the file's XML declaration
 * through createInputStreamReader and XMLTokenizer, then maps the declared name through the static
 * _encodingMap, which mapToJavaCharset also reads. The map is filled once by the static
 * initializer, and the class offers only static methods.
 */
package oracle.help.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.common.xml.XMLToken;
import oracle.help.common.xml.XMLTokenizer;

//--------------------------------------------------------------------------
/**
 * This class defines utility methods for resolving locale paths
 */
@CodeSharingSafe("StaticInitializer")
public class LocaleUtils {
    /**
     * Joins the base path and each locale code; e.g. base "Help" with locale fr_CA yields
     * "Help_fr" and then "Help_fr_CA".
     */
    private static final String _LOCALE_CODE_SEPARATOR = "_";

  /**
   * Convenience method that calls 
   *
   * findLocalizedHelpSet(String baseURLPath, String pathExtension, Locale desiredLocale) 
   * 
   * assuming locale is current StaticLocaleContext.getLocale() 
   */
  public static final URL findLocalizedHelpSet(
    String baseURLPath, String pathExtension)
  {
    // Uses the locale held by StaticLocaleContext at call time, so the result can change with that
    // context; if it returns null, only the unlocalized base path is tried.
    return findLocalizedHelpSet(baseURLPath, pathExtension, 
                                StaticLocaleContext.getLocale());
  }
    
  //------------------------------------------------------------------------
  /**
   * Formulates the URL for a localized help set, given the base URL path and
   * the desired locale.  If it is not possible to formulate a URL which is
   * valid for opening (that is, if no appropriate .hs file can be
   * found), the routine returns a null result.
   *
   * @param baseURLPath: The full path to a help system (e.g., http://docs.example/doc/OHJ/OHJHelp).
   * @param pathExtension: The extension that should be concatenated to the 
   * fullpath (e.g., ".hs").
   * @param desiredLocale    The desired locale
   */
  public static final URL findLocalizedHelpSet(String baseURLPath, 
                                               String pathExtension, 
                                               Locale desiredLocale) {
    // Stays null until a candidate opens; each later probe is guarded by a null test, so the first
    // and most specific hit wins and less specific paths are never probed.
    URL localizedHelpURL = null;

    // Use passed-in locale.
    if (desiredLocale != null) {
      String lang    = desiredLocale.getLanguage();
      String country = desiredLocale.getCountry();
      String variant = desiredLocale.getVariant();
      // One buffer grows level by level; a toString snapshot is taken before each further append,
      // so the shorter paths remain available for the fallback probes below.
      StringBuffer testPathBuffer = new StringBuffer(baseURLPath);
      // An empty language means no localized candidate is built at all, even if the country or
      // variant is set.
      if (lang != null && lang.length() > 0) {
        testPathBuffer.append(_LOCALE_CODE_SEPARATOR);
        testPathBuffer.append(lang);
        String langPath = testPathBuffer.toString();
        // Country is only tried beneath a language, and variant only beneath a country: a locale
        // with a language and a variant but no country never probes a variant path.
        if (country != null && country.length() > 0) {
          testPathBuffer.append(_LOCALE_CODE_SEPARATOR);
          testPathBuffer.append(country);
          String langCountryPath = testPathBuffer.toString();

          if (variant != null && variant.length() > 0) {
            testPathBuffer.append(_LOCALE_CODE_SEPARATOR);
            testPathBuffer.append(variant);
            String langCountryVariantPath = testPathBuffer.toString();
            localizedHelpURL = _checkURLFileExists(langCountryVariantPath,
                                                   pathExtension);
          }

          // Reached both when the locale has no variant and when the variant file failed to open.
          if (localizedHelpURL == null) {
            localizedHelpURL = _checkURLFileExists(langCountryPath,
                                                   pathExtension);
          }
        }

        // Language-only fallback; this is also the first probe when the locale has no country.
        if (localizedHelpURL == null) {
          localizedHelpURL = _checkURLFileExists(langPath, pathExtension);
        }
      }
    }

    // If not found, try default file.
    if (localizedHelpURL == null) {
      // Unlocalized default, tried last; if it also fails to open, the method returns null, so
      // callers must handle a missing help set.
      localizedHelpURL = _checkURLFileExists(baseURLPath, pathExtension);
    }

    return localizedHelpURL;
  }


  //------------------------------------------------------------------------

  /**
   * Reads the encoding declared in the help set's XML declaration and maps
   * it to a Java encoding name. Returns null if none is found.
   */
  public static final String determineHelpSetEncoding(URL helpSetURL)
  {
    // Holds the raw name exactly as written between the quotes of the encoding attribute, before
    // any mapping.
    String ianaEncoding = null;

    Reader aReader = null;

    try {
      // Reads the file as ISO-8859-1, which maps every byte to one char, so the ASCII text of the
      // XML declaration can be scanned whatever the file's real encoding is. Opening the URL may
      // do file or network I/O; any failure lands in the catch below.
      aReader = 
        createInputStreamReader(helpSetURL.openStream(), "ISO8859_1");

      XMLTokenizer tokenizer = new XMLTokenizer(aReader);
      XMLToken token         = null;
      boolean done           = false;

      // Reads tokens only until a stopping token or end of input, so the scan usually ends at the
      // first token of type 1 or 2 or the first "?xml" token rather than reading the whole file.
      while (!done && (token = tokenizer.nextToken()) != null) {
        switch (token.getType()) {
          // Token types 1 and 2 end the scan with no encoding found.
          case 1:
          case 2:
            done = true;
            break;


          // Only tokens of type 4 are examined; tokens of any other type are passed over and the
          // loop continues.
          case 4:
            {
              String tokenValue = token.getTokenValue();
              int tokenLength   = tokenValue.length();

              // Any token starting with "?xml" ends the scan, even if it has no usable encoding
              // attribute; a type-4 token without that prefix is skipped.
              if (tokenValue != null && tokenValue.startsWith("?xml")) {
                int encodingIndex = tokenValue.indexOf("encoding");

                if (encodingIndex != -1) {
                  // The search for "=" starts just past the 8 characters of "encoding", so
                  // whitespace between the attribute name and "=" is tolerated.
                  int valueStart = tokenValue.indexOf("=", encodingIndex + 8);

                  if (valueStart != -1) {
                    valueStart++;

                    // skip leading white space
                    while(valueStart < tokenLength &&
                          Character.isWhitespace(tokenValue.charAt(valueStart)))
                    {
                      valueStart++;
                    }

                    // A declaration that ends right after "=" and its whitespace leaves valueStart
                    // at the end of the token and records no encoding.
                    if (valueStart < tokenLength) {
                      int valueEnd = -1;
                      // Only a single- or double-quoted value is accepted; an unquoted value
                      // leaves valueEnd at -1. Example: encoding = 'UTF-8' skips the space, sees
                      // the quote and takes UTF-8 up to the closing quote.
                      char c       = tokenValue.charAt(valueStart);

                      if (c == '\'') {
                        valueStart++;
                        valueEnd = tokenValue.indexOf('\'', valueStart);
                      } else if (c == '\"') {
                        valueStart++;
                        valueEnd = tokenValue.indexOf('\"', valueStart);
                      }

                      // A missing closing quote also leaves valueEnd at -1, so no encoding is
                      // recorded.
                      if (valueEnd != -1) {
                        ianaEncoding = tokenValue.substring(valueStart, 
                                                            valueEnd);
                      }
                    }
                  } // encoding valueStart != -1
                } // encoding attribute found

                done = true;
              }
            }
            break;
        } // switch
      } // while
    } catch (Exception e) {
      // Any failure, including a null URL, an unreadable stream or a tokenizer error, is treated
      // as no declared encoding rather than passed to the caller.
      ianaEncoding = null;
    } finally {
      // Closes the reader, and with it the underlying URL stream, whether or not scanning
      // succeeded; errors on close are swallowed so they cannot replace the result.
      if (aReader != null) {
        try {
          aReader.close();
        } catch (Exception ignore) { } // ignore
      }
    }
    
    String returnEncoding = null;

    // An empty declared name is treated like a missing one and yields null.
    if (ianaEncoding != null && ianaEncoding.length() > 0) {
      // The lookup uses the upper-cased name, so a declared "utf-8" and "UTF-8" both map to
      // "UTF8".
      returnEncoding = (String) _encodingMap.get(ianaEncoding.toUpperCase());
      if (returnEncoding == null) {
        // Example: a declared "UTF-16" is not a key, so it is returned as written, in its original
        // case.
        returnEncoding = ianaEncoding; // just assume std Java name
      }
    }

    return returnEncoding;
  }

  //------------------------------------------------------------------------

  public static final InputStreamReader createInputStreamReader(InputStream aStream,
                                                                String  encoding)
  {
    InputStreamReader aReader = null;
    
    // A null encoding skips straight to the reader built with the platform default charset.
    if (encoding != null) {
      try {
        // An encoding name the JVM does not support is not an error here; the catch below leads to
        // the default-charset reader. Only UnsupportedEncodingException is caught, so any other
        // exception from the constructor reaches the caller.
        aReader = new InputStreamReader(aStream, encoding);
      } catch (UnsupportedEncodingException ex) {
        aReader = null;
      }
    }
    
    if (aReader == null) {
      // Default-charset fallback, used for a null or unsupported encoding name, so a reader over
      // aStream is returned in both cases.
      aReader = new InputStreamReader(aStream);
    }

    return aReader; 
  }



  //------------------------------------------------------------------------
  
  private static final URL _checkURLFileExists(String testURLPath,
                                               String pathExtension)

  {
    URL resultURL = null;

    try {
      // A null extension leaves the path unchanged before the URL is built.
      String combinedPath = testURLPath;

      if (pathExtension != null) {
        // An extension that starts with "." is a plain suffix, e.g. "Help_fr" + ".hs" gives
        // "Help_fr.hs", and the joined string then goes through Canonicalizer.fixSeparators; any
        // other extension is joined as a further path element with Canonicalizer.appendFileToPath.
        if (pathExtension.startsWith(".")) {
          combinedPath += pathExtension;
          combinedPath = Canonicalizer.fixSeparators(combinedPath);
        } else {
          combinedPath = Canonicalizer.appendFileToPath(combinedPath, 
                                                        pathExtension);
        }
      }

      // A malformed URL string throws here; the catch below turns that into a null result.
      resultURL = new URL(combinedPath);

      // Tests existence by opening the resource and closing it at once, so each probe costs a real
      // file or network access, and anything that cannot be opened, for any reason, counts as
      // absent.
      resultURL.openStream().close();
    } catch (Exception e) {
      resultURL = null;
    }

    return resultURL; 
  }

  //------------------------------------------------------------------------

  public static String mapToJavaCharset(String charset)
  {
    // Unlike determineHelpSetEncoding, this looks the name up exactly as given, with no
    // upper-casing, so "UTF-8" maps to "UTF8" while "utf-8" is returned unchanged. A null charset
    // matches no entry and is returned as null.
    String ret = (String) _encodingMap.get(charset);
    if (ret != null)
      return ret;
    return charset;
  }
  
  // Maps IANA charset names to Java encoding names.
  @CodeSharingSafe("MutableStaticField")
  private static final HashMap _encodingMap = new HashMap();
  static {
    // Runs once when the class loads. Keys are alias names as written, and many aliases share one
    // Java encoding name, e.g. "US-ASCII", "CP367" and "ISO646-US" all give "ASCII". In this class
    // the map is only read after this point.
    _encodingMap.put("ASCII", "ASCII");
    _encodingMap.put("US-ASCII", "ASCII");
    
    _encodingMap.put("ANSI_X3.4-1986", "ASCII");
    _encodingMap.put("US", "ASCII");
    _encodingMap.put("CP367", "ASCII");
    _encodingMap.put("CSASCII", "ASCII");
    _encodingMap.put("IBM367", "ASCII");
    _encodingMap.put("ISO-IR-6", "ASCII");
    _encodingMap.put("ISO_646.IRV:1991", "ASCII");
    _encodingMap.put("ISO646-US", "ASCII");
    _encodingMap.put("ANSI_X3.4-1968", "ASCII");
    
    // This block maps the name and its aliases to ISO8859_1, so a declaration such as
    // encoding="latin1" maps to ISO8859_1 once it is upper-cased.
    _encodingMap.put("ISO-8859-1", "ISO8859_1");
    
    _encodingMap.put("ISO_8859-1", "ISO8859_1");
    _encodingMap.put("ISO_8859-1:1987", "ISO8859_1");
    _encodingMap.put("ISO-IR-100", "ISO8859_1");
    _encodingMap.put("LATIN1", "ISO8859_1");
    _encodingMap.put("L1", "ISO8859_1");
    _encodingMap.put("IBM819", "ISO8859_1");
    _encodingMap.put("CP819", "ISO8859_1");
    _encodingMap.put("CSISOLATIN1", "ISO8859_1");
    
    _encodingMap.put("ISO-8859-2", "ISO8859_2");
    
    _encodingMap.put("ISO_8859-2", "ISO8859_2");
    _encodingMap.put("ISO_8859-2:1987", "ISO8859_2");
    _encodingMap.put("ISO8859-2", "ISO8859_2");
    _encodingMap.put("ISO-IR-101", "ISO8859_2");
    _encodingMap.put("LATIN2", "ISO8859_2");
    _encodingMap.put("L2", "ISO8859_2");
    _encodingMap.put("CSISOLATIN2", "ISO8859_2");
    
    _encodingMap.put("ISO-8859-3", "ISO8859_3");
    
    _encodingMap.put("ISO_8859-3", "ISO8859_3");
    _encodingMap.put("ISO_8859-3:1988", "ISO8859_3");
    _encodingMap.put("ISO-IR-109", "ISO8859_3");
    _encodingMap.put("LATIN3", "ISO8859_3");
    _encodingMap.put("L3", "ISO8859_3");
    _encodingMap.put("CSISOLATIN3", "ISO8859_3");
    
    _encodingMap.put("ISO-8859-4", "ISO8859_4");
    
    _encodingMap.put("ISO_8859-4", "ISO8859_4");
    _encodingMap.put("ISO_8859-4:1988", "ISO8859_4");
    _encodingMap.put("ISO-IR-110", "ISO8859_4");
    _encodingMap.put("LATIN4", "ISO8859_4");
    _encodingMap.put("L4", "ISO8859_4");
    _encodingMap.put("CSISOLATIN4", "ISO8859_4");
    
    _encodingMap.put("ISO-8859-5", "ISO8859_5");
    
    _encodingMap.put("ISO_8859-5", "ISO8859_5");
    _encodingMap.put("ISO_8859-5:1988", "ISO8859_5");
    _encodingMap.put("ISO-IR-144", "ISO8859_5");
    _encodingMap.put("CYRILLIC", "ISO8859_5");
    _encodingMap.put("CSISOLATINCYRILLIC", "ISO8859_5");
    
    _encodingMap.put("ISO-8859-6", "ISO8859_6");
    
    _encodingMap.put("ISO_8859-6", "ISO8859_6");
    _encodingMap.put("ISO_8859-6:1987", "ISO8859_6");
    _encodingMap.put("ISO-IR-127", "ISO8859_6");
    _encodingMap.put("ECMA-114", "ISO8859_6");
    _encodingMap.put("ARABIC", "ISO8859_6");
    _encodingMap.put("ASMO-708", "ISO8859_6");
    _encodingMap.put("CSISOLATINARABIC", "ISO8859_6");
    _encodingMap.put("CSISO88596I", "ISO8859_6");
    _encodingMap.put("ISO-8859-6-I", "ISO8859_6");
    _encodingMap.put("ISO_8859-6-I", "ISO8859_6");
    
    _encodingMap.put("ISO-8859-7", "ISO8859_7");
    _encodingMap.put("ISO_8859-7", "ISO8859_7");
    _encodingMap.put("ISO_8859-7:1987", "ISO8859_7");
    _encodingMap.put("ISO-IR-126", "ISO8859_7");
    _encodingMap.put("ECMA-118", "ISO8859_7");
    _encodingMap.put("ELOT_928", "ISO8859_7");
    _encodingMap.put("GREEK", "ISO8859_7");
    _encodingMap.put("GREEK8", "ISO8859_7");
    _encodingMap.put("CSISOLATINGREEK", "ISO8859_7");
    
    _encodingMap.put("ISO-8859-8", "ISO8859_8");
    _encodingMap.put("ISO_8859-8", "ISO8859_8");
    _encodingMap.put("ISO_8859-8:1988", "ISO8859_8");
    _encodingMap.put("ISO-IR-138", "ISO8859_8");
    _encodingMap.put("HEBREW", "ISO8859_8");
    _encodingMap.put("VISUAL", "ISO8859_8");
    _encodingMap.put("ISO-8859-8 VISUAL", "ISO8859_8");
    _encodingMap.put("CSISOLATINHEBREW", "ISO8859_8");
    _encodingMap.put("CSISO88598I", "ISO8859_8");
    _encodingMap.put("ISO-8859-8-I", "ISO8859_8");
    
    _encodingMap.put("ISO-8859-9", "ISO8859_9");
    
    _encodingMap.put("ISO_8859-9", "ISO8859_9");
    _encodingMap.put("ISO_8859-9:1989", "ISO8859_9");
    _encodingMap.put("ISO-IR-148", "ISO8859_9");
    _encodingMap.put("LATIN5", "ISO8859_9");
    _encodingMap.put("L5", "ISO8859_9");    
    _encodingMap.put("CSISOLATIN5", "ISO8859_9");
    
    _encodingMap.put("BIG5", "Big5");
    _encodingMap.put("CSBIG5", "Big5");
    _encodingMap.put("X-X-BIG5", "Big5");
    
    
    // EBCDIC-family names map to Java's Cp-prefixed code-page names; the bare name "EBCDIC" maps
    // to Cp037.
    _encodingMap.put("EBCDIC", "Cp037");
    _encodingMap.put("EBCDIC-CP-US", "Cp037");
    _encodingMap.put("EBCDIC-CP-CA", "Cp037");
    _encodingMap.put("EBCDIC-CP-NL", "Cp037");
    _encodingMap.put("EBCDIC-CP-WT", "Cp037");
    _encodingMap.put("IBM037", "Cp037");
    _encodingMap.put("CP037", "Cp037");
    _encodingMap.put("CSIBM037", "Cp037");
    _encodingMap.put("IBM273", "Cp273");
    _encodingMap.put("CP273", "Cp273");
    _encodingMap.put("CSIBM273", "Cp273");
    
    _encodingMap.put("EBCDIC-CP-DK", "Cp277");
    _encodingMap.put("EBCDIC-CP-NO", "Cp277");
    _encodingMap.put("IBM277", "Cp277");
    _encodingMap.put("CSIBM277", "Cp277");
    
    _encodingMap.put("EBCDIC-CP-FI", "Cp278");
    _encodingMap.put("EBCDIC-CP-SE", "Cp278");
    _encodingMap.put("IBM278", "Cp278");
    _encodingMap.put("CP278", "Cp278");
    _encodingMap.put("CSIBM278", "Cp278");
    
    _encodingMap.put("EBCDIC-CP-IT", "Cp280");
    _encodingMap.put("IBM280", "Cp280");
    _encodingMap.put("CP280", "Cp280");
    _encodingMap.put("CSIBM280", "Cp280");
    
    _encodingMap.put("EBCDIC-CP-ES", "Cp284");
    _encodingMap.put("IBM284", "Cp284");
    _encodingMap.put("CP284", "Cp284");
    _encodingMap.put("CSIBM284", "Cp284");
    
    _encodingMap.put("EBCDIC-CP-GB", "Cp285");
    _encodingMap.put("IBM285", "Cp285");
    _encodingMap.put("CP285", "Cp285");
    _encodingMap.put("CSIBM285", "Cp285");
    
    _encodingMap.put("EBCDIC-CP-FR", "Cp297");
    _encodingMap.put("IBM297", "Cp297");
    _encodingMap.put("CP297", "Cp297");
    _encodingMap.put("CSIBM297", "Cp297");
    
    _encodingMap.put("EBCDIC-CP-AR1", "Cp420");
    _encodingMap.put("IBM420", "Cp420");
    _encodingMap.put("CP420", "Cp420");
    _encodingMap.put("CSIBM420", "Cp420");
    
    _encodingMap.put("EBCDIC-CP-HE", "Cp424");
    _encodingMap.put("IBM424", "Cp424");
    _encodingMap.put("CP424", "Cp424");
    _encodingMap.put("CSIBM424", "Cp424");
    
    // Bare numeric aliases such as "437" and "850" are keys too, so a declaration of
    // encoding="850" maps to Cp850.
    _encodingMap.put("IBM437", "Cp437");
    _encodingMap.put("CP437", "Cp437");
    _encodingMap.put("437", "Cp437");
    _encodingMap.put("CSPC8CODEPAGE437", "Cp437");
    
    _encodingMap.put("EBCDIC-CP-BE", "Cp500");
    _encodingMap.put("EBCDIC-CP-CH", "Cp500");
    _encodingMap.put("IBM500", "Cp500");
    _encodingMap.put("CP500", "Cp500");
    _encodingMap.put("CSIBM500", "Cp500");
    
    _encodingMap.put("IBM775", "Cp775");
    _encodingMap.put("CP775", "Cp775");
    _encodingMap.put("CSPC775BALTIC", "Cp775");
    
    _encodingMap.put("IBM850", "Cp850");
    _encodingMap.put("CP850", "Cp850");
    _encodingMap.put("850", "Cp850");
    _encodingMap.put("CSPC850MULTILINGUAL", "Cp850");
    
    _encodingMap.put("IBM852", "Cp852");
    _encodingMap.put("852", "Cp852");
    _encodingMap.put("CP852", "Cp852");
    _encodingMap.put("CSPCP852", "Cp852");
    
    _encodingMap.put("IBM855", "Cp855");
    _encodingMap.put("CP855", "Cp855");
    _encodingMap.put("855", "Cp855");
    _encodingMap.put("CSIBM855", "Cp855");
    _encodingMap.put("IBM857", "Cp857");
    _encodingMap.put("CP857", "Cp857");
    _encodingMap.put("857", "Cp857");
    _encodingMap.put("CSIBM857", "Cp857");
    
    _encodingMap.put("IBM00858", "Cp858");
    _encodingMap.put("CCSID00858", "Cp858");
    _encodingMap.put("CP00858", "Cp858");
    _encodingMap.put("PC-Multilingual-850+euro", "Cp858");
    
    _encodingMap.put("IBM860", "Cp860");
    _encodingMap.put("CP860", "Cp860");
    _encodingMap.put("860", "Cp860");
    _encodingMap.put("CSIBM860", "Cp860");
    
    _encodingMap.put("IBM861", "Cp861");
    _encodingMap.put("CP861", "Cp861");
    _encodingMap.put("861", "Cp861");
    _encodingMap.put("CSIBM861", "Cp861");
    _encodingMap.put("CP-IS", "Cp861");
    
    _encodingMap.put("IBM862", "Cp862");
    _encodingMap.put("CP862", "Cp862");
    _encodingMap.put("862", "Cp862");
    _encodingMap.put("CSPC862LATINHEBREW", "Cp862");
    
    _encodingMap.put("IBM863", "Cp863");
    _encodingMap.put("CP863", "Cp863");
    _encodingMap.put("863", "Cp863");
    _encodingMap.put("CSIBM863", "Cp863");
    
    _encodingMap.put("IBM864", "Cp864");
    _encodingMap.put("CP864", "Cp864");
    _encodingMap.put("CSIBM864", "Cp864");
    
    _encodingMap.put("IBM865", "Cp865");
    _encodingMap.put("CP865", "Cp865");
    _encodingMap.put("865", "Cp865");
    _encodingMap.put("CSIBM865", "Cp865");
    
    _encodingMap.put("IBM866", "Cp866");
    _encodingMap.put("866", "Cp866");
    _encodingMap.put("CP866", "Cp866");
    _encodingMap.put("CSIBM866", "Cp866");
    
    _encodingMap.put("IBM868", "Cp868");
    _encodingMap.put("CP868", "Cp868");
    _encodingMap.put("CP-AR", "Cp868");
    _encodingMap.put("CSIBM868", "Cp868");
    
    _encodingMap.put("IBM869", "Cp869");
    _encodingMap.put("CP869", "Cp869");
    _encodingMap.put("869", "Cp869");
    _encodingMap.put("CP-GR", "Cp869");
    _encodingMap.put("CSIBM869", "Cp869");
    
    _encodingMap.put("EBCDIC-CP-ROECE", "Cp870");
    _encodingMap.put("EBCDIC-CP-YU", "Cp870");
    _encodingMap.put("IBM870", "Cp870");
    _encodingMap.put("CP870", "Cp870");
    _encodingMap.put("CSIBM870", "Cp870");
    
    _encodingMap.put("EBCDIC-CP-IS", "Cp871");
    _encodingMap.put("IBM871", "Cp871");
    _encodingMap.put("CP871", "Cp871");
    _encodingMap.put("CSIBM871", "Cp871");
    
    _encodingMap.put("EBCDIC-CP-AR2", "Cp918");
    _encodingMap.put("IBM918", "Cp918");
    _encodingMap.put("CP918", "Cp918");
    _encodingMap.put("CSIBM918", "Cp918");
    
    _encodingMap.put("IBM1026", "Cp1026");
    _encodingMap.put("CP1026", "Cp1026");
    _encodingMap.put("CSIBM1026", "Cp1026");
    
    // Entries in this range include lower-case keys such as "ebcdic-us-37+euro"; mapToJavaCharset
    // matches them only when the name is passed in exactly that case.
    _encodingMap.put("IBM01140", "Cp1140");
    _encodingMap.put("CCSID01140", "Cp1140");
    _encodingMap.put("CP01140", "Cp1140");
    _encodingMap.put("ebcdic-us-37+euro", "Cp1140");
    
    _encodingMap.put("IBM01141", "Cp1141");
    _encodingMap.put("CCSID01141", "Cp1141");
    _encodingMap.put("CP01141", "Cp1141");
    _encodingMap.put("ebcdic-de-273+euro", "Cp1141");
    
    _encodingMap.put("IBM01142", "Cp1142");
    _encodingMap.put("CCSID01142", "Cp1142");
    _encodingMap.put("CP01142", "Cp1142");
    _encodingMap.put("ebcdic-dk-277+euro", "Cp1142");
    _encodingMap.put("ebcdic-no-277+euro", "Cp1142");
    
    _encodingMap.put("IBM01143", "Cp1143");
    _encodingMap.put("CCSID01143", "Cp1143");
    _encodingMap.put("CP01143", "Cp1143");
    _encodingMap.put("ebcdic-fi-278+euro", "Cp1143");
    _encodingMap.put("ebcdic-se-278+euro", "Cp1143");
    
    _encodingMap.put("IBM01144", "Cp1144");
    _encodingMap.put("CCSID01144", "Cp1144");
    _encodingMap.put("CP01144", "Cp1144");
    _encodingMap.put("ebcdic-it-280+euro", "Cp1144"); 
    
    _encodingMap.put("IBM01145", "Cp1145");
    _encodingMap.put("CCSID01145", "Cp1145");
    _encodingMap.put("CP01145", "Cp1145");
    _encodingMap.put("ebcdic-es-284+euro", "Cp1145");
    
    _encodingMap.put("IBM01146", "Cp1146");
    _encodingMap.put("CCSID01146", "Cp1146");
    _encodingMap.put("CP01146", "Cp1146");
    _encodingMap.put("ebcdic-gb-285+euro", "Cp1146");
    
    _encodingMap.put("IBM01147", "Cp1147");
    _encodingMap.put("CCSID01147", "Cp1147");
    _encodingMap.put("CP01147", "Cp1147");
    _encodingMap.put("ebcdic-fr-297+euro", "Cp1147");
    
    _encodingMap.put("IBM01148", "Cp1148");
    _encodingMap.put("CCSID01148", "Cp1148");
    _encodingMap.put("CP01148", "Cp1148");
    _encodingMap.put("ebcdic-international-500+euro", "Cp1148"); 
    
    _encodingMap.put("IBM01149", "Cp1149");
    _encodingMap.put("CCSID01149", "Cp1149");
    _encodingMap.put("CP01149", "Cp1149");
    _encodingMap.put("ebcdic-is-871+euro", "Cp1149");
    
    _encodingMap.put("WINDOWS-1250", "Cp1250");
    _encodingMap.put("x-CP1250", "Cp1250");
    
    _encodingMap.put("WINDOWS-1251", "Cp1251");
    _encodingMap.put("X-CP1251", "Cp1251");
    
    _encodingMap.put("WINDOWS-1252", "Cp1252");
    _encodingMap.put("WINDOWS-1253", "Cp1253");
    _encodingMap.put("WINDOWS-1254", "Cp1254");
    _encodingMap.put("WINDOWS-1255", "Cp1255");
    _encodingMap.put("LOGICAL", "Cp1255");
    _encodingMap.put("WINDOWS-1256", "Cp1256");
    _encodingMap.put("WINDOWS-1257", "Cp1257");
    _encodingMap.put("WINDOWS-1258", "Cp1258");
    
    // Several Chinese, Japanese and Korean aliases collapse onto the EUC_* Java names, e.g.
    // "GB2312" and "CHINESE" both give EUC_CN.
    _encodingMap.put("GB2312", "EUC_CN");
    _encodingMap.put("CHINESE", "EUC_CN");
    _encodingMap.put("CSGB2312", "EUC_CN");
    _encodingMap.put("CSISO58GB231280", "EUC_CN");
    _encodingMap.put("GB_2312-80", "EUC_CN");
    _encodingMap.put("ISO-IR-58", "EUC_CN");
    _encodingMap.put("EUC-CN", "EUC_CN");
    
    _encodingMap.put("EUC-JP", "EUC_JP");
    _encodingMap.put("CSEUCPKDFMTJAPANESE", "EUC_JP");
    _encodingMap.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE", "EUC_JP");
    _encodingMap.put("X-EUC", "EUC_JP");
    _encodingMap.put("X-EUC-JP", "EUC_JP");
    
    _encodingMap.put("KS_C_5601-1987", "EUC_KR");
    _encodingMap.put("EUC-KR", "EUC_KR");
    _encodingMap.put("KOREAN", "EUC_KR");
    _encodingMap.put("KS_C_5601", "EUC_KR");
    _encodingMap.put("CSKSC56011987", "EUC_KR");
    _encodingMap.put("CSEUC-KR", "EUC_KR");
    
    _encodingMap.put("EUC-TW", "EUC_TW");
    
    _encodingMap.put("GBK", "GBK");
    
    _encodingMap.put("ISO-2022-CN", "ISO2022CN");
    _encodingMap.put("CSISO2022CN", "ISO2022CN");
    
    _encodingMap.put("ISO-2022-KR", "ISO2022KR");
    _encodingMap.put("CSISO2022KR", "ISO2022KR");
    
    _encodingMap.put("ISO-2022-JP", "ISO2022JP");
    _encodingMap.put("CSISO2022JP", "ISO2022JP");
    
    _encodingMap.put("KOI8-R", "KOI8_R");
    _encodingMap.put("CSKOI8R", "KOI8_R");
    _encodingMap.put("KOI", "KOI8_R");
    
    _encodingMap.put("MACINTOSH", "MACROMAN");
    _encodingMap.put("MAC", "MACROMAN");
    _encodingMap.put("CSMACINTOSH", "MACROMAN");
    
    _encodingMap.put("WINDOWS-874", "MS874");
    _encodingMap.put("TIS-620", "TIS620");    
    // Shift_JIS and its aliases map to the Java name MS932.
    _encodingMap.put("SHIFT_JIS", "MS932");
    _encodingMap.put("MS_KANJI", "MS932");
    _encodingMap.put("X-MS-CP932", "MS932");
    _encodingMap.put("X-SJIS", "MS932");
    _encodingMap.put("CSSHIFTJIS", "MS932");
    _encodingMap.put("CSWINDOWS31J", "MS932");

    _encodingMap.put("WINDOWS-949", "MS949");
    _encodingMap.put("WINDOWS-950", "MS950");

    // UTF-8 and its aliases map to the Java name UTF8, which determineHelpSetEncoding returns for
    // a file that declares UTF-8.
    _encodingMap.put("UTF-8", "UTF8");
    _encodingMap.put("UNICODE-1-1-UTF-8", "UTF8");
    _encodingMap.put("UNICODE-2-0-UTF-8", "UTF8");
    _encodingMap.put("X-UNICODE-2-0-UTF-8", "UTF8");
  }
  
  /**
   * The private constructor keeps the class from being instantiated, since it offers only static
   * methods.
   */
  private LocaleUtils() { }
  
  
}
