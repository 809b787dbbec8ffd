package ice.dom;

import ice.pilots.html4.DDocument;
import ice.pilots.html4.Names;

import org.w3c.dom.DOMImplementation;

/**
 * A document built outside any browser pilot, as by a JAXP document builder.
 */
public class DocumentImpl extends DDocument {

    /**
     * @param names the tag and attribute names to use
     * @param nameSpace "html" or the URI of the HTML namespace for an HTML document; anything
     *        else, or null, gives an XML document
     * @param impl the implementation that made the document
     */
    public DocumentImpl(Names names, String nameSpace, DOMImplementation impl) {
        super(impl);
        this.names = names;
        setHtmlMode(isHtml(names, nameSpace));
    }

    private static boolean isHtml(Names names, String nameSpace) {
        // No namespace gives an XML document, and getNamespace is never asked about null.
        if (nameSpace == null) return false;
        // The word matches in any case, so "HTML" gives an HTML document too.
        if (nameSpace.equalsIgnoreCase("html")) return true;
        // Only a URI is looked up, so that a plain word does not become a new namespace.
        return nameSpace.indexOf(':') > 0 && names.getNamespace(nameSpace) == Names.NS_HTML;
    }
}
