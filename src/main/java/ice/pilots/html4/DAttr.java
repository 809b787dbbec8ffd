package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.events.MutationEvent;

/**
 * An attribute. The attributes of a node form a singly linked list through <code>next</code>,
 * kept by the node (its master). The value may be any object, such as a script function set as
 * an event handler; getValue gives its string form.
 * <p>
 * An attribute with the id of the HTML style attribute keeps the inline style of its element in
 * step with its value.
 */
public class DAttr extends DynamicObject implements Attr, Cloneable {

    /** Id of the HTML style attribute. */
    private static final int STYLE_ATTR = 105;

    /** Names of the built-in attribute ids, for attributes that have never had a master. */
    private static Names builtinNames;

    /** The attribute name id, see Names.getAttrId. */
    int nameId;

    /** The next attribute of the master's list. */
    DAttr next;

    /** The node this attribute belongs or last belonged to. */
    private DNode master;

    /** Whether the attribute is in its master's list. */
    private boolean attached;

    /**
     * Any object or null. getValue converts it with toString.
     */
    private Object value;

    DAttr(int nameId) {
        this.nameId = nameId;
    }

    public final int getNameId() {
        return nameId;
    }

    /**
     * Copies a list of attributes for another node, keeping the order. The values are shared, so
     * deep and shallow copies are the same.
     */
    static DAttr cloneList(DAttr head, DNode newMaster, boolean deep) {
        DAttr newHead = null;
        DAttr tail = null;
        // A tail pointer keeps the original order in one pass.
        for (DAttr a = head; a != null; a = a.next) {
            DAttr c = (DAttr)a.clone(deep);
            // This marks the copy attached without updateInlineStyle, so a copied style attribute
            // does not touch the new element's inline style here.
            c.initMasterAndLink(newMaster, null);
            if (tail == null) newHead = c;
            else tail.next = c;
            tail = c;
        }
        return newHead;
    }

    /** Makes the attribute a member of the master's list, placed before next. */
    void initMasterAndLink(DNode master, DAttr next) {
        this.master = master;
        this.next = next;
        this.attached = true;
    }

    /**
     * Gives the attribute a master before it is linked into the master's list.
     *
     * @return false when the attribute is in the list of another node
     */
    boolean setMasterNode(DNode node) {
        // An attribute may change master only while it is detached, which keeps one attribute out
        // of two lists.
        if (attached && master != node) return false;
        // attached stays false until afterAddingToNode, so value changes before linking leave the
        // element's style alone.
        master = node;
        return true;
    }

    /** Called once the attribute has been linked into its master's list. */
    void afterAddingToNode() {
        attached = true;
        updateInlineStyle();
    }

    /**
     * Called once the attribute has been unlinked from its master's list. With notify, the master
     * is told of the change and a DOMAttrModified event for the removal is sent to it.
     */
    void detachFromAttrList(boolean notify) {
        // Cleared before notifying, so listeners already see the attribute as gone and
        // getOwnerElement returns null.
        next = null;
        attached = false;
        // master is kept after detaching, so getName and getOwnerDocument still work for the event
        // below.
        DNode m = master;
        if (m == null) return;
        // Null css empties the element's inline style when a style attribute is removed.
        updateInlineStyle(m, null);
        if (notify) {
            m.onDAttrValueChange(this);
            DMutationEvent evt = (DMutationEvent)m.doc.createDOMEvent(28);
            evt.setMutationData(null, getValue(), null, getName(), MutationEvent.REMOVAL);
            m.dispatchEvent(evt);
        }
    }

    /** The value as set, which need not be a string. */
    public Object getObjectValue() {
        return value;
    }

    /**
     * Sets the value. With notify, the master node is told of the change; sending mutation events
     * is left to the caller.
     */
    void setObjectValue(Object value, boolean notify) {
        this.value = value;
        // The style follows the value even without notify, so the inline style never goes stale
        // while attached.
        updateInlineStyle();
        // Only an attached attribute tells its master. Before linking, afterAddingToNode catches
        // up.
        if (notify && attached && master != null) {
            master.onDAttrValueChange(this);
        }
    }

    private void updateInlineStyle() {
        if (attached) updateInlineStyle(master, getValue());
    }

    /** Parses a style attribute value into the inline style of the element. */
    private void updateInlineStyle(DNode node, String css) {
        if (nameId != STYLE_ATTR || !(node instanceof DElement)) return;
        DElement e = (DElement)node;
        if (e.inlineStyle == null) {
            // No inline style exists and none is wanted.
            if (css == null) return;
            e.inlineStyle = e.doc.getDom().createDStyleDeclaration(null, e);
        } else {
            // Null css empties the declarations but keeps the declaration object.
            e.inlineStyle.setFirstDecl(css != null ? e.doc.getDom().parseInlineStyle(css) : null);
        }
    }

    private Names getNames() {
        DNode m = master;
        // The document's Names table knows names added at run time. The built-in table is the
        // fallback without a document.
        if (m != null && m.doc != null && m.doc.names != null) return m.doc.names;
        // Created lazily under the class lock, so all callers share one table.
        synchronized (DAttr.class) {
            if (builtinNames == null) builtinNames = new Names();
            return builtinNames;
        }
    }

    // **************************************************************
    //                 Attr
    // **************************************************************

    /** The qualified name; null for a run-time name id of an attribute never given a master. */
    public String getName() {
        if (nameId >= 124 && master == null) return null;
        return getNames().getAttrName(nameId);
    }

    public boolean getSpecified() {
        return true;
    }

    public String getValue() {
        Object v = value;
        if (v == null || v instanceof String) return (String)v;
        return v.toString();
    }

    /** Sets the value and, when attached, sends a DOMAttrModified event to the element. */
    public void setValue(String newValue) throws DOMException {
        // Read before setting, since the event carries both old and new values.
        String old = getValue();
        setObjectValue(newValue, true);
        DNode m = master;
        // A detached attribute changes without any event.
        if (attached && m != null) {
            DMutationEvent evt = (DMutationEvent)m.doc.createDOMEvent(28);
            evt.setMutationData(null, old, newValue, getName(), MutationEvent.MODIFICATION);
            m.dispatchEvent(evt);
        }
    }

    public Element getOwnerElement() {
        // A detached attribute keeps its master but reports no owner.
        return attached && master instanceof Element ? (Element)master : null;
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public TypeInfo getSchemaTypeInfo() {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /** The HTML id attribute is the only id attribute. */
    public boolean isId() {
        return nameId == 50;
    }

    // **************************************************************
    //                 Node
    // **************************************************************

    public String getNodeName() {
        return getName();
    }

    public String getNodeValue() {
        return getValue();
    }

    public void setNodeValue(String nodeValue) {
        setValue(nodeValue);
    }

    public short getNodeType() {
        return Node.ATTRIBUTE_NODE;
    }

    public Node getParentNode() {
        return null;
    }

    /** The value is not held in child nodes, so the list is empty. */
    public NodeList getChildNodes() {
        // A new empty list on each call.
        return new DFlatList();
    }

    public Node getFirstChild() {
        return null;
    }

    public Node getLastChild() {
        return null;
    }

    public Node getPreviousSibling() {
        return null;
    }

    public Node getNextSibling() {
        return null;
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public Document getOwnerDocument() {
        return master != null ? master.getOwnerDocument() : null;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw noChildren();
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw noChildren();
    }

    public Node removeChild(Node oldChild) throws DOMException {
        throw noChildren();
    }

    public Node appendChild(Node newChild) throws DOMException {
        throw noChildren();
    }

    private static DOMException noChildren() {
        return new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                                "attribute values are not held in child nodes");
    }

    public boolean hasChildNodes() {
        return false;
    }

    /** The clone belongs to no element. */
    public Node cloneNode(boolean deep) {
        return (Node)clone(deep);
    }

    public Object clone(boolean deep) {
        try {
            DAttr c = (DAttr)super.clone();
            // super.clone copies master and value, so the clone still finds its names and document
            // through the old master. It shares no list and is detached.
            c.next = null;
            c.attached = false;
            return c;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /** Has no children to normalize. */
    public void normalize() {
    }

    public boolean isSupported(String feature, String version) {
        DNode m = master;
        return m != null && m.doc.getDom().hasFeature(feature, version);
    }

    /** Null for attributes without a namespace of their own, HTML ones included. */
    public String getNamespaceURI() {
        if (nameId < 124) return null;
        int ns = getNames().getAttrNamespaceId(nameId);
        // Attributes in the global or HTML namespace report none.
        if (ns == Names.NS_GLOBAL || ns == Names.NS_HTML) return null;
        return getNames().getAttrNamespaceURI(nameId);
    }

    public String getPrefix() {
        String name = getName();
        // p > 0 means a name starting with ':' has no prefix. "x:y" gives prefix "x".
        int p = name != null ? name.indexOf(':') : -1;
        return p > 0 ? name.substring(0, p) : null;
    }

    /** Prefixes are part of the name id and cannot be changed. */
    public void setPrefix(String prefix) {
    }

    public String getLocalName() {
        String name = getName();
        int p = name != null ? name.indexOf(':') : -1;
        // Here p >= 0, so ":a" gives local name "a" while its prefix is null. A name without ':'
        // is its own local name.
        return p >= 0 ? name.substring(p + 1) : name;
    }

    public boolean hasAttributes() {
        return false;
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String getBaseURI() {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public short compareDocumentPosition(Node other) throws DOMException {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String getTextContent() throws DOMException {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * This always throws a java.lang.UnsupportedOperationException
     */
    public void setTextContent(String textContent) throws DOMException {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public boolean isSameNode(Node other) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String lookupPrefix(String namespaceURI) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public boolean isDefaultNamespace(String namespaceURI) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String lookupNamespaceURI(String prefix) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public boolean isEqualNode(Node arg) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public Object getFeature(String feature, String version) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    /**
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public Object getUserData(String key) {
        throw new UnsupportedOperationException(DNode.DOM_LEVEL_3_ERROR);
    }

    // **************************************************************
    //                 Script access
    // **************************************************************

    public Object getDynamicValue(String name, DynEnv env) {
        // name and nodeName are aliases, as are value and nodeValue.
        if (name.equals("name") || name.equals("nodeName")) return getName();
        if (name.equals("value") || name.equals("nodeValue")) return getValue();
        if (name.equals("specified")) return env.wrapBoolean(true);
        if (name.equals("nodeType")) return env.wrapInt(Node.ATTRIBUTE_NODE);
        return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env) {
        if (name.equals("value") || name.equals("nodeValue")) {
            // This goes through setValue, so a script write sends the same mutation event as a DOM
            // call.
            setValue(env.toStr(value));
            return 1;
        }
        if (name.equals("name") || name.equals("nodeName") || name.equals("specified")
            || name.equals("nodeType")) {
            // Read-only names return 2 and never reach the superclass.
            return 2;
        }
        return super.setDynamicValue(name, value, env);
    }
}
