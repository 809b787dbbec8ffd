/*
 * Implements an HTML DOM element on top of DNode. Attributes live in a linked list of DAttr nodes
 * keyed by integer ids, which the document's Names table resolves, and the W3C Element,
 * HTMLElement and inline-style interfaces are mapped onto that store. Sizes and positions such as
 * client, offset and scroll values are read from the document's default view, its painters and
 * scrollers. HTML fragments are parsed by the document into a scratch shallow clone, and the
 * resulting nodes are then moved into place. Script access enters through getDynamicValue,
 * setDynamicValue and execDynamicMethod, which turn a name into a signed id with toDynamicId:
 * positive ids are fields, negative ids are methods and zero falls back to DNode.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.DynamicObject;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.alg.CharKit;

import java.awt.Rectangle;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ElementCSSInlineStyle;
import org.w3c.dom.html.HTMLElement;

public
class DElement
  extends DNode
  implements Element,
	     HTMLElement,
	     ElementCSSInlineStyle
{
  /**
   * Private identity key under which a Viewport records the element that holds it; within this
   * class it is written only by setAsEmbeddedViewHolder and read by the two lookups below.
   */
  private static final
  Object EMBEDDED_HOLDER_PROPERTY = new Object();

  private static final
  boolean verbose_DElement_toString = Debug.extra
    && Defs.booleanProperty("ice.debug.verbose_DElement_toString");

  /**
   * Qualified name of the node.
   */
  String qname = null;

  /**
   * Flag exposed to script as the synthetic field; afterClone clears it, so a copy starts
   * unmarked.
   */
  private boolean synthetic = false;

  /**
   * Value reported to script as sourceIndex; in this class it is only ever reset to 0, by
   * afterClone.
   */
  int sourceIndex = 0;

  /**
   * Created lazily by getStyle; null until the first request and again after a clone.
   */
  DStyleDeclaration inlineStyle = null;

  // ------------------------------------------------

  CSSBox	hack_box;

  /**
   * User set name value.
   */
  private String nameValue = null;

  /**
   * Passes the owning document and id straight to DNode; the fields declared here keep their
   * initial values until set.
   */
  protected
  DElement(DDocument doc, int id) {
    super(doc, id);
  }

  protected
  void afterClone(boolean deep) {
    super.afterClone(deep);
    synthetic = false;
    sourceIndex = 0;
    inlineStyle = null;
    nameValue = null;
  }

  protected
  void onDAttrValueChange(DAttr attr) {
    // Forwards an attribute change to the painter registered for this element, if any. The
    // document is read once into a local so the null test and the later use see the same
    // reference; nothing happens without a document or a pilot.
    DDocument doc_ref = doc;
    if (doc_ref != null && doc_ref.pilot != null) {
      ObjectPainter le = doc_ref.pilot.objectPool.getNodePainter(this);
      if (le != null) {
	le.onElementAttrChange(this, attr);
      }
    }
  }

  /**
   * Shorthand for copyAttrsFrom(from, true), which overwrites attributes this element already has.
   */
  void copyAttrsFrom(DElement from) {
    copyAttrsFrom(from, true);
  }

  /**
   * Copies all attributes from another DElement.
   */
  void copyAttrsFrom(DElement from, boolean replace) {
    // Walks the source list from its head. With replace false, an attribute whose id already
    // exists here is skipped, so existing values win. Each copied attribute is deep-cloned, so the
    // two elements do not share a DAttr, and it is stored with the event flag false.
    for(DAttr cursor = from.getDAttrListHead(); cursor != null; cursor = cursor.next) {
      if (replace || getDAttr(cursor.getNameId()) == null) {
	DAttr cloned = (DAttr)cursor.clone(true);
	setDAttr(cloned, false);
      }
    }
  }

  /**
   * Applies the first num name/value pairs from the last index down to index 0, with no events;
   * num must not exceed either array's length. Example: num 2 sets pair 1 and then pair 0.
   */
  void setAttributes(int[] names, String[] values, int num) {
    while(num-- != 0) {
      setDAttr(names[num], values[num], false);
    }
  }

  public final
  String getAttribute(int attrNameId) {
    // A null result means the attribute is absent, which is distinct from an attribute whose value
    // is empty.
    DAttr attr = getDAttr(attrNameId);
    return attr != null ? attr.getValue() : null;
  }

  protected
  void setAttribute(int attrNameId, String value) {
    // Unlike copyAttrsFrom and setAttributes, this path stores with the event flag true.
    setDAttr(attrNameId, value, true);
  }

  // **************************************************************************
  // org.w3c.dom.Node <-- org.w3c.dom.Element
  // **************************************************************************

  public
  short getNodeType() {
    return Node.ELEMENT_NODE;
  }

  /**
   * Returns <code>tagName</code> for HTMLElements and
   * <code>qname</code> for other elements.
   * @see #getTagName
   */
  public
  String getNodeName() {
    return getTagName();
  }

  public
  String getTagName() {
    // A qname, when present, wins over the name table, while getLocalName still reports the table
    // name for tagId.
    if (qname != null) return qname;
    Names names = doc.names;
    return names.getTagName(tagId);
  }

  protected
  int attrNameToId(final String name) {
   Names names = doc.names;
   // The lookup is scoped by the namespace id of this element's tag as well as by the attribute
   // name.
   return names.getAttrId(names.getTagNamespaceId(tagId), name);
  }

  public
  String getAttribute(final String name) {
    // Each string-based attribute method that follows converts the name with attrNameToId before
    // touching the id-keyed list.
    return getAttribute(attrNameToId(name));
  }

  public
  void setAttribute(final String name, String value) {
    setDAttr(attrNameToId(name), value, true);
  }

  public
  void removeAttribute(String name) {
    // Removes by id with the event flag true.
    removeDAttr(attrNameToId(name), true);
  }

  public
  Attr getAttributeNode(String name) {
    return (Attr)getDAttr(attrNameToId(name));
  }

  /**
   * If <code>newAttr</code> is instance of DAttr
   * calls <code>setDAttr(DAttr, boolean)</code> with
   * <code>fireEvent</code> always true.
   * Returns null in other cases.
   *
   * @see    #setDAttr(DAttr, boolean)
   */
  public
  Attr setAttributeNode(Attr newAttr) {
    if (newAttr instanceof DAttr) {
      return (Attr)setDAttr((DAttr)newAttr, true);
    }
    return null;
  }

  public
  Attr removeAttributeNode(Attr oldAttr) {
    // Only DAttr instances can be removed; any other Attr implementation yields null and leaves
    // the list untouched.
    if (oldAttr instanceof DAttr) {
      return (Attr)removeDAttr((DAttr)oldAttr, true);
    }
    return null;
  }

  public
  NodeList getElementsByTagName(String name) {
    // Builds a new DNodeList rooted at this element on every call; nothing is cached here.
    return new DNodeList(this, name);
  }

  public
  NamedNodeMap getAttributes() {
    // Likewise returns a new DAttrMap over this element on each call.
    return new DAttrMap(this);
  }

  // **************************************************************************
  // org.w3c.dom.Node <-- org.w3c.dom.Element (DOM level 2)
  // **************************************************************************

  /**
   * Returns the tag name of <code>tagId</code>.
   */
  public
  String getLocalName() {
    Names names = doc.names;
    // Unlike getTagName, this ignores qname.
    return names.getTagName(tagId);
  }

  public
  String getPrefix() {
    // Gives the part of qname before its first colon, or null when there is no qname.
    return qname != null ? qname.substring(0, qname.indexOf(':')) : null;
  }

  /**
   * Returns null if the namespace URI is an empty string ""
   */
  public
  String getNamespaceURI() {
    Names names = doc.names;
    String namespace = names.getTagNamespaceURI(tagId);
    // Example: a tag whose namespace is stored as "" yields null, while any other URI is returned
    // unchanged.
    return "".equals(namespace) ? null : namespace;
  }

  public
  TypeInfo getSchemaTypeInfo() {
    // Each DOM Level 3 method here throws UnsupportedOperationException with the inherited
    // DOM_LEVEL_3_ERROR message rather than a DOMException.
    throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
  }

  public
  void setIdAttribute(String name, boolean isId) throws DOMException {
    throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
  }

  public
  void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
    throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
  }

  public
  void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
    throw new UnsupportedOperationException(DOM_LEVEL_3_ERROR);
  }

  // **************************************************************************
  // org.w3c.dom.html.HTMLElement
  // **************************************************************************

  public
  String getBgColor() {
    return getAttribute(12);
  }

  public
  void setBgColor(final String value) {
    // The attribute is stored first; getStyle then creates the inline declaration if this is the
    // first style access.
    setAttribute(12, value);
    // mirror the attribute into the inline style
    getStyle().setProperty("background-color", value, "");
  }

  public
  String getColor() {
    return getAttribute(27);
  }

  public
  void setColor(final String value) {
    setAttribute(27, value);
    // mirror the attribute into the inline style
    getStyle().setProperty("color", value, "");
  }

  public
  String getId() {
    return getAttribute(50);
  }

  private
  Object script_getId() {
    // Scripts get an empty string instead of null when the element has no id attribute.
    Object result = getId();
    if (result == null) {
      result = "";
    }
    return result;
  }

  public
  void setId(final String value) {
    setAttribute(50, value);
  }

  // rows
  public
  void setRows(String value) {
    // There is no getter case for rows in getDynamicValue, so a script that reads rows gets null
    // even after this setter has run.
    setAttribute(92, value);
  }

  // cols
  public
  void setCols(String value) {
    // As with setRows, a script read of cols falls through to null.
    setAttribute(28, value);
  }

  // name
  public
  String getName() {
    // A name set through setName takes precedence; the attribute is consulted only while nameValue
    // is null, that is, before any setName call or after a clone.
    String result = nameValue;
    if (result == null) {
      result = getAttribute(63);
    }
    return result;
  }

  private
  Object script_getName() {
    Object result = getName();
    // A missing name depends on the element kind: FormTypeElement instances give "", while other
    // elements give the inherited NOT_FOUND value.
    if (this instanceof FormTypeElement) {
      if (result == null) {
	result = "";
      }
    } else if (result == null) {
      result = NOT_FOUND;
    }
    return result;
  }

  public
  void setName(String value) {
    // The attribute is written only when it was absent beforehand, so it keeps the first name, and
    // later calls update only nameValue. Example: with attribute "a", setName("b") leaves the
    // attribute "a" while getName returns "b". A null argument is stored as "", and getName then
    // returns "" instead of the attribute.
    String currentName = getAttribute(63);
    boolean setNameAttribute = currentName == null;
    if (value != null) {
      nameValue = value;
    } else {
      nameValue = "";
    }
    if (setNameAttribute) {
      setAttribute(63, nameValue);
    }
  }

  public
  String getClassName() {
    return getAttribute(21);
  }

  private String script_getClassName() {
    // Scripts see "" rather than null when there is no class attribute.
    String result = getClassName();
    if (result == null) {
      result = "";
    }
    return result;
  }

  public
  void setClassName(String value) {
    setAttribute(21, value);
    // After storing the attribute this setter calls doc.mutate(), which no other attribute setter
    // in this class does.
    doc.mutate();
  }

  public
  String getTitle() {
    return getAttribute(110);
  }

  public
  void setTitle(String value) {
    setAttribute(110, value);
  }

  public
  String getLang() {
    return getAttribute(53);
  }

  public
  void setLang(String value) {
    setAttribute(53, value);
  }

  public
  String getDir() {
    return getAttribute(37);
  }

  public
  void setDir(String value) {
    setAttribute(37, value);
  }

  // **************************************************************************
  // org.w3c.dom.css.ElementCSSInlineStyle
  // **************************************************************************

  /**
   * If property <code>inlineStyle</code> was null,
   * property will be set to new DStyleDeclaration instance.
   *
   * @see	org.w3c.dom.css.ElementCSSInlineStyle
   */
  public
  CSSStyleDeclaration getStyle() {
    // Once created, the same declaration is returned by every later call until afterClone clears
    // it, so setBgColor and setColor write into the object that scripts already hold.
    if (inlineStyle == null) {
      inlineStyle = doc.getDom().createDStyleDeclaration(null, this);
    }
    return inlineStyle;
  }

  private
  DynamicObject script_getFilters(DynEnv env) {
    // Local list type returned fresh on each call; it reports length 0, yet script_item and
    // script_namedItem return a new empty DynamicObject for any index or name.
    class HackList
      extends DynamicList
    {
      protected
      int getLength() {
	return 0;
      }

      protected
      Object script_item(int index, DynEnv env) {
	return new DynamicObject();
      }

      protected
      Object script_namedItem(String name, DynEnv env) {
	return new DynamicObject();
      }
    }
    return new HackList();
  }

  // **************************************************************************
  // Overrides DNode
  // **************************************************************************

  public
  String toString() {
    // Output is DNode's string followed by a bracketed tag id, tag name, and any class, id and
    // name values, for example ...[t n class=c]. The name shown is the raw attribute, not a name
    // set through setName.
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    sb.append('[');
    sb.append(tagId);
    sb.append(' ');
    sb.append(getTagName());
    String className = getClassName();
    if (className != null) {
      sb.append(" class=");
      sb.append(className);
    }
    String id = getId();
    if (id != null) {
      sb.append(" id=");
      sb.append(id);
    }
    String name = getAttribute(63);
    if (name != null) {
      sb.append(" name=");
      sb.append(name);
    }
    sb.append(']');
    return sb.toString();
  }

  // ------------------------------------------------

  public
  boolean getSynthetic() {
    return synthetic;
  }

  void setSynthetic(boolean flag) {
    synthetic = flag;
  }

  /**
   * Form element should override to return true.
   */
  boolean isFormControl() {
    return false;
  }

  /**
   * Return constant <code>true</code> if this is replaced element.
   * Form controls are replaced also.
   */
  boolean isReplacedElement() {
    // Five tag ids are always replaced. Tag 15 is checked next and is never replaced, even if it
    // reports itself as a form control. Any other tag is replaced exactly when isFormControl
    // returns true.
    if (tagId == 46 ||
	tagId == 5 ||
	tagId == 60 ||
	tagId == 93 ||
	tagId == 45) {
      return true;
    }
    if (tagId == 15) {
      return false;
    }
    if (isFormControl()) {
      return true;
    } else {
      return false;
    }
  }

  boolean isFocusable() {
    // Tag 47 is focusable unless attribute 111 says "hidden" in any letter case. Tag 1 is
    // focusable only when attribute 46 is present with any value, including empty. Tags 15, 82 and
    // 71 are always focusable, and every other tag is not.
    if (tagId == 47) {
      // focusable unless the attribute says "hidden"
      String s = getAttribute(111);
      if (s == null || !s.equalsIgnoreCase("hidden")) {
        return true;
      }
    } else if (tagId == 1) {
      String s = getAttribute(46);
      if (s != null) {
        return true;
      }
    } else if (tagId == 15 ||
	       tagId == 82 ||
	       tagId == 71) {
      return true;
    }
    return false;
  }

  // **************************************************************************

  /**
   * Returns attribute value parsed as int.
   * If no such attribute (or can't parse int from attribute value)
   * returns <code>-1</code>.
   */
  public
  int getAttributeAsInt(String name) {
    String s = getAttribute(name);
    if (s != null) {
      // Any negative parse result also maps to -1, so callers cannot tell such a value from a
      // missing attribute, while 0 is a valid result.
      long value = CharKit.parseInt(s, 0, s.length());
      if (value >= 0) {
  	return (int)value;
      }
    }
    return -1;
  }

  Hashtable getAttributesAsHashtable() {
    // Returns null rather than an empty table when there are no attributes. Otherwise it maps each
    // attribute name to its value in list order, and a later duplicate name replaces an earlier
    // entry.
    DAttr attr_cursor = getDAttrListHead();
    if (attr_cursor == null) {
      return null;
    }
    Hashtable hash = new Hashtable();
    do {
      hash.put(attr_cursor.getName(), attr_cursor.getValue());
      attr_cursor = attr_cursor.next;
    } while (attr_cursor != null);
    return hash;
  }

  // **************************************************************************
  // namespaces are not supported
  // **************************************************************************

  public
  String getAttributeNS(String namespaceURI, String localName) {
    // A non-empty namespace gives null here. Null or "" falls back to the plain lookup by local
    // name. The NS methods below follow the same rule: the setter and remover do nothing for a
    // non-empty namespace, and hasAttributeNS answers false. Tracing runs only when Debug.trace is
    // on.
    if (!isNullOrEmpty(namespaceURI)) {
      if (Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
      return null;
    }
    if (Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
    return getAttribute(localName);
  }

  public
  void setAttributeNS(String namespaceURI, String qualifiedName, String value) {
    if (!isNullOrEmpty(namespaceURI)) {
      if (Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
    } else {
      if (Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
      setAttribute(qualifiedName, value);
    }
  }

  public
  void removeAttributeNS(String namespaceURI, String localName) {
    if (!isNullOrEmpty(namespaceURI)) {
      if (Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
    } else {
      if (Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
      removeAttribute(localName);
    }
  }

  public
  org.w3c.dom.Attr getAttributeNodeNS(String namespaceURI, String localName) {
    if (!isNullOrEmpty(namespaceURI)) {
      if (Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
      return null;
    } else {
      if (Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
      return getAttributeNode(localName);
    }
  }

  public
  org.w3c.dom.Attr setAttributeNodeNS(org.w3c.dom.Attr newAttr) {
    // The namespace is read from newAttr itself, so newAttr must be non-null. An accepted Attr
    // that is not a DAttr still ends in null through setAttributeNode.
    if (!isNullOrEmpty(newAttr.getNamespaceURI())) {
      if (Debug.trace) Debug.trace("namespaces are not supported: "+newAttr.getNamespaceURI());
      return null;
    } else {
      if (Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
      return setAttributeNode(newAttr);
    }
  }

  public
  org.w3c.dom.NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    if (!isNullOrEmpty(namespaceURI)) {
      if (Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
      return null;
    } else {
      if (Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
      return getElementsByTagName(localName);
    }
  }

  // always returns true
  public
  boolean hasAttribute(String name) {
    return true;
  }

  public
  boolean hasAttributeNS(String namespaceURI, String localName) {
    if (!isNullOrEmpty(namespaceURI)) {
      if (Debug.trace) Debug.trace("namespaces are not supported: "+namespaceURI);
      return false;
    } else {
      if (Debug.trace) Debug.trace("namespaces are not supported but namespace is null");
      return hasAttribute(localName);
    }
  }

  // **************************************************************************
  // visual
  // **************************************************************************

  /**
   * Scroller of this element. Might be null if there is none.
   */
  private
  ScrollBox getPotentialScrollBox() {
    // Asks the default view for the scroller registered for this element; the scroll getters treat
    // null as no scrolling and report 0.
    TheView view = (TheView)doc.getDefaultView();
    return view.getScroller(this);
  }

  public
  int getClientTop() {
    // Reports the document pane's vertical scroll offset, not anything measured on this element,
    // so every element of one document gets the same value; 0 without a view or pane.
    TheView view = (TheView)doc.getDefaultView();
    if (view != null && view.getDocPane() != null) {
      return view.getDocPane().getScrollY();
    } else {
      return 0;
    }
  }

  public
  int getClientLeft() {
    // Horizontal twin of getClientTop, reading the pane's scroll X.
    TheView view = (TheView)doc.getDefaultView();
    if (view != null && view.getDocPane() != null) {
      return view.getDocPane().getScrollX();
    } else {
      return 0;
    }
  }

  public
  int getClientWidth() {
    TheView view = (TheView)doc.getDefaultView();
    // Tag 13 reports the pane width. Other tags ask the view for this element's painter and fall
    // back to the bounding-box width from getOffsetWidth when there is none.
    if (tagId == 13) {
      if (view != null) {
	return view.getDocPane().getPaneWidth();
      } else {
	return 0;
      }
    } else {
      ObjectPainter op = view.getNodePainter(this);
      if (op != null) {
	return op.getClientWidth();
      } else {
	return getOffsetWidth();
      }
    }
  }

  private
  int getClientHeight() {
    TheView view = (TheView)doc.getDefaultView();
    // Vertical twin of getClientWidth: the pane height for tag 13, otherwise the painter's client
    // height or the bounding-box height.
    if (tagId == 13) {
      if (view != null) {
	return view.getDocPane().getPaneHeight();
      } else {
	return 0;
      }
    } else {
      ObjectPainter op = view.getNodePainter(this);
      if (op != null) {
	return op.getClientHeight();
      } else {
	return getOffsetHeight();
      }
    }
  }

  /**
   * Models offsetParent IE property.
   */
  private
  DElement getOffsetParent() {
    TheView view = (TheView)doc.getDefaultView();
    // Delegates to the view; null when the document has no default view.
    if (view != null) {
      return view.getOffsetParent(this);
    } else {
      return null;
    }
  }

  /**
   * Models offsetLeft IE property.
   */
  int getOffsetLeft() {
    TheView view = (TheView)doc.getDefaultView();
    // 0 when the document has no default view.
    if (view != null) {
      return view.getOffsetLeft(this);
    } else {
      return 0;
    }
  }

  /**
   * Models IE offsetTop property.
   */
  int getOffsetTop() {
    TheView view = (TheView)doc.getDefaultView();
    // 0 when the document has no default view.
    if (view != null) {
      return view.getOffsetTop(this);
    } else {
      return 0;
    }
  }

  private
  int getOffsetWidth() {
    TheView view = (TheView)doc.getDefaultView();
    Rectangle r = new Rectangle();
    // Fills a fresh Rectangle with the element's bounding box and keeps only its width;
    // getOffsetHeight repeats the same search for the height, so reading both costs two searches.
    view.findBoundingBox2(this, r);
    return r.width;
  }

  private
  int getOffsetHeight() {
    TheView view = (TheView)doc.getDefaultView();
    Rectangle r = new Rectangle();
    view.findBoundingBox2(this, r);
    return r.height;
  }

  /**
   * Models IE property scrollLeft
   */
  private
  int getScrollLeft() {
    // Reads the element's own scroller, unlike getClientLeft, which reads the document pane.
    ScrollBox sc = getPotentialScrollBox();
    if (sc != null) {
      return sc.getScrollX();
    } else {
      return 0;
    }
  }

  private
  int getScrollTop() {
    ScrollBox sc = getPotentialScrollBox();
    if (sc != null) {
      return sc.getScrollY();
    } else {
      return 0;
    }
  }

  private
  int getScrollWidth() {
    TheView view = (TheView)doc.getDefaultView();
    if (view != null) {
      Rectangle r = new Rectangle();
      // For tag 13, the view width is used when nonzero, otherwise the pane width: a view width of
      // 0 and a pane width of 800 gives 800. Other tags use the scroller's scrollable width, or
      // the bounding-box width without a scroller. The result is 0 without a view.
      if (tagId == 13) {
	// view width, falling back to the pane width
	r.width = view.getWidth();
	if (r.width == 0) {
	  r.width = view.getDocPane().getPaneWidth();
	}
	return r.width;
      } else {
        ScrollBox sc = getPotentialScrollBox();
        if (sc != null) {
  	  return sc.getScrollableWidth();
  	} else {
	  return getOffsetWidth();
  	}
      }
    }
    return 0;
  }

  private
  int getScrollHeight() {
    TheView view = (TheView)doc.getDefaultView();
    if (view != null) {
      if (tagId == 13) {
        // root box
	int dh = view.getHeight();
	int vh = view.getDocPane().getPaneHeight();
	if (dh < vh) {
	  dh = vh;
	}
	return dh;
      } else {
        ScrollBox sc = getPotentialScrollBox();
        if (sc != null) {
  	  return sc.getScrollableHeight();
  	} else {
	  return getOffsetHeight();
  	}
      }
    }
    return 0;
  }

  // **************************************************************************
  // engine stuff - IE hacking
  // **************************************************************************

  private
  Object addBehavior(Object[] args, DynEnv env) {
    // fake method; returns null always
    return null;
  }

  private
  boolean isHomePage(String s) {
     // Answers false for every argument.
     return false;
  }

  /**
   * Parses the HTML and inserts the result before this element.
   * Used by <code>insertAdjacentHTML(..)</code>.
   */
  private
  void do_subtreeParsing(String s) {
    // The fragment is parsed into a detached shallow copy of the parent, and its nodes are then
    // moved one at a time before this element, which keeps their order. The next sibling is saved
    // before each move because the insertion relinks n under the parent. This element needs a
    // parent.
    DNode dummy = (DNode)parent.cloneNode(false);
    doc.parseHtmlSubtree(dummy, s);
    DNode nextNode;
    for(DNode n = dummy.getFirstDChild(); n != null; ) {
      nextNode = n.getNextDSibling();
      parent.insertDChildBefore(n, this);
      n = nextNode;
    }
  }

  public
  void insertAdjacentHTML(String where, String what) {
    where = where.toLowerCase();
    if (where.equals("beforebegin")) {
      do_subtreeParsing(what);
    } else if (where.equals("afterbegin")) {
      // parse to dummy parent
      DNode dummy = (DNode)cloneNode(false);
      doc.parseHtmlSubtree(dummy, what);
      DNode nextNode;
      // Every parsed node is inserted before the original first child f, so the fragment keeps its
      // order ahead of the existing content.
      DNode f = getFirstDChild();
      for(DNode n = dummy.getFirstDChild(); n != null;) {
	nextNode = n.getNextDSibling();
	insertDChildBefore(n, f);
	n = nextNode;
      }
    } else if (where.equals("beforeend")) {
      // Parses directly into this element, with no scratch copy.
      doc.parseHtmlSubtree(this, what);
    } else if (where.equals("afterend")) {
      // parse to dummy parent, then insert before the next sibling
      DNode dummy = (DNode)parent.cloneNode(false);
      doc.parseHtmlSubtree(dummy, what);
      DNode nextNode;
      // The next sibling is captured once, so each parsed node lands before the same node and the
      // fragment keeps its order.
      DNode f = getNextDSibling();
      for(DNode n = dummy.getFirstDChild(); n != null;) {
	nextNode = n.getNextDSibling();
	parent.insertDChildBefore(n, f);
	n = nextNode;
      }
    }
  }

  public
  void setInnerHTML(String html) {
    // Keeps removing whatever is currently first until no child is left, then parses the fragment
    // into the now-empty element.
    while (first != null) {
      removeDChild(first);
    }
    doc.parseHtmlSubtree(this, html);
  }

  public
  String getInnerHTML() {
    String result;
    // Concatenates the outer HTML of each direct child in order; an element with no children
    // yields "".
    if(first != null) {
      StringBuffer sb = new StringBuffer();
      for(DNode n = first; n != null; n = n.next)
        DNode.appendOuterHTML(n, sb);
      result = sb.toString();
    } else {
      result = "";
    }
    return result;
  }

  public
  void setOuterHTML(String html) {
    // parse before this element
    do_subtreeParsing(html);
    // Removal must come after parsing, because do_subtreeParsing uses this element and its parent
    // as the insertion point.
    parent.removeDChild(this);
  }

  public
  String getOuterHTML() {
    StringBuffer sb = new StringBuffer();
    DNode.appendOuterHTML(this, sb);
    return sb.toString();
  }

  /**
   * Removes this element from its parent and returns it.
   * If <code>detachChildren</code> is true the children are
   * removed first.
   */
  public
  Node removeNode(boolean detachChildren) {
    // With detachChildren, child elements are removed recursively, each first stripping its own
    // children, while other child nodes are removed directly. The next sibling is saved first
    // because removal changes the links. This element is then detached and returned, so it must
    // have a parent.
    if (detachChildren) {
      DNode nextNode;
      for(DNode n = getFirstDChild(); n != null; ) {
	nextNode = n.getNextDSibling();
	if (n instanceof DElement) {
	  ((DElement)n).removeNode(detachChildren);
	} else {
	  removeDChild(n);
	}
	n = nextNode;
      }
    }
    parent.removeDChild(this);
    return this;
  }

  public final
  Node swapNode(Node other) {
    // An argument that is not a DNode yields null and changes nothing.
    if (other instanceof DNode) {
      return swapDNode((DNode)other);
    } else {
      return null;
    }
  }

  protected
  DNode swapDNode(DNode other) {
    // Yields null for itself or for a node under a different parent. Example: with children
    // [A,B,C], A swapping with C first inserts A's deep clone A' before C, giving [A,B,A',C]. C
    // then moves before A, giving [C,A,B,A'], and A is removed, giving [C,B,A']. The returned
    // clone is what stays in the tree, not this element.
    if (other == this || other.getParentDNode() != parent) {
      return null;
    }
    DElement clone = (DElement)cloneNode(true);
    parent.insertDChildBefore(clone, other);
    parent.insertDChildBefore(other, this);
    parent.removeDChild(this);
    return clone;
  }

  // **************************************************************************
  // views
  // **************************************************************************

  public static
  DElement getEmbeddedViewHolder(Viewport view) {
    // Reads back the element stored on this viewport by setAsEmbeddedViewHolder.
    return (DElement)view.getProperty(EMBEDDED_HOLDER_PROPERTY);
  }

  void setAsEmbeddedViewHolder(Viewport view) {
    // Marks the viewport as belonging to this element; getChildViewport finds it again by this key
    // and this element.
    view.setProperty(EMBEDDED_HOLDER_PROPERTY, this);
  }

  public
  Viewport getChildViewport() {
    Viewport result = null;
    // Searches only the immediate children of the pilot's viewport for one whose holder is this
    // element; null when the pilot has no viewport or none matches.
    Viewport parentView = doc.pilot.getPilotViewport();
    if (parentView != null) {
      result = parentView.getImmediateChildWithProperty(
	EMBEDDED_HOLDER_PROPERTY, this);
    }
    return result;
  }

  protected
  DynamicObject getEmbeddedDocument() {
    // null when this element holds no child viewport.
    DynamicObject result = null;
    Viewport view = getChildViewport();
    if (view != null) {
      result = view.getDocumentObject();
    }
    return result;
  }

  // **************************************************************************
  // hard coded dynamic values
  // **************************************************************************

  public
  Object getDynamicValue(String name, DynEnv env) {
    // Dispatches on the sign of the id: a method name is returned as a callable through
    // env.wrapMethod, a field name is read by the int overload, and an unknown name goes to DNode.
    int id = toDynamicId(name);
    if (id < 0) {
      return env.wrapMethod(this, name);
    } else if (id > 0) {
      return getDynamicValue(id, env);
    } else {
      return super.getDynamicValue(name, env);
    }
  }

  public
  int setDynamicValue(String name, Object value, DynEnv env) {
    // A method name cannot be assigned and returns 2, the same code the int overload returns for
    // fields it has no setter for; handled fields return 1.
    int id = toDynamicId(name);
    if (id < 0) {
      return 2;
    } else if (id > 0) {
      return setDynamicValue(id, value, env);
    } else {
      return super.setDynamicValue(name, value, env);
    }
  }

  public
  Object execDynamicMethod(String name, Object[] args, DynEnv env) {
    // Only negative ids are executed here; field names and unknown names alike go to DNode.
    int id = toDynamicId(name);
    if (id < 0) {
      return execDynamicMethod(id, args, env);
    } else {
      return super.execDynamicMethod(name, args, env);
    }
  }

  private
  Object getDynamicValue(int key_id, DynEnv env) {
    // Numeric results are wrapped through env, while strings and DOM objects are returned as they
    // are; fields with no case, such as cols and rows, fall through to null.
    switch(key_id) {
    case Field_attributes: return getAttributes();
    case Field_bgColor: return getBgColor();
    case Field_className: return script_getClassName();
    case Field_clientHeight: return env.wrapInt(getClientHeight());
    case Field_clientLeft: return env.wrapInt(getClientLeft());
    case Field_clientTop: return env.wrapInt(getClientTop());
    case Field_clientWidth: return env.wrapInt(getClientWidth());
    case Field_color: return getColor();
    case Field_dir: return getDir();
    case Field_filters: return script_getFilters(env); // always empty list
    case Field_id: return script_getId();
    case Field_innerHTML: return getInnerHTML();
    case Field_lang: return getLang();
    case Field_name: return script_getName();
    case Field_offsetLeft: return env.wrapInt(getOffsetLeft());
    case Field_offsetParent: return getOffsetParent();
    case Field_offsetHeight: return env.wrapInt(getOffsetHeight());
    case Field_offsetTop: return env.wrapInt(getOffsetTop());
    case Field_offsetWidth: return env.wrapInt(getOffsetWidth());
    case Field_outerHTML: return getOuterHTML();
    case Field_scrollHeight: return env.wrapInt(getScrollHeight());
    case Field_scrollLeft: return env.wrapInt(getScrollLeft());
    case Field_scrollTop: return env.wrapInt(getScrollTop());
    case Field_scrollWidth: return env.wrapInt(getScrollWidth());
    case Field_sourceIndex: return env.wrapInt(sourceIndex);
    case Field_style: return getStyle();
    case Field_synthetic: return env.wrapBoolean(getSynthetic());
    // returns HTML tag
    case Field_tagName: return getTagName();
    case Field_title: return getTitle();
    case Field___ice_childWindow: {
      // Gives the window object of the viewport held by this element, or null when there is none.
      Viewport v = getChildViewport();
      return v == null ? null : v.getWindowObj();
    }
    }
    return null;
  }

  private
  int setDynamicValue(int key_id, Object value, DynEnv env) {
    // Each value is converted with env.toStr, or with env.toBoolean for synthetic, before the
    // typed setter runs; fields with no case, such as style or tagName, return 2 and change
    // nothing.
    switch(key_id) {
    case Field_bgColor:
      setBgColor(env.toStr(value));
      return 1;
    case Field_className:
      setClassName(env.toStr(value));
      return 1;
    case Field_color:
      setColor(env.toStr(value));
      return 1;
    case Field_cols:
      setCols(env.toStr(value));
      return 1;
    case Field_dir:
      setDir(env.toStr(value));
      return 1;
    case Field_id:
      setId(env.toStr(value));
      return 1;
    case Field_innerHTML:
      setInnerHTML(env.toStr(value));
      return 1;
    case Field_lang:
      setLang(env.toStr(value));
      return 1;
    case Field_name:
      setName(env.toStr(value));
      return 1;
    case Field_outerHTML:
      setOuterHTML(env.toStr(value));
      return 1;
    case Field_rows:
      setRows(env.toStr(value));
      return 1;
    case Field_synthetic:
      setSynthetic(env.toBoolean(value));
      return 1;
    case Field_title:
      setTitle(env.toStr(value));
      return 1;
    }
    return 2;
  }

  private
  Object execDynamicMethod(int key_id, Object[] args, DynEnv env) {
    // Cases that break, and ids with no case, end in env.wrapVoid(); load does nothing at all.
    switch(key_id) {
    case Method_addBehavior:
      return addBehavior(args, env);
    case Method_getAttributeAsInt: {
      String name = env.toStr(args, 0);
      return env.wrapInt(getAttributeAsInt(name));
    }
    case Method_getAttribute: {
      String name = env.toStr(args, 0);
      // An optional second argument that converts to false lowercases the name. "name" in any
      // letter case then goes to script_getName, so a name set by setName is seen and a missing
      // one gives "" or NOT_FOUND rather than null.
      if (args.length > 1) {
	boolean case_sensitive = env.toBoolean(args, 1);
	if (!case_sensitive) {
	  name = name.toLowerCase();
	}
      }
      if (name.length() == 4 && name.equalsIgnoreCase("name")) {
	return script_getName();
      } else {
	return getAttribute(name);
      }
    }
    case Method_getAttributeNode:
      return getAttributeNode(env.toStr(args, 0));
    case Method_getAttributeNodeNS:
      return getAttributeNodeNS(env.toStr(args, 0), env.toStr(args, 1));
    case Method_getAttributeNS:
      return getAttributeNS(env.toStr(args, 0), env.toStr(args, 1));
    case Method_getElementsByTagName:
      return getElementsByTagName(env.toStr(args, 0));
    case Method_getElementsByTagNameNS:
      return getElementsByTagNameNS(env.toStr(args, 0), env.toStr(args, 1));
    case Method_hasAttribute:
      return env.wrapBoolean(hasAttribute(env.toStr(args, 0)));
    case Method_hasAttributeNS:
      return env.wrapBoolean(hasAttributeNS(env.toStr(args, 0), env.toStr(args, 1)));
    case Method_insertAdjacentHTML:
      insertAdjacentHTML(env.toStr(args, 0), env.toStr(args, 1));
      break;
    case Method_isHomePage:
      return env.wrapBoolean(isHomePage(env.toStr(args, 0)));
    case Method_load:
      break;
    case Method_removeAttribute:
      removeAttribute(env.toStr(args, 0));
      break;
    case Method_removeAttributeNode:
      return removeAttributeNode((org.w3c.dom.Attr)env.toNative(args, 0));
    case Method_removeAttributeNS:
      removeAttributeNS(env.toStr(args, 0), env.toStr(args, 1));
      break;
    case Method_removeNode: {
      boolean detachChildren = env.toBoolean(args, 0);
      return removeNode(detachChildren);
    }
    case Method_setAttributeNS: {
      String namespaceURI = env.toStr(args, 0);
      String qualifiedName = env.toStr(args, 1);
      String value = env.toStr(args, 2);
      setAttributeNS(namespaceURI, qualifiedName, value);
      break;
    }
    case Method_setAttributeNodeNS:
      return setAttributeNodeNS((org.w3c.dom.Attr)env.toNative(args, 0));
    case Method_setAttributeNode:
      return setAttributeNode((org.w3c.dom.Attr)env.toNative(args, 0));
    case Method_setAttribute: {
      String name = env.toStr(args, 0);
      String value = env.toStr(args, 1);
      // An optional third argument that converts to false lowercases the name. "name" in any
      // letter case goes to setName instead of the attribute store, so nameValue changes even when
      // the attribute already exists.
      if (args.length > 2) {
	boolean case_sensitive = env.toBoolean(args, 2);
	if (!case_sensitive) {
	  name = name.toLowerCase();
	}
      }
      if (name.length() == 4 && name.equalsIgnoreCase("name")) {
	setName(value);
      } else {
	setAttribute(name, value);
      }
      break;
    }
    case Method_startDownload: {
      String url = env.toStr(args, 0);
      Object callback = env.getRawObject(args, 1);
      // The URL is resolved against the document only for the same-origin test, and a cross-origin
      // target returns void without starting anything. An allowed target passes the original
      // unresolved string and the raw callback object to the pilot.
      if (!doc.isSameOrigin(doc.resolveUrl(url))) return env.wrapVoid();
      doc.getPilot().startDownload(url, callback, env.getScripter());
      return env.wrapVoid();
    }
    case Method_swapNode:
      return swapNode((org.w3c.dom.Node)env.toNative(args, 0));
    }
    return env.wrapVoid();
  }

  /**
   * Field ids run from 1 to 32 and method ids from -1 to -23, so the sign of toDynamicId's result
   * picks the dispatch path and 0 is left to mean an unknown name. Each id must stay unique within
   * its sign, because the switches match on them.
   */
  private final static
  int Field_attributes = 1;

  private final static
  int Field_bgColor = 2;

  private final static
  int Field_className = 3;

  private final static
  int Field_clientHeight = 4;

  private final static
  int Field_clientLeft = 5;

  private final static
  int Field_clientTop = 6;

  private final static
  int Field_clientWidth = 7;

  private final static
  int Field_color = 8;

  private final static
  int Field_cols = 9;

  private final static
  int Field_dir = 10;

  private final static
  int Field_filters = 11;

  private final static
  int Field_id = 12;

  private final static
  int Field_innerHTML = 13;

  private final static
  int Field_lang = 14;

  private final static
  int Field_name = 15;

  private final static
  int Field_outerHTML = 16;

  private final static
  int Field_offsetParent = 17;

  private final static
  int Field_offsetLeft = 18;

  private final static
  int Field_offsetTop = 19;

  private final static
  int Field_offsetWidth = 20;

  private final static
  int Field_offsetHeight = 21;

  private final static
  int Field_rows = 22;

  private final static
  int Field_scrollWidth = 23;

  private final static
  int Field_scrollHeight = 24;

  private final static
  int Field_scrollLeft = 25;

  private final static
  int Field_scrollTop = 26;

  private final static
  int Field_sourceIndex = 27;

  private final static
  int Field_style = 28;

  private final static
  int Field_synthetic = 29;

  private final static
  int Field_tagName = 30;

  private final static
  int Field_title = 31;

  private final static
  int Field___ice_childWindow = 32;

  /**
   * Method ids count down from -1; only ids below zero reach execDynamicMethod(int).
   */
  private final static
  int Method_addBehavior = -1;

  private final static
  int Method_getAttribute = -2;

  private final static
  int Method_getAttributeAsInt = -3;

  private final static
  int Method_getAttributeNode = -4;

  private final static
  int Method_getAttributeNodeNS = -5;

  private final static
  int Method_getAttributeNS = -6;

  private final static
  int Method_getElementsByTagName = -7;

  private final static
  int Method_getElementsByTagNameNS = -8;

  private final static
  int Method_hasAttribute = -9;

  private final static
  int Method_hasAttributeNS = -10;

  private final static
  int Method_insertAdjacentHTML = -11;

  private final static
  int Method_isHomePage = -12;

  private final static
  int Method_load = -13;

  private final static
  int Method_removeAttribute = -14;

  private final static
  int Method_removeAttributeNode = -15;

  private final static
  int Method_removeAttributeNS = -16;

  private final static
  int Method_removeNode = -17;

  private final static
  int Method_setAttribute = -18;

  private final static
  int Method_setAttributeNode = -19;

  private final static
  int Method_setAttributeNodeNS = -20;

  private final static
  int Method_setAttributeNS = -21;

  private final static
  int Method_startDownload = -22;

  private final static
  int Method_swapNode = -23;

  /**
   * Upper-case alias of <code>Field_name</code>.
   */
  private final static
  int Field_NAME = Field_name;

  /**
   * Picks one candidate name from the length and at most two characters, then confirms it by exact
   * comparison. Example: "offsetParent" has length 12, charAt(0) 'o' and charAt(6) 'P', so it
   * matches and Field_offsetParent is returned. "idx" picks "dir" by its length of 3 and fails the
   * comparison, giving 0.
   */
  private static
  int toDynamicId(String s) {
    int id = 0;
    String X = null;
    int c;
    switch(s.length()) {
    // Lengths 2, 3, 8, 13, 15, 19, 20 and 22 each have a single candidate, so only the final
    // comparison filters them.
    case 2:
      X = "id";
      id = Field_id;
      break;
    case 3:
      X = "dir";
      id = Field_dir;
      break;
    case 4:
      // Length 4 keys on the third character: load, cols, name, lang and rows differ there, and
      // "NAME" is told apart by its capital M and maps to the same id as "name".
      switch(s.charAt(2)) {
      case 'a':X = "load";id = Method_load;break;
      case 'e':break;
      case 'f':break;
      case 'g':break;
      case 'h':break;
      case 'i':break;
      case 'j':break;
      case 'k':break;
      case 'l':X = "cols";id = Field_cols;break;
      case 'm':X = "name";id = Field_name;break;
      case 'n':X = "lang";id = Field_lang;break;
      case 'o':break;
      case 'p':break;
      case 'q':break;
      case 'r':break;
      case 's':break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':X = "rows";id = Field_rows;break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      case 'M':X = "NAME";id = Field_NAME;break;
      }
      break;
    case 5:
      if ( (c = s.charAt(0)) == 'c') {
	X = "color";id = Field_color;
      } else if (c == 's') {
	X = "style";id = Field_style;
      } else if (c == 't') {
	X = "title";id = Field_title;
      }
      break;
    case 6:break;
    case 7:
      if ( (c = s.charAt(0)) == 'b') {
	X = "bgColor";id = Field_bgColor;
      } else if (c == 'f') {
	X = "filters";id = Field_filters;
      } else if (c == 't') {
	X = "tagName";id = Field_tagName;
      }
      break;
    case 8:X = "swapNode";id = Method_swapNode;break;
    case 9:
      switch(s.charAt(1)) {
      case 'a':break;
      case 'b':break;
      case 'c':X = "scrollTop";id = Field_scrollTop;break;
      case 'd':break;
      case 'e':break;
      case 'f':X = "offsetTop";id = Field_offsetTop;break;
      case 'g':break;
      case 'h':break;
      case 'i':break;
      case 'j':break;
      case 'k':break;
      case 'l':
	// "className" and "clientTop" share length 9 and a second character 'l', so their last
	// character, 'e' or 'p', decides.
	if ( (c = s.charAt(8)) == 'e') {
	  X = "className";id = Field_className;
	} else if (c == 'p') {
	  X = "clientTop";id = Field_clientTop;
	}
	break;
      case 'm':break;
      case 'n':X = "innerHTML";id = Field_innerHTML;break;
      case 'o':break;
      case 'p':break;
      case 'q':break;
      case 'r':break;
      case 's':break;
      case 't':break;
      case 'u':X = "outerHTML";id = Field_outerHTML;break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':X = "synthetic";id = Field_synthetic;break;
      case 'z':break;
      }
      break;
    case 10:
      switch(s.charAt(0)) {
      case 'a':X = "attributes";id = Field_attributes;break;
      case 'b':break;
      case 'c':X = "clientLeft";id = Field_clientLeft;break;
      case 'd':break;
      case 'e':break;
      case 'f':break;
      case 'g':break;
      case 'h':break;
      case 'i':X = "isHomePage";id = Method_isHomePage;break;
      case 'j':break;
      case 'k':break;
      case 'l':break;
      case 'm':break;
      case 'n':break;
      case 'o':X = "offsetLeft";id = Field_offsetLeft;break;
      case 'p':break;
      case 'q':break;
      case 'r':X = "removeNode";id = Method_removeNode;break;
      case 's':X = "scrollLeft";id = Field_scrollLeft;break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      }
      break;
    case 11:
      switch(s.charAt(1)) {
      case 'a':break;
      case 'b':break;
      case 'c':X = "scrollWidth";id = Field_scrollWidth;break;
      case 'd':X = "addBehavior";id = Method_addBehavior;break;
      case 'e':break;
      case 'f':X = "offsetWidth";id = Field_offsetWidth;break;
      case 'g':break;
      case 'h':break;
      case 'i':break;
      case 'j':break;
      case 'k':break;
      case 'l':X = "clientWidth";id = Field_clientWidth;break;
      case 'm':break;
      case 'n':break;
      case 'o':X = "sourceIndex";id = Field_sourceIndex;break;
      case 'p':break;
      case 'q':break;
      case 'r':break;
      case 's':break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      }
      break;
    case 12:
      switch(s.charAt(0)) {
      case 'a':break;
      case 'b':break;
      case 'c':X = "clientHeight";id = Field_clientHeight;break;
      case 'd':break;
      case 'e':break;
      case 'f':break;
      case 'g':X = "getAttribute";id = Method_getAttribute;break;
      case 'h':X = "hasAttribute";id = Method_hasAttribute;break;
      case 'i':break;
      case 'j':break;
      case 'k':break;
      case 'l':break;
      case 'm':break;
      case 'n':break;
      case 'o':
	// offsetHeight and offsetParent first differ at index 6.
	if ( (c = s.charAt(6)) == 'H') {
	  X = "offsetHeight";id = Field_offsetHeight;
	} else if (c == 'P') {
	  X = "offsetParent";id = Field_offsetParent;
	}
	break;
      case 'p':break;
      case 'q':break;
      case 'r':break;
      case 's':
	// setAttribute and scrollHeight share length 12 and a first letter 's'; their last characters,
	// 'e' and 't', separate them.
	if ( (c = s.charAt(11)) == 'e') {
	  X = "setAttribute";id = Method_setAttribute;
	} else if (c == 't') {
	  X = "scrollHeight";id = Field_scrollHeight;
	}
	break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      }
      break;
    case 13:
      X = "startDownload";id = Method_startDownload;
      break;
    case 14:
      switch(s.charAt(0)) {
      case 'a':break;
      case 'b':break;
      case 'c':break;
      case 'd':break;
      case 'e':break;
      case 'f':break;
      case 'g':X = "getAttributeNS";id = Method_getAttributeNS;break;
      case 'h':X = "hasAttributeNS";id = Method_hasAttributeNS;break;
      case 'i':break;
      case 'j':break;
      case 'k':break;
      case 'l':break;
      case 'm':break;
      case 'n':break;
      case 'o':break;
      case 'p':break;
      case 'q':break;
      case 'r':break;
      case 's':X = "setAttributeNS";id = Method_setAttributeNS;break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      }
      break;
    case 15:X = "removeAttribute";id = Method_removeAttribute;break;
    case 16:
      switch(s.charAt(0)) {
      case 'a':break;
      case 'b':break;
      case 'c':break;
      case 'd':break;
      case 'e':break;
      case 'f':break;
      case 'g':X = "getAttributeNode";id = Method_getAttributeNode;break;
      case 'h':break;
      case 'i':break;
      case 'j':break;
      case 'k':break;
      case 'l':break;
      case 'm':break;
      case 'n':break;
      case 'o':break;
      case 'p':break;
      case 'q':break;
      case 'r':break;
      case 's':X = "setAttributeNode";id = Method_setAttributeNode;break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      }
      break;
    case 17:
      switch(s.charAt(0)) {
      case 'a':break;
      case 'b':break;
      case 'c':break;
      case 'd':break;
      case 'e':break;
      case 'f':break;
      case 'g':X = "getAttributeAsInt";id = Method_getAttributeAsInt;break;
      case 'h':break;
      case 'i':break;
      case 'j':break;
      case 'k':break;
      case 'l':break;
      case 'm':break;
      case 'n':break;
      case 'o':break;
      case 'p':break;
      case 'q':break;
      case 'r':X = "removeAttributeNS";id = Method_removeAttributeNS;break;
      case 's':break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      case '_':X = "__ice_childWindow";id = Field___ice_childWindow;break;
      case '@':break;
      case '[':break;
      case '\\':break;
      case ']':break;
      case '^':break;
      case '`':break;
      }
      break;
    case 18:
      switch(s.charAt(0)) {
      case 'a':break;
      case 'b':break;
      case 'c':break;
      case 'd':break;
      case 'e':break;
      case 'f':break;
      case 'g':X = "getAttributeNodeNS";id = Method_getAttributeNodeNS;break;
      case 'h':break;
      case 'i':X = "insertAdjacentHTML";id = Method_insertAdjacentHTML;break;
      case 'j':break;
      case 'k':break;
      case 'l':break;
      case 'm':break;
      case 'n':break;
      case 'o':break;
      case 'p':break;
      case 'q':break;
      case 'r':break;
      case 's':X = "setAttributeNodeNS";id = Method_setAttributeNodeNS;break;
      case 't':break;
      case 'u':break;
      case 'v':break;
      case 'w':break;
      case 'x':break;
      case 'y':break;
      case 'z':break;
      }
      break;
    case 19:X = "removeAttributeNode";id = Method_removeAttributeNode;break;
    case 20:X = "getElementsByTagName";id = Method_getElementsByTagName;break;
    case 21:break;
    case 22:X = "getElementsByTagNameNS";id = Method_getElementsByTagNameNS;break;
    }
    // The identity test short-circuits when s is the very candidate object; otherwise equals
    // decides, and a mismatch resets id to 0 so the caller falls back to DNode. A branch that
    // picks no candidate leaves X null and id 0.
    if (X != null && X != s && !X.equals(s)) {
      id = 0;
    }
    return id;
  }

}
