package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;

/**
 * A mutation event: a node inserted (26) or removed (27), an attribute modified (28), the style
 * sheets changed (25), or a style property changed (29, where attrName holds the property name).
 * The document reuses one object for types 25 to 28.
 */
public class DMutationEvent extends DOMEvent implements MutationEvent {

    private String prevValue;
    private String newValue;
    private String attrName;
    private short attrChange;

    DMutationEvent(DDocument doc, int id) {
        super(doc, id);
    }

    /**
     * Sets the mutation data of the next dispatch.
     *
     * @param attrChange MutationEvent.MODIFICATION, ADDITION or REMOVAL
     */
    public void setMutationData(DNode relatedNode, String prevValue, String newValue,
                                String attrName, short attrChange) {
        // relatedNode is inherited from DOMEvent. The document reuses one object for types 25 to
        // 28, so the next dispatch overwrites these values and a listener must copy what it needs
        // to keep.
        this.relatedNode = relatedNode;
        this.prevValue = prevValue;
        this.newValue = newValue;
        this.attrName = attrName;
        this.attrChange = attrChange;
    }

    // **************************************************************
    //                 MutationEvent Interface
    // **************************************************************

    public Node getRelatedNode() {
        return relatedNode;
    }

    public String getPrevValue() {
        return prevValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getAttrName() {
        return attrName;
    }

    public short getAttrChange() {
        return attrChange;
    }

    /** A related node that is not a DNode is dropped. */
    public void initMutationEvent(String typeArg, boolean canBubbleArg, boolean cancelableArg,
                                  Node relatedNodeArg, String prevValueArg, String newValueArg,
                                  String attrNameArg, short attrChangeArg) {
        initEvent(typeArg, canBubbleArg, cancelableArg);
        setMutationData(relatedNodeArg instanceof DNode ? (DNode)relatedNodeArg : null,
                        prevValueArg, newValueArg, attrNameArg, attrChangeArg);
    }

    // **************************************************************
    //                 Script access
    // **************************************************************

    public Object getDynamicValue(String name, DynEnv env) {
        // attrChange is wrapped as a number; the node and the strings go to scripts as they are,
        // null included.
        if (name.equals("relatedNode")) return relatedNode;
        if (name.equals("prevValue")) return prevValue;
        if (name.equals("newValue")) return newValue;
        if (name.equals("attrName")) return attrName;
        if (name.equals("attrChange")) return env.wrapInt(attrChange);
        return super.getDynamicValue(name, env);
    }
}
