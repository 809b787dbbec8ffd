/*
 * Exposes a browser viewport to scripts as a window object, answering reads, assignments and calls
 * by turning each name into a small integer id and switching on it. Names the window does not own
 * go to the viewport's pilot and then to child viewports by name. Inner objects for frames,
 * location, history, navigator and XMLHttpRequest read the same viewport and engine as their
 * window. Timers and request handlers run later and first check that the window still belongs to
 * its viewport, so code of a replaced page stops. Status, opener and timers live in this object,
 * so a window object that replaces it starts with its own.
 */
package ice.scripters;

import ice.debug.Debug;
import ice.storm.DocPane;
import ice.storm.DynEnv;
import ice.storm.DynamicList;
import ice.storm.DynamicObject;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.ScripterCallback;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.Emulation;
import ice.util.net.URLResolver;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The window object scripts see for a viewport: its frames, parent and top windows, document,
 * location, status line, dialogs, timers and XMLHttpRequest. A viewport holds its window object
 * until new content comes; the pilot of the viewport adds its own names (see
 * Pilot.getDynamicValueOnWindow), and child viewports are reached by their names.
 */
public class WindowObj extends DynamicObject
{

    /**
     * The engine that loads content, runs work on the event thread, keeps history and opens or
     * closes viewports; every navigation goes through it.
     */
    private final StormBase storm;

    /**
     * The viewport this window stands for; its pilot, document pane, parent and children are read
     * through it on each access, not cached.
     */
    private final Viewport view;

    /** The window whose open() made this one, or null. */
    private WindowObj opener;

    /**
     * Set only by close() and never cleared; volatile so a close is seen at once by code checking
     * isCurrent() on another thread.
     */
    private volatile boolean closed = false;

    /**
     * setStatus turns null into "", so this is never null.
     */
    private String status = "";

    /**
     * Kept apart from status, though both are reported on the same statusLine property.
     */
    private String defaultStatus = "";

    /**
     * Location, history, navigator and frames are made on first read in getDynamicValue and kept,
     * so a script gets the same object each time.
     */
    private Location location;

    private History history;

    private Navigator navigator;

    private Frames frames;

    /** The pending timers by id. */
    private final Hashtable timers = new Hashtable();

    /**
     * Raised under the lock of timers, so ids start at 1 and are unique per window; 0 from
     * addTimer therefore never names a real timer.
     */
    private int lastTimerId = 0;

    /**
     * Prefer get(), which also stores the window in the viewport; an object made here alone is not
     * current, so its timers and request handlers do nothing.
     */
    public WindowObj(StormBase storm, Viewport view)
    {
	this.storm = storm;
	this.view = view;
    }

    /**
     * The window object of the viewport, made and stored in the viewport when it has none yet.
     */
    public static WindowObj get(StormBase storm, Viewport view)
    {
	// Locking the viewport makes the check and the store one step, so two calls of get() at once
	// return the same window instead of one each.
	synchronized (view) {
	    Object o = view.getWindowObj();
	    if (o instanceof WindowObj) {
		return (WindowObj)o;
	    }
	    WindowObj w = new WindowObj(storm, view);
	    view.setWindowObj(w);
	    return w;
	}
    }

    /**
     * A new XMLHttpRequest object working for this window.
     */
    public DynamicObject newXMLHttpRequest()
    {
	// Each call makes a separate request object; it uses this window's viewport to resolve its
	// URL, check the origin and test liveness before its handler runs.
	return new XMLHttpRequest();
    }

    /**
     * True while this is still the window of its viewport: new content replaces it.
     */
    private boolean isCurrent()
    {
	// A window stays reachable by scripts after its page is gone; timers and request handlers ask
	// this first so they do nothing for a replaced or closed window.
	return !closed && view.getWindowObj() == this;
    }

    private WindowObj windowOf(Viewport v)
    {
	// Null in, null out, so Frames can pass the result of a failed lookup straight through.
	return v == null ? null : get(storm, v);
    }

    private WindowObj getParentWindow()
    {
	Viewport p = view.getParent();
	// A top-level viewport has no parent, so its parent window is itself.
	return p != null ? windowOf(p) : this;
    }

    private Viewport findChild(String name)
    {
	// Searches every child viewport by name, embedded objects included, unlike getChildCount and
	// getChild, which count only frame-array members.
	for (Viewport v = view.getFirstChild(); v != null; v = v.getNextSibling()) {
	    if (name.equals(v.getName())) {
		return v;
	    }
	}
	return null;
    }

    /** The number of frames: child viewports of frames and iframes, not embedded objects. */
    private int getChildCount()
    {
	int n = 0;
	for (Viewport v = view.getFirstChild(); v != null; v = v.getNextSibling()) {
	    if (v.isFrameArrayMember()) n++;
	}
	return n;
    }

    /** The frame of that index, or null. */
    private Viewport getChild(int index)
    {
	if (index < 0) return null;
	for (Viewport v = view.getFirstChild(); v != null; v = v.getNextSibling()) {
	    // The index counts down only on frame-array members, since && skips the decrement
	    // otherwise. For children [frame A, object O, frame B] and index 1: A takes it to 0, O is
	    // skipped, B matches.
	    if (v.isFrameArrayMember() && index-- == 0) return v;
	}
	return null;
    }

    private String resolve(String url)
    {
	String base = view.getBaseUrl();
	// Without a base URL the text is only trimmed, so a relative location stays relative.
	return base != null ? URLResolver.resolve(base, url) : url.trim();
    }

    /**
     * Loads the location into this window; script locations ("javascript:...") are run.
     */
    private void navigate(String url)
    {
	if (url != null) {
	    storm.renderContent(resolve(url), null, view);
	}
    }

    private void setStatus(String s, boolean isDefault)
    {
	if (s == null) {
	    s = "";
	}
	if (isDefault) {
	    defaultStatus = s;
	} else {
	    status = s;
	}
	Pilot p = view.getPilot();
	if (p != null) {
	    // Both kinds fire the same statusLine property with the new text, so the listener cannot
	    // tell a default status from a passing one.
	    p.firePropertyChange("statusLine", null, s);
	}
    }

    /**
     * Opens the location in the named window, or in a new top-level one (which then has this
     * window as opener). Returns the window, or null when no viewport could be made.
     */
    private WindowObj open(String url, String name)
    {
	// An empty name and "_blank" both mean no name, which makes the lookup below fail and a new
	// top-level window be made.
	if (name != null && (name.length() == 0 || "_blank".equalsIgnoreCase(name))) {
	    name = null;
	}
	// A blank or missing URL becomes null: an existing target is then left as it is, and a new one
	// gets empty HTML content.
	if (url != null && url.trim().length() > 0) {
	    url = resolve(url);
	} else {
	    url = null;
	}
	Viewport target = null;
	if (name != null) {
	    if ("_self".equalsIgnoreCase(name)) {
		target = view;
	    } else if ("_parent".equalsIgnoreCase(name)) {
		// From a top-level window, "_parent" is the window itself, as in getParentWindow.
		target = view.getParent() != null ? view.getParent() : view;
	    } else if ("_top".equalsIgnoreCase(name)) {
		target = view.getTopParent();
	    } else {
		// Any other name is looked up among all viewports of the engine, not only this window's
		// children.
		target = storm.findViewportByName(name);
	    }
	}
	boolean created = false;
	if (target == null) {
	    // No target found: a new top-level viewport is made with the name, and null goes back to
	    // the script if the engine makes none.
	    target = storm.newTopLevelViewport(name, url);
	    if (target == null) {
		return null;
	    }
	    created = true;
	}
	WindowObj w = windowOf(target);
	if (created) {
	    // Only a window made by this call gets this one as opener; naming an existing window
	    // leaves its opener as it was.
	    w.opener = this;
	}
	if (url != null) {
	    storm.renderContent(url, null, target);
	} else if (created) {
	    storm.clearViewportContent("text/html", target);
	}
	return w;
    }

    /**
     * Closes a top-level window when the scripter callback allows it (by default only windows a
     * script opened); frames cannot be closed.
     */
    private void close()
    {
	// A second close does nothing, and a viewport with a parent, a frame, is never closed by
	// script.
	if (closed || view.getParent() != null) {
	    return;
	}
	ScripterCallback cb = storm.getScripterCallback();
	// Without a callback a window may close only when it has an opener, which open() sets on
	// windows it creates and scripts can set through window.opener.
	boolean allowed = cb != null ? cb.allowScriptClose(view, opener != null) : opener != null;
	if (allowed) {
	    // The flag is set before the viewport goes, so isCurrent() turns false and pending timers
	    // stop even though clearing the table does not mark them cancelled.
	    closed = true;
	    timers.clear();
	    storm.closeViewport(view.getId());
	}
    }

    private void scrollTo(int x, int y, boolean relative)
    {
	Pilot p = view.getPilot();
	DocPane pane = p != null ? p.getDocPane() : null;
	if (pane != null) {
	    if (relative) {
		// For scrollBy the offsets are added to the current position, then both are clamped at 0.
		// Example: at y 20, scrollBy(0, -50) gives -30, which becomes 0.
		x += pane.getScrollX();
		y += pane.getScrollY();
	    }
	    pane.setScrollPosition(Math.max(x, 0), Math.max(y, 0));
	}
    }

    /**
     * Prefers the document pane's size, then the viewport's container, and gives 0 when neither
     * exists.
     */
    private int getInnerSize(boolean width)
    {
	Pilot p = view.getPilot();
	DocPane pane = p != null ? p.getDocPane() : null;
	if (pane != null) {
	    return width ? pane.getPaneWidth() : pane.getPaneHeight();
	}
	Container c = view.getContainer();
	if (c != null) {
	    return width ? c.getWidth() : c.getHeight();
	}
	return 0;
    }

    // **************************************************************************
    // timers
    // **************************************************************************

    /**
     * Runs code, a script text or a script function, after the delay, once or repeatedly, on the
     * event thread. Returns the timer id.
     */
    private int addTimer(Object[] args, boolean repeat, DynEnv env)
    {
	// A call with no arguments makes no timer and returns 0.
	if (args == null || args.length == 0) {
	    return 0;
	}
	Object code = args[0];
	// Intervals wait at least 10 ms and timeouts at least 0, so setInterval(f, 0) repeats every 10
	// ms rather than requeuing at once.
	int delay = Math.max(env.toInt(args, 1), repeat ? 10 : 0);
	// Arguments after the code and the delay go to a function callback. With four arguments the
	// two from index 2 are copied; with one, the start is clamped to 1 and nothing is copied.
	Object[] callArgs = new Object[Math.max(args.length - 2, 0)];
	System.arraycopy(args, Math.min(2, args.length), callArgs, 0, callArgs.length);
	Scripter scripter = env.getScripter();
	if (scripter == null) {
	    return 0;
	}
	int id;
	synchronized (timers) {
	    id = ++lastTimerId;
	}
	Timer t = new Timer(id, code, callArgs, delay, repeat, scripter);
	// The timer is in the table before it is scheduled, so clearTimeout can find it even if it
	// runs at once.
	timers.put(Integer.valueOf(id), t);
	storm.runOnEventThreadLater(t, delay);
	return id;
    }

    private void clearTimer(int id)
    {
	// Removing from the table alone would not stop a run already queued on the event thread; the
	// cancelled flag does.
	Timer t = (Timer)timers.remove(Integer.valueOf(id));
	if (t != null) {
	    t.cancelled = true;
	}
    }

    private final class Timer implements Runnable
    {
	private final int id;
	private final Object code;
	private final Object[] args;
	private final int delay;
	private final boolean repeat;
	private final Scripter scripter;
	/**
	 * Volatile because clearTimer may set it on another thread while a run is queued.
	 */
	volatile boolean cancelled = false;

	Timer(int id, Object code, Object[] args, int delay, boolean repeat, Scripter scripter)
	{
	    this.id = id;
	    this.code = code;
	    this.args = args;
	    this.delay = delay;
	    this.repeat = repeat;
	    this.scripter = scripter;
	}

	public void run()
	{
	    if (cancelled) {
		return;
	    }
	    // Checked on every run, so a repeating timer of a replaced page ends here and drops itself
	    // from the table.
	    if (!isCurrent()) {
		// the window is closed or its viewport shows other content now
		timers.remove(Integer.valueOf(id));
		return;
	    }
	    if (!repeat) {
		// A one-shot timer leaves the table before its code runs, so clearing its own id from the
		// callback is harmless.
		timers.remove(Integer.valueOf(id));
	    }
	    try {
		// A character sequence is run as script text named "timer"; anything else goes to the
		// scripter as a function with the extra arguments.
		if (code instanceof CharSequence) {
		    scripter.eval(view, code.toString(), "timer", 0);
		} else {
		    scripter.evalCallback(view, code, args);
		}
	    } catch (RuntimeException ex) {
		// A failing script is only logged, so a repeating timer keeps going after an error.
		if (Debug.ex) Debug.ex(ex);
	    }
	    // Rescheduling comes after the run, so clearInterval inside the callback stops the next
	    // run, and the delay counts from the end of this run.
	    if (repeat && !cancelled) {
		storm.runOnEventThreadLater(this, delay);
	    }
	}
    }

    // **************************************************************************
    // dynamic values
    // **************************************************************************

    /**
     * The window's own names first, then those of the pilot, then the names of child frames.
     */
    public Object getDynamicValue(String name, DynEnv env)
    {
	// Positive ids are fields, negative ids methods, 0 any other name; a method name yields a
	// wrapper so that calling it comes back to execDynamicMethod.
	int id = toDynamicId(name);
	if (id < 0) return env.wrapMethod(this, name);
	if (id > 0) return getDynamicValue(id, env);
	// Pilot names come before child frame names, so a pilot name hides a frame of the same name.
	Pilot p = view.getPilot();
	if (p != null) {
	    Object result = p.getDynamicValueOnWindow(this, name, env);
	    // NOT_FOUND, not null, marks a name the pilot does not know, since null is a valid value.
	    if (result != NOT_FOUND) {
		return result;
	    }
	}
	Viewport child = findChild(name);
	if (child != null) {
	    return windowOf(child);
	}
	return super.getDynamicValue(name, env);
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
	int id = toDynamicId(name);
	// Assigning to a window method name is refused with 2, the code the field setter gives for
	// read-only names.
	if (id < 0) return 2;
	if (id > 0) return setDynamicValue(id, value, env);
	Pilot p = view.getPilot();
	if (p != null) {
	    int result = p.setDynamicValueOnWindow(this, name, value, env);
	    // 0 from the pilot means it did not take the name, so the assignment goes on to the plain
	    // property store.
	    if (result != 0) {
		return result;
	    }
	}
	return super.setDynamicValue(name, value, env);
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
	int id = toDynamicId(name);
	// Only method ids are handled here; field names and unknown names go to the pilot and then to
	// the superclass.
	if (id < 0) return execDynamicMethod(id, args, env);
	Pilot p = view.getPilot();
	if (p != null) {
	    Object result = p.execDynamicMethodOnWindow(this, name, args, env);
	    if (result != NOT_FOUND) {
		return result;
	    }
	}
	return super.execDynamicMethod(name, args, env);
    }

    private Object getDynamicValue(int id, DynEnv env)
    {
	switch (id) {
	case Field_closed: return env.wrapBoolean(closed);
	case Field_defaultStatus: return defaultStatus;
	case Field_document: return view.getDocumentObject();
	case Field_frames:
	    if (frames == null) frames = new Frames();
	    return frames;
	case Field_history:
	    if (history == null) history = new History();
	    return history;
	case Field_innerHeight: return env.wrapInt(getInnerSize(false));
	case Field_innerWidth: return env.wrapInt(getInnerSize(true));
	case Field_length: return env.wrapInt(getChildCount());
	case Field_location:
	    if (location == null) location = new Location();
	    return location;
	case Field_name: return view.getName();
	case Field_navigator:
	    if (navigator == null) navigator = new Navigator();
	    return navigator;
	// Null unless open() made this window or a script assigned a window to opener.
	case Field_opener: return opener;
	case Field_parent: return getParentWindow();
	case Field_self:
	case Field_window: return this;
	case Field_status: return status;
	case Field_top: return windowOf(view.getTopParent());
	}
	return null;
    }

    private int setDynamicValue(int id, Object value, DynEnv env)
    {
	switch (id) {
	case Field_defaultStatus:
	    setStatus(env.toStr(value), true);
	    return 1;
	case Field_status:
	    setStatus(env.toStr(value), false);
	    return 1;
	case Field_location:
	    // Assigning a string to window.location loads it; the Location object itself is kept.
	    navigate(env.toStr(value));
	    return 1;
	case Field_opener: {
	    // Only a native window object is kept; any other value assigned clears the opener to null.
	    Object o = env.toNative(value);
	    opener = o instanceof WindowObj ? (WindowObj)o : null;
	    return 1;
	}
	}
	// the others, name included, are read-only
	return 2;
    }

    private Object execDynamicMethod(int id, Object[] args, DynEnv env)
    {
	// Dialogs need the scripter callback; without one, alert and print do nothing, confirm answers
	// false and prompt returns null.
	ScripterCallback cb = storm.getScripterCallback();
	switch (id) {
	case Method_alert:
	    if (cb != null) cb.scriptAlert(view, env.toStr(args, 0));
	    break;
	case Method_blur:
	    // a window cannot hand the focus on by itself: nothing to do
	    break;
	case Method_clearInterval:
	case Method_clearTimeout:
	    clearTimer(env.toInt(args, 0));
	    break;
	case Method_close:
	    close();
	    break;
	case Method_confirm:
	    return env.wrapBoolean(cb != null && cb.scriptConfirm(view, env.toStr(args, 0)));
	case Method_focus:
	    storm.setActiveViewport(view);
	    break;
	case Method_navigate:
	    navigate(env.toStr(args, 0));
	    break;
	case Method_open:
	    // Missing or null arguments become null, which open() turns into a new unnamed window with
	    // empty content.
	    return open(argOrNull(args, 0, env), argOrNull(args, 1, env));
	case Method_openDocument:
	    // document.open(url, name, features) opens a window; document.open(type) only prepares
	    // the document for writing, which document.write does by itself
	    if (args != null && args.length >= 3) {
		return open(argOrNull(args, 0, env), argOrNull(args, 1, env));
	    }
	    return view.getDocumentObject();
	case Method_print:
	    if (cb != null) cb.scriptPrint(view);
	    break;
	case Method_prompt:
	    if (cb != null) {
		// The default text of prompt is "" when only the message is given.
		String def = args != null && args.length > 1 ? env.toStr(args, 1) : "";
		return cb.scriptPrompt(view, env.toStr(args, 0), def);
	    }
	    return null;
	case Method_scroll:
	case Method_scrollTo:
	    scrollTo(env.toInt(args, 0), env.toInt(args, 1), false);
	    break;
	case Method_scrollBy:
	    scrollTo(env.toInt(args, 0), env.toInt(args, 1), true);
	    break;
	case Method_setInterval:
	    return env.wrapInt(addTimer(args, true, env));
	case Method_setTimeout:
	    return env.wrapInt(addTimer(args, false, env));
	}
	return env.wrapVoid();
    }

    /**
     * The argument as a string, or null when it is missing.
     */
    private static String argOrNull(Object[] args, int i, DynEnv env)
    {
	// A script's explicit null reads as absent instead of being turned into text.
	if (args == null || i >= args.length || args[i] == null) {
	    return null;
	}
	return env.toStr(args, i);
    }

    /**
     * Field ids are positive and method ids negative, so the dispatchers tell them apart by sign;
     * 0 is left for names the window does not own.
     */
    private static final int
	Field_closed = 1,
	Field_defaultStatus = 2,
	Field_document = 3,
	Field_frames = 4,
	Field_history = 5,
	Field_innerHeight = 6,
	Field_innerWidth = 7,
	Field_length = 8,
	Field_location = 9,
	Field_name = 10,
	Field_navigator = 11,
	Field_opener = 12,
	Field_parent = 13,
	Field_self = 14,
	Field_status = 15,
	Field_top = 16,
	Field_window = 17;

    private static final int
	Method_alert = -1,
	Method_blur = -2,
	Method_clearInterval = -3,
	Method_clearTimeout = -4,
	Method_close = -5,
	Method_confirm = -6,
	Method_focus = -7,
	Method_navigate = -8,
	Method_open = -9,
	Method_openDocument = -10,
	Method_print = -11,
	Method_prompt = -12,
	Method_scroll = -13,
	Method_scrollBy = -14,
	Method_scrollTo = -15,
	Method_setInterval = -16,
	Method_setTimeout = -17;

    /**
     * Names match exactly, case included; any name not listed gives 0.
     */
    private static int toDynamicId(String s)
    {
	switch (s) {
	case "closed": return Field_closed;
	case "defaultStatus": return Field_defaultStatus;
	case "document": return Field_document;
	case "frames": return Field_frames;
	case "history": return Field_history;
	case "innerHeight": return Field_innerHeight;
	case "innerWidth": return Field_innerWidth;
	case "length": return Field_length;
	case "location": return Field_location;
	case "name": return Field_name;
	case "navigator": return Field_navigator;
	case "opener": return Field_opener;
	case "parent": return Field_parent;
	case "self": return Field_self;
	case "status": return Field_status;
	case "top": return Field_top;
	case "window": return Field_window;
	case "alert": return Method_alert;
	case "blur": return Method_blur;
	case "clearInterval": return Method_clearInterval;
	case "clearTimeout": return Method_clearTimeout;
	case "close": return Method_close;
	case "confirm": return Method_confirm;
	case "focus": return Method_focus;
	case "navigate": return Method_navigate;
	case "open": return Method_open;
	case "openDocument": return Method_openDocument;
	case "print": return Method_print;
	case "prompt": return Method_prompt;
	case "scroll": return Method_scroll;
	case "scrollBy": return Method_scrollBy;
	case "scrollTo": return Method_scrollTo;
	case "setInterval": return Method_setInterval;
	case "setTimeout": return Method_setTimeout;
	}
	return 0;
    }

    // **************************************************************************
    // window.frames
    // **************************************************************************

    /**
     * The windows of the child viewports, by index and by name.
     */
    private final class Frames extends DynamicList
    {
	protected int getLength()
	{
	    // Only frame-array members count, so length and item indexes skip embedded objects.
	    return getChildCount();
	}

	protected Object script_item(int index, DynEnv env)
	{
	    return windowOf(getChild(index));
	}

	protected Object script_namedItem(String name, DynEnv env)
	{
	    return windowOf(findChild(name));
	}
    }

    // **************************************************************************
    // window.location
    // **************************************************************************

    /**
     * The location of the window and its parts; setting any of them loads the changed location.
     */
    private final class Location extends DynamicObject
    {
	String getHref()
	{
	    // No location yet gives "", so every part read from it is "" too.
	    String loc = view.getLocation();
	    return loc != null ? loc : "";
	}

	/**
	 * The named part of the location: protocol with ':', search with '?', hash with '#'.
	 */
	private String getPart(int id)
	{
	    String href = getHref();
	    URL u;
	    try {
		u = new URL(href);
	    } catch (MalformedURLException ex) {
		// When java.net.URL cannot parse the location, href still gives the text and every other
		// part gives "".
		return id == Loc_href ? href : "";
	    }
	    String s;
	    switch (id) {
	    case Loc_href: return href;
	    case Loc_protocol: return u.getProtocol() + ':';
	    case Loc_host:
		// Without an explicit port getPort() is -1, so host equals hostname and port is "".
		return u.getPort() >= 0 ? u.getHost() + ':' + u.getPort() : u.getHost();
	    case Loc_hostname: return u.getHost();
	    case Loc_port: return u.getPort() >= 0 ? Integer.toString(u.getPort()) : "";
	    case Loc_pathname:
		s = u.getPath();
		return s.length() == 0 ? "/" : s;
	    case Loc_search:
		s = u.getQuery();
		return s == null || s.length() == 0 ? "" : '?' + s;
	    case Loc_hash:
		s = u.getRef();
		return s == null || s.length() == 0 ? "" : '#' + s;
	    }
	    return "";
	}

	/**
	 * The location with one part replaced.
	 */
	private String withPart(int id, String value)
	{
	    if (value == null) {
		value = "";
	    }
	    String href = getHref();
	    // The hash is split off the raw text first, so every case keeps the old hash except
	    // setting the hash itself.
	    int hashPos = href.indexOf('#');
	    String beforeHash = hashPos >= 0 ? href.substring(0, hashPos) : href;
	    String hash = hashPos >= 0 ? href.substring(hashPos) : "";
	    switch (id) {
	    case Loc_hash:
		// A leading '#' is dropped so it is not doubled; setting "" leaves a bare '#' at the end.
		if (value.startsWith("#")) value = value.substring(1);
		return beforeHash + '#' + value;
	    case Loc_search: {
		int q = beforeHash.indexOf('?');
		String base = q >= 0 ? beforeHash.substring(0, q) : beforeHash;
		if (value.startsWith("?")) value = value.substring(1);
		return (value.length() == 0 ? base : base + '?' + value) + hash;
	    }
	    case Loc_pathname: {
		String rest = "";
		int q = beforeHash.indexOf('?');
		if (q >= 0) rest = beforeHash.substring(q);
		return getPart(Loc_protocol) + "//" + getPart(Loc_host)
		    + (value.startsWith("/") ? value : '/' + value) + rest + hash;
	    }
	    case Loc_protocol:
		if (!value.endsWith(":")) value = value + ':';
		return value + href.substring(href.indexOf(':') + 1);
	    case Loc_host:
	    case Loc_hostname:
	    case Loc_port: {
		String host = id == Loc_hostname ? value : getPart(Loc_hostname);
		String port = id == Loc_port ? value : getPart(Loc_port);
		// Setting host replaces host and port together, so a port must come in the value; setting
		// hostname or port changes only that one.
		if (id == Loc_host) {
		    host = value;
		    port = "";
		}
		String tail = getPart(Loc_pathname) + getPart(Loc_search) + hash;
		return getPart(Loc_protocol) + "//" + host
		    + (port.length() > 0 ? ':' + port : "") + tail;
	    }
	    }
	    return value;
	}

	public String toString()
	{
	    return getHref();
	}

	public Object getDynamicValue(String name, DynEnv env)
	{
	    int id = toLocationId(name);
	    if (id < 0) return env.wrapMethod(this, name);
	    if (id > 0) return getPart(id);
	    return super.getDynamicValue(name, env);
	}

	public int setDynamicValue(String name, Object value, DynEnv env)
	{
	    int id = toLocationId(name);
	    if (id < 0) return 2;
	    if (id > 0) {
		String s = env.toStr(value);
		// Every assignment loads a location, a changed hash included; href is taken whole and not
		// rebuilt.
		navigate(id == Loc_href ? s : withPart(id, s));
		return 1;
	    }
	    return super.setDynamicValue(name, value, env);
	}

	public Object execDynamicMethod(String name, Object[] args, DynEnv env)
	{
	    switch (toLocationId(name)) {
	    case Loc_assign:
	    // assign and replace both just load through navigate.
	    case Loc_replace:
		navigate(env.toStr(args, 0));
		break;
	    case Loc_reload:
		// Reload goes through the engine by viewport id, not by loading href again.
		storm.reload(view.getId());
		break;
	    case Loc_toString:
		return getHref();
	    default:
		return super.execDynamicMethod(name, args, env);
	    }
	    return env.wrapVoid();
	}
    }

    private static final int
	Loc_href = 1,
	Loc_protocol = 2,
	Loc_host = 3,
	Loc_hostname = 4,
	Loc_port = 5,
	Loc_pathname = 6,
	Loc_search = 7,
	Loc_hash = 8,
	Loc_assign = -1,
	Loc_reload = -2,
	Loc_replace = -3,
	Loc_toString = -4;

    private static int toLocationId(String s)
    {
	switch (s) {
	case "href": return Loc_href;
	case "protocol": return Loc_protocol;
	case "host": return Loc_host;
	case "hostname": return Loc_hostname;
	case "port": return Loc_port;
	case "pathname": return Loc_pathname;
	case "search": return Loc_search;
	case "hash": return Loc_hash;
	case "assign": return Loc_assign;
	case "reload": return Loc_reload;
	case "replace": return Loc_replace;
	case "toString": return Loc_toString;
	}
	return 0;
    }

    // **************************************************************************
    // window.history and window.navigator
    // **************************************************************************

    /**
     * Moves through the history of the window's viewport.
     */
    private final class History extends DynamicObject
    {
	private void go(int steps)
	{
	    String id = view.getId();
	    // go(0) reloads the page.
	    if (steps == 0) {
		storm.reload(id);
	    }
	    // Moves one step at a time and stops when history runs out: go(-3) with one entry behind
	    // goes back once.
	    for (; steps < 0 && storm.canGoBack(id); steps++) {
		storm.goBack(id);
	    }
	    for (; steps > 0 && storm.canGoForward(id); steps--) {
		storm.goForward(id);
	    }
	}

	public Object getDynamicValue(String name, DynEnv env)
	{
	    if ("back".equals(name) || "forward".equals(name) || "go".equals(name)) {
		return env.wrapMethod(this, name);
	    }
	    return super.getDynamicValue(name, env);
	}

	public Object execDynamicMethod(String name, Object[] args, DynEnv env)
	{
	    if ("back".equals(name)) {
		go(-1);
	    } else if ("forward".equals(name)) {
		go(1);
	    } else if ("go".equals(name)) {
		go(env.toInt(args, 0));
	    } else {
		return super.execDynamicMethod(name, args, env);
	    }
	    return env.wrapVoid();
	}
    }

    /**
     * What the browser tells scripts about itself, after the emulation mode.
     */
    private static final class Navigator extends DynamicObject
    {
	public Object getDynamicValue(String name, DynEnv env)
	{
	    // Read on each access, so a change of emulation mode shows at the next read.
	    String agent = Emulation.getEmulatedUserAgent();
	    switch (name) {
	    case "appCodeName": return "Mozilla";
	    case "appName":
		// Emulation modes starting with "ie" report the Internet Explorer name; all others report
		// Netscape.
		return Emulation.getEmulationMode().startsWith("ie")
		    ? "Microsoft Internet Explorer" : "Netscape";
	    case "appVersion":
		// The agent without its 8-character "Mozilla/" prefix: "Mozilla/5.0 (X)" gives "5.0 (X)".
		return agent.startsWith("Mozilla/") ? agent.substring(8) : agent;
	    case "userAgent": return agent;
	    // platform and language come from Java system properties, not from the emulated agent.
	    case "platform": return Defs.sysProperty("os.name");
	    case "language": return Defs.sysProperty("user.language");
	    case "cookieEnabled": return env.wrapBoolean(true);
	    // Reading javaEnabled gives a wrapper; calling it lands in execDynamicMethod, which
	    // answers true.
	    case "javaEnabled": return env.wrapMethod(this, name);
	    }
	    return super.getDynamicValue(name, env);
	}

	public Object execDynamicMethod(String name, Object[] args, DynEnv env)
	{
	    if ("javaEnabled".equals(name)) {
		return env.wrapBoolean(true);
	    }
	    return super.execDynamicMethod(name, args, env);
	}
    }

    // **************************************************************************
    // XMLHttpRequest
    // **************************************************************************

    /**
     * An HTTP request made by a script. Asynchronous requests run on a thread of their own and
     * call onreadystatechange on the event thread at each state; synchronous ones block the
     * script.
     */
    private final class XMLHttpRequest extends DynamicObject
    {
	/**
	 * 0 unsent or aborted, 1 opened, 2 and 3 once headers are in, 4 done; volatile since the
	 * request thread and the event thread both touch it.
	 */
	private volatile int readyState = 0;
	private int status = 0;
	private String statusText = "";
	private String responseText = "";
	private Document responseXML;
	private boolean responseXMLParsed = false;
	private Object onreadystatechange;
	private String method = "GET";
	private String url;
	private boolean async = true;
	private String user;
	private String password;
	/**
	 * Each entry is a name and value String array, kept in the order added.
	 */
	private final Vector requestHeaders = new Vector();
	private final Vector responseHeaders = new Vector();
	/**
	 * Taken from the environment of open(), or of the first handler assignment before it.
	 */
	private Scripter scripter;
	/** Counts open() and abort() calls, so a request left behind stops reporting. */
	private volatile int generation = 0;

	private void open(String method, String url, boolean async, String user,
			  String password)
	{
	    // The new generation makes a request still running for an earlier open() drop its later
	    // state changes.
	    generation++;
	    this.method = method == null ? "GET" : method.toUpperCase();
	    this.url = resolve(url == null ? "" : url);
	    this.async = async;
	    this.user = user;
	    this.password = password;
	    // Earlier request and response data is cleared, so one object can be reused for a new
	    // request.
	    requestHeaders.removeAllElements();
	    responseHeaders.removeAllElements();
	    status = 0;
	    statusText = "";
	    responseText = "";
	    responseXML = null;
	    responseXMLParsed = false;
	    readyState = 1;
	    // State 1 is reported at once, on the caller's thread, before open() returns.
	    fireStateChange(generation, 1, false);
	}

	private void send(final String body)
	{
	    // Only an opened request is sent; in any other state the call is ignored.
	    if (readyState != 1) {
		return;
	    }
	    // Captured now so perform can tell whether an abort or a new open() came while it worked.
	    final int gen = generation;
	    if (async) {
		Thread t = new Thread("XMLHttpRequest " + url) {
		    public void run()
		    {
			perform(body, gen);
		    }
		};
		// A daemon thread does not keep the Java process alive while a request hangs.
		t.setDaemon(true);
		t.start();
	    } else {
		perform(body, gen);
	    }
	}

	private void abort()
	{
	    // Only the generation and state change; a running connection goes on, but its later state
	    // changes are dropped.
	    generation++;
	    readyState = 0;
	}

	/**
	 * Sends the request and reads the whole answer; a failure leaves status 0 and an empty
	 * response.
	 */
	private void perform(String body, int gen)
	{
	    try {
		URL target = new URL(url);
		// A URL with another protocol, host or port than the page fails like a network error:
		// status 0 and state 4.
		if (!sameOrigin(target)) {
		    throw new IOException("Request outside the origin of the page: " + url);
		}
		URLConnection c = target.openConnection();
		// Non-HTTP connections get no request method and a fixed status 200 "OK" below.
		HttpURLConnection http = c instanceof HttpURLConnection ? (HttpURLConnection)c : null;
		if (http != null) {
		    http.setRequestMethod(method);
		}
		// Agent and referrer are set first, so a script header of the same name set below replaces
		// them.
		c.setRequestProperty("User-Agent", Emulation.getEmulatedUserAgent());
		String referer = view.getLocation();
		if (referer != null) {
		    c.setRequestProperty("Referer", referer);
		}
		for (int i = 0; i < requestHeaders.size(); i++) {
		    String[] h = (String[])requestHeaders.elementAt(i);
		    c.setRequestProperty(h[0], h[1]);
		}
		// Basic credentials are base64 of "user:password" in UTF-8; a missing password counts as
		// "".
		if (user != null) {
		    String pair = user + ':' + (password == null ? "" : password);
		    c.setRequestProperty("Authorization", "Basic "
			+ Base64.getEncoder().encodeToString(pair.getBytes("UTF-8")));
		}
		// A body is written only for methods other than GET and HEAD.
		if (body != null && !"GET".equals(method) && !"HEAD".equals(method)) {
		    c.setDoOutput(true);
		    OutputStream out = c.getOutputStream();
		    try {
			out.write(body.getBytes("UTF-8"));
		    } finally {
			out.close();
		    }
		}
		InputStream in;
		if (http != null) {
		    // For statuses 400 and up the body comes from the error stream, which may be null and
		    // then gives an empty responseText.
		    status = http.getResponseCode();
		    statusText = http.getResponseMessage() == null ? "" : http.getResponseMessage();
		    in = status >= 400 ? http.getErrorStream() : http.getInputStream();
		} else {
		    in = c.getInputStream();
		    status = 200;
		    statusText = "OK";
		}
		// Headers are read by index until the value runs out; the entry with a null key, for HTTP
		// the status line, is skipped.
		for (int i = 0; ; i++) {
		    String value = c.getHeaderField(i);
		    if (value == null) {
			break;
		    }
		    String key = c.getHeaderFieldKey(i);
		    if (key != null) {
			responseHeaders.addElement(new String[] { key, value });
		    }
		}
		// An abort or new open() during the exchange ends it here with no further state change.
		if (gen != generation) {
		    return;
		}
		// States 2 and 3 fire together once the headers are in; async ones are queued on the event
		// thread, which checks the generation again.
		fireStateChange(gen, 2, async);
		fireStateChange(gen, 3, async);
		String text = "";
		if (in != null) {
		    try {
			// Decoded in the charset named by the Content-Type, or UTF-8 otherwise.
			text = readAll(in, charsetOf(c.getContentType()));
		    } finally {
			in.close();
		    }
		}
		responseText = text;
	    } catch (IOException ex) {
		if (Debug.ex) Debug.ex(ex);
		status = 0;
		statusText = "";
		responseText = "";
	    }
	    // State 4 is reported for success and failure alike, unless the request was superseded.
	    if (gen == generation) {
		fireStateChange(gen, 4, async);
	    }
	}

	/**
	 * True when the location has the protocol, host and port of the page of the window.
	 */
	private boolean sameOrigin(URL u)
	{
	    String loc = view.getLocation();
	    // A page without a location has no origin, so every request is refused.
	    if (loc == null) {
		return false;
	    }
	    try {
		URL page = new URL(loc);
		int pagePort = page.getPort() >= 0 ? page.getPort() : page.getDefaultPort();
		int port = u.getPort() >= 0 ? u.getPort() : u.getDefaultPort();
		return page.getProtocol().equalsIgnoreCase(u.getProtocol())
		    && page.getHost().equalsIgnoreCase(u.getHost())
		    && pagePort == port;
	    } catch (MalformedURLException ex) {
		return false;
	    }
	}

	private String charsetOf(String contentType)
	{
	    if (contentType != null) {
		// Example: "text/html; charset=\"ISO-8859-1\"; x" gives ISO-8859-1 after cutting at ';'
		// and stripping the quotes.
		int i = contentType.toLowerCase().indexOf("charset=");
		if (i >= 0) {
		    String cs = contentType.substring(i + 8).trim();
		    int end = cs.indexOf(';');
		    if (end >= 0) {
			cs = cs.substring(0, end).trim();
		    }
		    if (cs.startsWith("\"") && cs.endsWith("\"") && cs.length() > 1) {
			cs = cs.substring(1, cs.length() - 1);
		    }
		    try {
			// An unknown name returns false, an illegal one throws and is caught; both fall back
			// to UTF-8.
			if (Charset.isSupported(cs)) {
			    return cs;
			}
		    } catch (IllegalArgumentException ex) {
			// an unknown charset name: the default below
		    }
		}
	    }
	    return "UTF-8";
	}

	private String readAll(InputStream in, String charset) throws IOException
	{
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();
	    byte[] b = new byte[8192];
	    int n;
	    // Reads until read() returns -1; the whole body is held in memory before decoding.
	    while ((n = in.read(b)) > 0) {
		buf.write(b, 0, n);
	    }
	    return buf.toString(charset);
	}

	/**
	 * Moves to the state and calls onreadystatechange: later on the event thread when later
	 * is true, else at once.
	 */
	private void fireStateChange(final int gen, final int state, boolean later)
	{
	    if (later) {
		storm.runOnEventThreadLater(new Runnable() {
		    public void run()
		    {
			// A queued change is dropped if the request was aborted or reopened since it was
			// posted.
			if (gen == generation) {
			    readyState = state;
			    callHandler();
			}
		    }
		}, 0);
	    } else {
		readyState = state;
		callHandler();
	    }
	}

	private void callHandler()
	{
	    Object handler = onreadystatechange;
	    Scripter s = scripter;
	    // The handler runs only when set, when a scripter is known and while the window is
	    // current; it gets no arguments and its errors are only logged.
	    if (handler != null && s != null && isCurrent()) {
		try {
		    s.evalCallback(view, handler, new Object[0]);
		} catch (RuntimeException ex) {
		    if (Debug.ex) Debug.ex(ex);
		}
	    }
	}

	/**
	 * The response parsed as XML, or null when it is not well-formed.
	 */
	private Document getResponseXML()
	{
	    // Parsed once per response and only after state 4; an earlier call returns null without
	    // marking it parsed, so a later call still parses.
	    if (!responseXMLParsed && readyState == 4) {
		responseXMLParsed = true;
		try {
		    DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		    f.setNamespaceAware(true);
		    // External DTDs and entities are not loaded, so parsing reads only the response text.
		    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    responseXML = f.newDocumentBuilder().parse(
			new InputSource(new StringReader(responseText)));
		} catch (Exception ex) {
		    responseXML = null;
		}
	    }
	    return responseXML;
	}

	private String getResponseHeader(String name)
	{
	    // Before state 2 there are no response headers to report.
	    if (readyState < 2 || name == null) {
		return null;
	    }
	    for (int i = 0; i < responseHeaders.size(); i++) {
		String[] h = (String[])responseHeaders.elementAt(i);
		// Names match ignoring case; the first match wins.
		if (h[0].equalsIgnoreCase(name)) {
		    return h[1];
		}
	    }
	    return null;
	}

	private String getAllResponseHeaders()
	{
	    if (readyState < 2) {
		return "";
	    }
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < responseHeaders.size(); i++) {
		String[] h = (String[])responseHeaders.elementAt(i);
		sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
	    }
	    return sb.toString();
	}

	public Object getDynamicValue(String name, DynEnv env)
	{
	    switch (name) {
	    case "readyState": return env.wrapInt(readyState);
	    case "status": return env.wrapInt(status);
	    case "statusText": return statusText;
	    // responseText reads as "" before state 3.
	    case "responseText": return readyState >= 3 ? responseText : "";
	    case "responseXML": return getResponseXML();
	    case "onreadystatechange": return onreadystatechange;
	    case "open":
	    case "send":
	    case "abort":
	    case "setRequestHeader":
	    case "getResponseHeader":
	    case "getAllResponseHeaders":
		return env.wrapMethod(this, name);
	    }
	    return super.getDynamicValue(name, env);
	}

	public int setDynamicValue(String name, Object value, DynEnv env)
	{
	    if ("onreadystatechange".equals(name)) {
		onreadystatechange = value;
		// A handler set before open() still has a scripter; open() later replaces it with its own.
		if (scripter == null) {
		    scripter = env.getScripter();
		}
		return 1;
	    }
	    return super.setDynamicValue(name, value, env);
	}

	public Object execDynamicMethod(String name, Object[] args, DynEnv env)
	{
	    int n = args == null ? 0 : args.length;
	    switch (name) {
	    case "open":
		scripter = env.getScripter();
		// async is true when fewer than three arguments are given; user and password stay null
		// when missing.
		open(env.toStr(args, 0), env.toStr(args, 1), n < 3 || env.toBoolean(args, 2),
		     argOrNull(args, 3, env), argOrNull(args, 4, env));
		break;
	    case "send":
		send(argOrNull(args, 0, env));
		break;
	    case "abort":
		abort();
		break;
	    case "setRequestHeader":
		if (readyState == 1) {
		    // Headers are kept only while the state is 1; at other states they are ignored.
		    requestHeaders.addElement(new String[] { env.toStr(args, 0), env.toStr(args, 1) });
		}
		break;
	    case "getResponseHeader":
		return getResponseHeader(env.toStr(args, 0));
	    case "getAllResponseHeaders":
		return getAllResponseHeaders();
	    default:
		return super.execDynamicMethod(name, args, env);
	    }
	    return env.wrapVoid();
	}
    }

}
