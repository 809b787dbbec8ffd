package oracle.help.common;

import java.net.URL;

import oracle.help.library.Book;

/**
 * A topic holding its label, target, book and icons as given.
 */
public class SimpleTopic extends Topic
{
  public SimpleTopic(String label, Target target, Book book)
  {
    // No icons, so the navigator shows its defaults.
    this(label, target, book, null, null);
  }

  /**
   * @param defaultIcon the URL of the topic's icon, or null for the navigator's default
   * @param activeIcon the URL of the icon while open or expanded, or null
   */
  public SimpleTopic(String label, Target target, Book book, URL defaultIcon, URL activeIcon)
  {
    _label = label;
    _target = target;
    _book = book;
    _defaultIcon = defaultIcon;
    _activeIcon = activeIcon;
  }

  public String getLabel()
  {
    return _label;
  }

  public Target getTarget()
  {
    return _target;
  }

  public Book getBook()
  {
    return _book;
  }

  public URL getDefaultIcon()
  {
    return _defaultIcon;
  }

  public URL getActiveIcon()
  {
    return _activeIcon;
  }

  /**
   * Topics are equal when they have the same label, book and target.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof SimpleTopic))
      return false;
    SimpleTopic other = (SimpleTopic) obj;
    // The book compares by identity. Icons are not compared, so topics differing only in icons are
    // equal.
    return _book == other._book && _same(_label, other._label) && _same(_target, other._target);
  }

  public int hashCode()
  {
    // The book is left out of the hash; equal topics still hash alike since label and target must
    // match.
    return ((_label != null) ? _label.hashCode() : 0) * 31
           + ((_target != null) ? _target.hashCode() : 0);
  }

  private static boolean _same(Object a, Object b)
  {
    // Null-safe equality; two nulls count as equal.
    return (a == null) ? (b == null) : a.equals(b);
  }

  private final String _label;
  private final Target _target;
  private final Book _book;
  private final URL _defaultIcon;
  private final URL _activeIcon;
}
