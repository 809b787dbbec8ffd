package oracle.help.library.helpset;

/**
 * Thrown when a helpset file, or a file it refers to, cannot be read or does not have the
 * expected form.
 */
public class HelpSetParseException extends Exception
{
  public HelpSetParseException(String message)
  {
    super(message);
  }

  /**
   * The cause keeps the URL or class-loading error behind the failure.
   */
  public HelpSetParseException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
