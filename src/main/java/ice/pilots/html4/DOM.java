package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.StormBase;

import java.io.Reader;
import java.io.StringReader;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * The DOM implementation of a session: it makes the documents, style sheets and style
 * declarations of the HTML pilot. Each document gets a slave of the session's implementation,
 * whose master is that document, so documents made through a document's implementation
 * (embedded XML, style sheet documents) resolve their URLs against it.
 */
public class DOM implements DOMImplementation {

    /** Id of the HTML style attribute. */
    private static final int STYLE_ATTR = 105;

    /** The features of hasFeature, each with the versions it is supported in. */
    private static final String[][] FEATURES = {
        { "Core", "1.0", "2.0" },
        { "XML", "1.0", "2.0" },
        { "HTML", "1.0", "2.0" },
        { "Events", "2.0" },
        { "UIEvents", "2.0" },
        { "MouseEvents", "2.0" },
        { "MutationEvents", "2.0" },
        { "HTMLEvents", "2.0" },
        { "Views", "2.0" },
        { "StyleSheets", "2.0" },
        { "CSS", "2.0" },
        { "CSS2", "2.0" },
    };

    /** The session data; its names and caches are shared by all documents of the session. */
    StormData sdata;

    /** The document this implementation belongs to; null for the session's implementation. */
    private DDocument master;

    protected DOM() {
    }

    /**
     * Returns the implementation of the session, making it on first use.
     */
    static DOM getInstance(StormData sdata) {
        // Both this and setInstance lock DOM.class, so two first calls for one session cannot each
        // make and store their own implementation.
        synchronized (DOM.class) {
            DOM dom = sdata.domImplementation;
            if (dom == null) {
                dom = new DOM();
                dom.sdata = sdata;
                sdata.domImplementation = dom;
            }
            return dom;
        }
    }

    /**
     * Makes dom the implementation of the storm's session.
     */
    protected static void setInstance(StormBase storm, DOM dom) {
        StormData sdata = StormData.get(storm);
        synchronized (DOM.class) {
            dom.sdata = sdata;
            sdata.domImplementation = dom;
        }
    }

    StormData getStormData() {
        return sdata;
    }

    /**
     * The document of this implementation, which is the parent of the documents it makes; null
     * for the session's implementation.
     */
    public DDocument getMasterDocument() {
        return master;
    }

    /** Makes the implementation of a new document. */
    public DOM createDocumentSlave(DDocument doc) {
        // The slave shares the session data, so names and caches stay common to all documents,
        // while master makes its documents belong to doc.
        DOM slave = new DOM();
        slave.sdata = sdata;
        slave.master = doc;
        return slave;
    }

    /**
     * Makes an empty document.
     *
     * @param html true for an HTML document, false for an XML one
     */
    public DDocument createDDocument(ThePilot pilot, boolean html) {
        DDocument doc = new DDocument(pilot, this);
        doc.setHtmlMode(html);
        return doc;
    }

    /**
     * Makes a style sheet.
     *
     * @param defaultNamespace the namespace id of unprefixed names in the sheet
     * @param ownerNode the element or document the sheet comes from, or null for an imported sheet
     * @param parentSheet the importing sheet, or null
     * @param ownerRule the import rule, or null
     */
    public DStyleSheet createDStyleSheet(int defaultNamespace, DNode ownerNode,
                                         DStyleSheet parentSheet, DCSSRule ownerRule) {
        return new DStyleSheet(defaultNamespace, ownerNode, parentSheet, ownerRule);
    }

    /**
     * Makes a style declaration: of a rule, or the inline style of an element, which starts with
     * the declarations of the element's style attribute.
     */
    public DStyleDeclaration createDStyleDeclaration(DCSSRule parentRule, DElement element) {
        DStyleDeclaration decl = new DStyleDeclaration(parentRule, element);
        if (element != null) {
            // With no style attribute, or one without a value, the declaration starts empty.
            DAttr style = element.getDAttr(STYLE_ATTR);
            String css = style != null ? style.getValue() : null;
            if (css != null) decl.setFirstDecl(parseInlineStyle(css));
        }
        return decl;
    }

    /** Parses the declarations of a style attribute value; null when there are none. */
    CSSDecl parseInlineStyle(String css) {
        CSSInlineBuilder builder = new CSSInlineBuilder(sdata);
        CSSLex lex = new CSSLex();
        lex.setLexCallback(builder);
        lex.parseInlineDeclaration(css);
        return builder.getDeclarations();
    }

    /** The XSLT transformer factory of the session, made on first use. */
    public TransformerFactory getTransformFactory() {
        // Locks the session data rather than DOM.class, so each session gets exactly one factory
        // without blocking other sessions.
        synchronized (sdata) {
            if (sdata.transformerFactory == null) {
                sdata.transformerFactory = new TransformerFactory();
            }
            return sdata.transformerFactory;
        }
    }

    /**
     * Parses an XML document embedded in the master document, such as an XML data island.
     * Failures are logged and give null.
     */
    public DDocument parseEmbeddedDocumentFromString(String xml) {
        return parseEmbeddedDocumentFromReader(new StringReader(xml));
    }

    /**
     * Parses an XML document read from reader, which is not closed. Failures are logged and give
     * null.
     */
    public DDocument parseEmbeddedDocumentFromReader(Reader reader) {
        // The session's own implementation has no master, so its documents get a null pilot.
        DDocument doc = createDDocument(master != null ? master.getPilot() : null, false);
        try {
            Lex2 lexer = new Lex2(new DOMBuilder(doc, null));
            lexer.setReader(reader);
            lexer.parse();
        } catch (Exception ex) {
            if (Debug.ex) Debug.ex(ex);
            return null;
        }
        return doc;
    }

    // **************************************************************
    //                 DOMImplementation
    // **************************************************************

    /**
     * Feature names are compared without regard to case; a null or empty version matches any
     * supported version.
     */
    public boolean hasFeature(String feature, String version) {
        if (feature == null) return false;
        // A leading "+" is ignored, so "+Core" is looked up as "Core".
        if (feature.startsWith("+")) feature = feature.substring(1);
        boolean anyVersion = version == null || version.length() == 0;
        for (int i = 0; i < FEATURES.length; ++i) {
            String[] f = FEATURES[i];
            // The first entry with this name decides: a known feature asked for an unlisted
            // version gives false. For example, ("events", "2.0") is true and ("Events", "1.0") is
            // false.
            if (f[0].equalsIgnoreCase(feature)) {
                if (anyVersion) return true;
                for (int j = 1; j < f.length; ++j) {
                    if (f[j].equals(version)) return true;
                }
                return false;
            }
        }
        return false;
    }

    /** Document types are not modelled (documents have no doctype), so this gives null. */
    public DocumentType createDocumentType(String qualifiedName, String publicId,
                                           String systemId) throws DOMException {
        return null;
    }

    /**
     * Makes a document, an HTML one when the namespace is the HTML or XHTML one, with a document
     * element when qualifiedName is given. The doctype is not used.
     */
    public Document createDocument(String namespaceURI, String qualifiedName,
                                   DocumentType doctype) throws DOMException {
        // The namespace URI is mapped through the session's names; a null namespace always gives
        // an XML document.
        boolean html = namespaceURI != null
            && sdata.names.getNamespace(namespaceURI) == Names.NS_HTML;
        DDocument doc = createDDocument(master != null ? master.getPilot() : null, html);
        if (qualifiedName != null) {
            Element root = doc.createElementNS(namespaceURI, qualifiedName);
            // A name createElementNS cannot make is reported as a namespace error, and no document
            // is returned.
            if (root == null) {
                throw new DOMException(DOMException.NAMESPACE_ERR, qualifiedName);
            }
            doc.appendChild(root);
        }
        return doc;
    }

    /** This implementation for the features it supports, else null. */
    public Object getFeature(String feature, String version) {
        // Every supported feature gives this same object.
        return hasFeature(feature, version) ? this : null;
    }
}
