/*
 * Exposes the IFRAME attributes as string getters and setters, each keyed by a numeric attribute
 * id, and maps script property names onto them. A script read or write first turns the name into a
 * positive id through toDynamicId, then dispatches on that id in a private overload. Names that
 * map to 0 go to the superclass. The two derived properties come from the element's embedded
 * document and child viewport: contentDocument and contentWindow can be read but not written.
 */
package ice.pilots.html4;

import ice.scripters.WindowObj;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Viewport;

import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLIFrameElement;

/**
 * The IFRAME (and EMBED) element. The object pool shows its document in an embedded viewport
 * that has this element as holder; changing an attribute such as src reloads that viewport.
 */
public class DIFrameElement extends DElement implements HTMLIFrameElement
{

    protected DIFrameElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * Each accessor reads or writes one attribute by its numeric id and passes the text through
     * unparsed, so a height of "50%" comes back exactly as written.
     */
    public String getAlign()
    {
	return getAttribute(6);
    }

    public void setAlign(String align)
    {
	setAttribute(6, align);
    }

    public String getFrameBorder()
    {
	return getAttribute(43);
    }

    public void setFrameBorder(String frameBorder)
    {
	setAttribute(43, frameBorder);
    }

    public String getHeight()
    {
	return getAttribute(45);
    }

    public void setHeight(String height)
    {
	setAttribute(45, height);
    }

    public String getLongDesc()
    {
	return getAttribute(56);
    }

    public void setLongDesc(String longDesc)
    {
	setAttribute(56, longDesc);
    }

    public String getMarginHeight()
    {
	return getAttribute(57);
    }

    public void setMarginHeight(String marginHeight)
    {
	setAttribute(57, marginHeight);
    }

    public String getMarginWidth()
    {
	return getAttribute(58);
    }

    public void setMarginWidth(String marginWidth)
    {
	setAttribute(58, marginWidth);
    }

    public String getScrolling()
    {
	return getAttribute(97);
    }

    public void setScrolling(String scrolling)
    {
	setAttribute(97, scrolling);
    }

    public String getSrc()
    {
	return getAttribute(102);
    }

    public void setSrc(String src)
    {
	setAttribute(102, src);
    }

    public String getWidth()
    {
	return getAttribute(119);
    }

    public void setWidth(String width)
    {
	setAttribute(119, width);
    }

    /**
     * The document shown in the frame, or null while there is none or it is not a DOM document.
     */
    public Document getContentDocument()
    {
	DynamicObject d = getEmbeddedDocument();
	// The instanceof test also covers a null embedded document, so both a missing document and a
	// non-DOM one yield null instead of a ClassCastException.
	return d instanceof Document ? (Document)d : null;
    }

    /**
     * The script window of the frame's viewport, made when first asked for.
     */
    private Object getContentWindow()
    {
	Viewport v = getChildViewport();
	// Both checks are needed: the viewport is the frame's own, and the pilot supplies the storm
	// that WindowObj.get takes together with it.
	if (v == null || doc.pilot == null) {
	    return null;
	}
	return WindowObj.get(doc.pilot.getStorm(), v);
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
	// Only positive ids belong to this element; 0 means the name is not an iframe property, so the
	// superclass answers it.
	int id = toDynamicId(name);
	if (id > 0) return getDynamicValue(id, env);
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	int id = toDynamicId(name);
	if (id > 0) return setDynamicValue(id, value, env);
	return super.setDynamicValue(name, value, env);
    }

    private Object getDynamicValue(int id, DynEnv env)
    {
	switch (id) {
	case Field_align: return getAlign();
	case Field_contentDocument: return getContentDocument();
	case Field_contentWindow: return getContentWindow();
	case Field_frameBorder: return getFrameBorder();
	case Field_height: return getHeight();
	case Field_longDesc: return getLongDesc();
	case Field_marginHeight: return getMarginHeight();
	case Field_marginWidth: return getMarginWidth();
	case Field_scrolling: return getScrolling();
	case Field_src: return getSrc();
	case Field_width: return getWidth();
	}
	// Reached only for an id outside 1 to 11, which toDynamicId never returns.
	return null;
    }

    private int setDynamicValue(int id, Object v, DynEnv env)
    {
	// A write returns 1 once the attribute is stored. For example, frame.src = x maps to id 10,
	// stores env.toStr(x) through setSrc, and returns 1. Ids 2 and 3 fall through to the final
	// return.
	switch (id) {
	case Field_align: setAlign(env.toStr(v)); return 1;
	case Field_frameBorder: setFrameBorder(env.toStr(v)); return 1;
	case Field_height: setHeight(env.toStr(v)); return 1;
	case Field_longDesc: setLongDesc(env.toStr(v)); return 1;
	case Field_marginHeight: setMarginHeight(env.toStr(v)); return 1;
	case Field_marginWidth: setMarginWidth(env.toStr(v)); return 1;
	case Field_scrolling: setScrolling(env.toStr(v)); return 1;
	case Field_src: setSrc(env.toStr(v)); return 1;
	case Field_width: setWidth(env.toStr(v)); return 1;
	}
	// contentDocument and contentWindow are read-only
	return 2;
    }

    /**
     * The ids start at 1 because toDynamicId uses 0 for names that are not iframe properties.
     */
    private static final int
	Field_align = 1,
	Field_contentDocument = 2,
	Field_contentWindow = 3,
	Field_frameBorder = 4,
	Field_height = 5,
	Field_longDesc = 6,
	Field_marginHeight = 7,
	Field_marginWidth = 8,
	Field_scrolling = 9,
	Field_src = 10,
	Field_width = 11;

    private static int toDynamicId(String s)
    {
	// The match is case-sensitive: "SRC" yields 0 and is passed to the superclass.
	switch (s) {
	case "align": return Field_align;
	case "contentDocument": return Field_contentDocument;
	case "contentWindow": return Field_contentWindow;
	case "frameBorder": return Field_frameBorder;
	case "height": return Field_height;
	case "longDesc": return Field_longDesc;
	case "marginHeight": return Field_marginHeight;
	case "marginWidth": return Field_marginWidth;
	case "scrolling": return Field_scrolling;
	case "src": return Field_src;
	case "width": return Field_width;
	}
	return 0;
    }

}
