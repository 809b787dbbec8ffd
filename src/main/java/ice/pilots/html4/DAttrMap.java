/*
 * Gives DOM callers and scripts a NamedNodeMap view of an element by passing each lookup, set and
 * removal on to the owning DElement, so the map keeps no attributes of its own and shows each
 * change at once. Script indexing and name access both go through item and getNamedItem.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The live map of an element's attributes, in the order of the element's attribute list.
 */
class DAttrMap extends DynamicList implements NamedNodeMap {

    private final DElement element;

    DAttrMap(DElement element) {
        this.element = element;
    }

    public Node getNamedItem(String name) {
        return element.getAttributeNode(name);
    }

    /** Only attributes made by this DOM can be set; others give WRONG_DOCUMENT_ERR. */
    public Node setNamedItem(Node arg) throws DOMException {
        return element.setAttributeNode(checkAttr(arg));
    }

    public Node removeNamedItem(String name) throws DOMException {
        Attr attr = element.getAttributeNode(name);
        // Removing a name that is absent raises NOT_FOUND_ERR rather than returning null.
        if (attr == null) throw new DOMException(DOMException.NOT_FOUND_ERR, name);
        return element.removeAttributeNode(attr);
    }

    public Node item(int index) {
        // Negative indexes return null here and never reach the element.
        return index >= 0 ? element.getDAttrFromIndex(index) : null;
    }

    public int getLength() {
        return element.getDAttrCount();
    }

    public Node getNamedItemNS(String namespaceURI, String localName) {
        return element.getAttributeNodeNS(namespaceURI, localName);
    }

    public Node setNamedItemNS(Node arg) throws DOMException {
        return element.setAttributeNodeNS(checkAttr(arg));
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        Attr attr = element.getAttributeNodeNS(namespaceURI, localName);
        if (attr == null) throw new DOMException(DOMException.NOT_FOUND_ERR, localName);
        return element.removeAttributeNode(attr);
    }

    private static Attr checkAttr(Node arg) {
        // A null argument also fails this test, so the element only ever receives its own
        // attribute class.
        if (!(arg instanceof DAttr)) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "not an attribute of this DOM");
        }
        return (Attr)arg;
    }

    protected Object script_item(int index, DynEnv env) {
        // Scripts read the same live entries as DOM callers.
        return item(index);
    }

    protected Object script_namedItem(String name, DynEnv env) {
        return getNamedItem(name);
    }
}
