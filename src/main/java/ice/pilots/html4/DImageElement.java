/*
 * Gives the IMG element typed accessors over its attributes and maps script property names onto
 * them through toDynamicId and the two private dispatch overloads. Scripts see width and height as
 * numbers: a numeric attribute is used if present, else the box found in the layout of the default
 * view. Scripts see src and lowsrc resolved against the document, while the DOM getters return the
 * raw attribute text. Names outside the twelve listed properties go to the superclass.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;

import java.awt.Rectangle;

import org.w3c.dom.html.HTMLImageElement;

/**
 * The IMG element. Its picture is loaded and painted by the image painter of the object pool;
 * changing src through the DOM reaches that painter as an attribute change.
 */
public class DImageElement extends DElement implements HTMLImageElement
{

    protected DImageElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * Unlike the other attributes, lowsrc is addressed by its name, not by a numeric id.
     */
    public String getLowSrc()
    {
	return getAttribute("lowsrc");
    }

    public void setLowSrc(String lowSrc)
    {
	setAttribute("lowsrc", lowSrc);
    }

    public String getAlign()
    {
	return getAttribute(6);
    }

    public void setAlign(String align)
    {
	setAttribute(6, align);
    }

    public String getAlt()
    {
	return getAttribute(8);
    }

    public void setAlt(String alt)
    {
	setAttribute(8, alt);
    }

    public String getBorder()
    {
	return getAttribute(13);
    }

    public void setBorder(String border)
    {
	setAttribute(13, border);
    }

    public String getHeight()
    {
	return getAttribute(45);
    }

    public void setHeight(String height)
    {
	setAttribute(45, height);
    }

    public String getHspace()
    {
	return getAttribute(48);
    }

    public void setHspace(String hspace)
    {
	setAttribute(48, hspace);
    }

    /**
     * True when the ismap attribute is present: a click on the image then sends its position to
     * the server with the enclosing link.
     */
    public boolean getIsMap()
    {
	// Only presence counts, so ismap="no" still reads as true.
	return getAttribute(51) != null;
    }

    public void setIsMap(boolean isMap)
    {
	// True stores the attribute name itself as its value, the minimized HTML form.
	setAttribute(51, isMap ? "ismap" : null);
    }

    public String getLongDesc()
    {
	return getAttribute(56);
    }

    public void setLongDesc(String longDesc)
    {
	setAttribute(56, longDesc);
    }

    public String getSrc()
    {
	return getAttribute(102);
    }

    public void setSrc(String src)
    {
	setAttribute(102, src);
    }

    public String getUseMap()
    {
	return getAttribute(112);
    }

    public void setUseMap(String useMap)
    {
	setAttribute(112, useMap);
    }

    public String getVspace()
    {
	return getAttribute(118);
    }

    public void setVspace(String vspace)
    {
	setAttribute(118, vspace);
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
     * Width or height for scripts: the attribute when it is a number, else the laid out size, else
     * 0.
     */
    private int getPixelSize(boolean width)
    {
	// Any negative result is taken as "no usable number" and falls through to the layout. For
	// example, width="120" returns 120 without touching the layout.
	int value = getAttributeAsInt(width ? "width" : "height");
	if (value >= 0) {
	    return value;
	}
	// Without a default view there is no layout to measure, so the size reads as 0.
	TheView view = (TheView)doc.getDefaultView();
	if (view == null) {
	    return 0;
	}
	// The rectangle starts at zero size; findBoundingBox2 fills in the element's box.
	Rectangle r = new Rectangle();
	view.findBoundingBox2(this, r);
	return width ? r.width : r.height;
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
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
	case Field_alt: return getAlt();
	case Field_border: return getBorder();
	// Width and height are read through getPixelSize but written as attribute text. After
	// img.width = 100, a read finds the numeric attribute and returns 100.
	case Field_height: return env.wrapInt(getPixelSize(false));
	case Field_hspace: return getHspace();
	case Field_isMap: return env.wrapBoolean(getIsMap());
	case Field_longDesc: return getLongDesc();
	// A missing src or lowsrc reads as "", never null, and a present one is resolved through
	// doc.resolveUrl.
	case Field_lowsrc: return resolve(getLowSrc());
	case Field_src: return resolve(getSrc());
	case Field_useMap: return getUseMap();
	case Field_vspace: return getVspace();
	case Field_width: return env.wrapInt(getPixelSize(true));
	}
	return null;
    }

    private String resolve(String url)
    {
	return url == null ? "" : doc.resolveUrl(url);
    }

    private int setDynamicValue(int id, Object value, DynEnv env)
    {
	switch (id) {
	case Field_align: setAlign(env.toStr(value)); return 1;
	case Field_alt: setAlt(env.toStr(value)); return 1;
	case Field_border: setBorder(env.toStr(value)); return 1;
	case Field_height: setHeight(env.toStr(value)); return 1;
	case Field_hspace: setHspace(env.toStr(value)); return 1;
	case Field_isMap: setIsMap(env.toBoolean(value)); return 1;
	case Field_longDesc: setLongDesc(env.toStr(value)); return 1;
	case Field_lowsrc: setLowSrc(env.toStr(value)); return 1;
	case Field_src: setSrc(env.toStr(value)); return 1;
	case Field_useMap: setUseMap(env.toStr(value)); return 1;
	case Field_vspace: setVspace(env.toStr(value)); return 1;
	case Field_width: setWidth(env.toStr(value)); return 1;
	}
	// All twelve ids are writable, so 2 is returned only for an id that toDynamicId never
	// produces.
	return 2;
    }

    /**
     * The ids start at 1 because toDynamicId uses 0 for names that are not image properties.
     */
    private static final int
	Field_align = 1,
	Field_alt = 2,
	Field_border = 3,
	Field_height = 4,
	Field_hspace = 5,
	Field_isMap = 6,
	Field_longDesc = 7,
	Field_lowsrc = 8,
	Field_src = 9,
	Field_useMap = 10,
	Field_vspace = 11,
	Field_width = 12;

    private static int toDynamicId(String s)
    {
	// The match is case-sensitive and spells "lowsrc" in lower case, so "lowSrc" yields 0 and goes
	// to the superclass.
	switch (s) {
	case "align": return Field_align;
	case "alt": return Field_alt;
	case "border": return Field_border;
	case "height": return Field_height;
	case "hspace": return Field_hspace;
	case "isMap": return Field_isMap;
	case "longDesc": return Field_longDesc;
	case "lowsrc": return Field_lowsrc;
	case "src": return Field_src;
	case "useMap": return Field_useMap;
	case "vspace": return Field_vspace;
	case "width": return Field_width;
	}
	return 0;
    }

}
