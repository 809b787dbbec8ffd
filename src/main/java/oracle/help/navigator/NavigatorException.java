package oracle.help.navigator;

/**
 * Thrown when a navigator cannot be created, for example when its type names no loadable
 * Navigator class.
 */
public class NavigatorException extends Exception
{
  public NavigatorException(String message)
  {
    super(message);
  }

  /**
   * Keeps the cause, such as a failed class load or constructor.
   */
  public NavigatorException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
