/*
 * Lists, in depth-first document order, the map element and its descendants whose tag id is 6 or
 * 1, with a lookup by attribute 50 or, when that is absent, attribute 63. Both are rebuilt on
 * access whenever the document's mutation counter differs from the value stored at the last
 * rebuild.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;

class DMapElementList extends DynamicList implements HTMLCollection
{

    private final DMapElement master;
    private final Vector v = new Vector();
    private HashArray named;
    private int mutation = 0;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////////////////////////////////////////
    DMapElementList(final DMapElement master)
    {
	this.master = master;
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    // HTMLCollection implementation
    //
    ////////////////////////////////////////////////////////////////////////////
    private void record()
    {
        // The counter is stored first, and the name table is filled and sealed before it replaces
        // the old one.
        mutation = master.doc.getMutation();
	v.removeAllElements();
	HashArray named = new HashArray(Defs.NO_SYNCHRONIZATION);
	record_r(v, named, this.master);
	named.sealObject();
	this.named = named;
    }

    /**
     * Visits each node before its children, so the master itself is included when its own tag
     * matches.
     */
    private static void record_r(
			  final Vector v, final HashArray named, DNode n)
    {
	// collect elements with the matching tag ids, indexed by name or id
	int id = n.tagId;
	if (id == 6 || id == 1)
	{
	    DElement e = (DElement)n;
	    v.addElement(e);
	    String sid = e.getAttribute(50);
	    if (sid == null)
	    {
		sid = e.getAttribute(63);
	    }
	    if (sid != null)
	    {
		named.put(sid, e);
	    }
	}
	//
	n = n.getFirstDChild();
	while (n != null)
	{
	    record_r(v, named, n);
	    n = n.next;
	}
    }

    public int    getLength()
    {
	if (master.doc.getMutation() != mutation)  record();
	return v.size();
    }

    public Node   namedItem(String name)
    {
	if (master.doc.getMutation() != mutation)  record();
	return (Node)named.get(name);
    }

    public Node   item(int idx)
    {
	if (master.doc.getMutation() != mutation)  record();
 	// An index outside 0 to size minus 1 gives null rather than an exception.
 	return (idx>=0 && idx<v.size()) ? (Node)v.elementAt(idx) : null;
    }

    /**
     * Script access goes through the same staleness check as the DOM methods.
     */
    protected Object script_namedItem(String name, DynEnv env)
    {
	return namedItem(name);
    }
    protected Object script_item(int index, DynEnv env)
    {
	return item(index);
    }


}
