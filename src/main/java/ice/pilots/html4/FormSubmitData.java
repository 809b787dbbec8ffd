package ice.pilots.html4;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The name/value pairs a form submits, collected from its controls (FormTypeElement.recordData)
 * and encoded by the form's enctype: "application/x-www-form-urlencoded" (the default),
 * "multipart/form-data" (which sends the contents of chosen files) or "text/plain". Controls
 * without a name are not submitted.
 */
final class FormSubmitData {

    /**
     * Values are kept as these constants, so enctype can be compared with == below.
     */
    static final String URLENCODED = "application/x-www-form-urlencoded";
    static final String MULTIPART = "multipart/form-data";
    static final String TEXT_PLAIN = "text/plain";

    private final String enctype;
    private final String charset;
    private final StringBuffer text = new StringBuffer();
    private MultipartEncoder multipart;

    /**
     * @param enctype the form's enctype; null or unknown ones are URLENCODED
     * @param charset the charset names and values are encoded in; null or unknown is UTF-8
     */
    FormSubmitData(String enctype, String charset) {
        if (enctype != null) {
            enctype = enctype.trim();
        }
        if (MULTIPART.equalsIgnoreCase(enctype)) {
            this.enctype = MULTIPART;
            multipart = new MultipartEncoder();
        } else if (TEXT_PLAIN.equalsIgnoreCase(enctype)) {
            this.enctype = TEXT_PLAIN;
        } else {
            this.enctype = URLENCODED;
        }
        // The name is kept trimmed, since isSupported accepted it only after trimming.
        this.charset = isSupported(charset) ? charset.trim() : "UTF-8";
    }

    /** A name/value pair; a null value is sent as empty. */
    void appendData(String name, String value) {
        if (name == null || name.length() == 0) {
            return;
        }
        // Only the value is normalized; a name with line breaks is sent as it is.
        value = (value == null) ? "" : crlf(value);
        if (multipart != null) {
            multipart.appendData(name, value);
        } else if (enctype == TEXT_PLAIN) {
            text.append(name).append('=').append(value).append("\r\n");
        } else {
            // The '&' goes only between pairs: "a=1" then "a=1&b=2".
            if (text.length() != 0) {
                text.append('&');
            }
            text.append(encode(name)).append('=').append(encode(value));
        }
    }

    /**
     * A file field with the path of the chosen file: multipart sends the file, the other
     * encodings only its file name. An empty path (no file chosen) sends the field empty or, in
     * multipart, not at all.
     */
    void appendFileData(String name, String path) {
        if (name == null || name.length() == 0) {
            return;
        }
        if (path == null) {
            path = "";
        }
        if (multipart != null) {
            multipart.appendFile(name, path);
        } else {
            // Only the last path segment is sent: "/tmp/x.txt" sends "x.txt".
            appendData(name, (path.length() == 0) ? "" : new File(path).getName());
        }
    }

    boolean isMultipart() {
        return multipart != null;
    }

    /** The content type of the request body, with the boundary for multipart. */
    String getContentType() {
        if (multipart != null) {
            return multipart.getHeader();
        } else if (enctype == TEXT_PLAIN) {
            return TEXT_PLAIN + "; charset=" + charset;
        }
        return URLENCODED;
    }

    /** The pairs as the query of a GET url ("a=1&b=x+y"); for URLENCODED forms. */
    String getQueryString() {
        return text.toString();
    }

    /** The body of a POST, or null for multipart, whose body is getPostStream. */
    byte[] getPostData() {
        if (multipart != null) {
            return null;
        }
        // URLEncoder output is plain ASCII, so ISO-8859-1 keeps it byte for byte; text/plain text
        // is not escaped and needs the form's charset.
        Charset cs = (enctype == TEXT_PLAIN) ? Charset.forName(charset) : StandardCharsets.ISO_8859_1;
        return text.toString().getBytes(cs);
    }

    /** The body of a POST as a stream; for multipart it reads the chosen files as it goes. */
    InputStream getPostStream() {
        if (multipart != null) {
            // The encoder is itself the stream, and the same object is returned on each call.
            return multipart;
        }
        return new ByteArrayInputStream(getPostData());
    }

    /** Line breaks of s as CR LF. */
    private static String crlf(String s) {
        if (s.indexOf('\n') < 0 && s.indexOf('\r') < 0) {
            return s;
        }
        // CR LF goes to LF first so it is not doubled; then lone CR becomes LF, then every LF
        // becomes CR LF. "x\r\ny\rz\n" gives "x\r\ny\r\nz\r\n".
        return s.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
    }

    private String encode(String s) {
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            // If the name is rejected here, UTF-8 is used.
            return URLEncoder.encode(s, StandardCharsets.UTF_8);
        }
    }

    private static boolean isSupported(String charset) {
        try {
            return charset != null && Charset.isSupported(charset.trim());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
