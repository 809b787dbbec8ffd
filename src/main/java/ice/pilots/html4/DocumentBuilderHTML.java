package ice.pilots.html4;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * JAXP document builder for HTML documents: the document is in the HTML namespace, where the
 * predefined tags and attributes are matched without regard to case and unknown tags are dropped.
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
        InputSource source = DocumentBuilderXML.byteSource(inputSource);
        try {
            return super.parse(source);
        } finally {
            if (source != inputSource) source.getByteStream().close();
        }
    }
}
