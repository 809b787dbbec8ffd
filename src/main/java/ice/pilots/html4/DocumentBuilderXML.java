package ice.pilots.html4;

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
 * no namespace unless the document declares one.
 */
public class DocumentBuilderXML extends DocumentBuilderImpl {

    protected DDocument getDocumentImpl() {
        Names names = sharedNames(this);
        return getDocumentImpl(names, names.getNamespace(Names.NS_GLOBAL));
    }

    /**
     * Also reads sources given only by a character stream or a system id.
     */
    public Document parse(InputSource inputSource) throws IOException, SAXException {
        InputSource source = byteSource(inputSource);
        try {
            return super.parse(source);
        } finally {
            if (source != inputSource) source.getByteStream().close();
        }
    }

    /**
     * The name table of the builders' DOM implementation, or a table of its own if there is
     * none.
     */
    static Names sharedNames(DocumentBuilderImpl builder) {
        StormData sdata = ((DOM) builder.getDOMImplementation()).getStormData();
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
            for (int n; (n = reader.read(buf)) > 0; ) w.write(buf, 0, n);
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
