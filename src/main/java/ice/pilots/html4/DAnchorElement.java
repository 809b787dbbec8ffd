package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.StormBase;
import ice.util.alg.Session;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.html.HTMLAnchorElement;

/**
 * The A element. Besides the link properties it knows whether its link was visited, for the
 * :link and :visited selectors: the locations of the documents whose links are matched are
 * recorded for the whole session, so a link to one of them counts as visited.
 */
public class DAnchorElement extends DHrefElement implements HTMLAnchorElement
{

    /**
     * Session entry holding the visited locations, without their fragments.
     */
    private static final Object VISITED_KEY = new Object();

    protected DAnchorElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * True when the link leads to a location already shown in this session. The document holding
     * the link is itself recorded as visited first, so links back to it count as visited.
     */
    public boolean getVisited()
    {
	// With no href the element is no link and never visited.
	String href = getHref();
	if (href == null) {
	    return false;
	}
	Set visited = getVisitedSet();
	// Without a pilot, storm or session nothing is recorded and nothing counts as visited.
	if (visited == null) {
	    return false;
	}
	String here = doc.getURL();
	// Every check records the current document before the lookup, so a link to its own document is
	// visited at once.
	if (here != null) {
	    visited.add(stripFragment(here));
	}
	// Both sides lose their fragment, so "a.html#top" matches "a.html". Otherwise the strings must
	// be equal.
	return visited.contains(stripFragment(href));
    }

    private Set getVisitedSet()
    {
	ThePilot pilot = doc.pilot;
	StormBase storm = pilot != null ? pilot.getStorm() : null;
	if (storm == null) {
	    return null;
	}
	Session session = storm.getSession();
	Set set = (Set)session.getEntry(VISITED_KEY);
	if (set == null) {
	    // The set is shared by all documents of the session and may be reached from several
	    // threads, so it is synchronized.
	    set = (Set)session.initEntry(VISITED_KEY, Collections.synchronizedSet(new HashSet()));
	}
	return set;
    }

    private static String stripFragment(String url)
    {
	// Cuts at the first '#', so everything after it is dropped.
	int hash = url.indexOf('#');
	return hash >= 0 ? url.substring(0, hash) : url;
    }

    // **************************************************************************
    // org.w3c.dom.html.HTMLAnchorElement
    // **************************************************************************

    public String getCharset()
    {
	return getAttribute(18);
    }

    public void setCharset(String charset)
    {
	setAttribute(18, charset);
    }

    public String getHreflang()
    {
	return getAttribute(47);
    }

    public void setHreflang(String hreflang)
    {
	setAttribute(47, hreflang);
    }

    public String getRel()
    {
	return getAttribute(90);
    }

    public void setRel(String rel)
    {
	setAttribute(90, rel);
    }

    public String getRev()
    {
	return getAttribute(91);
    }

    public void setRev(String rev)
    {
	setAttribute(91, rev);
    }

    public String getType()
    {
	return getAttribute(111);
    }

    public void setType(String type)
    {
	setAttribute(111, type);
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
	int id = toDynamicId(name);
	// Ids start at 1, so 0 marks a name this element does not handle and it goes to the
	// superclass.
	if (id > 0) return getDynamicValue(id, env);
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	int id = toDynamicId(name);
	// Only the six names handled here are stored on this element. Any other name, href included,
	// is passed on.
	if (id > 0) return setDynamicValue(id, value, env);
	return super.setDynamicValue(name, value, env);
    }

    private Object getDynamicValue(int id, DynEnv env)
    {
	switch (id) {
	case Field_charset: return getCharset();
	case Field_hreflang: return getHreflang();
	case Field_rel: return getRel();
	case Field_rev: return getRev();
	case Field_type: return getType();
	case Field_text: return getInnerText();
	}
	return null;
    }

    private int setDynamicValue(int id, Object value, DynEnv env)
    {
	switch (id) {
	case Field_charset: setCharset(env.toStr(value)); return 1;
	case Field_hreflang: setHreflang(env.toStr(value)); return 1;
	case Field_rel: setRel(env.toStr(value)); return 1;
	case Field_rev: setRev(env.toStr(value)); return 1;
	case Field_type: setType(env.toStr(value)); return 1;
	// "text" writes the inner text, replacing the link's content.
	case Field_text: setInnerText(env.toStr(value)); return 1;
	}
	return 2;
    }

    private static final int
	Field_charset = 1,
	Field_hreflang = 2,
	Field_rel = 3,
	Field_rev = 4,
	Field_type = 5,
	Field_text = 6;

    private static int toDynamicId(String s)
    {
	switch (s) {
	case "charset": return Field_charset;
	case "hreflang": return Field_hreflang;
	case "rel": return Field_rel;
	case "rev": return Field_rev;
	case "type": return Field_type;
	case "text": return Field_text;
	}
	return 0;
    }

}
