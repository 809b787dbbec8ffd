/*
 * Builds a snapshot of every DElement under startNode in document order, with lookup tables keyed
 * by id, by the value stored in name, and by both. record() rebuilds all tables together and
 * stores the document's mutation count; each accessor compares that count with the current one and
 * rebuilds first when the document has changed. A table value is a single element, or a DFlatList
 * once several elements share a key. In IE emulation mode, id and name lookups both use the
 * combined table.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.util.Defs;
import ice.util.Emulation;
import ice.util.alg.CharKit;
import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DAllList extends DynamicList {

    private DNode startNode;

    /**
     * When true, record stores each element's position in indexes into its sourceIndex.
     */
    private boolean writeSourceIndex = false;

    private HashArray names;
    private HashArray ids;
    private HashArray both;
    private Vector indexes;

    /**
     * Document mutation count at the last record; a different current count makes accessors
     * rebuild.
     */
    private int mutation = 0;

    private boolean _ieEmulation;

    DAllList(DNode startNode) {
        this(startNode, false);
    }

    DAllList(DNode startNode, boolean writeSourceIndex) {
        this.startNode = startNode;
        this.writeSourceIndex = writeSourceIndex;
        _ieEmulation = Emulation.getEmulationMode().startsWith("ie");
        record();
    }

    /**
     * Builds into local tables and assigns the fields only when all are complete.
     */
    private void record() {
        HashArray names = new HashArray(Defs.NO_SYNCHRONIZATION);
        HashArray ids = new HashArray(Defs.NO_SYNCHRONIZATION);
        HashArray both = new HashArray(Defs.NO_SYNCHRONIZATION);
        Vector indexes = new Vector();
        record_r(startNode, names, ids, both, indexes);
        names.sealObject();
        ids.sealObject();
        both.sealObject();
        this.names = names;
        this.ids = ids;
        this.both = both;
        this.indexes = indexes;
        mutation = startNode.doc.getMutation();
    }

    /**
     * Adds an element before visiting its children, so indexes ends up in document order, with
     * startNode first when it is an element.
     */
    private void record_r(DNode n, HashArray names, HashArray ids,
                          HashArray both, Vector indexes) {

        if (n instanceof DElement) {
            DElement e = (DElement)n;
            indexes.addElement(e);
            if (writeSourceIndex) {
                e.sourceIndex = indexes.size()-1;
            }

            // record by id, by name and by both
            String id = getIdValue(e);
            String name = e.getAttribute(63);
            if (id != null && ids.get(id) == null) {
                ids.put(id, e);
            }
            if (name != null) {
                recordEntry(names, name, e);
            }
            // With id and name equal, the element goes into the combined table under that key only
            // once.
            if (id != null && name != null && id.equals(name)) {
                name = null; // don't record twice
            }
            if (id != null) {
                recordEntry(both, id, e);
            }
            if (name != null) {
                recordEntry(both, name, e);
            }
        }

        // children
        for (n = n.getFirstDChild(); n != null; n = n.next) {
            record_r(n, names, ids, both, indexes);
        }

    }

    /**
     * Returns the value of the first attribute that isIdAttribute accepts, or null when there is
     * none.
     */
    static String getIdValue(DNode node) {
        Names names = node.doc.names;
        for (DAttr c = node.getDAttrListHead(); c != null; c = c.next) {
            if (isIdAttribute(c, names)) {
                return c.getValue();
            }
        }
        return null;
    }

    private static boolean isIdAttribute(DAttr attr, Names names) {
        boolean result = false;
        int attrId = attr.nameId;
        // Attribute id 50 always counts; an id of 124 or more counts when its local name is "id",
        // compared case-insensitively only in the NS_MSIE_PLANET namespace; any other id never
        // counts.
        if (attrId == 50) {
            result = true;
        } else if (attrId >= 124) {
            // non-standard attribute: compare its local name
            String name = attr.getLocalName();
            int namespaceId = names.getAttrNamespaceId(attrId);
            if (namespaceId == Names.NS_MSIE_PLANET) {
                if (CharKit.equalsIgnoreAsciiCase(name, "id")) {
                    result = true;
                }
            } else {
                if (name.equals("id")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * An entry moves from null to one element, then to a DFlatList of two, then grows by
     * appending; adding an element already present changes nothing.
     */
    static void recordEntry(HashArray table, String name, DElement e) {
        HashArray.Entry entry = table.ensureEntry(name);
        Object o = entry.value;
        if (o == null) {
            entry.value = e;
        } else if (o instanceof DNode) { // a single DNode instance
            if (o != e) {
                DFlatList v = new DFlatList();
                v.append((DNode)o);
                v.append(e);
                entry.value = v;
            }
        } else { // a list of DNode instances
            DFlatList v = (DFlatList)o;
            if (v.indexOf(e) < 0) {
                v.append(e);
            }
        }
    }

    // override this to make 'all' functionality available at run-time
    public Node item(int idx) {
        if (startNode.doc.getMutation() != mutation) {
            record();
        }
        // An index out of range gives null.
        if (0 <= idx && idx < indexes.size()) {
            return (Node)indexes.elementAt(idx);
        } else {
            return null;
        }
    }

    // implementation for script - just call normal item
    @Override
    protected Object script_item(int index, DynEnv env) {
        return item(index);
    }

    // override this to make 'length' of all available at run-time
    @Override
    public int getLength() {
        if (startNode.doc.getMutation() != mutation) {
            record();
        }
        return indexes.size();
    }

    // Retrieves the first node whose id or name equals the given name.
    public Node namedItem(String name) {
        if (startNode.doc.getMutation() != mutation) {
            record();
        }
        Object o = both.get(name);

        if (o instanceof DFlatList) {
            // When several elements share the key, the first one recorded is returned; a missing
            // key gives null.
            o = ((DFlatList)o).item(0);
        }
        return (Node)o;
    }

    // implementation for script - just call normal namedItem
    @Override
    protected Object script_namedItem(String name, DynEnv env) {
        if (startNode.doc.getMutation() != mutation) {
            record();
        }
        // Returns the raw entry, which is one element or the whole list.
        return both.get(name);
    }

    // implementation for script - get elements by tag name
    @Override
    protected Object script_tags(String tagName, DynEnv env) {
        // Builds a new DNodeList for each call, without the mutation check.
        return new DNodeList(startNode, tagName);
    }


    NodeList getElementsByName(String name) {

        if (startNode.doc.getMutation() != mutation) {
            record();
        }

        Object o = null;
        if (_ieEmulation) {
            o = both.get(name);
        } else {
            o = names.get(name);
        } 
        // No match gives null rather than an empty list; a single element is wrapped in a new
        // one-item list.
        if (o == null) {
            return null;
        }
        if (o instanceof DFlatList) {
            return (NodeList) o;
        } else {
            DFlatList v = new DFlatList();
            v.append((DNode)o);
            return v;
        }
    }


    Element getElementById(String id) {

        if (startNode.doc.getMutation() != mutation) {
            record();
        }

        Element elem = null;
        if (_ieEmulation) {
            // Here an element whose name matches can be returned as well, and the first recorded
            // wins.
            Object o = both.get(id);
            if (o == null) {
                return null;
            }
            if(o instanceof Element) {
                elem = (Element)o;
            } else if(o instanceof DFlatList) {
                NodeList nList = (NodeList)o;
                elem = (Element)nList.item(0);
            }
        } else {
            // When several elements share an id, this table keeps the first in document order.
            elem = (Element)ids.get(id);
        }
        return elem;
    }

}
