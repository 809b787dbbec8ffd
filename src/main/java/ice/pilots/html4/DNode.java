package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Scripter;
import ice.storm.Viewport;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

/**
 * A DOM interface class, providing the methods described in
 * <a href="http://www.w3.org/TR/REC-DOM-Level-1/">
 * <em>Level 1 of the Document Object Model Recommendation</em></a>.
 * 
 *  An Object that implements this interface may optionally implement 
 *  the Dynamic interface for use with ICE Storm Scripting.
 * 
 */
public class DNode extends DynamicObject implements Node, EventTarget, Cloneable
{
    public static String DOM_LEVEL_3_ERROR=
    "This ICE Browser version does not support DOM Level 3";

	protected DDocument doc;
	protected DNode parent;

	protected DNode prev;
	protected DNode next;
	protected DNode first;
	protected DNode last;
	
	Object [] eventListeners=null;
	
	private DAttr attrListHead=null;
	
	/**
	 * The unique number representing the tag or attribute name for this element.  All messaging
	 * is done using this ID, not the String value of the name.
	 */
	int tagId;

	// ----------------------------------------------------------------------------------
	
	DNode(DDocument doc, int  tagId)
	{
		this.tagId=tagId;
		
		this.doc=doc;
	}
	
	/**
	 * Disposes children first, saving each next link before disposal clears it, then clears this
	 * node's own links.
	 */
	void dispose()
	{
		DNode f=first;
		
		// next is read before f.dispose() sets it to null.
		for (;f!=null;)
		{
			DNode n=f.next;
			f.dispose();
			f=n;
		}
		
		this.parent=null;
		this.prev=null;
		this.next=null;
		this.last=null;
		this.first=null;
	}
	
	protected ThePilot getPilot()
	{
		return doc.getPilot();
	}

    /**
     * All implementation fo Node.cloneNode() should call this when cloning 
     * to sanitize the new node of any links that belong to the previous node 
     */
    protected void afterClone(boolean deep)
    {
        // Save the source's first child before the links are cleared; a clone shares the source's
        // fields until then.
        DNode source_first = first;

        // Clear links copied from the source so the clone is detached and does not share children,
        // siblings or listeners.
        parent = null;
        prev = null;
        next = null;
        first = null;
        last = null;
        eventListeners = null;
        
        // Attributes are copied for this clone, so the clone never shares the source's list.
        attrListHead = DAttr.cloneList(attrListHead, this, deep);
        
        if (deep) 
        {
            for (DNode n = source_first; n != null; n = n.next) 
            {
                // Children are cloned with the same depth, so the whole subtree is copied.
                DNode cloned_node = (DNode)n.clone(deep);
                if (cloned_node != null) 
                {
                    // Clearing the root element before each append lets the first child appended
                    // to a cloned document become its root element.
                    if (this instanceof DDocument) 
                    {
                        DDocument doc = (DDocument)this;
                        doc.clearRootElement();
                    }
                    appendDChild(cloned_node);
                }                    
            }
        }
    }

    //Java specific, Object.clone()
    public Object clone(boolean deep)
    {
        try {
            DNode cloned = (DNode)super.clone();
            cloned.afterClone(deep);
            return cloned;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }
    
	public Object clone()
	{
		return clone(false);
	}
	
	/**
	 * @return The unique ID of this node based on its name, such as "DIV" for
	 * "<div>" or "onclick" for ATTR_ONCLICK.  Useful for <code>switch</code>
	 * statements because it is an <code>int</code>.
	 */
	public final int getNameId()
	{
		return tagId;
	}

	protected void setParent(DNode parent)
	{
		this.parent=parent;
	}

	public DNode getParentDNode()
	{
		return parent;
	}
	
	public DDocument getOwnerDDocument()
	{
		return doc;
	}
	
	protected DNode getFirstDChild()
	{
		return first;
	}

	protected DNode getLastDChild()
	{
		return last;
	}

	protected DNode getNextDSibling()
	{
		return next;
	}

	protected DNode getPreviousDSibling()
	{
		return prev;
	}
	
	/**
	 * Add a child to the end of the list of children for this <code>Node</code>.
	 *
	 * DOM Level 1)
	 *
	* This differs from <code>appendChild</code> because it returns the
	 * appended <code>Element</code> for use by chaining.
	 * 
	 * @param n The <code>Node</code> to add to the end.
	 * @return the appended node, or null if <code>n</code> is this node or one of its ancestors.
	 */
	protected DNode appendDChild(DNode n)
	{
		// Refuses to append this node or an ancestor, since that would make a cycle.
		if (n.contains(this))
		{
			return null;
		}
		
		// Unlink from the old parent first so the node is never in two child lists.
		if (n.parent != null)
		{
		    n.parent.removeDChild(n);
		}
	
		if (last == null)
		{
			last=n;
			first=n;
			// The list was empty, so the node is both first and last and has no previous sibling.
			n.prev = null;
		}
		else
		{
			last.next = n;
			n.prev = last;
			last = n;
		}
	
		// Always cleared because the node may come from the end or middle of another list.
		n.next = null;
		n.setParent(this);
		
		DDocument doc_ref = doc;
		if (doc_ref != null)
		{
			doc_ref.mutate();
		}		


		// Event 26 is sent after the link is complete, with the child as target and this as
		// related node; insertDChildBefore and replaceDChild send the same event.
		DMutationEvent evt=(DMutationEvent)doc.createDOMEvent(26);

		evt.target=n;
		evt.relatedNode=this;
			
		doc.processEvent(evt);

		return n;
	}
	
	protected int attrNameToId(String name)
	{
	    return doc.names.getAttrId(Names.NS_HTML, name);
	}
	
	// ---- attributes -------
    // they are stored in a list
    

	protected void onDAttrValueChange(DAttr attr)
	{}
	
	final DAttr createDAttr(int attrNameId, DNode masterNode, DAttr next)
	{
	    DAttr attr= doc.createAttribute(attrNameId);
	    attr.initMasterAndLink(masterNode, next);
	    return attr;
	}
	
	protected final DAttr getDAttrListHead()
	{
	    return attrListHead;
	}
	
	protected int getDAttrCount()
	{
	    int count = 0;
	    for (DAttr cursor = attrListHead; cursor != null; cursor = cursor.next) { ++count; }
	    return count;
	}
	
	protected Object getDAttrValueOrNull(int attrNameId)
	{
        for (DAttr cursor = attrListHead; cursor != null; cursor = cursor.next) 
        {
            if (cursor.nameId == attrNameId) { return cursor.getObjectValue(); }
        }
        return null;	    
	} 
	
	protected final DAttr getDAttr(int attrNameId)
	{
        DAttr cursor = attrListHead;
        while (cursor != null && cursor.nameId != attrNameId) { cursor = cursor.next; }
        return cursor;
	}
	
	protected DAttr getDAttrFromIndex(int index)
	{
        DAttr cursor = attrListHead;
        while (cursor != null && index != 0) 
        {
            --index;
            cursor = cursor.next;
        }
        return cursor;
	}
	
    /**
     * Sets an attribute by id. A new attribute is put at the head of the list and reported as
     * ADDITION; an existing one is changed in place and reported as MODIFICATION with its old
     * value.
     */
    protected void setDAttr(int attrNameId, Object value, boolean change_notify)
    {   
        String oldVal;
        DAttr head=attrListHead;
        DAttr cursor = head;
        while (cursor != null && cursor.nameId != attrNameId) 
        { 
            cursor = cursor.next;
        }
        if (cursor == null) 
        {
            cursor = createDAttr(attrNameId, this, head);
            attrListHead = cursor;

            cursor.setObjectValue(value, change_notify);
            if (change_notify) 
            {   
                DMutationEvent evt = (DMutationEvent)doc.createDOMEvent(28);
                
                evt.setMutationData(null,
                                    null,
                                    cursor.getValue(),
                                    cursor.getName(),
                                    MutationEvent.ADDITION);
                dispatchEvent(evt);
            }          
        } 
        else 
        {
            oldVal = cursor.getValue();
            cursor.setObjectValue(value, change_notify);
            if (change_notify) 
            {   
                DMutationEvent evt = (DMutationEvent)doc.createDOMEvent(28);
                
                evt.setMutationData(null,
                                    oldVal,
                                    cursor.getValue(),
                                    cursor.getName(),
                                    MutationEvent.MODIFICATION);
                dispatchEvent(evt);
            }
        }
    }


    /**
     * Adds an attribute to the node.
     *
     * @param new_attr the attribute to add
     * 
     * @param change_notify if true the DOM mutation event corresponding to this change is sent
     *  
     * @return the attribute with <code>new_attr</code>'s name that was present BEFORE
     * this attribute was added, if it was present, otherwise null; also null if the
     * attribute could not be attached to this node.
     */
    protected DAttr setDAttr(DAttr new_attr,  boolean change_notify)
    {
        // An attribute that cannot take this node as its master is not added and null is returned.
        if (!new_attr.setMasterNode(this))
        {
            return null;
        }
        
        // Removes any attribute of the same name without notification, so the list holds at most
        // one per name and only one event is sent below.
        DAttr removed = removeDAttr(new_attr.nameId, false);
        
        DAttr head = attrListHead;
        new_attr.next = head;
        attrListHead = new_attr;
        
        //custom action to attribute that has been added
        new_attr.afterAddingToNode();
        
        if (change_notify) 
        {   
            DMutationEvent evt = (DMutationEvent)doc.createDOMEvent(28);
            
            evt.setMutationData(null,
                                removed != null? removed.getValue() : null,
                                new_attr.getValue(),
                                new_attr.getName(),
                                removed != null? MutationEvent.MODIFICATION : MutationEvent.ADDITION);
            dispatchEvent(evt);
        }
        
        return removed;
    }
    
	
	/**
	 * Unlinks by name id. The head case updates attrListHead; otherwise the loop keeps cursor one
	 * step behind next so it can jump over the match. Returns null when not found.
	 */
	protected DAttr removeDAttr(int attrNameId, boolean remove_notify)
	{
	    DAttr removed = null;
	    DAttr cursor = attrListHead;

	    if (cursor != null)
	    {
	        DAttr next = cursor.next;
	        if (cursor.nameId != attrNameId)
	        {
	            while (next != null)
	            {
	                if (next.nameId == attrNameId)
	                {
	                    cursor.next = next.next;
	                    removed = next;
	                    break;
	                }
	                cursor = next;
	                next = next.next;
	            }
	        }
	        else
	        {
	            attrListHead = next;
	            removed = cursor;
	        }
	    }
	    
	    if (removed != null)
	    {
	        removed.detachFromAttrList(remove_notify);
	    }
	    
	    return removed;
	}
	
	/**
	 * Same as the name-based removal but matches by identity, so a different attribute with the
	 * same name is left in place.
	 */
	protected DAttr removeDAttr(DAttr old_attr, boolean remove_notify)
    {
        DAttr removed = null;
        DAttr cursor = attrListHead;

        if (cursor != null)
        {
            DAttr next = cursor.next;
            if (cursor != old_attr)
            {
                while (next != null)
                {
                    if (next == old_attr)
                    {
                        cursor.next = next.next;
                        removed = next;
                        break;
                    }
                    cursor = next;
                    next = next.next;
                }
            }
            else
            {
                attrListHead = next;
                removed = cursor;
            }
        }
        
        if (removed != null)
        {
            removed.detachFromAttrList(remove_notify);
        }
        
        return removed;
    }
	
	/**
	 * Only drops the head reference; the attributes themselves are not detached.
	 */
	protected void removeAllDAttrs()
	{
        attrListHead = null;
	}
	
	// ----------------------------------------------------------------------------------
	//	Start of Methods
	// ----------------------------------------------------------------------------------	
	/**
	 * Returns a <code>String</code> that represents the name, which does not change.
	 *
	 * <br> DOM level 1)
	 *	node.nodeName 	   Name of node 	    read-only
	 *
	 * @return A <code>String</code> representing the name of this node.
	 */
	public String getNodeName()	{return null;}

	/**
     * Returns a <code>String</code> that represents the value, which does not change.
     * <br> DOM level 1)
     *	node.nodeValue 	   Value of node 	    read/write, can be null
     */
	public String getNodeValue(){return null;}

	/**
	 * Sets the value of a node to the given string.
	 *
	 * DOM Level 1)
	 * 	node.nodeValue 	   Value of node 	    read/write, can be null
	 * @param nodeValue The <code>String</code> to set the nodeValue to.
	 */
	public void setNodeValue(String nodeValue){}

	/**
     * Returns a <code>short</code> representing the type of this <code>Node</code>.
     *
     * @return A <code>short</code> representing the type of this <code>Node</code>
	 * DOM Level 1)
	 *	node.nodeType 	   Type of node 	    read-only
	 */
	public short getNodeType()
	{
		return (short)0;	
	}

	/**
	 * Returns the parent node of this Node (if any).
	 *
	 * DOM Level 1)
     *	node.parentNode 	   Parent of node 	    read-only, can be null
     * @return the desired parent
	 */
	public final Node getParentNode()	
	{
	    return (Node)getParentDNode();
	}

    public final Node getRootNode()
    {
        return getRootDNode();
    }
    
    /**
     * Follows parent links to the top; a detached node is its own root.
     */
    public DNode getRootDNode()
    {
        DNode n = this;
        for (;;)
        {
            DNode parent = n.parent;
            if (parent == null)
            {
                return n;
            }
            n = parent;
        }
    }

	/**
	 * Returns a <code>DChildrenList</code> that contains all children of this node.
	 *
	 * Required by the DOM...
     *	node.childNodes 	   NodeList
     * @see NodeList
     * @return the desired list
	 */
	public NodeList getChildNodes()
	{
		return new DChildrenList(this);
	}

	/**
	 * Returns the first child of this Node, or null if none.
	 *
     *	node.firstChild 	   The first child of this node
     * @return first child
	 */
	public final Node getFirstChild()	
	{
	    return (Node)getFirstDChild();
	}

	/**
     * Returns the last child of this Node, or null if there are none.
     *
     *	node.lastChild 	   The last child of this node
     * @return the desired child
     */
	public final Node getLastChild()	
	{
	    return (Node)getLastDChild();	
	}

	/**
     * Returns the previous sibling node.
     *
     * DOM Level 1)
     *	node.previousSibling 	   The preceding sibling of this node
     * @return previous sibling
     */
	public final Node getPreviousSibling()
	{
		return (Node)getPreviousDSibling();
	}

	/**
     * Returns the next sibling node.
     * <br> DOM level 1)
     *	node.nextSibling 	   The next sibling of this node
     * @return next sibling
     */
	public final Node getNextSibling()
	{
	    return (Node)getNextDSibling();
	}

	/**
     * Returns a NamedNodeMap containing the attributes of this node (if it is an Element) or
     * null otherwise.
     * <br> DOM level 1)
     *	node.attributes 	   A NamedNodeMap containing the attributes of this node (if it is an Element) or null otherwise
     * @return all attributes
     */
	public NamedNodeMap getAttributes()	{return null;}

	/**
	 * The owner document of this node.
	 *
	 * <br> DOM Level 1)
	 *	node.ownerDocument 	   The owner document
	 *
	 * @return the desired document
	 */
	public final Document getOwnerDocument()
	{
	    return (Document)getOwnerDDocument();
	}

	/**
	 * Inserts the node <code>newChild</code> before the existing child node <code>refChild</code>.
	 * If <code>refChild</code> is null, insert <code>newChild</code> at the end of the list of children.
	 * If <code>newChild</code> is already in the tree, it is first removed.
	 * Returns null when either node is not a <code>DNode</code>.
	 *
	 * <p>
	 * 	<!> NOTE: These modifications are not (yet?) thread-safe.
	 * </p>
	 *
	 * <br> DOM level 1)
	 *	node.insertBefore(newChild, refChild) 	   Inserts the node newChild
	 *										 before the existing child
	 *										 node refChild.
	 *
	 * @param newChild The <code>Node</code> to insert into the list.
	 * @param refChild The <code>Node</code> to insertBefore the newChild before.
	 * @return node the n the node that was actually inserted
	 */
	public final Node insertBefore(Node newChild, Node refChild)
	{
	    if (!(newChild instanceof DNode) || (refChild != null && !(refChild instanceof DNode)))
	    {
	        return null;
	    }
	    
	    return (Node)insertDChildBefore((DNode)newChild, (DNode)refChild);
	}

	/**
	 *
	 * * For internal use.
	 *
	 * @see #insertBefore
	 *
	 * @param n2b The <code>DNode</code> to insert into the list.
	 * @param n The <code>DNode</code> to insertBefore the n2b before.
	 * @return node the n the node that was actually inserted
	 */
	protected DNode insertDChildBefore(DNode n2b, DNode n)
	{
		// Nodes of another document are rejected, as is a reference node that is not a child here.
		if (n2b.doc != doc)
		{
			return null;
		}

		// Inserting this node or one of its ancestors would make a cycle.
		if (n2b.contains(this))
		{
			return null;
		}

		if (n != null)
		{
			if (n.doc != doc)
			{
				return null;
			}
			if (n.parent != this)
			{
				return null;
			}
		}

		if (n2b.parent != null)
		{
	        // Unlink first; this sends the removal event while the node is still in its old place.
	        n2b.parent.removeChild(n2b);
		}
		
		if (n == null)
		{
			// A null reference means append at the end; appendDChild sends its own event.
			appendDChild(n2b);
		}
		else
		{
			n2b.next = n;
			n2b.prev = n.prev;

			if (n.prev != null)
			{
				n.prev.next = n2b;
			}

			n.prev = n2b;

			n2b.parent = this;

			// last never changes here because the new node always goes before an existing child.
			if (first == n)
			{
				first = n2b;
			}
			
			doc.mutate();
		

			DMutationEvent evt=(DMutationEvent)doc.createDOMEvent(26);
	
			evt.target=n2b;
			evt.relatedNode=this;
				
			doc.processEvent(evt);
		}
		
		return n2b;
	}
	
	/**
	 * Replaces the child node <code>oldChild</code> with the node <code>newChild</code>.
	 *
	 * DOM Level 1)
	 * <p>
	 * 	Returns null when either node is not a <code>DNode</code>.  If newChild
	 * 	is already in the tree, it is first removed.
	 * </p>
     *
     * @param newChild The <code>Node</code> to insert.
     * @param oldChild The <code>Node</code> to replace.
	 * @return the inserted node
	 */
	public final Node replaceChild(Node newChild, Node oldChild)
	{
	    if (!(newChild instanceof DNode) || !(oldChild instanceof DNode))
	    {
	        return null;
	    }
	    
	    return (Node)replaceDChild((DNode)newChild, (DNode)oldChild);
	}

	/**
	 * Replaces the child node <code>oldChild</code> with the node <code>newChild</code>.
	 *
	 * DOM Level 1)
	 * <p>
	 * 	Returns null if either node belongs to another document or if oldChild
	 * 	is not a child of this node.  If newChild is already in the tree, it is
	 * 	first removed.
	 * </p>
     *
     * @param newChild The <code>Node</code> to insert.
     * @param oldChild The <code>Node</code> to replace.
	 * @return the inserted child
	 */
	protected DNode replaceDChild(DNode newChild, DNode oldChild)
	{
		// Replacing a node with itself changes nothing and sends no event.
		if (newChild == oldChild)
		{
			return newChild;
		}

		if (newChild.doc != this.doc || oldChild.doc != this.doc)
		{
			return null;
		}

		if (newChild.contains(this))
		{
			return null;
		}
		
		if (oldChild.parent != this)
		{
		    return null;
		}

		// If newChild is a sibling here, unlinking it now keeps oldChild's neighbours current
		// before they are copied.
		if (newChild.parent != null)
		{
	       newChild.parent.removeDChild(newChild);
		}

		newChild.next = oldChild.next;
		newChild.prev = oldChild.prev;


		if (newChild.prev != null)
		{
			newChild.prev.next = newChild;
		}
		if (newChild.next != null)
		{
			newChild.next.prev = newChild;
		}

		if (first == oldChild)
		{
			first = newChild;
		}
		if (last == oldChild)
		{
			last = newChild;
		}

		newChild.parent = this;

		oldChild.parent=null;
		oldChild.next = null;
		oldChild.prev = null;

		DDocument doc_ref = doc;
		if (doc_ref != null)
		{
			doc_ref.mutate();
		}
  
		DMutationEvent evt=(DMutationEvent)doc.createDOMEvent(26);

		evt.target=newChild;
		evt.relatedNode=this;
			
		doc.processEvent(evt);
		
		return newChild;
	}

	/**
	 * Removes the child node <code>n</code>
	 *
	 * DOM Level 1)
     * Node removeChild(Node oldChild) throws DOMException 	  
     *    <em>Removes the child node</em> <code>oldChild</code>
     *
     * @param n The <code>Node</code> to remove.
     * @return the node that was actually removed, or null if it was not a child of this node
     */
	public final Node removeChild(Node n)
	{
	    if (n instanceof DNode)
	    {
	        return (Node)removeDChild((DNode)n);
	    }
	    return null;
	}

	/**
	 * Removes the child node <code>n</code>
	 *
	 * DOM Level 1)
     * <p>
     * Node removeChild(Node oldChild) throws DOMException 	  
     *    <em>Removes the child node</em> <code>oldChild</code>
     *
     * @param n The <code>Node</code> to remove.
     * @return DNode the n the node that was actually removed
     */
	protected DNode removeDChild(DNode n)
	{
		if (n.doc != doc)
		{
			return null;
		}

		if (n.parent != this)
		{
			return null;
		}
		
        // The removal event (27) is sent before unlinking, so listeners still see the node in its
        // place.
        DMutationEvent evt=(DMutationEvent)doc.createDOMEvent(27);

        evt.target=n;
        evt.relatedNode=this;
            
        doc.processEvent(evt);
	    
		DNode n_next = n.next;
		DNode n_prev = n.prev;

		// last and first are updated before neighbours are rejoined; a sole child leaves both
		// null.
		if (n == last)
		{
			last = n_prev;
		}
		
		if (n_prev != null)
		{
			n_prev.next = n_next;
		}

		if (n == first)
		{
			first = n_next;
		}

		if (n_next != null)
		{
			n_next.prev = n_prev;
		}

		n.prev = null;
		n.next = null;
		n.setParent(null);

		DDocument doc_ref = doc;
		if (doc_ref != null)
		{
			doc_ref.mutate();
		}
  
		return n;
	}


	/**
	 * Adds the node <code>newChild</code> to the end of the list of children of this node. If the
	 * <code>newChild</code> is already in the tree, it is first removed.
	 *
     * <p>
     * Node appendChild(Node newChild) throws DOMException 	  
     *    <em>Adds the node</em><code>newChild</code> to the end of the list 
     *    of children of this node.
     * </p>
	 *
	 * @param n The <code>Node</code> to add.
	 *
	 * @return the node added.
	 */
	public final Node appendChild(Node n)
	{
	    // Cross-document nodes are refused here; a non-DNode argument throws ClassCastException
	    // rather than returning null.
	    if (((DNode)n).doc != doc)
	    {
	        return null;
	    }
	    return (Node)appendDChild((DNode)n);
	}
	
	
	/**
	 * Returns whether this node (if it is an element) has any children.
	 *
     * <p>
     * boolean hasChildNodes() 	  
     *    <em>Returns whether this node (if it is an element) has any children</em>
     * </p>
	 *
	 * @return <code>true</code> if this node has any children,
	 *   <code>false</code> otherwise.
	 */
	public boolean hasChildNodes()
	{
		return first != null;
	}
	
	
	/**
	 * Returns a duplicate of the node. If the <code>deep</code> parameter is set to <code>true</code>, recursively clones the subtree
	 * under the specified node.</p>
	 * <p>If the parameter <code>deep</code> is <code>false</code>, clones only the node itself (and its attributes, if it is an <code>Element</code>).</p>
	 *
	 * @param deep Boolean, if <code>true</code>, this method creates a deep clone of the node.
	 *
	 * @return Returns the node cloned.
	 */
	public Node cloneNode(boolean deep)
	{
		try {
			DNode cloned = (DNode)super.clone();
			cloned.afterClone(deep);
			return cloned;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}
	
	private int script_attrNameToId(String name)
	{
		int id = attrNameToId(name);

		// Event handler attributes are reached from script only through lower-case names.
		if (DDocument.isEventHandlerAttr(id) && !name.equals(name.toLowerCase()))
		{
			return -1;
		}
		
		return id;
	}


	
	// ====================================================================
	//	Dynamic
	// ====================================================================
	
    public boolean hasSlot(String name, DynEnv env)
    {
    	int attrNameId = script_attrNameToId(name);
    	if (attrNameId < 0)
	    {
            return super.hasSlot(name, env);
	    }

        return getDAttr(attrNameId) != null;
    }

    public Object getSlot(String name, DynEnv env)
    {
    	int attrNameId = script_attrNameToId(name);
    	if (attrNameId < 0)
	    {
            return super.getSlot(name, env);
	    }

        DAttr attr = getDAttr(attrNameId);
        if (attr != null)
            {
            Object value = attr.getObjectValue();
            // Event handler attribute values are wrapped so script receives a callable.
            if (DDocument.isEventHandlerAttr(attrNameId))
            {
            	value = env.wrapEventHandler(this, value);
            }
            return value;
            }
                
    	// A missing event handler reads as null, not NOT_FOUND, so script sees the handler slot as
    	// present but empty.
    	if (DDocument.isEventHandlerAttr(attrNameId))
    	{
    		return null;
    	}

        return NOT_FOUND;
    }
    
    public void setSlot(String name, Object value, DynEnv env)
    {
    	int attrNameId = script_attrNameToId(name);
    	if (attrNameId < 0)
	    {
            super.setSlot(name, value, env);
            return;
	    }
        
        DAttr attr = getDAttr(attrNameId);
        if (attr != null)
        {    
            // An existing attribute is changed in place with notification on.
            attr.setObjectValue(value, true);                   
        }
        else
        {
            // New attributes get their value without notification; setDAttr then sends a single
            // mutation event for the addition.
            attr = doc.createAttribute(attrNameId);
            attr.setObjectValue(value, false);
            setDAttr(attr, true);
        }        
    }
        
    public void deleteSlot(String name)
    {
    	int attrNameId = script_attrNameToId(name);
    	if (attrNameId < 0)
	    {
            super.deleteSlot(name);
            return;
	    }
        removeDAttr(attrNameId, true);
    }

    public void unlinkAllSlots()
    {
        removeAllDAttrs();
    }

	
	// ====================================================================
	//	Event Related Methods
	// ====================================================================


	public void addEventListener(String type,
                                 EventListener listener, boolean useCapture)
	{
        // Adding and removing listeners share this node's lock, so the array is never replaced
        // from two threads at once.
        synchronized (this)
        {
		    eventListeners=DNodeListeners.addEventListener(eventListeners,
			    type, useCapture, listener);
        }
	}
	
	
	public void removeEventListener(String type,
									EventListener listener, boolean useCapture)
	{
        synchronized (this)
        {
    		eventListeners=DNodeListeners.removeEventListener(eventListeners,
    			type, useCapture, listener);
    	}
	}

	public boolean dispatchEvent(Event evt)
	{
		if (!(evt instanceof DOMEvent))
		{
			return false;
		}
		
		DOMEvent de=(DOMEvent)evt;
		
		// The event is always retargeted to this node before processing.
		de.target=this;
		doc.processEvent(de);
		// Returns false when the default action was cancelled.
		return !de.isDefaultCancelled();
	}

	// ----------------------------------------------------------------------------------
	

		/**
		 * Does this node contain <code>node</code> as a descendant node? Will
		 * return <code>true</code> if <code>node</code>
		 * is <code>this</code> or is a child of <code>this</code> or is a 
		 * child of a child of <code>this</code> (recursive). Will return
		 * <code>false</code> if <code>node</code> is null.
		 */
		public boolean contains(DNode n)
		{
			while (n != null)
			{
				if (n == this)
				{
					return true;
				}
				n = n.parent;
			}
			return false;
		}
		
		protected DNode getDParent()
		{
			return parent;
		}

		public void setInnerText(String text)
		{
			DTextNode tn=doc.createDTextNode(text);
			
			// Removes one child at a time, so each removal sends its event.
			while (first!=null)
				removeDChild(first);
			
			appendDChild(tn);
		}

		public void setOuterText(String text)
		{
			DNode n=parent;
			if (n!=null)
			{
				DTextNode tn=doc.createDTextNode(text);
				// Does nothing when there is no parent; otherwise this node is replaced by a
				// single text node.
				n.replaceDChild(tn, this);
			}
		}
		
		public String getOuterText()
		{
			return getInnerText();
		}

		public String getInnerText()
		{
            StringBuffer sb = new StringBuffer();            
		    inner_text_r(this, sb, false);
			return sb.toString();
		}
		
		/**
		 * Collects text nodes depth first in document order, escaping them when building HTML.
		 */
		private static void inner_text_r(DNode n, StringBuffer sb, boolean escapeHTML)
		{
			if (n instanceof DTextNode)
			{
				String text = ((DTextNode)n).getData();
				if (escapeHTML)
				{
					appendEscapedHtml(text, sb, false);
				}
				else
				{
				    sb.append(text);
				}
			}
			for (n=n.first; n!=null; n=n.next)
				inner_text_r(n, sb, escapeHTML);
		}
		
		/**
		 * Attributes are written in list order, and new attributes go to the head, so later
		 * additions appear first. Attributes with null value are left out.
		 */
		static void appendOuterHTML(DNode node, StringBuffer sb)
		{
			if (node instanceof DElement)
			{
				DElement theOne=(DElement)node;
				sb.append("<");
				sb.append(theOne.getTagName());
				
				for (DAttr attr_cursor = theOne.getDAttrListHead(); attr_cursor != null; attr_cursor = attr_cursor.next)
				{
				
                    String tmp = attr_cursor.getValue();
                    if (tmp != null) 
                    {
    					sb.append(" ");
						sb.append(attr_cursor.getName());
                        sb.append("=\"");
                    	appendEscapedHtml(tmp, sb, true);
						sb.append("\"");
                    }
				}

		 		sb.append(">");

				DNode n;

				for	(n=node.first; n!=null; n=n.next)
					appendOuterHTML(n, sb);

				// closing tag
				sb.append("</");
				sb.append(theOne.getTagName());
				sb.append(">");
			}
			else
			{
				// Non-element nodes add only their text, escaped.
				inner_text_r(node, sb, true);
			}
		}
		
		private static void appendEscapedHtml(String str, StringBuffer sb, boolean escapeQuote)
		{
		    String escape;
		    boolean hasEscapes = false;
		    char c;
		    int length = str.length();
		    // Append the raw text first on the guess that nothing needs escaping; chars are only
		    // re-appended one by one after the first escape is found.
		    sb.append(str);
		    for (int i = 0; i != length; ++i) 
		    {
		    	c = str.charAt(i);
		        switch (c) 
		        {
		            case '<':  
		                escape = "&lt;"; 
		            break;
		            case '>':  
		                escape = "&gt;";
		            break;
		            case '&':  
		                escape = "&amp;"; 
		            break;
		            case '"':
		                // Double quotes are escaped only inside attribute values; text content
		                // keeps them as is.
		                escape = escapeQuote? "&quot;" : null;
		            break;
		            default:
		                escape = null;
		        }
		        if (escape == null) 
		        {
		            // Before any escape, chars are already in sb from the bulk append, so only
		            // append them once escaping has started.
		            if (hasEscapes) { sb.append(c); }
		        } 
		        else 
		        {
		            if (!hasEscapes) 
		            {
		                hasEscapes = true;
		                // First escapable char at i: sb already holds the whole raw str, so cut it
		                // back to its first i chars before appending escapes. Example: "a<b"
		                // appended as 3 chars; at i=1 the length drops by 3-1=2, leaving "a", then
		                // "&lt;" and "b" follow.
		                sb.setLength(sb.length() - length + i);
		            }
		            sb.append(escape);
		        }

		    }
		}
		
		public DAllList getAll()
		{
			return new DAllList(this);
		}
		
	
    //
	// DOM Level 2.
	//    
    
    
    public void normalize()
    {
        for (DNode n = first; n != null; n = n.next)
        {
            n.normalize();
        }
    }
    
    /**
     * Test if the DOM implementation supports a specific "feature" -- 
     * versions.
     * @param feature  The name of the feature to test (case-insensitive). 
     *   The legal values are defined throughout this specification. The
     *   string must be an XML name.
     * @param version  This is the version number of the feature to test. In
     *   Level 2, version 1, this is the string "2.0". The default
     *   This string comparison is case-insensitive.
     * @return <code>true</code> if the feature is implemented in the 
     *   specified version, <code>false</code> otherwise.
     */
    public boolean isSupported(String feature, String version)
    {
        return doc.getDom().hasFeature(feature, version);
    }
	
    static boolean isNullOrEmpty(String item)
    {
        // Any non-null string that equals "" ignoring case is empty, so this is the same as the
        // length being zero.
        if ( (item != null) && (!item.equalsIgnoreCase("")))
        {
            return false;
        }
        return true;
    }
	
	/**
	 * @return null
	 */ 
	public String getNamespaceURI() { return null; }
	public String getPrefix() {return null; }  
	public void setPrefix(String prefix) { }
	public String getLocalName() { return null; }
    /**
     * 
     * @return <code>true</code> if this node has any attributes, 
     *   <code>false</code> otherwise.
     */
    public boolean hasAttributes()
    {
        return attrListHead != null;
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String getBaseURI()
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public short compareDocumentPosition(Node other) throws DOMException
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String getTextContent() throws DOMException
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * This always throws a java.lang.UnsupportedOperationException
     */
    public void setTextContent(String textContent)
                                        throws DOMException
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public boolean isSameNode(Node other)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String lookupPrefix(String namespaceURI)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public boolean isDefaultNamespace(String namespaceURI)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public String lookupNamespaceURI(String prefix)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public boolean isEqualNode(Node arg)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public Object getFeature(String feature, String version)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public Object setUserData(String key, Object data,UserDataHandler handler)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
    /**
     * 
     * @return This always throws a java.lang.UnsupportedOperationException
     */
    public Object getUserData(String key)
    {
        throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
    }
	
	

	private static class ScriptEventListener implements EventListener
	{
		private final Scripter scripter;
		private final Object value;
			
		ScriptEventListener(Scripter scripter_arg, Object value_arg)
		{
			scripter=scripter_arg;
			value=value_arg;
		}
			
		/**
		 * Equality by contents lets a listener be removed with a separate wrapper built from the
		 * same scripter and function; value must not be null or equals and hashCode throw.
		 */
		public boolean equals(Object another)
		{
			if (another instanceof ScriptEventListener)
			{
				ScriptEventListener x=(ScriptEventListener)another;
				return scripter.equals(x.scripter) && value.equals(x.value);
			}
			else
			{
				return false;
			}
		}
			
		public int hashCode()
		{
			return scripter.hashCode() ^ value.hashCode();
		}
				
		public void handleEvent(Event event)
		{
			DOMEvent devent=(DOMEvent)event;
			
			// Get the node where this event was "caught" so 'this' can be set.
			EventTarget tgt=event.getTarget();
			// Only DNode targets carry the document needed to find the viewport; other targets are
			// ignored.
			if (!(tgt instanceof DNode))
			{
				return;
			}
			
			DNode target=(DNode)tgt;
			// The handler runs with the event target as its 'this'.
			Viewport vp=target.doc.pilot.getPilotViewport();
						
			scripter.evalEventHandler(vp, target, value, devent);
		}
	}

	// ========== DynamicObject Implementation ========== 
	
    public Object getDynamicScopeParent()
    {
        return doc;
    }
    
    /**
     * Method names return a wrapped callable rather than a value, so script can call them later
     * through execDynamicMethod.
     */
    public Object getDynamicValue(String name, DynEnv env)
    {
    	int id = toDynamicId(name);
    	if (id < 0)
    	{
    		return env.wrapMethod(this, name);
    	}
    	else if (id > 0)
    	{
    		return getDynamicValue(id, env);
    	}
    	else
    	{
    		return super.getDynamicValue(name, env);
    	}
    }
        
    public int setDynamicValue(String name, Object value, DynEnv env)
    {
    	int id = toDynamicId(name);
    	if (id < 0)
    	{
    		// A method name is not assignable from script; 2 is the same result the field switch
    		// gives for read-only names.
    		return 2;
    	}
    	else if (id > 0)
    	{
    		return setDynamicValue(id, value, env);
    	}
    	else
    	{
    		return super.setDynamicValue(name, value, env);
    	}
    }
        
    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
    	int id = toDynamicId(name);
   		// Only negative ids are methods; field names and unknown names go to the superclass.
   		if (id < 0)
    	{
    		return execDynamicMethod(id, args, env);
    	}
    	else
    	{
        	return super.execDynamicMethod(name, args, env);
    	}
    }
         
    // ---------- Private Dynamic Implementation ----------

    private Object getDynamicValue(int key_id, DynEnv env)
    {
    	switch (key_id)
    	{
        	case Field_all: return getAll();
        	case Field_attributes: return getAttributes();
            case Field_childNodes: return getChildNodes();
        	case Field_children: return getChildNodes();
    		case Field_document: return getOwnerDocument();
            case Field_firstChild: return getFirstChild();
            case Field_innerText: return getInnerText();
            case Field_lastChild: return getLastChild();
            case Field_localName: return getLocalName();
            case Field_namespaceURI: return getNamespaceURI();
            case Field_nextSibling: return getNextSibling();
            case Field_nodeName: return getNodeName();
            case Field_nodeValue: return getNodeValue();
            case Field_nodeType: return env.wrapInt(getNodeType());
            case Field_outerText: return getOuterText();
    	    case Field_ownerDocument: return getOwnerDocument();
            // Field_parentNode has the same value, so this case also serves parentNode.
            case Field_parentElement: return getParentNode(); // parentElement and parentNode share one id
            case Field_prefix: return getPrefix();
            case Field_previousSibling: return getPreviousSibling();
            case Field_rootNode: return getRootNode();
        	default: return null;
        }
    }
    
    private int setDynamicValue(int key_id, Object value, DynEnv env)
    {
    	switch (key_id)
    	{
    		case Field_innerText: setInnerText(env.toStr(value)); return 1;
        	case Field_nodeValue: setNodeValue(env.toStr(value)); return 1;
            case Field_outerText: setOuterText(env.toStr(value)); return 1;
            case Field_prefix: setPrefix(env.toStr(value)); return 1;
            // Only innerText, nodeValue, outerText and prefix are settable; every other id returns
            // 2.
            default: return 2;
        }
    }
    
    private Object execDynamicMethod(int key_id, Object[] args, DynEnv env)
    {
    	switch (key_id)
    	{
    		case Method_addEventListener:
			{
				String type = env.toStr(args, 0);
				Object listenerObj = env.toNative(args, 1);
				boolean useCapture = env.toBoolean(args, 2);

				EventListener listener;
				if (listenerObj instanceof EventListener)
				{
					listener = (EventListener)listenerObj;
				}
				else
				{
					// Script functions are wrapped so they can be registered as DOM listeners.
					// Because ScriptEventListener compares scripter and value, the fresh wrapper
					// made on removal matches the one made on adding.
					listener = new ScriptEventListener(env.getScripter(), env.getRawObject(args, 1));
				}
				
				addEventListener(type, listener, useCapture);
			}
			break;
					
			case Method_appendChild: return appendChild((Node)env.toNative(args, 0));
			
			case Method_cloneNode: boolean deep = env.toBoolean(args, 0); return cloneNode(deep);
			case Method_dispatchEvent: return env.wrapBoolean(dispatchEvent((Event)env.toNative(args, 0)));
			case Method_contains: return env.wrapBoolean(contains((DNode)env.toNative(args, 0)));
			
			case Method_getComponentVersion: return env.wrapInt(0);

            case Method_hasAttributes: return env.wrapBoolean(hasAttributes());
            case Method_hasChildNodes: return env.wrapBoolean(hasChildNodes());
            case Method_insertBefore: return insertBefore((Node)env.toNative(args, 0), (Node)env.toNative(args, 1));
            case Method_isSupported:
                String feature = env.toStr(args, 0);
                String version = env.toStr(args, 1);
                return env.wrapBoolean(isSupported(feature, version));
            case Method_normalize: normalize(); break;
            case Method_removeChild: return removeChild((Node)env.toNative(args, 0));
    		
    		case Method_removeEventListener:
    		{
				String type = env.toStr(args, 0);
				Object listenerObj = env.toNative(args, 1);
				boolean useCapture = env.toBoolean(args, 2);
				
				EventListener listener;
				if (listenerObj instanceof EventListener)
				{
					listener = (EventListener)listenerObj;
				}
				else
				{
					// A new wrapper equal to the one added, so removal finds it by equality rather
					// than identity.
					listener = new ScriptEventListener(env.getScripter(), env.getRawObject(args, 1));
				}

				removeEventListener(type, listener, useCapture);
  			}
			break;
    		
    		case Method_replaceChild: return replaceChild((Node)env.toNative(args, 0), (Node)env.toNative(args, 1));
    		
    		default: break;
    	}
    	
    	return env.wrapVoid();    	
    }
    
	/**
	 * Maps a script name to an id: positive for readable fields, negative for methods, 0 for names
	 * this class does not handle, which fall through to the superclass.
	 */
	private static int toDynamicId(String s)
	{
		int id=0;
		String X=null;
	
		switch (s.length())
		{
			case 3:
					X="all";
					id=Field_all;
					break;
			case 6:
					X="prefix";
					id=Field_prefix;
					break;
			case 8:
				// All 8-letter names differ at index 5, e.g. "nodeName" has 'a' and "nodeType" has
				// 'y' there.
				switch (s.charAt(5))
				{
					case 'a':
						X="nodeName";
						id=Field_nodeName;
						break;
					case 'e':
						X="document";
						id=Field_document;
						break;
					case 'i':
						X="contains";
						id=Method_contains;
						break;
					case 'o':
						X="rootNode";
						id=Field_rootNode;
						break;
					case 'r':
						X="children";
						id=Field_children;
						break;
					case 'y':
						X="nodeType";
						id=Field_nodeType;
						break;
				}
				break;
			case 9:
				// All 9-letter names differ at index 2.
				switch (s.charAt(2))
				{
					case 'c':
						X="localName";
						id=Field_localName;
						break;
					case 'd':
						X="nodeValue";
						id=Field_nodeValue;
						break;
					case 'n':
						X="innerText";
						id=Field_innerText;
						break;	
					case 'o':
						X="cloneNode";
						id=Method_cloneNode;
						break;
					case 'r':
						X="normalize";
						id=Method_normalize;
						break;
					case 's':
						X="lastChild";
						id=Field_lastChild;
						break;
					case 't':
						X="outerText";
						id=Field_outerText;
						break;
				}
				break;
			case 10:
				switch (s.charAt(0))
				{
					case 'a':
						X="attributes";
						id=Field_attributes;
						break;
					case 'c':
						X="childNodes";
						id=Field_childNodes;
						break;
					case 'f':
						X="firstChild";
						id=Field_firstChild;
						break;
                    case 'p':
                        X="parentNode";
                        id=Field_parentNode;
                        break;                        
				}
				break;
			case 11:
				switch (s.charAt(0))
				{
					case 'a':
						X="appendChild";
						id=Method_appendChild;
						break;
                    case 'i':
                        X="isSupported";
                        id=Method_isSupported;
                        break;
					case 'n':
						X="nextSibling";
						id=Field_nextSibling;
						break;
					case 'r':
						X="removeChild";
						id=Method_removeChild;
						break;
				}
				break;
			case 12:
			    int c = s.charAt(0);
                // Plain char codes for 'i', 'n' and 'r'.
                if (c == 105) {
                    X="insertBefore";
                    id=Method_insertBefore;
                } else if (c == 110) {
                    X="namespaceURI";
                    id=Field_namespaceURI;
                } else if (c == 114) {
                    X="replaceChild";
                    id=Method_replaceChild;
                }
                break;
			case 13:
				// All 13-letter names differ at index 4.
				switch (s.charAt(4))
				{
					case 'a':
						X="dispatchEvent";
						id=Method_dispatchEvent;
						break;
                    case 'h':
                        X="hasChildNodes";
                        id=Method_hasChildNodes;
                        break;
                    case 'n':
                        X="parentElement";
                        id=Field_parentElement;
                        break;
					case 'r':
                        // DOM 2
						X="ownerDocument";
						id=Field_ownerDocument;
						break;
					case 't':
						X="hasAttributes";
						id=Method_hasAttributes;
						break;
				}
				break;
			case 15:
                //DOM 2
				X="previousSibling";
				id=Field_previousSibling;
				break;
			case 16:
				X="addEventListener";
				id=Method_addEventListener;
				break;
			case 19:
			    // Reuses the variable declared in the length-12 case; it is in scope across the
			    // whole switch.
			    c = s.charAt(0);
                // Char codes for 'g' and 'r'.
                if (c == 103) {
                    X="getComponentVersion";
                    id=Method_getComponentVersion;
                } else if (c == 114) {
                    X="removeEventListener";
                    id=Method_removeEventListener;
                }
                break;
		}

		// The switch only picks a candidate by length and one char; this full comparison rejects
		// other names of that length. Example: "nodeXame" has length 8 and 'a' at index 5 so it
		// picks "nodeName", then fails equals and yields 0. The reference check skips equals when
		// the same interned string is passed.
		if ((X != null) && (X != s) && (!X.equals(s)))
		{
			id=0;
		}

		return id;
	}
	
	// Settable: innerText, nodeValue, outerText, prefix
	private static final int Field_all=1;
	private static final int Field_attributes=2;
	private static final int Field_childNodes=3;
	private static final int Field_children=4;
	private static final int Field_document=5;
	private static final int Field_firstChild=6;
	private static final int Field_innerText=7;
	private static final int Field_lastChild=8;
	private static final int Field_localName=9;
	private static final int Field_namespaceURI=10;
	private static final int Field_nextSibling=11;
	private static final int Field_nodeName=12;
	private static final int Field_nodeValue=13;
	private static final int Field_nodeType=14;
	private static final int Field_outerText=15;
	private static final int Field_ownerDocument=16;
	private static final int Field_parentNode=17;
	private static final int Field_prefix=18;
	private static final int Field_previousSibling=19;
	private static final int Field_rootNode=20;
	
	private static final int Method_addEventListener=-1;
	private static final int Method_appendChild=-2;
	private static final int Method_cloneNode=-3;
	private static final int Method_contains=-4;
	private static final int Method_dispatchEvent=-5;
	private static final int Method_getComponentVersion=-6;
	private static final int Method_hasAttributes=-7;
    private static final int Method_hasChildNodes=-8;
    private static final int Method_insertBefore=-9;
    private static final int Method_isSupported=-10;
	private static final int Method_normalize=-11;
	private static final int Method_removeChild=-12;
	private static final int Method_removeEventListener=-13;
	private static final int Method_replaceChild=-14;
	
	// Alias of parentNode
	private static final int Field_parentElement=Field_parentNode;
	
    
}
