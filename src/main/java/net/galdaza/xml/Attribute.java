package net.galdaza.xml;

/**
 * An attribute of an XML tag: its name and its value without the quotes.
 */
public class Attribute {

    /**
     * The tag's name for the attribute, as read between the whitespace and the '='.
     */
    public String name;

    /**
     * Empty when the attribute is written without '='.
     */
    public String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
