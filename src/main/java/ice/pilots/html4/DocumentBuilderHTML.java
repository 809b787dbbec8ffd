package ice.pilots.html4;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * JAXP document builder for HTML documents: the document is in the HTML namespace, where the
 * predefined tags and attributes are matched without regard to case and unknown tags are dropped,
 * and it is built as the HTML pilot builds its pages (DOMBuilder with HtmlDOMFixer): implied end
 * tags, empty elements, missing html, head and body made, whitespace collapsed. Scripts and
 * external XML are not loaded.
 */
public class DocumentBuilderHTML extends DocumentBuilderImpl {

    protected DDocument getDocumentImpl() {
        Names names = DocumentBuilderXML.sharedNames(this);
        return getDocumentImpl(names, names.getNamespace(Names.NS_HTML));
    }

    /**
     * Also reads sources given only by a character stream or a system id.
     */
    public Document parse(InputSource inputSource) throws IOException, SAXException {
        // When byteSource returns a new source, its stream is opened here and closed in the
        // finally block. A stream the caller gave is left open.
        InputSource source = DocumentBuilderXML.byteSource(inputSource);
        try {
            DDocument document = (DDocument) newDocument();
            // Relative URLs in the page resolve against the system id.
            if (source.getSystemId() != null) document.setBaseUrl(source.getSystemId());
            DOMBuilder builder = new DOMBuilder(document);
            builder.loadSingleOnly = true;
            Lex2 lex = new Lex2(builder);
            lex.setInputStream(source.getByteStream(), source.getEncoding());
            lex.parse();
            return document;
        } finally {
            if (source != inputSource) source.getByteStream().close();
        }
    }
}
