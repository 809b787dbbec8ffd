package ice.pilots.html4;

import ice.storm.DynEnv;

/**
 * The XML data island: an XML element whose content, inline or loaded from its src, is parsed
 * into a document of its own. Scripts use the island as that document: names the element does
 * not know are passed on to it.
 */
public class DXmlElement extends DElement
{

    private DDocument generatedDocument;

    protected DXmlElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * A clone has no document of its own until it gets one.
     */
    protected void afterClone(boolean deep)
    {
	super.afterClone(deep);
	// Without this, the clone and the original would share one island document.
	generatedDocument = null;
    }

    void setGeneratedDocument(DDocument generated)
    {
	generatedDocument = generated;
    }

    /**
     * The island's document; an empty one is made on first use when no content was given, so
     * that scripts can load into it.
     */
    DDocument getGeneratedDocument()
    {
	DDocument d = generatedDocument;
	if (d == null) {
	    d = doc.getDom().createDDocument(doc.pilot, false);
	    generatedDocument = d;
	}
	return d;
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    public Object getDynamicValue(String name, DynEnv env)
    {
	if ("XMLDocument".equals(name)) {
	    return getGeneratedDocument();
	}
	Object result = super.getDynamicValue(name, env);
	// Only names the element does not know go to the document, so the element's own names win.
	// Reading such a name makes the empty document if there is none yet.
	if (result == NOT_FOUND) {
	    DDocument d = getGeneratedDocument();
	    if (d != null) {
		result = d.getDynamicValue(name, env);
	    }
	}
	return result;
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	if ("XMLDocument".equals(name)) {
	    // Scripts cannot replace the island document.
	    return 2;
	}
	int result = super.setDynamicValue(name, value, env);
	// 0 means the element did not handle the name, so it is passed on.
	if (result == 0) {
	    DDocument d = getGeneratedDocument();
	    if (d != null) {
		result = d.setDynamicValue(name, value, env);
	    }
	}
	return result;
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
	Object result = super.execDynamicMethod(name, args, env);
	if (result == NOT_FOUND) {
	    DDocument d = getGeneratedDocument();
	    if (d != null) {
		result = d.execDynamicMethod(name, args, env);
	    }
	}
	return result;
    }

}
