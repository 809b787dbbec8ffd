package ice.pilots.html4;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes form data as a multipart/form-data stream.
 */
class MultipartEncoder extends InputStream
{
    private static final int START = 0;

    private static final int WORKING = 1;

    private static final int DONE = 2;

    private static final int BUFFERSIZE = 8192;


    private boolean doneEncoding = false;

    private java.util.Vector names = new java.util.Vector();

    private java.util.Vector values = new java.util.Vector();

    private java.util.Vector files = new java.util.Vector();

    /**
     * The boundary is fixed and is not checked against the content, so a field value that contains
     * it would break the parts.
     */
    private static String boundary = "AaB03x";


    private byte[ ] singleByteHack = new byte[ 1 ];


    private byte[ ] theBuffer;

    private int bytesRead = 0;

    private int bufferSize = 0;

    private int mode = START;

    private int currentPair = 0;

    private InputStream pendingIOStream = null;


    MultipartEncoder()
    {

        theBuffer = new byte[ BUFFERSIZE ];


    }


    /**
     *     Append a name/value pair.
     *
     * @param  name              the field name
     * @param  value             the field value
     */
    void appendData( String name, String value )
    {

        names.addElement( name );
        values.addElement( value );

    }


    /**
     *     Append a file field.
     *
     * @param  name              the field name
     * @param  value             the path of the file
     */
    void appendFile( String name, String value )
    {
        if ( value.length() == 0 )
        {
            // no file selected: omit the field
            return;
        }

        names.addElement( name );
        values.addElement( value );
        files.addElement( name );
    }


    /**
     *     Read a single byte of the encoded stream.
     *
     * @return                   the byte, or -1 at the end of the stream
     * @exception  IOException   if reading fails
     */
    public int read() throws IOException
    {
        // The single-byte read goes through read(byte[]), so both kinds of read share the same
        // state machine.
        if ( read( singleByteHack ) == - 1 )
        {
            return - 1;
        }
        else
        {
            // The mask maps a signed byte to the range 0..255, keeping -1 reserved for end of
            // stream.
            return singleByteHack[ 0 ] & 0xFF;
        }
    }


    /**
     *     Read encoded data into the given array.
     *
     * @param  data              the target array
     * @return                   the number of bytes read, or -1 at the end
     * @exception  IOException   if reading fails
     */
    public int read( byte[ ] data ) throws IOException
    {
        if ( bytesRead < bufferSize )
        {

            // Buffered bytes are drained before any other state is looked at, so each chunk of
            // encoded output is fully read before the next is produced.
            if ( bufferSize - bytesRead > data.length )
            {
                System.arraycopy( theBuffer, bytesRead, data, 0, data.length );
                bytesRead += data.length;
                return data.length;
            }
            else
            {
                System.arraycopy( theBuffer, bytesRead, data, 0, bufferSize - bytesRead );
                int tmp = bufferSize - bytesRead;
                bufferSize = 0;
                bytesRead = 0;
                return tmp;
            }

        }
        else if ( mode == DONE )
        {
            return - 1;
        }
        else if ( pendingIOStream != null )
        {
            int retval = pendingIOStream.read( data );
            if ( retval != - 1 )
                return retval;
            // The file stream is closed as soon as it is exhausted, and its closing boundary is
            // then queued.
            pendingIOStream.close();
            pendingIOStream = null;
            //finish the file section
            byte[ ] tmp = null;
            //end the data segment if there is another pair, else
            //end the whole mp-form
            if ( names.size() != 0 )
            {
                tmp = ( "\r\n--" + boundary + "\r\n" ).getBytes();
            }
            else
            {
                tmp = ( "\r\n--" + boundary + "--\r\n" ).getBytes();
            }
            System.arraycopy( tmp, 0, theBuffer, 0, tmp.length );
            bufferSize = tmp.length;
            // The recursive call returns the bytes that were just buffered.
            return read( data );
        }
        else if ( mode == START )
        {
            StringBuffer b = encodeHeader();
            byte[ ] tmp = b.toString().getBytes();
            System.arraycopy( tmp, 0, theBuffer, 0, tmp.length );
            bufferSize = tmp.length;
            mode = WORKING;
            return read( data );
        }
        // namesVector empty means we are in DONE mode.
        else if ( names.size() == 0 )
        {
            // With no fields at all, only the opening boundary is written and no closing delimiter
            // follows.
            mode = DONE;
            return - 1;
        }
        else
        {
            // we are in WORKING mode and there is still data to write
            String name = ( String ) names.elementAt( 0 );
            String value = ( String ) values.elementAt( 0 );

            // Files are matched by field name, so a text field that shares a name with a file
            // field is also encoded as a file.
            if ( files.contains( name ) )
            {

                StringBuffer b = new StringBuffer();
                pendingIOStream = encodeFile( name, value, b );
                byte[ ] tmp = b.toString().getBytes();
                // The buffer grows to fit a single large part; it is not split across several
                // reads.
                if ( tmp.length > theBuffer.length )
                    theBuffer = new byte[ tmp.length ];
                System.arraycopy( tmp, 0, theBuffer, 0, tmp.length );
                bufferSize = tmp.length;
                names.removeElementAt( 0 );
                values.removeElementAt( 0 );
                return read( data );
            }
            else
            {
                StringBuffer b = encodeNameValue( name, value );
                byte[ ] tmp = b.toString().getBytes();
                if ( tmp.length > theBuffer.length )
                    theBuffer = new byte[ tmp.length ];
                System.arraycopy( tmp, 0, theBuffer, 0, tmp.length );
                bufferSize = tmp.length;
                names.removeElementAt( 0 );
                values.removeElementAt( 0 );
                return read( data );
            }
        }

    }


    /**
     *     Encode a name/value pair as a form-data part.
     *
     * @param  name              the field name
     * @param  value             the field value
     * @return                   the encoded part
     */
    private StringBuffer encodeNameValue( String name, String value )
    {

        StringBuffer s = new StringBuffer();
        s.append( "Content-Disposition: form-data; name=\"" + name + "\"" );
        s.append( "\r\n" );
        s.append( "\r\n" );
        s.append( value );
        s.append( "\r\n" );
        s.append( "--" + boundary );

        //this is the last pair: close the multipart body
        if ( names.size() == 1 )
        {
            s.append( "--" );
        }
        s.append( "\r\n" );
        return s;
    }


    /**
     *     Write the part header of a file field and open the file.
     *
     * @param  name              the field name
     * @param  value             the path of the file
     * @param  sb                receives the part header
     * @return                   a stream over the file contents
     * @exception  IOException   if the file cannot be opened
     */
    private InputStream encodeFile( String name, String value, StringBuffer sb ) throws IOException
    {
        sb.append( "Content-Disposition: form-data; name=\"" + name + "\"; " +
            "filename=\"" + new File( value ).getName() + "\"" );
        sb.append( "\r\n" );
        sb.append( "Content-Type: application/octet-stream" );
        sb.append( "\r\n" );
        sb.append( "\r\n" );

        // This throws an IOException, which reaches the reader of the stream, if the path cannot
        // be opened.
        FileInputStream fStream = new FileInputStream( value );

        return fStream;
    }


    /**
     *     Encode the opening boundary.
     *
     * @return   the opening boundary line
     */
    private StringBuffer encodeHeader()
    {
        StringBuffer s = new StringBuffer();

        s.append( "--" );
        s.append( boundary );
        s.append( "\r\n" );

        return s;
    }


    /**
     *     Get the content type header value.
     *
     * @return   the content type including the boundary
     */
    String getHeader()
    {
        return "multipart/form-data; boundary=" + boundary;
    }


}
