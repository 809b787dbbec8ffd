package ice.pilots.html4;

import ice.storm.DynEnv;

import org.w3c.dom.html.HTMLAreaElement;

/**
 * The AREA element of an image map: a link over a shape of the image that uses the map.
 */
public class DAreaElement extends DHrefElement implements HTMLAreaElement
{

    protected DAreaElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    public String getAlt()
    {
	return getAttribute(8);
    }

    public void setAlt(String alt)
    {
	setAttribute(8, alt);
    }

    /**
     * True when the nohref attribute is present, whatever its value.
     */
    public boolean getNoHref()
    {
	return getAttribute(64) != null;
    }

    public void setNoHref(boolean noHref)
    {
	// getNoHref checks only for a non-null value. True stores "nohref" and false stores null.
	setAttribute(64, noHref ? "nohref" : null);
    }

    /**
     * An area marked nohref has no link even if it carries an href.
     */
    public String getHref()
    {
	// The href attribute itself stays in place. Every caller of getHref simply sees no link.
	return getNoHref() ? null : super.getHref();
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
	int id = toDynamicId(name);
	// Only alt and noHref are handled here. Every other name, href included, goes to DHrefElement.
	if (id == Field_alt) return getAlt();
	// noHref goes to scripts as a boolean, not as the attribute's text.
	if (id == Field_noHref) return env.wrapBoolean(getNoHref());
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	int id = toDynamicId(name);
	if (id == Field_alt) {
	    setAlt(env.toStr(value));
	    return 1;
	}
	if (id == Field_noHref) {
	    setNoHref(env.toBoolean(value));
	    return 1;
	}
	return super.setDynamicValue(name, value, env);
    }

    private static final int
	Field_alt = 1,
	Field_noHref = 2;

    private static int toDynamicId(String s)
    {
	switch (s) {
	case "alt": return Field_alt;
	case "noHref": return Field_noHref;
	}
	return 0;
    }

}
