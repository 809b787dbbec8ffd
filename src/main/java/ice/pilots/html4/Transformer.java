/*
 * Runs XSLT on this DOM through the platform processor that TransformerFactory configures. run
 * writes both the source node and the style sheet as XML text with toXml and hands them to the
 * processor as stream sources whose system ids are the documents' base URLs. For a DDocument
 * result the output first lands in a fragment of a scratch platform DOM; copy then rebuilds it
 * node by node with this DOM's createElement, mapping namespace URIs and names to ids through
 * doc.names. Elements with unknown tags keep only their content, and text is added the way the
 * HTML builder would add it.
 */
package ice.pilots.html4;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Applies an XSLT style sheet to a node. The node and the style sheet are written out as XML
 * and read by the platform's XSLT processor; a result document of this DOM is then built from
 * the processor's output through the DOM, so its scripts, style sheets and links are left for the
 * document to take up.
 */
public class Transformer {

    /**
     * Shared by every Transformer it creates; newProcessorTransformer is synchronized on it.
     */
    private final TransformerFactory factory;

    Transformer(TransformerFactory factory) {
        this.factory = factory;
    }

    /**
     * Transforms source into the empty document result. An HTML result gets an HTML element
     * with a BODY around the output unless the output is an HTML element.
     */
    public void transform(DNode source, Document stylesheet, Document result) throws IOException {
        // Any other DOM's document receives the processor output directly through DOMResult.
        if (!(result instanceof DDocument)) {
            run(source, stylesheet, new DOMResult(result));
            return;
        }
        DocumentFragment output;
        try {
            // A fragment can take several top-level elements and text, which a document node could
            // not hold.
            output = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                    .newDocument().createDocumentFragment();
        } catch (ParserConfigurationException ex) {
            // The configuration failure is wrapped so callers deal with IOException only.
            throw new IOException(ex.toString(), ex);
        }
        run(source, stylesheet, new DOMResult(output));

        DDocument doc = (DDocument) result;
        // Outside the HTML namespace the output is copied as it is under the document, with no
        // wrapper; copy drops text at the document level.
        if (doc.defaultNamespace != Names.NS_HTML) {
            copyChildren(output, doc, doc);
            return;
        }
        Node root = null;
        int elements = 0;
        // Counts the top-level elements and keeps the last one; text and other nodes are ignored
        // here.
        for (Node n = output.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                root = n;
                elements++;
            }
        }
        String name = root == null ? null
                : root.getLocalName() != null ? root.getLocalName() : root.getNodeName();
        // name is null only when root is null, and then elements is 0, so the first test avoids
        // the null. Output "<html>…</html>" is copied as the document element; "<p>a</p><p>b</p>"
        // gives 2 and is wrapped.
        if (elements == 1 && name.equalsIgnoreCase("html")) {
            copy(root, doc, doc);
        } else {
            // The wrapper pair is attached document, then html, then body before any copying, so
            // the output lands inside body.
            DElement html = doc.createElement(43);
            DElement body = doc.createElement(13);
            doc.appendDChild(html);
            html.appendDChild(body);
            copyChildren(output, doc, body);
        }
    }

    /**
     * Transforms source and writes the output, as the style sheet's xsl:output asks.
     */
    public void transform(DNode source, Document stylesheet, Writer out) throws IOException {
        run(source, stylesheet, new StreamResult(out));
    }

    private void run(DNode source, Document stylesheet, Result result) throws IOException {
        String sourceBase = baseUrl(source);
        String sheetBase = baseUrl(stylesheet);
        // A style sheet with no base URL resolves relative references against the source
        // document's location.
        if (sheetBase == null) sheetBase = sourceBase;
        try {
            // The style sheet is serialized and compiled again on each call.
            javax.xml.transform.Transformer t = factory.newProcessorTransformer(
                    new StreamSource(new StringReader(toXml(stylesheet)), sheetBase));
            t.transform(new StreamSource(new StringReader(toXml(source)), sourceBase), result);
        } catch (TransformerException ex) {
            // The processor's message with its location in the style sheet becomes the IOException
            // message.
            throw new IOException(ex.getMessageAndLocation(), ex);
        }
    }

    /**
     * This DOM's nodes report their owning DDocument's base URL; other DOM nodes report the
     * document URI; null when there is no owner document.
     */
    private static String baseUrl(Node n) {
        if (n instanceof DNode) {
            DDocument doc = n instanceof DDocument ? (DDocument) n : ((DNode) n).getOwnerDDocument();
            return doc != null ? doc.getBaseUrl() : null;
        }
        Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? (Document) n : n.getOwnerDocument();
        return doc != null ? doc.getDocumentURI() : null;
    }

    //////////////////////////////////////////////////////////////////////
    // Writing a node as XML
    //////////////////////////////////////////////////////////////////////

    /**
     * The node as XML text. Names that are not XML names are left out (an element keeps its
     * content); a prefix the output does not declare is declared with the node's namespace.
     */
    static String toXml(Node n) {
        StringBuffer sb = new StringBuffer();
        // The vector is a stack of prefixes declared in the output along the current element path;
        // "" stands for the default namespace.
        writeNode(n, sb, new Vector());
        return sb.toString();
    }

    private static void writeNode(Node n, StringBuffer sb, Vector prefixes) {
        switch (n.getNodeType()) {
        case Node.ELEMENT_NODE:
            writeElement(n, sb, prefixes);
            break;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            escape(n.getNodeValue(), false, sb);
            break;
        case Node.COMMENT_NODE: {
            String s = n.getNodeValue();
            if (s == null) s = "";
            while (s.indexOf("--") >= 0) s = s.replace("--", "- -");
            if (s.endsWith("-")) s += " ";
            sb.append("<!--").append(s).append("-->");
            break;
        }
        case Node.PROCESSING_INSTRUCTION_NODE: {
            String target = n.getNodeName();
            String data = n.getNodeValue();
            // A target of "xml" in any case is reserved, and data containing "?>" would end the
            // instruction early; such instructions are left out.
            if (isXmlName(target) && !target.equalsIgnoreCase("xml")
                    && (data == null || data.indexOf("?>") < 0)) {
                sb.append("<?").append(target);
                if (data != null && data.length() > 0) sb.append(' ').append(data);
                sb.append("?>");
            }
            break;
        }
        // These containers write only their children; doctypes and other node types write nothing.
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
        case Node.ENTITY_REFERENCE_NODE:
            writeChildren(n, sb, prefixes);
            break;
        default:
            break;
        }
    }

    private static void writeChildren(Node n, StringBuffer sb, Vector prefixes) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            writeNode(c, sb, prefixes);
        }
    }

    private static void writeElement(Node e, StringBuffer sb, Vector prefixes) {
        String name = e.getNodeName();
        // An element whose name is not an XML name loses its tags but keeps its content in place.
        if (!isXmlName(name)) {
            writeChildren(e, sb, prefixes);
            return;
        }
        // Stack height on entry; it is restored at the end, so declarations made here go out of
        // scope after this element.
        int scope = prefixes.size();
        sb.append('<').append(name);
        NamedNodeMap attrs = e.getAttributes();
        int n = attrs == null ? 0 : attrs.getLength();

        // The element's own declarations first
        for (int i = 0; i < n; i++) {
            // The element's own xmlns attributes are written and pushed first, so declare later
            // sees them and does not declare them twice; "xmlns" pushes "" and "xmlns:p" pushes
            // "p".
            String an = attrs.item(i).getNodeName();
            if (an.equals("xmlns") || (an.startsWith("xmlns:") && isXmlName(an))) {
                prefixes.addElement(an.length() == 5 ? "" : an.substring(6));
                writeAttribute(an, attrs.item(i).getNodeValue(), sb);
            }
        }
        // The element's prefix is checked after its own declarations, since one of them may
        // already declare it.
        declare(name, e.getNamespaceURI(), sb, prefixes);
        for (int i = 0; i < n; i++) {
            Attr a = (Attr) attrs.item(i);
            String an = a.getNodeName();
            // Declarations were already written above; attributes with names that are not XML
            // names are dropped.
            if (!isXmlName(an) || an.equals("xmlns") || an.startsWith("xmlns:")) continue;
            declare(an, a.getNamespaceURI(), sb, prefixes);
            writeAttribute(an, a.getNodeValue(), sb);
        }

        if (e.getFirstChild() == null) {
            sb.append("/>");
        } else {
            sb.append('>');
            writeChildren(e, sb, prefixes);
            sb.append("</").append(name).append('>');
        }
        prefixes.setSize(scope);
    }

    /** Declares the prefix of a qualified name if the output has not yet. */
    private static void declare(String qname, String uri, StringBuffer sb, Vector prefixes) {
        // Unprefixed names need nothing here; a default namespace is written only when the node
        // carries an xmlns attribute.
        int p = qname.indexOf(':');
        if (p < 0) return;
        String prefix = qname.substring(0, p);
        if (prefix.equals("xml") || prefix.equals("xmlns") || prefixes.contains(prefix)) return;
        // A prefix without a namespace URI gets a made-up one so the text still parses: "foo:bar"
        // with no URI adds xmlns:foo="urn:x-undeclared-prefix:foo".
        if (uri == null || uri.length() == 0) uri = "urn:x-undeclared-prefix:" + prefix;
        prefixes.addElement(prefix);
        writeAttribute("xmlns:" + prefix, uri, sb);
    }

    private static void writeAttribute(String name, String value, StringBuffer sb) {
        sb.append(' ').append(name).append("=\"");
        escape(value, true, sb);
        sb.append('"');
    }

    /** Escapes markup characters and leaves out characters XML does not allow. */
    private static void escape(String s, boolean attribute, StringBuffer sb) {
        // In attribute values tab and newline become character references, because a parser turns
        // literal ones into spaces; a carriage return is always escaped, or line-end handling
        // would turn it into a newline.
        if (s == null) return;
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append(attribute ? "&quot;" : "\""); break;
            case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
            case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
            case '\r': sb.append("&#13;"); break;
            default:
                // Surrogate pairs are kept only when complete; lone surrogates, control characters
                // other than tab, newline and carriage return, and U+FFFE and U+FFFF are dropped.
                if (Character.isHighSurrogate(c)) {
                    if (i + 1 < n && Character.isLowSurrogate(s.charAt(i + 1))) {
                        sb.append(c).append(s.charAt(++i));
                    }
                } else if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF
                        && !Character.isLowSurrogate(c)) {
                    sb.append(c);
                }
            }
        }
    }

    /** Whether s is an XML name with at most one ':', not at either end. */
    private static boolean isXmlName(String s) {
        // Digits, '-' and '.' are allowed only after the first character: "a:b" passes, while
        // "1a", ":a", "a:" and "a:b:c" fail.
        int n = s.length();
        if (n == 0 || s.charAt(0) == ':' || s.charAt(n - 1) == ':') return false;
        int colons = 0;
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == ':') {
                colons++;
            } else if (!(Character.isLetter(c) || c == '_'
                    || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.')))) {
                return false;
            }
        }
        return colons <= 1;
    }

    //////////////////////////////////////////////////////////////////////
    // Building the result document
    //////////////////////////////////////////////////////////////////////

    private static void copyChildren(Node from, DDocument doc, DNode to) {
        for (Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
            copy(n, doc, to);
        }
    }

    /**
     * Copies a node of the processor's output under to. Elements whose tag this DOM does not know
     * give only their content; comments and processing instructions are dropped.
     */
    private static void copy(Node n, DDocument doc, DNode to) {
        switch (n.getNodeType()) {
        case Node.ELEMENT_NODE: {
            // A null element means this DOM has no tag for the name; its children are copied into
            // to instead.
            DElement e = createElement(n, doc);
            if (e == null) {
                copyChildren(n, doc, to);
            } else if (to.appendDChild(e) != null) {
                copyChildren(n, doc, e);
            }
            break;
        }
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            // Text directly under the document is dropped, since only elements can be document
            // children.
            if (to != doc) addText(n.getNodeValue(), doc, to);
            break;
        case Node.ENTITY_REFERENCE_NODE:
            copyChildren(n, doc, to);
            break;
        default:
            break;
        }
    }

    private static DElement createElement(Node n, DDocument doc) {
        Names names = doc.names;
        String uri = n.getNamespaceURI();
        String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        // An output element without a namespace takes the document's default namespace, so plain
        // names in an HTML result map to HTML tags.
        int nsId = uri == null || uri.length() == 0 ? doc.defaultNamespace
                : names.getNamespace(uri);
        int id = names.getTagId(nsId, local);
        // A negative id means the name is unknown in that namespace.
        if (id < 0) return null;
        DElement e = doc.createElement(id);
        // A prefixed element keeps its qualified name.
        if (n.getPrefix() != null) e.qname = n.getNodeName();

        NamedNodeMap attrs = n.getAttributes();
        int count = attrs == null ? 0 : attrs.getLength();
        int[] ids = new int[count];
        String[] values = new String[count];
        int elementNs = names.getTagNamespaceId(id);
        for (int i = 0; i < count; i++) {
            Node a = attrs.item(i);
            String attrUri = a.getNamespaceURI();
            // Attributes without a namespace take the namespace of the element's tag, not the
            // document default; the id is looked up by qualified name.
            int attrNs = attrUri == null || attrUri.length() == 0 ? elementNs
                    : names.getNamespace(attrUri);
            ids[i] = names.getAttrId(attrNs, a.getNodeName());
            values[i] = a.getNodeValue();
        }
        // ids and values are parallel arrays, one entry for each attribute in map order.
        e.setAttributes(ids, values, count);
        return e;
    }

    /**
     * Adds text the way the HTML builder would: white space is collapsed outside preformatted
     * and raw-text elements, and white space alone is dropped where only elements belong.
     */
    private static void addText(String s, DDocument doc, DNode to) {
        if (s == null || s.length() == 0) return;
        int tag = to.getNameId();
        boolean html = doc.defaultNamespace == Names.NS_HTML;
        boolean pre = !html;
        // Outside HTML all text is kept as it is; otherwise text counts as preformatted when the
        // node or any ancestor has one of the two tag ids tested.
        for (Node p = to; !pre && p instanceof DNode; p = p.getParentNode()) {
            int t = ((DNode) p).getNameId();
            pre = t == 66 || t == 82;
        }
        // Two more tag ids are exempt from collapsing; elsewhere white-space-only text is dropped
        // under the structural tags, and each run of white space becomes one space: "  a\n\tb "
        // gives " a b ".
        if (!pre && tag != 70 && tag != 76) {
            if (s.trim().length() == 0 && isStructural(tag)) return;
            StringBuffer sb = new StringBuffer(s.length());
            boolean space = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
                    if (!space) sb.append(' ');
                    space = true;
                } else {
                    sb.append(c);
                    space = false;
                }
            }
            s = sb.toString();
        }
        // The pre flag is passed on with the text.
        to.appendDChild(doc.createDTextNode(s, pre));
    }

    /** HTML, HEAD, TABLE, TBODY, THEAD, TFOOT, TR, UL, OL, DL, SELECT, FRAMESET, COLGROUP. */
    private static boolean isStructural(int tag) {
        switch (tag) {
        case 43: case 41: case 79: case 80: case 85: case 83: case 87:
        case 90: case 61: case 27: case 71: case 34: case 21:
            return true;
        default:
            return false;
        }
    }
}
