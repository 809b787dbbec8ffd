package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;

/**
 * The live list of the elements below a node that have a given tag name, in document order. HTML
 * tag names match without regard to case, "*" matches every element and "_links_" the links
 * (tags 1 and 6). When an attribute name is given, only elements having that attribute are
 * listed. The list is gathered again whenever the document has changed.
 */
class DNodeList extends DynamicList implements NodeList, HTMLCollection {

    private final DNode startNode;
    private final String tagName;
    private final String attrName;
    /** Id of the tag name among the HTML tags, -1 if it is none. */
    private final int htmlTagId;

    private final Vector elements = new Vector();
    private int mutation = -1;

    DNodeList(DNode startNode, String tagName) {
        this(startNode, tagName, null);
    }

    DNodeList(DNode startNode, String tagName, String attrName) {
        this.startNode = startNode;
        this.tagName = tagName;
        this.attrName = attrName;
        Names names = startNode.doc.names;
        // Resolved once. It is -1 when there is no names table or no tag name, or when the name is
        // not an HTML tag, so such a name matches no element compared by id.
        this.htmlTagId = (names != null && tagName != null)
            ? names.getTagId(Names.NS_HTML, tagName) : -1;
    }

    private void record() {
        mutation = startNode.doc.getMutation();
        elements.removeAllElements();
        // Starts at the children, so the start node itself is never listed.
        for (DNode n = startNode.first; n != null; n = n.next) record_r(n);
    }

    private void record_r(DNode n) {
        if (n instanceof DElement) {
            DElement e = (DElement)n;
            if (matches(e)) elements.addElement(e);
        }
        for (n = n.first; n != null; n = n.next) record_r(n);
    }

    private boolean matches(DElement e) {
        // A null tag name lists nothing.
        if (tagName == null) return false;
        boolean tagOk;
        if (tagName.equals("*")) {
            tagOk = true;
        } else if (tagName.equals("_links_")) {
            tagOk = e.tagId == 1 || e.tagId == 6;
        } else if (e.tagId < 96) {
            tagOk = e.tagId == htmlTagId;
        } else {
            tagOk = tagName.equals(e.getTagName());
        }
        return tagOk && (attrName == null || e.getAttribute(attrName) != null);
    }

    private void check() {
        // The list is gathered again only when the document's mutation count differs from the one
        // recorded. The starting value of -1 makes the first access gather, unless the document's
        // count is itself -1.
        if (startNode.doc.getMutation() != mutation) record();
    }

    public int getLength() {
        check();
        return elements.size();
    }

    public Node item(int index) {
        check();
        // An index out of range gives null rather than an exception.
        return (index >= 0 && index < elements.size()) ? (Node)elements.elementAt(index) : null;
    }

    /** The first element whose id, or else whose name, is the given name. */
    public Node namedItem(String name) {
        check();
        int n = elements.size();
        // Every element's id is tried before any name, so an id match late in the list beats an
        // earlier name match.
        for (int i = 0; i < n; ++i) {
            DElement e = (DElement)elements.elementAt(i);
            if (name.equals(e.getAttribute(50))) return e;
        }
        for (int i = 0; i < n; ++i) {
            DElement e = (DElement)elements.elementAt(i);
            if (name.equals(e.getAttribute(63))) return e;
        }
        return null;
    }

    protected Object script_item(int index, DynEnv env) {
        return item(index);
    }

    protected Object script_namedItem(String name, DynEnv env) {
        return namedItem(name);
    }
}
