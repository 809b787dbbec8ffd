package ice.pilots.html4;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * JAXP document builder for XML documents: element and attribute names are case-sensitive and in
 * no namespace unless the document declares one. HTML documents given to it are built as
 * DocumentBuilderHTML builds them.
 */
public class DocumentBuilderXML extends DocumentBuilderImpl {

    protected DDocument getDocumentImpl() {
        Names names = sharedNames(this);
        return getDocumentImpl(names, names.getNamespace(Names.NS_GLOBAL));
    }

    /**
     * Also reads sources given only by a character stream or a system id. A source that is an
     * HTML document (see isHtml) is built by the HTML rules, as DocumentBuilderHTML builds it.
     */
    public Document parse(InputSource inputSource) throws IOException, SAXException {
        // A source that has only a character stream or a system id is turned into bytes here, so
        // the HTML check and the parser both read a byte stream.
        InputSource source = byteSource(inputSource);
        try {
            InputStream in = source.getByteStream();
            // isHtml marks and resets the stream, so a stream that cannot mark is buffered first.
            if (!in.markSupported()) in = new BufferedInputStream(in);
            // The parser gets the buffered stream, reset to where the HTML check started, and not
            // the original one, which the check has already read from.
            InputSource marked = new InputSource(source.getSystemId());
            marked.setPublicId(source.getPublicId());
            marked.setEncoding(source.getEncoding());
            marked.setByteStream(in);
            if (isHtml(in)) return new DocumentBuilderHTML().parse(marked);
            return super.parse(marked);
        } finally {
            // Only a stream that byteSource opened is closed here; a byte stream the caller
            // supplied is left open for the caller.
            if (source != inputSource) source.getByteStream().close();
        }
    }

    /**
     * Whether the stream (which must support mark) starts an HTML document rather than an XML
     * one: no XML declaration, and a document type "html" that is not XHTML or, without a
     * document type, an html root element that declares no namespace. The stream is reset.
     */
    static boolean isHtml(InputStream in) throws IOException {
        byte[] b = new byte[4096];
        in.mark(b.length);
        int n = 0;
        try {
            // A single read may return fewer bytes than asked, so this reads until the buffer is
            // full or the stream ends.
            for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0; ) n += r;
        } finally {
            in.reset();
        }
        String s;
        // A UTF-16 byte order mark in either byte order decodes as UTF-16. Anything else maps byte
        // for byte through ISO-8859-1, so ASCII markup reads correctly in any ASCII-based
        // encoding.
        if (n >= 2 && ((b[0] == (byte) 0xFE && b[1] == (byte) 0xFF)
                || (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE))) {
            s = new String(b, 0, n, "UTF-16");
        } else {
            s = new String(b, 0, n, "ISO-8859-1");
        }
        int i = 0;
        for (;;) {
            while (i < s.length() && (Character.isWhitespace(s.charAt(i))
                    || s.charAt(i) == '\uFEFF' || s.charAt(i) == '\u00EF'
                    || s.charAt(i) == '\u00BB' || s.charAt(i) == '\u00BF')) {
                i++; // white space and byte order marks
            }
            if (!s.startsWith("<!--", i)) break;
            int e = s.indexOf("-->", i + 4);
            // A comment that is still open at the end of the bytes read counts as XML.
            if (e < 0) return false;
            i = e + 3;
        }
        // Lower-cased because HTML doctypes and tag names ignore case.
        String rest = s.substring(i).toLowerCase();
        if (rest.startsWith("<!doctype")) {
            int e = rest.indexOf('>');
            String decl = e < 0 ? rest : rest.substring(0, e);
            // Never out of range, since decl starts with the 9 characters "<!doctype". A bare
            // "<!doctype>" gives an empty first word, which is not html.
            String[] words = decl.substring(9).trim().split("\\s+");
            return words[0].equals("html") && decl.indexOf("xhtml") < 0;
        }
        // Only "<html" followed by white space, '>' or the end of the bytes read; "<htmlx" does
        // not match.
        if (rest.startsWith("<html") && (rest.length() == 5
                || " \t\r\n>".indexOf(rest.charAt(5)) >= 0)) {
            int e = rest.indexOf('>');
            String tag = e < 0 ? rest : rest.substring(0, e);
            return tag.indexOf("xmlns") < 0;
        }
        return false;
    }

    /**
     * The name table of the builders' DOM implementation, or a table of its own if there is
     * none.
     */
    static Names sharedNames(DocumentBuilderImpl builder) {
        StormData sdata = ((DOM) builder.getDOMImplementation()).getStormData();
        // Without storm data the new document gets a name table of its own, shared with no other
        // document.
        return sdata != null ? sdata.names : new Names();
    }

    /**
     * The source itself if it has a byte stream; otherwise a source whose byte stream holds its
     * characters (as UTF-8) or opens its system id.
     */
    static InputSource byteSource(InputSource in) throws IOException {
        if (in.getByteStream() != null) return in;
        InputSource out = new InputSource(in.getSystemId());
        out.setPublicId(in.getPublicId());
        Reader reader = in.getCharacterStream();
        InputStream bytes;
        if (reader != null) {
            StringWriter w = new StringWriter();
            char[] buf = new char[4096];
            // read returns -1 at the end of the stream; it never returns 0 here because the buffer
            // is not empty.
            for (int n; (n = reader.read(buf)) > 0; ) w.write(buf, 0, n);
            // The encoding is set to match the bytes just made from the characters.
            bytes = new ByteArrayInputStream(w.toString().getBytes("UTF-8"));
            out.setEncoding("UTF-8");
        } else if (in.getSystemId() != null) {
            bytes = new URL(in.getSystemId()).openStream();
            out.setEncoding(in.getEncoding());
        } else {
            throw new IOException("InputSource has no byte stream, character stream or system id");
        }
        out.setByteStream(bytes);
        return out;
    }
}
