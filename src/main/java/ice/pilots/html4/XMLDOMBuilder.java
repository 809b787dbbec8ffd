package ice.pilots.html4;

import ice.dombase.LexBase;

import java.util.Vector;

/**
 * Builds a plain DOM from lexer callbacks, as an XML parser does: elements are nested exactly as
 * the tags say, with no HTML repair, text is kept as written, namespace prefixes are resolved and
 * no script, style sheet or image is loaded. Comments, declarations and processing instructions
 * are dropped. Used by the JAXP DocumentBuilder.
 */
final class XMLDOMBuilder implements LexCallback {

    /**
     * The document being filled; startDocument makes it the current node.
     */
    private final DDocument doc;
    private DNode curNode;
    private final StringBuffer text = new StringBuffer();

    private int[] attrIds = new int[16];
    private String[] attrNames = new String[16];
    private String[] attrValues = new String[16];
    private int numAttrs;

    /**
     * Namespace declarations in scope, innermost last: declaring element, prefix (null for the
     * default namespace) and namespace id.
     */
    private final Vector nsDefs = new Vector();

    XMLDOMBuilder(DDocument doc) {
        this.doc = doc;
    }

    /** Never stops: there is no viewer to stop it. */
    public boolean isStopRequested() {
        return false;
    }

    /** Progress hook; nothing to report it to. */
    public void progress(int bytesRead, ProgressDetail pd) {
    }

    public void startDocument() {
        curNode = doc;
        text.setLength(0);
        numAttrs = 0;
        nsDefs.removeAllElements();
    }

    public void endDocument() {
        flushText();
        curNode = null;
        nsDefs.removeAllElements();
    }

    public void documentCharset(String charset) {
        doc.setDefaultCharset(charset);
    }

    public void textCharacters(char[] ch, int offset, int length) {
        text.append(ch, offset, length);
    }

    public void cdataBody(char[] ch, int offset, int length) {
        text.append(ch, offset, length);
    }

    public void elementAttribute(char[] ch, int nameOffset, int nameLength, int prefixLength,
                                 int valueOffset, int valueLength) {
        // The attribute arrays double when full. attrIds is reallocated without a copy because
        // startElement fills it from index 0 before reading it.
        if (numAttrs == attrNames.length) {
            int n = numAttrs * 2;
            String[] names = new String[n];
            String[] values = new String[n];
            System.arraycopy(attrNames, 0, names, 0, numAttrs);
            System.arraycopy(attrValues, 0, values, 0, numAttrs);
            attrNames = names;
            attrValues = values;
            attrIds = new int[n];
        }
        String name = new String(ch, nameOffset, nameLength);
        String value;
        // A value offset equal to the name offset marks an attribute written without a value. In
        // the HTML namespace such an attribute takes its own name as value, so checked becomes
        // checked="checked".
        if (valueOffset != nameOffset)
            value = new String(ch, valueOffset, valueLength);
        else if (doc.defaultNamespace == Names.NS_HTML)
            value = name; // HTML boolean attribute
        else
            value = "";
        attrNames[numAttrs] = name;
        attrValues[numAttrs] = value;
        numAttrs++;
    }

    public void startElement(LexBase lex, char[] ch, int offset, int length, int prefixLength,
                             boolean isEmpty) {
        flushText();
        // The count is taken and reset before any early return, so attributes of a dropped tag
        // never reach the next element.
        int n = numAttrs;
        numAttrs = 0;
        // Tags starting with '!' or '?' are declarations or processing instructions and are
        // dropped. A null current node means no document is being built.
        if (curNode == null || ch[offset] == '!' || ch[offset] == '?') return;

        Names names = doc.names;

        // Declarations made on this element are in scope for its own name
        int declared = nsDefs.size();
        for (int i = 0; i < n; i++) {
            String qname = attrNames[i];
            if (qname.equals("xmlns")) {
                // The owner stays null until the element exists; the loop further down fills it
                // in.
                nsDefs.addElement(new Object[] {null, null, namespaceId(attrValues[i])});
            } else if (qname.startsWith("xmlns:")) {
                // "xmlns:svg" declares the prefix "svg".
                nsDefs.addElement(new Object[] {null, qname.substring(6),
                        namespaceId(attrValues[i])});
            }
        }

        int nsId = defaultNamespace();
        if (prefixLength > 0) {
            // prefixLength counts the colon. For "svg:rect" it is 4, the prefix is "svg" and the
            // local name starts at offset + 4.
            nsId = prefixNamespace(new String(ch, offset, prefixLength - 1));
            // An unbound prefix drops the element, and its content goes to the parent.
            if (nsId < 0) {
                nsDefs.setSize(declared);
                return;
            }
        }
        int id = names.getTagId(nsId, ch, offset + prefixLength, length - prefixLength);
        if (id < 0) {
            // Unknown HTML tag: its content goes to the parent
            nsDefs.setSize(declared);
            return;
        }

        DElement e = doc.createElement(id);
        // Only prefixed elements keep their written name.
        if (prefixLength > 0) e.qname = new String(ch, offset, length);
        for (int i = 0; i < n; i++) {
            String qname = attrNames[i];
            int p = qname.indexOf(':');
            // An unprefixed attribute takes the element's namespace. An xmlns: attribute goes to
            // the xmlns namespace, and an unbound prefix falls back to the global namespace
            // instead of dropping the attribute.
            int attrNs = nsId;
            if (p > 0) {
                attrNs = qname.startsWith("xmlns:") ? Names.NS_XMLNS
                        : prefixNamespace(qname.substring(0, p));
                if (attrNs < 0) attrNs = Names.NS_GLOBAL;
            }
            attrIds[i] = names.getAttrId(attrNs, qname);
        }
        e.setAttributes(attrIds, attrValues, n);
        // Marking this element as the owner lets endElement pop these declarations when it closes.
        for (int i = declared; i < nsDefs.size(); i++) {
            ((Object[]) nsDefs.elementAt(i))[0] = e;
        }

        // The declarations of an element that is not opened go out of scope at once, and the
        // current node stays the same.
        if (curNode.appendDChild(e) == null || isEmpty) {
            // A second root, or an element with no content
            nsDefs.setSize(declared);
            return;
        }
        curNode = e;
    }

    public void endElement(LexBase lex, char[] ch, int offset, int length, int prefixLength) {
        flushText();
        if (curNode == null) return;
        int nsId = defaultNamespace();
        if (prefixLength > 0) {
            nsId = prefixNamespace(new String(ch, offset, prefixLength - 1));
            if (nsId < 0) return;
        }
        int id = doc.names.getTagId(nsId, ch, offset + prefixLength, length - prefixLength);
        if (id < 0) return;

        // Close the innermost open element of that name, and all inside it
        for (DNode p = curNode; p != null && p != doc; p = p.getParentDNode()) {
            if (p.tagId == id) {
                // This pops the declarations owned by p or by anything inside it, including
                // elements closed implicitly here.
                while (!nsDefs.isEmpty()) {
                    DNode owner = (DNode) ((Object[]) nsDefs.lastElement())[0];
                    if (owner == null || !isInside(owner, p)) break;
                    nsDefs.removeElementAt(nsDefs.size() - 1);
                }
                // Elements still open inside p are closed with it.
                curNode = p.getParentDNode();
                return;
            }
        }
    }

    /** Adds the pending text to the current element; text outside the root is dropped. */
    private void flushText() {
        if (text.length() == 0) return;
        if (curNode != null && curNode != doc) {
            // isPre: the text is kept exactly as written
            curNode.appendDChild(doc.createDTextNode(text.toString(), true));
        }
        text.setLength(0);
    }

    private int namespaceId(String uri) {
        // A null URI is looked up as the empty string.
        return doc.names.getNamespace(uri == null ? "" : uri);
    }

    private int defaultNamespace() {
        // The innermost default declaration wins. Without one, the document's default namespace
        // applies.
        for (int i = nsDefs.size() - 1; i >= 0; i--) {
            Object[] def = (Object[]) nsDefs.elementAt(i);
            if (def[1] == null) return ((Integer) def[2]).intValue();
        }
        return doc.defaultNamespace;
    }

    /** The namespace bound to the prefix, or -1. */
    private int prefixNamespace(String prefix) {
        // The xml and xmlns prefixes are bound without any declaration.
        if (prefix.equals("xml")) return Names.NS_XML;
        if (prefix.equals("xmlns")) return Names.NS_XMLNS;
        for (int i = nsDefs.size() - 1; i >= 0; i--) {
            Object[] def = (Object[]) nsDefs.elementAt(i);
            if (prefix.equals(def[1])) return ((Integer) def[2]).intValue();
        }
        return -1;
    }

    /**
     * A node counts as inside itself.
     */
    private static boolean isInside(DNode n, DNode ancestor) {
        for (; n != null; n = n.getParentDNode()) {
            if (n == ancestor) return true;
        }
        return false;
    }
}
