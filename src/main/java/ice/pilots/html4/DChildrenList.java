package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The live list of a node's children. The last position looked up is remembered while the
 * document does not change, so walking the list in order does not walk the children again for
 * every item.
 */
class DChildrenList extends DynamicList implements NodeList {

    private final DNode parent;

    private int mutation = -1;
    private int lastIndex;
    private DNode lastNode;

    DChildrenList(DNode parent) {
        this.parent = parent;
    }

    public Node item(int index) {
        if (index < 0) return null;
        DNode n;
        int i;
        int m = parent.doc.getMutation();
        // The remembered node is reused only if nothing in the document changed, it is still a
        // child of this parent, and the index is not behind it; the walk runs forward only.
        if (m == mutation && lastNode != null && lastNode.parent == parent && index >= lastIndex) {
            n = lastNode;
            i = lastIndex;
        } else {
            n = parent.first;
            i = 0;
        }
        // Starting from the remembered node saves the steps before it: item(5) after item(3) takes
        // two steps instead of five.
        for (; n != null && i < index; ++i) n = n.next;
        // A miss past the end leaves the remembered position as it was.
        if (n != null) {
            mutation = m;
            lastIndex = index;
            lastNode = n;
        }
        return n;
    }

    public int getLength() {
        // The length is counted on every call, walking all children.
        int count = 0;
        for (DNode n = parent.first; n != null; n = n.next) ++count;
        return count;
    }

    protected Object script_item(int index, DynEnv env) {
        return item(index);
    }

    /** Children are reached by index only. */
    protected Object script_namedItem(String name, DynEnv env) {
        return null;
    }
}
