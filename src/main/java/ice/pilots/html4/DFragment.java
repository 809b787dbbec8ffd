package ice.pilots.html4;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * A document fragment: a parentless node holding a list of children, as used to carry a subtree
 * through a transformation.
 */
public class DFragment extends DNode implements DocumentFragment {

    DFragment(DDocument doc) {
        // A fragment is not an element, so it passes 0 as the id rather than an id from the
        // element tables.
        super(doc, 0);
    }

    public String getNodeName() {
        return "#document-fragment";
    }

    public short getNodeType() {
        return Node.DOCUMENT_FRAGMENT_NODE;
    }
}
