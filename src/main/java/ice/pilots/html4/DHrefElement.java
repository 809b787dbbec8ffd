package ice.pilots.html4;

import ice.storm.DynEnv;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Common base of the link elements A and AREA: the href and target attributes, focus, and the
 * script properties that split the link URL into its parts (protocol, host, pathname, ...).
 */
public abstract class DHrefElement extends DElement
{

    protected DHrefElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * The href attribute resolved against the document base, or null when there is none.
     */
    public String getHref()
    {
	String href = getAttribute(46);
	if (href == null) {
	    return null;
	}
	String resolved = doc.resolveUrl(href);
	// When the base cannot resolve the value, the raw attribute is returned instead of null, so an
	// href that is present never reads as missing.
	return resolved != null ? resolved : href;
    }

    public void setHref(String href)
    {
	setAttribute(46, href);
    }

    public String getTarget()
    {
	return getAttribute(108);
    }

    public void setTarget(String target)
    {
	setAttribute(108, target);
    }

    public String getAccessKey()
    {
	return getAttribute(4);
    }

    public void setAccessKey(String accessKey)
    {
	setAttribute(4, accessKey);
    }

    /**
     * A missing or unparsable tabindex reads as 0.
     */
    public int getTabIndex()
    {
	String s = getAttribute(107);
	// Blanks are trimmed first so " 3 " reads as 3; the 0 argument is the value for text that is
	// not a number.
	return s == null ? 0 : CSSUtil.parseInt(s.trim(), 0);
    }

    public void setTabIndex(int tabIndex)
    {
	setAttribute(107, Integer.toString(tabIndex));
    }

    public String getCoords()
    {
	return getAttribute(32);
    }

    public void setCoords(String coords)
    {
	setAttribute(32, coords);
    }

    public String getShape()
    {
	return getAttribute(99);
    }

    public void setShape(String shape)
    {
	setAttribute(99, shape);
    }

    /**
     * Moves the keyboard focus to this link through the focus manager of the layout.
     */
    public void focus()
    {
	FocusManager fm = getFocusManager();
	if (fm != null) {
	    fm.setFocusedBox(this);
	}
    }

    /**
     * Takes the focus away only if this link has it.
     */
    public void blur()
    {
	FocusManager fm = getFocusManager();
	// Without this check, blurring a link that lacks the focus would take it from whichever
	// element has it.
	if (fm != null && fm.getFocusedElement() == this) {
	    // The cast picks the DNode overload of setFocusedBox for the null argument.
	    fm.setFocusedBox((DNode)null);
	}
    }

    private FocusManager getFocusManager()
    {
	// The pilot or its layout may be absent; either gives no focus manager, and focus and blur
	// then do nothing.
	ThePilot pilot = doc.pilot;
	if (pilot == null) {
	    return null;
	}
	CSSLayout layout = pilot.getCSSLayout();
	return layout != null ? layout.getFocusManager() : null;
    }

    // **************************************************************************
    // URL parts, as scripts see them on links
    // **************************************************************************

    private URL getHrefURL()
    {
	String href = getHref();
	if (href != null) {
	    try {
		return new URL(href);
	    } catch (MalformedURLException ex) {
		// not a URL Java knows, e.g. "javascript:"; the parts read as empty
	    }
	}
	return null;
    }

    /**
     * Returns the named part of the link URL; every part is "" when there is no parsable href.
     * The protocol keeps its colon, search its '?' and hash its '#', as in scripts.
     */
    private String getHrefPart(int field)
    {
	URL u = getHrefURL();
	if (u == null) {
	    // Without a URL object the protocol still comes from the text before the first colon, e.g.
	    // "javascript:void(0)" gives "javascript:". A colon at index 0 gives no protocol.
	    if (field == Field_protocol) {
		String href = getHref();
		int colon = href == null ? -1 : href.indexOf(':');
		if (colon > 0) {
		    return href.substring(0, colon + 1);
		}
	    }
	    return "";
	}
	String s;
	switch (field) {
	case Field_protocol:
	    return u.getProtocol() + ':';
	case Field_host:
	    s = u.getHost();
	    return u.getPort() >= 0 ? s + ':' + u.getPort() : s;
	case Field_hostname:
	    return u.getHost();
	case Field_port:
	    return u.getPort() >= 0 ? Integer.toString(u.getPort()) : "";
	case Field_pathname:
	    s = u.getPath();
	    return s.length() == 0 ? "/" : s;
	case Field_search:
	    s = u.getQuery();
	    // An empty query reads as "" rather than a lone "?".
	    return s == null || s.length() == 0 ? "" : '?' + s;
	case Field_hash:
	    s = u.getRef();
	    return s == null || s.length() == 0 ? "" : '#' + s;
	}
	return "";
    }

    /**
     * Replaces the query or the fragment of the href; other parts are set through href.
     */
    private void setHrefPart(int field, String value)
    {
	// Works on the resolved href, so after setting search or hash the attribute holds an absolute
	// URL even if it was relative before.
	String href = getHref();
	if (href == null) {
	    href = "";
	}
	// The fragment is split off first, because a '?' after the '#' belongs to the fragment and
	// must not be taken for the query.
	int hashPos = href.indexOf('#');
	String beforeHash = hashPos >= 0 ? href.substring(0, hashPos) : href;
	String hash = hashPos >= 0 ? href.substring(hashPos) : "";
	if (value == null) {
	    value = "";
	}
	if (field == Field_hash) {
	    // A leading '#' is dropped so "#top" and "top" give the same result; an empty value
	    // removes the fragment together with its '#'.
	    if (value.startsWith("#")) {
		value = value.substring(1);
	    }
	    setHref(value.length() == 0 ? beforeHash : beforeHash + '#' + value);
	} else if (field == Field_search) {
	    int q = beforeHash.indexOf('?');
	    String base = q >= 0 ? beforeHash.substring(0, q) : beforeHash;
	    if (value.startsWith("?")) {
		value = value.substring(1);
	    }
	    // Example: "a?x=1#t" with search "?y=2" becomes "a?y=2#t"; the fragment is kept and an
	    // empty value drops the whole query.
	    setHref((value.length() == 0 ? base : base + '?' + value) + hash);
	}
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
	int id = toDynamicId(name);
	// Negative ids are the methods focus and blur; reading one returns a wrapped method for the
	// script to call.
	if (id < 0) return env.wrapMethod(this, name);
	if (id > 0) return getDynamicValue(id, env);
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	int id = toDynamicId(name);
	// Methods cannot be assigned to; 2 is returned here, as for the read-only parts.
	if (id < 0) return 2;
	if (id > 0) return setDynamicValue(id, value, env);
	return super.setDynamicValue(name, value, env);
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
	int id = toDynamicId(name);
	// Only focus and blur map to negative ids; any other id returns before this and never reaches
	// the superclass.
	if (id < 0) {
	    if (id == Method_focus) {
		focus();
	    } else if (id == Method_blur) {
		blur();
	    }
	    return env.wrapVoid();
	}
	return super.execDynamicMethod(name, args, env);
    }

    private Object getDynamicValue(int id, DynEnv env)
    {
	switch (id) {
	case Field_href: {
	    String href = getHref();
	    // Scripts see "" rather than null when there is no href.
	    return href == null ? "" : href;
	}
	case Field_target: return getTarget();
	case Field_accessKey: return getAccessKey();
	case Field_tabIndex: return env.wrapInt(getTabIndex());
	case Field_coords: return getCoords();
	case Field_shape: return getShape();
	}
	// the URL parts
	return getHrefPart(id);
    }

    private int setDynamicValue(int id, Object value, DynEnv env)
    {
	switch (id) {
	case Field_href: setHref(env.toStr(value)); return 1;
	case Field_target: setTarget(env.toStr(value)); return 1;
	case Field_accessKey: setAccessKey(env.toStr(value)); return 1;
	case Field_tabIndex: setTabIndex(env.toInt(value)); return 1;
	case Field_coords: setCoords(env.toStr(value)); return 1;
	case Field_shape: setShape(env.toStr(value)); return 1;
	case Field_search:
	case Field_hash:
	    setHrefPart(id, env.toStr(value));
	    return 1;
	}
	// protocol, host, hostname, port and pathname are read-only here
	return 2;
    }

    private static final int
	Field_href = 1,
	Field_target = 2,
	Field_accessKey = 3,
	Field_tabIndex = 4,
	Field_coords = 5,
	Field_shape = 6,
	Field_protocol = 7,
	Field_host = 8,
	Field_hostname = 9,
	Field_port = 10,
	Field_pathname = 11,
	Field_search = 12,
	Field_hash = 13;

    private static final int
	Method_focus = -1,
	Method_blur = -2;

    private static int toDynamicId(String s)
    {
	switch (s) {
	case "href": return Field_href;
	case "target": return Field_target;
	case "accessKey": return Field_accessKey;
	case "tabIndex": return Field_tabIndex;
	case "coords": return Field_coords;
	case "shape": return Field_shape;
	case "protocol": return Field_protocol;
	case "host": return Field_host;
	case "hostname": return Field_hostname;
	case "port": return Field_port;
	case "pathname": return Field_pathname;
	case "search": return Field_search;
	case "hash": return Field_hash;
	case "focus": return Method_focus;
	case "blur": return Method_blur;
	}
	// 0 means the name is not handled here and is passed to the superclass.
	return 0;
    }

}
