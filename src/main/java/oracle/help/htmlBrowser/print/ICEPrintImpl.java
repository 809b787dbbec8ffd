package oracle.help.htmlBrowser.print;

import java.awt.print.Printable;
import java.net.URL;

/**
 * Prints pages for the ICEBrowser; ICEPrintImplJava2 does it with the Java 2 printing API.
 */
public interface ICEPrintImpl
{
  /**
   * Print one page, after a print dialog. A null URL prints nothing.
   */
  public void printURL(URL url);

  /**
   * Print the pages, in order, as one print job after a print dialog. A null or empty array
   * prints nothing.
   */
  public void printURLs(URL[] urls);

  /**
   * Get a Printable that prints the pages, in order, without a dialog; null for no pages.
   */
  public Printable getPrintable(URL[] urls);
}
