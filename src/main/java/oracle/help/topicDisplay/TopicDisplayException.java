package oracle.help.topicDisplay;

/**
 * Thrown when a topic cannot be shown, for example when its ID is not mapped or no browser can be
 * created for it.  Unchecked, so showHelp and other callers need not declare it.
 */
public class TopicDisplayException extends RuntimeException {
  public TopicDisplayException(String message) {
    super(message);
  }

  /**
   * Keeps the cause, so getCause and the printed stack trace show the underlying failure.
   */
  public TopicDisplayException(String message, Throwable cause) {
    super(message, cause);
  }
}
