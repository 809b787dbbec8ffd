package ice.pilots.html4;

/**
 * The chunk of document text the lexer has just read: <code>length</code> characters of
 * <code>buf</code> from <code>startpos</code>, decoded with the encoding <code>enc</code>. Sent
 * with the "contentLoadingProgress" property change; the buffer is the lexer's own and is only
 * valid during the notification.
 */
public final class ProgressDetail {

    /** The lexer's character buffer. */
    public char[] buf;

    /** Index in buf of the first character read. */
    public int startpos;

    /** Number of characters read. */
    public int length;

    /** Name of the encoding the characters were decoded with. */
    public String enc;
}
