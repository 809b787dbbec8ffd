package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node list that holds the nodes appended to it, such as the elements sharing a name.
 */
class DFlatList extends DynamicList implements NodeList {

    private DNode[] nodes = new DNode[4];
    private int count = 0;

    DFlatList() {
    }

    void append(DNode n) {
        // The array doubles when full: 4, then 8, then 16.
        if (count == nodes.length) {
            DNode[] tmp = new DNode[count * 2];
            System.arraycopy(nodes, 0, tmp, 0, count);
            nodes = tmp;
        }
        nodes[count++] = n;
    }

    int indexOf(DNode n) {
        for (int i = 0; i < count; ++i) {
            // Matching is by identity, not equals.
            if (nodes[i] == n) return i;
        }
        return -1;
    }

    public Node item(int index) {
        return (index >= 0 && index < count) ? nodes[index] : null;
    }

    public int getLength() {
        return count;
    }

    protected Object script_item(int index, DynEnv env) {
        return item(index);
    }

    /** The first element whose id, or else whose name, is the given name. */
    protected Object script_namedItem(String name, DynEnv env) {
        // Every node is tried on the first attribute before any on the second, so a later node
        // matching the first beats an earlier one matching the second.
        for (int i = 0; i < count; ++i) {
            if (nodes[i] instanceof DElement && name.equals(((DElement)nodes[i]).getAttribute(50))) {
                return nodes[i];
            }
        }
        for (int i = 0; i < count; ++i) {
            if (nodes[i] instanceof DElement && name.equals(((DElement)nodes[i]).getAttribute(63))) {
                return nodes[i];
            }
        }
        return null;
    }
}
