package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.nio.charset.Charset;
import java.util.IdentityHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLFormElement;

/**
 * The FORM element: collects its controls, submits their data and resets them.
 * <p>
 * Broken markup such as a form opened between table rows leaves the controls outside the form
 * element, so the parser (and a control that finds a form only beside it) registers them here as
 * "hack" elements; they belong to this form as if they were inside it.
 */
public class DFormElement extends DElement implements HTMLFormElement
{

    /**
     * Controls registered by the parser that are not inside this element, in registration order.
     */
    private Vector hackElements;

    /**
     * Made on first use.
     */
    private FormElementList elements;

    protected DFormElement(DDocument doc, int id)
    {
	super(doc, id);
    }

    /**
     * A clone starts without registered controls.
     */
    protected void afterClone(boolean deep)
    {
	super.afterClone(deep);
	hackElements = null;
	elements = null;
    }

    /**
     * The form an element belongs to: the nearest enclosing form, or the form of the enclosing
     * control (an option belongs to the form of its select). Null when there is none.
     */
    static DFormElement parentForm(DElement e)
    {
	for (DNode n = e.parent; n != null; n = n.parent) {
	    if (n instanceof DFormElement) {
		return (DFormElement)n;
	    } else if (n instanceof FormTypeElement) {
		return ((FormTypeElement)n).getDForm();
	    }
	}
	return null;
    }

    /**
     * Registers a control that belongs to this form though it is not inside it. A control inside
     * the form needs no registration and is ignored.
     */
    void addHackElement(DElement e)
    {
	if (contains(e)) {
	    return;
	}
	if (hackElements == null) {
	    hackElements = new Vector();
	}
	if (!hackElements.contains(e)) {
	    hackElements.addElement(e);
	}
	if (e instanceof FormTypeElement) {
	    ((FormTypeElement)e).setHackForm(this);
	}
	if (elements != null) {
	    elements.invalidate();
	}
    }

    private FormElementList getElementList()
    {
	if (elements == null) {
	    elements = new FormElementList();
	}
	return elements;
    }

    // **************************************************************************
    // org.w3c.dom.html.HTMLFormElement
    // **************************************************************************

    /**
     * The controls of the form in document order: those inside it and the registered ones.
     */
    public HTMLCollection getElements()
    {
	return getElementList();
    }

    public int getLength()
    {
	return getElementList().getLength();
    }

    public String getAcceptCharset()
    {
	return getAttribute(2);
    }

    public void setAcceptCharset(String acceptCharset)
    {
	setAttribute(2, acceptCharset);
    }

    public String getAction()
    {
	return getAttribute(5);
    }

    public void setAction(String action)
    {
	setAttribute(5, action);
    }

    /**
     * The enctype attribute; URL encoding when it is missing.
     */
    public String getEnctype()
    {
	String s = getAttribute(39);
	return s != null ? s : FormSubmitData.URLENCODED;
    }

    public void setEnctype(String enctype)
    {
	setAttribute(39, enctype);
    }

    /**
     * The method attribute; "get" when it is missing.
     */
    public String getMethod()
    {
	String s = getAttribute(61);
	return s != null ? s : "get";
    }

    public void setMethod(String method)
    {
	setAttribute(61, method);
    }

    public String getTarget()
    {
	return getAttribute(108);
    }

    public void setTarget(String target)
    {
	setAttribute(108, target);
    }

    /**
     * Submits the form without a submit event, as a script call does.
     */
    public void submit()
    {
	doSubmit(null);
    }

    /**
     * Sends the reset event and, unless it is cancelled, puts every control back to its default.
     */
    public void reset()
    {
	boolean cancelled = !dispatchEvent(doc.createDOMEvent(20));
	if (!cancelled) {
	    resetControls();
	}
    }

    private void resetControls()
    {
	FormElementList list = getElementList();
	for (int i = 0, n = list.getLength(); i < n; i++) {
	    Node e = list.item(i);
	    if (e instanceof DInputElement) {
		((DInputElement)e).reset();
	    } else if (e instanceof DSelectElement) {
		((DSelectElement)e).reset();
	    } else if (e instanceof DTextAreaElement) {
		((DTextAreaElement)e).reset();
	    }
	}
    }

    /**
     * Sends the submit event and, unless it is cancelled, submits. The source is the control that
     * started the submit (a submit or image input), or null; only that button is sent with the
     * data.
     */
    void submitWithEvent(DInputElement source)
    {
	boolean cancelled = !dispatchEvent(doc.createDOMEvent(19));
	if (!cancelled) {
	    doSubmit(source);
	}
    }

    /**
     * Submits on the submit key (Enter) in a text field: through the first submit button when
     * there is one and it is enabled, else only when the form has at most one text field.
     * Returns whether the form was submitted.
     */
    boolean submitUsingSubmitkey()
    {
	DInputElement button = null;
	int textFields = 0;
	FormElementList list = getElementList();
	for (int i = 0, n = list.getLength(); i < n; i++) {
	    Node e = list.item(i);
	    if (e instanceof DInputElement) {
		DInputElement input = (DInputElement)e;
		String type = input.getType();
		if ("submit".equals(type) || "image".equals(type)) {
		    if (button == null) {
			button = input;
		    }
		} else if (input.getNameId() == 47
			   && ("text".equals(type) || "password".equals(type))) {
		    textFields++;
		}
	    }
	}
	if (button != null) {
	    if (button.getDisabled()) {
		return false;
	    }
	    submitWithEvent(button);
	    return true;
	} else if (textFields <= 1) {
	    submitWithEvent(null);
	    return true;
	}
	return false;
    }

    // **************************************************************************
    // submission
    // **************************************************************************

    /**
     * Collects the name and value pairs of the controls, encoded as the method and enctype ask,
     * and loads the result into the target viewport.
     */
    private void doSubmit(Object source)
    {
	ThePilot pilot = doc.pilot;
	StormBase storm = pilot != null ? pilot.getStorm() : null;
	if (storm == null) {
	    return;
	}
	String url;
	String action = getAttribute(5);
	if (action == null || action.trim().length() == 0) {
	    url = doc.getURL();
	} else {
	    url = doc.resolveUrl(action.trim());
	}
	if (url == null) {
	    if (Debug.trace) Debug.trace("form without location: " + this);
	    return;
	}
	if (url.regionMatches(true, 0, "javascript:", 0, 11)) {
	    // the action is script code, run as a link would run it
	    load(storm, pilot, url, null);
	    return;
	}
	boolean post = "post".equalsIgnoreCase(getMethod().trim());
	// a GET sends the pairs in the query, whatever the enctype
	FormSubmitData data = new FormSubmitData(post ? getEnctype() : FormSubmitData.URLENCODED,
						 getSubmitCharset());
	FormElementList list = getElementList();
	for (int i = 0, n = list.getLength(); i < n; i++) {
	    Node e = list.item(i);
	    if (e instanceof FormTypeElement) {
		((FormTypeElement)e).recordData(data, source);
	    }
	}
	if (!post) {
	    load(storm, pilot, stripQuery(url) + '?' + data.getQueryString(), null);
	    return;
	}
	ContentLoader cl = storm.getContentLoaderFactory().createContentLoader(url, null);
	cl.setReferer(doc.getURL());
	if (data.isMultipart()) {
	    cl.setPostStream(data.getContentType(), data.getPostStream());
	} else {
	    cl.setPostData(data.getContentType(), data.getPostData());
	}
	load(storm, pilot, url, cl);
    }

    /**
     * The first supported charset of accept-charset, else the document's encoding, else UTF-8.
     */
    private String getSubmitCharset()
    {
	String accept = getAttribute(2);
	if (accept != null) {
	    StringTokenizer st = new StringTokenizer(accept, " ,;\t");
	    while (st.hasMoreTokens()) {
		String cs = st.nextToken();
		if (isSupportedCharset(cs)) {
		    return cs;
		}
	    }
	}
	String enc = doc.pilot != null ? doc.pilot.getEncoding() : null;
	if (enc != null && isSupportedCharset(enc)) {
	    return enc;
	}
	return "UTF-8";
    }

    private static boolean isSupportedCharset(String cs)
    {
	try {
	    return Charset.isSupported(cs);
	} catch (IllegalArgumentException ex) {
	    return false;
	}
    }

    /**
     * The location without its query and fragment, for a GET submit.
     */
    private static String stripQuery(String url)
    {
	int end = url.length();
	int hash = url.indexOf('#');
	if (hash >= 0) {
	    end = hash;
	}
	int q = url.indexOf('?');
	if (q >= 0 && q < end) {
	    end = q;
	}
	return url.substring(0, end);
    }

    /**
     * Loads the location (or the prepared loader of a POST) into the viewport the target names:
     * this document's by default, its parent, the top one, a named one, or a new one.
     */
    private void load(StormBase storm, ThePilot pilot, String url, ContentLoader cl)
    {
	String target = getAttribute(108);
	if (target == null || target.length() == 0) {
	    target = doc.getBaseTarget();
	}
	Viewport self = pilot.getPilotViewport();
	Viewport view = null;
	if (target == null || target.length() == 0 || "_self".equalsIgnoreCase(target)) {
	    view = self;
	} else if ("_parent".equalsIgnoreCase(target)) {
	    view = self.getParent() != null ? self.getParent() : self;
	} else if ("_top".equalsIgnoreCase(target)) {
	    view = self.getTopParent();
	} else if (!"_blank".equalsIgnoreCase(target)) {
	    view = storm.findViewportByName(target);
	}
	String name = "_blank".equalsIgnoreCase(target) ? "_blank" : target;
	if (cl == null) {
	    if (view != null) {
		storm.renderContent(url, null, view);
	    } else {
		storm.renderContent(url, null, name);
	    }
	} else {
	    if (view != null) {
		storm.renderViewportContent(cl, view);
	    } else {
		storm.renderContent(cl, name);
	    }
	}
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    /**
     * Names the form itself does not have are looked up among its controls.
     */
    public Object getSlot(String name, DynEnv env)
    {
	Object o = super.getSlot(name, env);
	if (o == NOT_FOUND) {
	    o = getElementList().script_namedItem(name, env);
	    if (o == null) {
		o = NOT_FOUND;
	    }
	}
	return o;
    }

    public Object getSlot(int index, DynEnv env)
    {
	Object o = super.getSlot(index, env);
	if (o == NOT_FOUND) {
	    o = getElementList().item(index);
	    if (o == null) {
		o = NOT_FOUND;
	    }
	}
	return o;
    }

    public Object getDynamicValue(String name, DynEnv env)
    {
	int id = toDynamicId(name);
	if (id < 0) return env.wrapMethod(this, name);
	if (id > 0) return getDynamicValue(id, env);
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	int id = toDynamicId(name);
	if (id < 0) return 2;
	if (id > 0) return setDynamicValue(id, value, env);
	return super.setDynamicValue(name, value, env);
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
	int id = toDynamicId(name);
	switch (id) {
	case Method_submit: submit(); break;
	case Method_reset: reset(); break;
	default:
	    return super.execDynamicMethod(name, args, env);
	}
	return env.wrapVoid();
    }

    private Object getDynamicValue(int id, DynEnv env)
    {
	switch (id) {
	case Field_acceptCharset: return getAcceptCharset();
	case Field_action: return getAction();
	case Field_elements: return getElements();
	case Field_encoding:
	case Field_enctype: return getEnctype();
	case Field_length: return env.wrapInt(getLength());
	case Field_method: return getMethod();
	case Field_target: return getTarget();
	}
	return null;
    }

    private int setDynamicValue(int id, Object v, DynEnv env)
    {
	switch (id) {
	case Field_acceptCharset: setAcceptCharset(env.toStr(v)); return 1;
	case Field_action: setAction(env.toStr(v)); return 1;
	case Field_encoding:
	case Field_enctype: setEnctype(env.toStr(v)); return 1;
	case Field_method: setMethod(env.toStr(v)); return 1;
	case Field_target: setTarget(env.toStr(v)); return 1;
	}
	// elements and length are read-only
	return 2;
    }

    private static final int
	Field_acceptCharset = 1,
	Field_action = 2,
	Field_elements = 3,
	Field_encoding = 4,
	Field_enctype = 5,
	Field_length = 6,
	Field_method = 7,
	Field_target = 8;

    private static final int
	Method_submit = -1,
	Method_reset = -2;

    private static int toDynamicId(String s)
    {
	switch (s) {
	case "acceptCharset": return Field_acceptCharset;
	case "action": return Field_action;
	case "elements": return Field_elements;
	case "encoding": return Field_encoding;
	case "enctype": return Field_enctype;
	case "length": return Field_length;
	case "method": return Field_method;
	case "target": return Field_target;
	case "submit": return Method_submit;
	case "reset": return Method_reset;
	}
	return 0;
    }

    // **************************************************************************
    // the controls
    // **************************************************************************

    /**
     * Live list of the form's controls, rebuilt when the document has changed since it was last
     * built or a control was registered.
     */
    private final class FormElementList extends DynamicList implements HTMLCollection
    {
	private Vector list = new Vector();
	private int mutation = -1;
	private boolean valid = false;

	void invalidate()
	{
	    valid = false;
	}

	private Vector getList()
	{
	    if (!valid || mutation != doc.getMutation()) {
		record();
	    }
	    return list;
	}

	/**
	 * The controls inside the form (not those of a form nested in it, nor those registered
	 * with another form), then the registered ones that are still in the document; the
	 * result is put in document order when registered ones were added.
	 */
	private void record()
	{
	    mutation = doc.getMutation();
	    valid = true;
	    Vector v = new Vector();
	    IdentityHashMap members = new IdentityHashMap();
	    for (DNode n = first; n != null; n = n.next) {
		record_r(n, v, members);
	    }
	    Vector hack = hackElements;
	    if (hack != null) {
		boolean added = false;
		for (int i = 0; i < hack.size(); i++) {
		    DElement e = (DElement)hack.elementAt(i);
		    if (e instanceof FormTypeElement && !members.containsKey(e)
			&& belongsHere((FormTypeElement)e) && isInDocument(e)) {
			v.addElement(e);
			members.put(e, e);
			added = true;
		    }
		}
		if (added) {
		    sortInDocumentOrder(v, members);
		}
	    }
	    list = v;
	}

	private void record_r(DNode n, Vector v, IdentityHashMap members)
	{
	    if (n instanceof DFormElement) {
		return;
	    }
	    if (n instanceof FormTypeElement && belongsHere((FormTypeElement)n)) {
		v.addElement(n);
		members.put(n, n);
	    }
	    for (DNode c = n.first; c != null; c = c.next) {
		record_r(c, v, members);
	    }
	}

	private boolean belongsHere(FormTypeElement e)
	{
	    return e.hackForm == null || e.hackForm == DFormElement.this;
	}

	private boolean isInDocument(DNode n)
	{
	    while (n.parent != null) {
		n = n.parent;
	    }
	    return n == doc;
	}

	/**
	 * Sorts the members by one walk over the whole document.
	 */
	private void sortInDocumentOrder(Vector v, IdentityHashMap members)
	{
	    Vector sorted = new Vector(v.size());
	    DNode n = doc;
	    while (n != null && sorted.size() < v.size()) {
		if (members.containsKey(n)) {
		    sorted.addElement(n);
		}
		// next node in document order
		if (n.first != null) {
		    n = n.first;
		} else {
		    while (n != null && n.next == null) {
			n = n.parent;
		    }
		    if (n != null) {
			n = n.next;
		    }
		}
	    }
	    v.removeAllElements();
	    for (int i = 0; i < sorted.size(); i++) {
		v.addElement(sorted.elementAt(i));
	    }
	}

	public int getLength()
	{
	    return getList().size();
	}

	public Node item(int index)
	{
	    Vector v = getList();
	    return index >= 0 && index < v.size() ? (Node)v.elementAt(index) : null;
	}

	/**
	 * The first control whose id or name is the given one.
	 */
	public Node namedItem(String name)
	{
	    Vector v = getList();
	    for (int i = 0; i < v.size(); i++) {
		DElement e = (DElement)v.elementAt(i);
		if (name.equals(e.getId()) || name.equals(e.getName())) {
		    return e;
		}
	    }
	    return null;
	}

	protected Object script_item(int index, DynEnv env)
	{
	    return item(index);
	}

	/**
	 * As namedItem, but several controls of that name (radio buttons) come as a list.
	 */
	protected Object script_namedItem(String name, DynEnv env)
	{
	    Vector v = getList();
	    Vector found = null;
	    for (int i = 0; i < v.size(); i++) {
		DElement e = (DElement)v.elementAt(i);
		if (name.equals(e.getId()) || name.equals(e.getName())) {
		    if (found == null) {
			found = new Vector();
		    }
		    found.addElement(e);
		}
	    }
	    if (found == null) {
		return null;
	    }
	    return found.size() == 1 ? found.elementAt(0) : new ControlGroup(found);
	}
    }

    /**
     * The controls sharing a name, as scripts see them through the form.
     */
    private static final class ControlGroup extends DynamicList implements NodeList
    {
	private final Vector members;

	ControlGroup(Vector members)
	{
	    this.members = members;
	}

	public int getLength()
	{
	    return members.size();
	}

	public Node item(int index)
	{
	    return index >= 0 && index < members.size() ? (Node)members.elementAt(index) : null;
	}

	protected Object script_item(int index, DynEnv env)
	{
	    return item(index);
	}

	protected Object script_namedItem(String name, DynEnv env)
	{
	    for (int i = 0; i < members.size(); i++) {
		DElement e = (DElement)members.elementAt(i);
		if (name.equals(e.getId())) {
		    return e;
		}
	    }
	    return null;
	}
    }

}
