package oracle.help.common;

import java.net.URL;

import oracle.help.library.Book;

/**
 * A help topic as the navigators show it: a label, the target that is displayed when the topic
 * is activated, the book it belongs to, and optional icons.
 */
public abstract class Topic
{
  public abstract String getLabel();

  /**
   * Returns the target displayed for this topic, or null for a topic that only groups others
   * (such as a book entry in a table of contents).
   */
  public abstract Target getTarget();

  /**
   * Returns the book the topic comes from, or null.
   */
  public abstract Book getBook();

  /**
   * Returns the URL of the icon shown for this topic, or null for the navigator's default.
   */
  public abstract URL getDefaultIcon();

  /**
   * Returns the URL of the icon shown while the topic is open or expanded, or null.
   */
  public abstract URL getActiveIcon();

  public boolean hasTarget()
  {
    // True only when getTarget returns non-null; a grouping topic such as a book entry gives
    // false.
    return getTarget() != null;
  }

  public String toString()
  {
    String label = getLabel();
    // Never returns null, so a topic without a label shows as empty text.
    return (label != null) ? label : "";
  }
}
