package oracle.help.library;

/**
 * Thrown when the library cannot add or remove a book.
 */
public class LibraryException extends Exception
{
  public LibraryException(String message)
  {
    // The message names the book's title when there is one.
    super(message);
  }
}
