package oracle.help.library;

import java.net.URL;
import java.util.ArrayList;

/**
 * The set of books a Help object shows. Topic IDs and URLs are resolved across all books, in the
 * order the books were added.
 */
public class Library
{
  public Library()
  {
  }

  /**
   * Adds a book at the end of the library.
   * @throws LibraryException if the book is null or already in the library
   */
  public synchronized void addBook(Book book) throws LibraryException
  {
    if (book == null)
      throw new LibraryException("Cannot add a null book to the library");
    if (_indexOf(book) != -1)
      throw new LibraryException("Book \"" + book.getBookTitle() +
                                 "\" is already in the library");
    // The order of adding is the order of lookup, so the earliest book that maps an ID or URL
    // wins.
    _books.add(book);
  }

  /**
   * Removes a book from the library.
   * @throws LibraryException if the book is not in the library
   */
  public synchronized void removeBook(Book book) throws LibraryException
  {
    int index = _indexOf(book);
    if (index == -1)
      throw new LibraryException("Book is not in the library: " +
                                 (book == null ? null : book.getBookTitle()));
    _books.remove(index);
  }

  /**
   * Returns the books in the order they were added, or null if the library is empty.
   */
  public synchronized Book[] getBooks()
  {
    // Callers get null, not an empty array, for an empty library.
    if (_books.isEmpty())
      return null;
    // This is a copy made under the lock, so lookups read it without holding the lock.
    return _books.toArray(new Book[_books.size()]);
  }

  public synchronized int getBookCount()
  {
    return _books.size();
  }

  /**
   * Returns the URL of the topic with the given ID from the first book that maps it, or null.
   */
  public URL mapIDToURL(String ID)
  {
    // The books are snapshotted once; adding or removing a book during a lookup does not affect
    // it.
    Book[] books = getBooks();
    if (books == null || ID == null)
      return null;
    for (int i = 0; i < books.length; i++)
    {
      URL url = books[i].mapIDToURL(ID);
      if (url != null)
        return url;
    }
    return null;
  }

  /**
   * Returns the window type name the first book that knows the URL gives for it, or null.
   */
  public String mapURLToWindowTypeName(URL url)
  {
    Book[] books = getBooks();
    if (books == null || url == null)
      return null;
    for (int i = 0; i < books.length; i++)
    {
      String name = books[i].mapURLToWindowTypeName(url);
      if (name != null)
        return name;
    }
    return null;
  }

  // Books are compared by identity, as Help does.
  private int _indexOf(Book book)
  {
    for (int i = 0; i < _books.size(); i++)
    {
      // Two equal but distinct books can both be added.
      if (_books.get(i) == book)
        return i;
    }
    return -1;
  }

  private final ArrayList<Book> _books = new ArrayList<Book>();
}
