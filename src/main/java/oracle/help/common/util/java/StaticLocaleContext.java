package oracle.help.common.util.java;

import java.util.Locale;

/**
 * Holds the process-wide locale and file encoding of the help system. The locale defaults to the
 * JVM's default locale; a null encoding means the platform default charset.
 */
public class StaticLocaleContext
{
  /**
   * Returns the help locale, or the JVM default locale when none was set.
   */
  public static Locale getLocale()
  {
    // The field is read once into a local, so a concurrent setLocale(null) cannot change the value
    // between the check and the return.
    Locale locale = _locale;
    return (locale != null) ? locale : Locale.getDefault();
  }

  /**
   * Sets the help locale; null goes back to the JVM default locale.
   */
  public static void setLocale(Locale locale)
  {
    _locale = locale;
  }

  /**
   * Returns the Java encoding name for help files, or null for the platform default.
   */
  public static String getEncoding()
  {
    return _encoding;
  }

  public static void setEncoding(String encoding)
  {
    _encoding = encoding;
  }

  private StaticLocaleContext()
  {
  }

  /**
   * These fields are volatile so that a locale or encoding set on one thread is seen by the
   * others.
   */
  private static volatile Locale _locale = null;
  private static volatile String _encoding = null;
}
