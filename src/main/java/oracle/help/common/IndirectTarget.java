package oracle.help.common;

import java.net.URL;

import oracle.help.library.Book;

/**
 * A target given by a topic ID, resolved through the maps of its book each time it is asked for
 * its URL, so the ID need not be mapped yet when the target is made.
 */
public class IndirectTarget extends Target
{
  public IndirectTarget(Book book, String topicID)
  {
    _book = book;
    _topicID = topicID;
  }

  public URL getURL()
  {
    // No book or no ID resolves to null.
    if (_book == null || _topicID == null)
      return null;
    return _book.mapIDToURL(_topicID);
  }

  public Book getBook()
  {
    return _book;
  }

  public String getTopicID()
  {
    return _topicID;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof IndirectTarget))
      return false;
    IndirectTarget other = (IndirectTarget) obj;
    // Books compare by identity, so targets are equal only when they share one Book object and the
    // same ID.
    return _book == other._book
           && ((_topicID == null) ? other._topicID == null : _topicID.equals(other._topicID));
  }

  public int hashCode()
  {
    // Only the ID is hashed; equal targets always share it.
    return (_topicID != null) ? _topicID.hashCode() : 0;
  }

  public String toString()
  {
    return "id:" + _topicID;
  }

  private final Book _book;
  private final String _topicID;
}
