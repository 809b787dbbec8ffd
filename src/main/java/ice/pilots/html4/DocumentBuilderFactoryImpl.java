/*
 * JAXP factory whose only recognised attribute is "docType", which starts as "xml".
 * newDocumentBuilder returns an HTML builder when that value equals "html" ignoring case, and an
 * XML builder otherwise. Features always read as false and setFeature changes nothing.
 */
package ice.pilots.html4;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DocumentBuilderFactoryImpl
    extends     DocumentBuilderFactory
{
    public static final String DOCTYPE = "docType";

    public static final String DOCTYPE_XML = "xml";

    public static final String DOCTYPE_HTML = "html";

    /**
     * Only keys placed here by the constructor can later be set; getAttribute throws for any other
     * key.
     */
    private Hashtable attributes;

    private String docType = DOCTYPE_XML;


    public DocumentBuilderFactoryImpl()
    {
        attributes = new Hashtable();

        attributes.put(DOCTYPE, docType);
    }

    public Object getAttribute(String key)
        throws IllegalArgumentException
    {
        Object attribute = attributes.get(key);

        if (attribute == null){
            throw new IllegalArgumentException("unrecognized attribute");
        }

        return attribute;
    }

    public boolean getFeature(String name)
    {
        return false;
    }

    public DocumentBuilder newDocumentBuilder()
        throws ParserConfigurationException
    {
        // setAttribute accepts any non-null object, so a docType that is not a String makes this
        // cast throw ClassCastException.
        String docType = (String) attributes.get(DOCTYPE);

        if (docType.equalsIgnoreCase(DOCTYPE_HTML)){
            return new DocumentBuilderHTML();
        }
        else {
            return new DocumentBuilderXML();
        }
    }

    public void setAttribute(String key, Object value)
        throws IllegalArgumentException
    {
        if (key == null || value == null){
            throw new IllegalArgumentException("null parameters not allowed");
        }
        // New keys are refused, so the attribute table never grows beyond the constructor's
        // entries.
        if (! attributes.containsKey(key)){
            throw new IllegalArgumentException("unrecognized attribute");
        } else {
            attributes.put(key, value);
        }
    }
  
    public void setFeature(String name, boolean value)
    {
    }
}
