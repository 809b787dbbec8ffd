package ice.pilots.html4;

import ice.debug.Debug;
import ice.dombase.LexBase;
import ice.util.encoding.CharIO;
import ice.util.io.LazyCachedInputStream;
import ice.util.io.MarkerInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 *  Lexical analyzer for HTML documents
 *
 */
final class Lex2 extends LexBase
{

    /** The encoding requested by the incoming meta information, applied
        once the root lexer restores its buffer. */
    private String requestedEncoding;

    /** The current encoding for parsing the input source */
    String curEncoding;

    /** Set when the encoding is hardwired and cannot be changed (e.g. by
        meta tags) */
    private boolean lockedEncoding = false;

    /** The size of the pre-scan buffer. */
    private static int PRESCAN_BUFFER = 2048;

    // Get initial PRESCAN_BUFFER size from system property, if defined
    static
    {
        try
        {
            String encodingScanSize =
                System.getProperty( "ice.browser.encodingScanSize" );

            // A missing property gives null, and parseInt then throws, so the catch also covers
            // the unset case and keeps the 2048 default.
            PRESCAN_BUFFER = Integer.parseInt( encodingScanSize );
        }
        catch( Throwable t )
        {
            // Catching Throwable also covers a SecurityException from getProperty, so any failure
            // falls back to the default size.
            PRESCAN_BUFFER = 2048;
        }
    }

    /** The character buffer size */
    private static final int CHAR_BUFFER_SIZE = 4096;

    /** The marked input stream. Only available while reading the source stream. */
    private MarkerInputStream markerStream;

    /** The cached input stream. Only available while reading the source stream. */
    private LazyCachedInputStream cachedStream;

    /** Reference to the progress detail structure kept to avoid creating the
        same instance over and over again. */
    private final ProgressDetail progDet = new ProgressDetail();




    Lex2( LexCallback callback )
    {
        super( callback );
        this.char_buf = new char[ CHAR_BUFFER_SIZE ];
    }


////////////////////////////////////////////////////////////////////////



    /**
     *  Append generated content.
     *
     *  The argument can be any StringBuffer. In some places the script module
     *  uses a StringBuffer to collect portions of the filtered document, and
     *  then it presents control to Lexer.
     */
    void appendGeneratedContent( StringBuffer sb )
    {
        int n = sb.length();

        if ( n != 0 )
        {
            // Prepare the target buffer to hold the appended content
            makeRoomForGeneratedContent( n );
            // The copy lands at bufEnd, which makeRoomForGeneratedContent has just ensured has at
            // least n free chars after it.
            sb.getChars( 0, n, this.char_buf, bufEnd );

            bufEnd += n;
        }
    }


    /**
     *  Append generated content given as a String.
     */
    public void appendGeneratedContent( String s )
    {
        int n = s.length();

        if ( n != 0 )
        {
            // Prepare the target buffer to hold the appended content
            makeRoomForGeneratedContent( n );
            s.getChars( 0, n, this.char_buf, bufEnd );

            bufEnd += n;
        }
    }


    /**
     *  Make room for the generated content.
     *
     *  Lexer is accumulating generated content and generated content is
     *  inserted immediately after the element that generated it. For example,
     *  if a script has the following structure:
     *
     *  <pre>
     *      ...
     *      [1]
     *      &lt;script&gt;
     *          document.write( "some " );
     *      &lt;/script&gt;
     *      [2]
     *      &lt;script&gt;
     *          document.write( "random" );
     *      &lt;/script&gt;
     *      [3]
     *      ...
     *  </pre>
     *
     *  then we need to have a place to accumulate the generated content, which
     *  in the end should look like this:
     *
     *  <pre>
     *      ...
     *      &lt;script&gt;
     *          document.write( "some " );
     *      &lt;/script&gt;
     *      some random
     *      &lt;script&gt;
     *          document.write( "random" );
     *      &lt;/script&gt;
     *      ...
     *  </pre>
     *
     *  So before letting the script generate its content, make room for the
     *  content that the script is going to generate.
     *
     * @param spaceSize
     *         the size of the space that should be made available right after
     *         the current valid part of the char buffer.
     */
    private void makeRoomForGeneratedContent( int spaceSize )
    {
        int capacity = this.char_buf.length;
        int new_end = bufEnd + spaceSize;

        if ( new_end > capacity )
        {
            // Only chars from mark onward are kept; anything before mark has already been consumed
            // and is dropped when the buffer is compacted.
            int length = bufEnd - mark;
            int new_length = length + spaceSize;

            // If the live part plus the new content fits, sliding it to the front reuses the array
            // instead of allocating a new one.
            if ( new_length <= capacity )
            {
                // Shift the current content to the start of the buffer.
                System.arraycopy( this.char_buf, mark, this.char_buf, 0, length );
            }
            else    // allocate a new char array
            {
                // Double allocation strategy
                capacity *= 2;
                // Doubling may still fall short for a large insertion. For example, with capacity
                // 4096, 100 live chars and 9000 new chars, doubling gives 8192, so the new length
                // of 9100 is used instead.
                if ( new_length > capacity ) capacity = new_length;

                char[] tmp = new char[ capacity ];
                System.arraycopy( this.char_buf, mark, tmp, 0, length );

                this.char_buf = tmp;
            }

            // After either branch the live content starts at index 0, so mark and bufEnd are
            // rebased to match.
            mark = 0;
            bufEnd = length;
        }
    }


////////////////////////////////////////////////////////////////////////



    /**
     *  Release the streams used in the tokenizing process of the source
     *  input stream.
     */
    private void cleanUp() throws IOException
    {
        if ( this.markerStream != null )
        {
            this.markerStream = null;
        }

        if ( this.cachedStream != null )
        {
            this.cachedStream = null;
        }
    }

    /**
     *  Close the lexer, release all resources held by it.
     */
    public void close() throws IOException
    {
        cleanUp();

        super.close();
    }


////////////////////////////////////////////////////////////////////////

// The following 5 methods delegate to the marked input stream. They are
// necessary to support detection of meta encoding declaration in the
// document - whereupon a switch to a new encoding is made by restoring the
// original document stream (which remained saved in a large enough buffer
// during the pre-encoding scanning) with the new encoding, and reparsing the
// document from the beginning.

    public int available() throws IOException
    {
        // These delegates read markerStream, which is null after cleanUp or before setInputStream,
        // so they work only while the source stream is being read.
        return markerStream.available();
    }

    public int read() throws IOException
    {
        return markerStream.read();
    }

    public int read( byte b[] ) throws IOException
    {
        return markerStream.read( b );
    }

    public int read( byte b[], int off, int len ) throws IOException
    {
        return markerStream.read( b, off, len );
    }

    public long skip( long n ) throws IOException
    {
        return markerStream.skip( n );
    }


////////////////////////////////////////////////////////////////////////


    /**
     *  Set the original input stream.
     */
    void setInputStream( InputStream in, String enc )
    {
        // sourceInputStream being non-null is what later allows an encoding change to rewind and
        // reparse.
        this.sourceInputStream = in;

        // Reuse the stream directly if it already supports marking,
        // otherwise wrap it in a cache that can be rewound.
        if ( in instanceof MarkerInputStream )
        {
            this.markerStream = (MarkerInputStream) in;
        }
        else
        {
            this.cachedStream =
                new LazyCachedInputStream( in, PRESCAN_BUFFER );

            this.markerStream =
                new MarkerInputStream( this.cachedStream );
        }

        // The mark is set before any reader consumes bytes, so reset can return to the very first
        // byte of the document.
        this.markerStream.mark();

        // Begin tokenizing the incoming character stream
        //
        if ( enc == null ) enc = CharIO.getDefaultEncoding();

        // The reader is built over this lexer rather than over the raw stream, so every byte
        // passes through markerStream and stays rewindable.
        changeEncoding( enc );
    }

    /**
     *  Get the current encoding as a string.
     */
    String getEncoding()
    {
        return this.curEncoding;
    }

    /**
     *  After having parsed the signature segment, we have a chance to deal
     *  with the new encoding. Return true if a change of encoding was
     *  requested.
     */
    boolean applyEncodingChange( String newEncoding )
    {
        // False means the request was ignored: the encoding is locked, is unchanged, or there is
        // no source stream to rewind.
        boolean result = false;

        // curEncoding holds the reader's canonical name, so the comparison resolves both names
        // to charsets and a differently spelled alias of the same charset is not a change.
        if( ! this.lockedEncoding &&
            ! isSameEncoding( newEncoding, this.curEncoding ) &&
            this.sourceInputStream != null )
        {
            // Do not reset anything here; just request that the reset is
            // done when the root lexer restores its buffer.
            this.requestedEncoding = newEncoding;
            result = true;
        }

        return result;
    }

    /**
     *  Tell whether the requested encoding names the same charset as the current one.
     */
    private static boolean isSameEncoding( String requested, String current )
    {
        if ( requested.equals( current ) ) return true;
        requested = cleanEncoding( requested );
        if ( requested == null || current == null ) return false;
        try
        {
            return Charset.forName( requested ).equals( Charset.forName( current ) );
        }
        catch( RuntimeException e )
        {
            return false;
        }
    }

    /**
     *  Set the encoding as locked or unlocked. Locked encoding, e.g. such set
     *  by the server, can not be altered.
     */
    void setLockedEncoding( boolean lockedEncoding )
    {
        this.lockedEncoding = lockedEncoding;
    }

    /**
     *  Reinitialize with a new encoding.
     */
    private void doEncodingChange( String newEncoding )
    {
        if ( this.sourceInputStream != null )
        {
            // The reset comes before the new reader is installed; both rely on markerStream, which
            // must still be set at this point.
            try
            {
                this.markerStream.reset();
            }
            catch( IOException e )
            {
// A failed reset is reported and the change is abandoned, so parsing goes on from the current
// stream position with the current reader and buffers.
if ( Debug.ex ) Debug.ex( e );
                return;
            }

            changeEncoding( newEncoding );

            // Rewind to the beginning of text and clear buffers and indexes
            this.mark = 0;
            this.bufEnd = 0;
            // All lexer positions are reset so that the reparse starts as if the document had
            // never been read.
            this.lexerState = 0;
            this.done = false;
            // Inform the external world no characters have been read yet
            this.inputReadProgress = 0;
            this.lineNumber = 0;
        }
    }


////////////////////////////////////////////////////////////////////////


/**
 *  Change the encoding of the input stream. The input stream changes as
 *  well, together with the reader wrapping it.
 *
 *  @param  enc the encoding - a canonical name
 */
private void changeEncoding( String enc )
{
    // cleanEncoding may return null, which is passed on to createInputStreamReader as is.
    enc = cleanEncoding( enc );

    // Create a reader that attempts to use the encoding requested; the
    // reader still may fail to select such the requested encoding.
    Reader converter = CharIO.createInputStreamReader( this, enc );

    if ( converter == null )     // not supported at all
    {
        // Latin-1 is the last resort when the requested encoding yields no reader at all.
        enc = "ISO8859_1";
        converter = CharIO.createInputStreamReader( this, enc );
    }

    if ( converter instanceof InputStreamReader )
    {
        // The reader's own name for the charset is recorded, so curEncoding may differ in spelling
        // from the name that was requested.
        enc = (( InputStreamReader ) converter).getEncoding();
    }

    this.curEncoding = enc;
    setReader( converter );
}


/**
 *  Clean up and return the encoding. More specifically,
 *  <code>enc</code> can be expressed also as <code>"iso-8859-1"</code>,
 *  and <code>"'iso-8859-1'"</code> and all three are equivalent.
 *
 *  @param  enc the encoding as a String
 *  @return
 *      The clean encoding - trimmed off existing quotes (single or
 *      double), or null in case of null, empty, or just a pair of
 *      quotes
 */
private static String cleanEncoding(
    String enc
    )
{
    if ( enc != null )
    {
        int len = enc.length();

        if ( len == 0 )
        {
            enc = null;
        }
        else
        {
            int c_0       = enc.charAt( 0 );
            int c_last    = enc.charAt( len-1 );

            if ( c_0 == '"' || c_0 == '\'' ||
                 c_last == '"' || c_last == '\'' )
            {
                int begin;
                int end;

                // Quotes are stripped independently at each end, so a value quoted on only one
                // side is still cleaned; for example "'utf-8" becomes "utf-8".
                begin = ( c_0 == '"' || c_0 == '\'' ) ? 1 : 0;
                end = ( c_last == '"' || c_last == '\'' ) ? len - 1 : len;

                // A lone quote character or a bare pair of quotes leaves nothing between them, and
                // both map to null.
                if ( begin >= end )
                    enc = null;
                else
                    enc = enc.substring( begin, end );
            }
        }
    }

    return enc;
}

////////////////////////////////////////////////////////////////////////

    /**
     *  Restore a chunk of the buffer to the given saved buffer, having
     *  saved in the given mark from which this chunk started.
     */
    protected void restoreBuffer( char[] saved_buf, int saved_mark, int saved_bufEnd )
    {
        // The superclass restore runs first so that the reset below is not overwritten by the
        // restored buffer state.
        super.restoreBuffer( saved_buf, saved_mark, saved_bufEnd );

        // If this is about to pop off the root Lexer instance (the one with
        // lexerNestingLevel 1) and there was an earlier request for change of
        // encoding, then reset from the beginning of the document stream
        if ( this.lexerNestingLevel == 1 && this.requestedEncoding != null )
        {
            // Reset on the current document with the new encoding
            doEncodingChange( this.requestedEncoding );

            // The request is cleared only after it has been applied, so a later pop of the root
            // lexer does not reparse the document again.
            this.requestedEncoding = null;
        }
    }

////////////////////////////////////////////////////////////////////////


    /**
     *  Read from the input stream at least this much and report the
     *  progress to the callback.
     */
    protected void readAtLeast( int minSize ) throws IOException
    {
        int savedInputReadProgress = this.inputReadProgress;

        super.readAtLeast( minSize );

        // The progress length is the number of chars this call added; startpos assumes they sit at
        // the tail of char_buf, ending at bufEnd.
        this.progDet.length = this.inputReadProgress - savedInputReadProgress;
        this.progDet.startpos = this.bufEnd - this.progDet.length;
        this.progDet.buf = this.char_buf;
        this.progDet.enc = this.curEncoding;

        // Call progress callback as specified by our superclass LexBase
        (( LexCallback ) callback).progress(
            this.inputReadProgress, this.progDet );
    }


}
