package oracle.help.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of the tree built by Parser: its start tag token (name and attributes), the text it
 * directly contains, and its child elements. The document root has no token.
 */
public class XMLNode
{
  public XMLNode(XMLToken token)
  {
    _token = token;
  }

  /**
   * Returns the start tag token, or null for the document root.
   */
  public XMLToken getToken()
  {
    return _token;
  }

  /**
   * Returns the tag name, or null for the document root.
   */
  public String getTokenValue()
  {
    return (_token != null) ? _token.getTokenValue() : null;
  }

  /**
   * Returns an attribute of the tag (name matched without regard to case), or null.
   */
  public String getTokenProperty(String name)
  {
    return (_token != null) ? _token.getTokenProperty(name) : null;
  }

  /**
   * True when the tag name equals the given name, ignoring case.
   */
  public boolean tokenEquals(String name)
  {
    String value = getTokenValue();
    return (value != null) && value.equalsIgnoreCase(name);
  }

  /**
   * Returns the text directly inside this element, trimmed, or null when there is none.
   */
  public String getString()
  {
    if (_text == null)
      return null;
    String text = _text.toString().trim();
    // Whitespace-only text counts as no text.
    return (text.length() > 0) ? text : null;
  }

  public XMLNode getParent()
  {
    return _parent;
  }

  public XMLNode getFirstChild()
  {
    return _children.isEmpty() ? null : _children.get(0);
  }

  public XMLNode getNextSibling()
  {
    // The root and nodes never added to a parent have no siblings.
    if (_parent == null)
      return null;
    List<XMLNode> siblings = _parent._children;
    // This relies on the index recorded by addChild. Children are only ever appended, so the index
    // stays valid.
    int index = _indexInParent + 1;
    return (index < siblings.size()) ? siblings.get(index) : null;
  }

  public int getChildCount()
  {
    return _children.size();
  }

  public XMLNode getChild(int index)
  {
    // An index outside 0 to getChildCount() - 1 throws IndexOutOfBoundsException.
    return _children.get(index);
  }

  public void addChild(XMLNode child)
  {
    // The child records its parent and position here; getNextSibling depends on both.
    child._parent = this;
    child._indexInParent = _children.size();
    _children.add(child);
  }

  public void appendString(String text)
  {
    // The buffer is created on the first text, so an element that never had any text gives null
    // from getString.
    if (_text == null)
      _text = new StringBuilder();
    _text.append(text);
  }

  public String toString()
  {
    return (_token != null) ? _token.toString() : "#document";
  }

  private final XMLToken _token;
  private final List<XMLNode> _children = new ArrayList<XMLNode>();
  private XMLNode _parent;
  /**
   * The index is -1 until the node is added to a parent.
   */
  private int _indexInParent = -1;
  private StringBuilder _text;
}
