package oracle.help.library;

import java.net.URL;

import oracle.help.common.AssociativeLink;
import oracle.help.common.View;
import oracle.help.common.WindowType;

/**
 * A book is one unit of help content: its topic maps, its views (the data shown by the
 * navigators), its window types and its associative links. HelpSet is the implementation that
 * reads them from a helpset file.
 */
public interface Book
{
  /**
   * Returns the URL of the topic with the given map ID, or null if no map of the book knows it.
   */
  public URL mapIDToURL(String ID);

  /**
   * Returns the name of the window type in which the given URL should be shown, or null.
   */
  public String mapURLToWindowTypeName(URL url);

  /**
   * Library uses the title only in its error messages.
   */
  public String getBookTitle();

  /**
   * Returns the views whose type (navigator class name) equals the given one, or null if none.
   */
  public View[] getViewsByType(String type);

  /**
   * Returns all views of the book, or null if it has none.
   */
  public View[] getAllViews();

  /**
   * Returns the window types of the book, or null if it defines none.
   */
  public WindowType[] getWindowTypes();

  /**
   * Returns the associative links of the book, or null if it defines none.
   */
  public AssociativeLink[] getAssociativeLinks();
}
