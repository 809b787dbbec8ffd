/*
 * Coordinates a set of top-level Viewports, each holding a tree of child viewports and a Pilot
 * that parses and shows that viewport's content, and loads Scripters on demand. A render request
 * resolves the location, hands code locations to a Scripter, jumps within the current page when
 * only the anchor differs, and otherwise stops loading and either queues the ContentLoader on the
 * viewport or runs do_render_content on the calling thread. do_render_content clears the viewport
 * through do_clear_content, which keeps or replaces the Pilot, and then parses the content. Each
 * step is reported through sendViewportMessage: first to the ViewportCallback, then to listeners
 * on the viewport, on each of its parents, and finally on this object. The viewport list, the
 * active viewport and the global listeners are shared under viewportTreeLock, and top-level
 * containers come either from a ViewportCallback or from one fixed Container, depending on which
 * was set first.
 */
package ice.storm;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.Emulation;
import ice.util.alg.Listeners;
import ice.util.alg.Session;
import ice.util.awt.TimedAWTExecutor;
import ice.util.net.URLResolver;
import ice.util.security.SecurityKit;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StormBase {
    /**
     * Written out by the static initializer when tracing or verbose output is on.
     */
    public static final String VERSION = "v6_1_3";

    public static final String EXPIRES_STRING = "EXPIRY_DATE_TEXT";
    public static final String EXPIRES_LONG = "988668001910L";

    /**
     * Marker value stored in missingScripters, since a Hashtable cannot hold null values.
     */
    private final static Object _noScripter = new Object();
    /**
     * Private lock that guards the viewport list, the active viewport, the global listener holder
     * and the scripter caches in most methods; outside code cannot synchronize on it.
     */
    private final Object viewportTreeLock = new Object();
    // Handles history management duties.
    private HistoryManager historyManager;
    // Creates Pilot/Scripter given protocol URLs.
    private PilotFactory pilotFactory;
    // Creates a URLClassLoader given a list of URL locations.
    private URLClassLoaderFactory classLoaderFactory;
    // Either 'awt' or 'none'
    private String componentToolkitName = "awt";
    /**
     * Fixed host container; once set, setViewportCallback is ignored, and configureViewport
     * accepts only one top-level viewport.
     */
    private Container container;
    // Handles callbacks made to external environment, not Pilot or Scripter.
    private ViewportCallback viewportCallback;
    // Scripter-specific callback.
    private ScripterCallback scripterCallback;
    // Keyed by ScripterInfo.
    private Hashtable scripters = new Hashtable();
    /**
     * ScripterInfo keys whose creation failed, so getScripter does not ask the factory again until
     * dispose clears this table.
     */
    private Hashtable missingScripters = new Hashtable();
    /**
     * Holds only top-level viewports; children are reached through getFirstChild and
     * getNextSibling.
     */
    private Vector viewports = new Vector();
    /**
     * Set by prepare_viewport when a named viewport is requested while the list is still empty,
     * and reset by dispose.
     */
    String initialViewportName;
    private Viewport activeViewport;
    /**
     * Opaque holder that is read and changed only through the Listeners helpers;
     * sendViewportMessage skips it while it is null.
     */
    private Object globalListeners;
    /**
     * Key and value are both the MIME type; a present key means the type is disabled.
     */
    private Hashtable disabledMimeTypes = new Hashtable();
    /**
     * Created lazily by getTimedAWTExecutor and shut down by dispose.
     */
    private TimedAWTExecutor timedAWTExecutor;
    private UrlMaster urlMaster;
    /**
     * One-element array that serves both as the mutable time of the last recursion hit and as the
     * lock for isRecursiveLoading; zero means no hit has been recorded yet.
     */
    private final long[] recursiveTimestamp = new long[1];
    /**
     * Read once per instance, so changing the property later has no effect on an existing object.
     */
    private final boolean trace_viewport_messages
              = (Debug.trace
                 && Defs.booleanProperty("ice.storm.trace_viewport_messages"));
    private Session session;
    /**
     * When true, do_clear_content discards the current Pilot on every clear instead of checking
     * whether it can show the new type.
     */
    private static final boolean disable_pilot_reuse;
    private ContentLoaderFactory contentLoaderFactory;

    static {
        // Runs once per class load: announces the version, then fills in http.agent, the system
        // property that Java's HTTP connections use for the User-Agent header, only when it is not
        // already set.
        if (Debug.trace) {
            Debug.traceAsIs("ICEbrowser "+VERSION);
        }else if (Defs.booleanProperty("ice.browser.verbose",false)){
            System.out.println("ICEbrowser "+VERSION);
            System.out.println("(c) Example Software, Inc.");
        }
        String agentName = Defs.property("http.agent");
        if (agentName == null) {
            agentName = Emulation.getEmulatedUserAgent();
            Defs.setSystemProperty("http.agent",agentName);
        }
        // Read once here; its value applies to every instance.
        disable_pilot_reuse = Defs.booleanProperty
                                  ("ice.storm.disable_pilot_reuse");
    }

    /**
     * Each instance made this way gets its own new Session.
     */
    public StormBase(){
        this(new Session());
    }

    /**
     * Wires default collaborators: one DefaultFactory serves as both the pilot/scripter factory
     * and the class loader factory.
     */
    public StormBase(Session session) {
        this.session=session;
        DefaultFactory f = new DefaultFactory();
        f.loadDefaultResources();
        pilotFactory = f;
        classLoaderFactory = f;
        contentLoaderFactory=new DefaultContentLoaderFactory();
        setHistoryManager(new PseudoHistoryManager(this));
        // A null viewport id registers the history manager as a global listener, so every viewport
        // message reaches it after the viewport's own listeners.
        addPropertyChangeListener(getHistoryManager(),null);
    }



    public final Session getSession() {
        return session;
    }

    public final void setHistoryManager(HistoryManager hm) {
        historyManager = hm;
    }

    public final HistoryManager getHistoryManager() {
        return historyManager;
    }

    /**
     * The pilot factory doubles as the scripter factory, so replacing it with setPilotFactory also
     * changes where Scripters come from.
     */
    public final ScripterFactory getScripterFactory() {
        return getPilotFactory();
    }

    public final void setPilotFactory(PilotFactory f) {
        pilotFactory = f;
    }

    public final PilotFactory getPilotFactory() {
        return pilotFactory;
    }

    public final void setURLClassLoaderFactory(URLClassLoaderFactory f) {
        classLoaderFactory = f;
    }

    public final URLClassLoaderFactory getURLClassLoaderFactory() {
        return classLoaderFactory;
    }

    public final void setComponentToolkitName(String name) {
        componentToolkitName = name;
    }

    public final String getComponentToolkitName() {
        return componentToolkitName;
    }

    /**
     * Takes effect only on the first call and only when no ViewportCallback exists; it immediately
     * builds the initial viewport, which configureViewport places in this container.
     */
    public final void setContainer(Container c, String viewportName) {
        if (viewportCallback == null && container == null) {
            container = c;
            configureViewport(new Viewport(this, viewportName));
        }
    }

    public final Container getContainer(Container c) {
        return container;
    }

    public final void setCallback(StormCallback c) {
        // The adapter registers itself with this base, so the old-style callback is reached
        // through the ViewportCallback path.
        CallbackAdapter wrap = new CallbackAdapter.OldCallbackWrap(c);
        wrap.registerWith(this);
    }

    public final StormCallback getCallback() {
        // Returns the wrapped old-style callback only when the current viewport callback is such
        // an adapter; otherwise null.
        if (viewportCallback instanceof CallbackAdapter) {
            return ((CallbackAdapter.OldCallbackWrap)viewportCallback)
                        .oldCallback;
        }
        return null;
    }

    public final ViewportCallback getViewportCallback() {
        return viewportCallback;
    }

    public final void setViewportCallback(ViewportCallback c) {
        // Once a fixed container exists the callback is ignored; the two modes do not mix.
        if (container != null) {
            return;
        }
        viewportCallback = c;
        // The callback must not be null, since init is called on it at once.
        viewportCallback.init(this);
    }

    public final ScripterCallback getScripterCallback() {
        return scripterCallback;
    }

    public final void setScripterCallback(ScripterCallback c) {
        scripterCallback = c;
    }

/**
 *      Make a Viewport the active one.
 *      Send out property change messages.
 */
    public void setActiveViewport(Viewport view) {
        // Returning early when nothing changes avoids sending deactivated and activated messages
        // for the same viewport.
        if (view == activeViewport) {
            return;
        }
        // The swap and both messages happen under the tree lock, so listeners see the deactivation
        // of the old viewport before the activation of the new one.
        synchronized (viewportTreeLock) {
            Viewport cachedVP = activeViewport;
            activeViewport = view;
            if (cachedVP != null) {
                // The old viewport's document pane is asked to repaint so that it redraws in its
                // new state.
                Pilot p = cachedVP.getPilot();
                if (p != null) {
                    DocPane dp = p.getDocPane();
                    if (dp != null) {
                        dp.reqRepaint();
                    }
                }
                // The deactivated message carries no extra argument; the activated one below
                // carries the new viewport's id.
                sendViewportMessage(cachedVP, "viewport",
                                    null, "deactivated");
            }
            String id = (activeViewport == null) ? "none" :
                                                   activeViewport.getId();
            if (view != null) {
                Pilot p = view.getPilot();
                if (p != null) {
                    DocPane dp = p.getDocPane();
                    if (dp != null) {
                        dp.reqRepaint();
                    }
                }
                sendViewportMessage(view, "viewport", id, "activated");
            }
        }
        // The host container repaints outside the lock.
        if (container != null) {
            container.repaint();
        }
    }

/**
 *      Get the active viewport.
 */
    public Viewport getActiveViewport() {
        return activeViewport;
    }

/**
 *      If viewportId is null, add listener at this component level.
 */
    public void addPropertyChangeListener(PropertyChangeListener l,
                                          String viewportId) {
        // With a null id the listener hears messages from every viewport; otherwise it is attached
        // to the named viewport anywhere in the tree, and an unknown name is silently ignored.
        if (viewportId == null) {
            synchronized (viewportTreeLock) {
                globalListeners = Listeners.add(globalListeners, l);
            }
        }else{
            Viewport view = findViewportByName(viewportId);
            if (view != null) {
                view.addPropertyChangeListener(l);
            }
        }
    }

/**
 *      If viewportId is null, remove listener at this component level.
 */
    public void removePropertyChangeListener(PropertyChangeListener l,
                                                    String viewportId) {
        // Mirrors addPropertyChangeListener, including ignoring a viewport name that is not found.
        if (viewportId == null) {
            synchronized (viewportTreeLock) {
                globalListeners = Listeners.remove(globalListeners, l);
            }
        }else{
            Viewport view = findViewportByName(viewportId);
            if (view != null) {
                view.removePropertyChangeListener(l);
            }
        }
    }

/**
 *      @return false if the callback or a listener threw an exception.
 */
    boolean sendViewportMessage(Viewport view,
                                String        propName,
                                Object        addArg,
                                Object        newValue){
        // A null view is reported through Debug.bug, but the method does not return there.
        if (view == null) {
            Debug.bug();
        }
        if (trace_viewport_messages && Debug.trace) {
            Debug.trace(view + ", " + propName + ", "
                            + addArg + ", " + newValue);
        }
        // The callback is told first; if it throws a runtime error or runs out of memory, no
        // listener is notified and false is returned.
        if (viewportCallback != null) try {
            viewportCallback.processViewportMessage(view,
                                                    propName,
                                                    addArg,
                                                    newValue);
        }catch (OutOfMemoryError ex) {
            if (Debug.ex) {
                Debug.ex(ex);
            }
            return false;
        }catch (RuntimeException ex) {
            if (Debug.ex) {
                Debug.ex(ex);
            }
            return false;
        }
        // Walks from the viewport up through its parents and then to the global listeners; for a
        // child C under a top-level P, the order is C's listeners, P's listeners, then the global
        // ones.
        boolean         flag = true;
        Viewport        current;
        Object          listeners;
        PropertyChangeEvent
                            ev = null;

        current = view;
        for (;;) {
            if (current == null) {
                listeners = globalListeners;
            }else{
                listeners = current.getPropertyListeners();
            }
            if (listeners != null) {
                // The event is built once, only when some level has listeners, and its source is
                // always the original viewport, even for the listeners of a parent.
                if (ev == null) {
                    ev = new PropertyChangeEvent(view,
                                                 propName,
                                                 addArg,
                                                 newValue);
                }
                // A failure at one level clears the flag but does not stop delivery to the higher
                // levels.
                flag &= firePropertyChangeEvent(listeners, ev);
            }
            // Setting current to null after the top viewport makes one final pass over the global
            // listeners before the loop ends.
            if (current == null) {
                break;
            }
            current = current.getParent();
        }

        return flag;
    }

/**
 *      @return false if any listener threw an exception.
 */
    private static boolean firePropertyChangeEvent
                                    (Object                 listeners,
                                     PropertyChangeEvent ev){
        // The listener index counts up until Listeners.get returns null, which marks the end of
        // the holder.
        if (listeners == null) {
            Defs.badArg();
        }
        boolean flag = true;
        for (int i = 0;; i++) {
            PropertyChangeListener l =
                (PropertyChangeListener)Listeners.get(listeners, i);
            if (l == null) {
                break;
            }
            try {
                l.propertyChange(ev);
            }catch (OutOfMemoryError ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }
                flag = false;
                break;
            }catch (RuntimeException ex) {
                if (Debug.ex) {
                    Debug.ex(ex);
                }
                flag = false;
            }
        }

        return flag;
    }



    /**
     * True only when the type is not disabled and at least one PilotInfo from the factory supports
     * it; a null factory or an empty enumeration gives false.
     */
    public boolean isMimeTypeEnabled(String mimeType) {
        boolean result = false;
        if (!disabledMimeTypes.containsKey(mimeType)) {
            PilotFactory pf = getPilotFactory();
            if (pf != null) {
                Enumeration e = pf.getAllPilotInfos();
                if (e != null) {
                    while (e.hasMoreElements()) {
                        PilotInfo pi = (PilotInfo)e.nextElement();
                        if (pi.isSupportedContentType(mimeType)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Idempotent: enabling an already enabled type or disabling an already disabled type changes
     * nothing.
     */
    public void setMimeTypeEnabled(String mimeType, boolean enabled){
        Object o = disabledMimeTypes.get(mimeType);
        if ((o != null) && enabled) {
            disabledMimeTypes.remove(mimeType);
        }else if ((o == null) && !enabled) {
            disabledMimeTypes.put(mimeType, mimeType);
        }
    }

    public UrlMaster getUrlMaster() {
        // Created lazily from the session on first use and then reused.
        if (urlMaster == null) {
            urlMaster = UrlMaster.get(session);
        }
        return urlMaster;
    }



/**
 *      Render content at location of content type contentType into a top-level
 *      Viewport named viewportName.
 */
    public void renderContent(String loc,
                              String contentType,
                              String viewportName){
        // prepare_viewport finds the named viewport or creates a new top-level one before
        // rendering.
        renderContent(loc,contentType,prepare_viewport(viewportName,loc));
    }



    public void renderContent(String loc,
                              String contentType,
                              Viewport viewport){
        if (viewport == null) {
            Debug.bug();
        }
        // We will need the resolved location so the ContentLoader knows where it came from.
        loc = URLResolver.resolve(viewport.getBaseUrl(), loc);
        Debug.trace(loc+" in "+viewport);

        // A location whose part before the first colon names a Scripter, such as "x:code" for a
        // Scripter registered as "x", is evaluated by that Scripter and never reaches a
        // ContentLoader.
        Scripter scripter = getScripterForCodeLocation(loc);
        if (scripter != null) {
            scripter.evalCodeLocation(viewport, loc);
            return;
        }

        synchronized (viewportTreeLock) {
            ContentLoader cl =
            contentLoaderFactory.
                createContentLoader(loc,contentType);

            // The viewport's base URL is sent as the referer of the new request.
            cl.setReferer(viewport.getBaseUrl());
            // In a non-POST request, if only the target anchor location
            // differs, reuse the currently loaded content.
            if (anchorsHandled(cl,viewport) && (cl.getPostData() == null)) {
                goToAnchor(cl,viewport);
                return;
            }else{
                // A failure while stopping the old load is logged, so the new content is still
                // queued.
                try {
                    stopLoading(viewport.getName());
                }catch (RuntimeException exception) {
                    Debug.ex(exception);
                }
                // Queued rendering runs later on the viewport; the renderViewportContentFully
                // variants parse on the calling thread instead.
                viewport.queueRenderContent(cl);
            }
        }

        // The ready message is sent outside the lock and only on the queuing path, not after an
        // anchor jump.
        sendViewportMessage(viewport,"viewport",null,"ready");
    }



    public void renderStringContent(String content,
                                    String contentType,
                                    String viewportName) {
        // The string is encoded with the platform's default charset, and the loader gets a null
        // location.
        InputStream in = new ByteArrayInputStream(content.getBytes());
        ContentLoader cl=
        contentLoaderFactory.createContentLoader(null, in, contentType);
        // The null loader location means prepare_viewport creates any new viewport without a
        // location URL.
        renderContent(cl,viewportName);
    }


    public void renderStringContentFully(String content,
                                         String contentType,
                                         String viewportName) {
        InputStream in = new ByteArrayInputStream(content.getBytes());
        ContentLoader cl=
        contentLoaderFactory.createContentLoader(null, in, contentType);
        renderContentFully(cl,viewportName);
    }



    public void renderStringContent(String content,
                                    String contentType,
                                    Viewport viewport) {
        // Same as the named variant, but it renders into a given viewport and skips
        // prepare_viewport.
        InputStream in = new ByteArrayInputStream(content.getBytes());
        ContentLoader cl=
            contentLoaderFactory.createContentLoader(null, in, contentType);
            renderViewportContent(cl,viewport);
    }

    public void renderStringContentFully(String content,
                                         String contentType,
                                         Viewport viewport) {
        // Encodes the string like renderStringContent, then parses it on the calling thread.
        InputStream in = new ByteArrayInputStream(content.getBytes());
        ContentLoader cl=
        contentLoaderFactory.createContentLoader(null, in, contentType);
        renderViewportContentFully(cl,viewport);
    }


/**
 *      If it's the same location, except the anchor,
 *      find out if it is there to avoid reloading.
 */
    private boolean anchorsHandled(ContentLoader contentLoader,
                                   Viewport viewport){
        // True only when the new URL has a fragment, the viewport has a location, both match once
        // their last '#' part is removed, and a Pilot is loaded. For example, going from a.html#x
        // to a.html#y compares a.html with a.html and returns true, while a new URL with no
        // fragment returns false and forces a full load.
        URL _url = contentLoader.getURL();
        if (_url != null) {
            String _anchor = _url.getRef();
            if (_anchor != null) {
                String prev_uri = viewport.getLocation();
                if (prev_uri != null) {
                    // lastIndexOf removes only the part after the final '#'.
                    int sharp = prev_uri.lastIndexOf('#');
                    if (sharp >= 0) {
                        prev_uri = prev_uri.substring(0, sharp);
                    }
                    String new_uri = _url.toExternalForm();
                    sharp = new_uri.lastIndexOf('#');
                    if (sharp >= 0) {
                        new_uri = new_uri.substring(0, sharp);
                    }
                    if (prev_uri.equals(new_uri)) {
                        Pilot pilot = viewport.getPilot();
                        if (pilot != null) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

/**
 *      Find anchor and go.
 */
    private void goToAnchor(ContentLoader contentLoader,
                            Viewport viewport){
        if (contentLoader != null) {
            URL _url = contentLoader.getURL();
            if (_url != null) {
                String _anchor = _url.getRef();
                if (_anchor != null) {
                    Pilot _pilot = viewport.getPilot();
                    // The jump happens only when the Pilot knows the reference and no callback or
                    // listener threw on the begin message; otherwise nothing further happens,
                    // because the caller has already returned.
                    if ((_pilot != null)
                        && _pilot.refExists(_anchor)
                        && sendViewportMessage(viewport,
                                               "goToAnchor",
                                               contentLoader,
                                               "begin")){
                        try {
                            // The jump is recorded in history before it happens, and the end
                            // message is sent even if the jump throws.
                            historyManager.goingSomewhere(contentLoader,
                                                          viewport.getId());
                            _pilot.gotoRef(_anchor);
                        }catch (RuntimeException exception) {
                            Debug.ex(exception);
                        }
                        sendViewportMessage(viewport,
                                            "goToAnchor",
                                            contentLoader,
                                            "end");
                    }
                }
            }
        }
    }

    public void renderContent(ContentLoader cl, String viewportName) {
        // Uses the loader's location when a new viewport has to be created, and gives up with only
        // a trace when none can be made.
        Viewport view = prepare_viewport(viewportName,cl.getLocation());
        if (view == null) {
            if (Debug.trace) {
                Debug.trace("Failed: no view for " + viewportName);
            }
            return;
        }
        renderViewportContent(cl, view);
    }

    /**
     * Same flow as renderContent with a location, but there is no scripter check, and an exception
     * while stopping the old load is not caught here.
     */
    public void renderViewportContent(ContentLoader cl, Viewport view) {
        Debug.trace("loader=" + cl
                        + " view=" + view);
        synchronized (viewportTreeLock) {
            if (anchorsHandled(cl,view) && (cl.getPostData() == null)) {
                goToAnchor(cl,view);
                return;
            }else{
                stopViewportLoading(view);
                view.queueRenderContent(cl);
            }
        }

        sendViewportMessage(view,"viewport",null,"ready");
    }

    /**
     * When no viewport can be prepared, the loader is dropped with only a trace.
     */
    public void renderContentFully(ContentLoader contentLoader,
                                   String viewportName){
        Viewport _viewport = prepare_viewport(viewportName,
                                              contentLoader.getLocation());
        if (_viewport == null) {
            Debug.trace("Failed: no viewport for "+ viewportName+" to render "
                           + contentLoader);
        }else{
            renderViewportContentFully(contentLoader, _viewport);
        }
    }

    /**
     * Delegates to renderViewportContentFully.
     */
    public void renderVieportContentFully(ContentLoader contentLoader,
                                          Viewport viewport){
        renderViewportContentFully(contentLoader, viewport);
    }

    public void renderViewportContentFully(ContentLoader contentLoader,
                                           Viewport viewport){
        Debug.trace("contentLoader="+contentLoader+", viewport="+viewport);
        // Only the anchor check and the stop run under the lock; parsing in do_render_content runs
        // on the calling thread outside it.
        synchronized (viewportTreeLock) {
            if (anchorsHandled(contentLoader,viewport)
                                && (contentLoader.getPostData() == null)){
                goToAnchor(contentLoader,viewport);
                return;
            }else{
                stopViewportLoading(viewport);
            }
        }
        do_render_content(contentLoader, viewport);
        // The ready message follows the finished parse, not just a queued request.
        sendViewportMessage(viewport,"viewport",null,"ready");
    }


    public void clearContent(String contentType, String viewportName){
        // A null location is passed, so a new viewport made here has no location URL.
        Viewport view = prepare_viewport(viewportName, null);
        if (view == null) {
            return;
        }
        if (Debug.trace) {
            Debug.trace("contentType=" + contentType + " viewport=" + view);
        }
        // Stops the whole subtree first, so a pending load cannot refill the viewport after it is
        // cleared.
        stopViewportLoading(view);
        do_clear_content(null, contentType, view);
        sendViewportMessage(view, "viewport", null, "ready");
    }

    /**
     * Delegates to clearViewportContent.
     */
    public void clearVieportContent(String contentType,
                                    Viewport viewport) {
        clearViewportContent(contentType,viewport);
    }

    public void clearViewportContent(String contentType,
                                     Viewport viewport){
        Debug.trace("contentType=" + contentType + ", viewport=" + viewport);
        stopViewportLoading(viewport);
        do_clear_content(null, contentType, viewport);
        sendViewportMessage(viewport, "viewport", null, "ready");
    }



    public Viewport newTopLevelViewport(String viewportName){
        return newTopLevelViewport(viewportName, null);
    }



    /**
     * Returns null when configureViewport rejects the new viewport, for example when the fixed
     * container already holds one, or when the callback yields no container.
     */
    public Viewport newTopLevelViewport(String viewportName, String location){
        Viewport view = new Viewport(this, viewportName);
        view.setLocationUrl(location);
        if (!configureViewport(view)) {
            view = null;
        }
        return view;
    }



    /**
     * Picks an existing viewport or creates a new top-level one. "_blank" always forces a new
     * unnamed viewport. While the list is empty, the requested name is remembered as
     * initialViewportName and a new viewport is made. An unnamed request in container mode reuses
     * the single viewport. A name that is not found also leads to a new viewport with that name.
     */
    private Viewport prepare_viewport(String viewportName, String location) {
        if ("_blank".equals(viewportName)) {
            viewportName = null;
        }
        Viewport view = null;
        synchronized (viewportTreeLock) {
            if (viewportName != null) {
                if (viewports.size() == 0) {
                    // A separate String copy of the name is stored as initialViewportName.
                    viewportName = new String(viewportName);
                    initialViewportName = viewportName;
                }else{
                    view = findViewportByName(viewportName);
                }
            }else if (container != null && viewports.size() == 1) {
                view = (Viewport)viewports.elementAt(0);
            }
        }
        if (view == null) {
            view = newTopLevelViewport(viewportName, location);
        }
        return view;
    }


    /**
     * Visitor that gives each Pilot it is handed a beforeUnload call before the viewport is
     * cleared.
     */
    final class ViewportUnloader implements ViewportVisitor {
        public final void visit(Viewport v) {
            Pilot pilot = v.getPilot();
            if (pilot != null) {
                pilot.beforeUnload();
            }
        }
    }


    /**
     * Gets a viewport ready for new content of the given type, defaulting to "text/html". It runs
     * the unload hooks and then either keeps the current Pilot and clears it, or removes it and
     * loads a new one through loadNewPilot. It does nothing once a stop has been requested.
     */
    void do_clear_content(ContentLoader loader, String contentType, Viewport view) {
        if (contentType == null) {
            contentType = "text/html";
        }
        if (view.isStopRequested()) {
            return;
        }
        synchronized (viewportTreeLock) {
            ViewportUnloader unloader = new ViewportUnloader();
            view.iterate(unloader);
        }
        // When reuse is disabled, the Pilot is always removed and a new one loaded, even for the
        // same content type.
        if (disable_pilot_reuse) {
            synchronized (viewportTreeLock) {
                view.clearContent();
            }
            Pilot pilot = view.getPilot();
            if (pilot != null) {
                view.removePilot();
            }
            synchronized (viewportTreeLock) {
                view.removeWindowVariables();
            }
            loadNewPilot(loader, contentType, view);
        }else{
            synchronized (viewportTreeLock) {
                view.clearContent();
            }
            Pilot pilot = view.getPilot();
            if (pilot != null) {
                // The factory decides whether the current Pilot can show the new type, taking the
                // loader into account when there is one.
                boolean can_show = getPilotFactory().isContentTypeSupported(pilot,
                                                                            loader,
                                                                            contentType);
                if (!can_show) {
                    // A stop requested at this point leaves the old Pilot in place and skips the
                    // window variable cleanup.
                    if (view.isStopRequested()) {
                        return;
                    }
                    view.removePilot();
                    pilot = null;
                }else{
                    // The loader's own content type takes precedence over the type argument when
                    // clearing a kept Pilot.
                    if (loader != null) {
                        contentType = loader.getContentType();
                    }
                    view.setLocationUrl(null);
                    pilot.clear(contentType);
                }
            }
            synchronized (viewportTreeLock) {
                view.removeWindowVariables();
            }
            // A null Pilot here means either that none existed or that it was just removed because
            // it could not show the type.
            if (pilot == null) {
                loadNewPilot(loader, contentType, view);
            }
        }
    }


    private void loadNewPilot(ContentLoader loader, String contentType, Viewport view) {
        // Brackets the creation with pilotLoading begin and end, or begin and error when the
        // factory returns nothing.
        sendViewportMessage(view, "pilotLoading", null, "begin");
        Pilot pilot;
        // A disabled type gets a Pilot for "application/disabled" instead of one for its own type.
        if (disabledMimeTypes.containsKey(contentType)) {
            pilot = getPilotFactory().createPilot("application/disabled");
        }else if (loader != null) {
            pilot = getPilotFactory().createPilot(loader);
            // The loader's type replaces the argument, so the clear below uses what the loader
            // reports.
            contentType = loader.getContentType();
        }else{
            pilot = getPilotFactory().createPilot(contentType);
        }
        if (pilot == null) {
            sendViewportMessage(view, "pilotLoading", null, "error");
            return;
        }
        // When a stop was requested after creation, the new Pilot is dropped without attaching it
        // and without an end message.
        if (view.isStopRequested()) {
            return;
        }
        // The base and viewport fields are assigned before init, so they are already set when init
        // runs.
        pilot.base = this;
        pilot.viewport = view;
        pilot.init(componentToolkitName);
        view.setPilot(pilot);
        view.setLocationUrl(null);
        pilot.clear(contentType);
        sendViewportMessage(view, "pilotLoading", null, "end");
    }



    /**
     * Loads and parses one loader into a viewport on the calling thread. A callback or listener
     * that throws on the request message cancels the whole load. The steps are: connect, make the
     * request if needed, clear and pick a Pilot, set the location, record history, send begin,
     * parse, then send end and call parsingDone; a stop request between steps ends the method
     * quietly.
     */
    void do_render_content(ContentLoader loader, Viewport view) {
        if (!sendViewportMessage(view, "contentLoading", loader, "request")) {
            return;
        }
        sendViewportMessage(view, "contentLoading", loader, "connect");

        // make runs only when the loader has neither a reply nor a content type, so a loader built
        // from a stream or already fetched is not fetched again.
        if (!loader.hasReply() && (loader.getContentType() == null)) {
            loader.make();
        }
        IOException loadException = loader.getException();

        if (loadException == null) {
            // A successful load must report a content type; "application/external" ends the load
            // here without clearing the viewport or sending more messages.
            if (loader.getContentType().equals("application/external")) {
                return;
            }
            if (view.isStopRequested()) {
                return;
            }
            do_clear_content(loader, loader.getContentType(), view);
            view.setLocationUrl(loader.getLocation());

            if (view.isStopRequested()) {
                return;
            }

            Pilot pilot = view.getPilot();
            if (pilot == null) {
                sendViewportMessage(view, "contentLoading", loader, "error");
                return;
            }
            // History is updated only after a Pilot is in place, so failed loads are not recorded.
            getHistoryManager().goingSomewhere(loader, view.getId());

            if (view.isStopRequested()) {
                return;
            }
            sendViewportMessage(view, "contentLoading", loader, "begin");

            // A load judged recursive skips parsing but still sends the end message and calls
            // parsingDone.
            if (!isRecursiveLoading(view, loader)) {
                try {
                    pilot.parse(loader);
                }catch (IOException ex) {
                    if (Debug.ex) {
                        Debug.ex(ex);
                    }
                    loadException = ex;
                    // The parse failure is stored on the loader as well, so later readers of
                    // getException see it.
                    loader.setException(loadException);
                }
            }

            if (view.isStopRequested()) {
                return;
            }
            if (loadException == null) {
                sendViewportMessage(view, "contentLoading", loader, "end");
                pilot.parsingDone();
            }
        }

        // A single error message covers both connection and parse failures, unless a stop was
        // requested.
        if (loadException != null && !view.isStopRequested()) {
            if (Debug.trace) {
                Debug.trace("Failed to load: " + loader);
            }
            sendViewportMessage(view, "contentLoading", loader, "error");
        }
    }


    /**
     * Counts the ancestors whose location equals the loader's; from the second match on, it checks
     * the time of the last hit. For example, if C loads x under B(x) under A(x), the match at A
     * makes the count 2. The first such hit stores the current time and returns false, and another
     * hit within 2000 ms returns true. The timestamp is shared by every viewport of this object.
     */
    private final boolean isRecursiveLoading(Viewport v, ContentLoader c)
    {
        String loc1 = c.getLocation();
        if (loc1 == null) {
            return false;
        }
        for (int instanceCounter = 0; (v = v.getParent()) != null;){
            String loc2 = v.getLocation();
            // The count only grows on a match, because the && stops evaluating before ++ when the
            // locations differ.
            if (loc2 != null && loc1.equals(loc2)
                                        && ++instanceCounter > 1) {
                synchronized (recursiveTimestamp) {
                    if (recursiveTimestamp[0] == 0) {
                        recursiveTimestamp[0] = System.currentTimeMillis();
                        return false;
                    }else if ((System.currentTimeMillis()
                                        - recursiveTimestamp[0]) > 2000) {
                        recursiveTimestamp[0] = System.currentTimeMillis();
                        return false;
                    }else{
                        recursiveTimestamp[0] = System.currentTimeMillis();
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * History navigation is handed entirely to the current history manager.
     */
    public void reload(String viewportId){
        getHistoryManager().reload(viewportId);
    }

    public void goBack(String viewportId){
        getHistoryManager().goBack(viewportId);
    }

    public boolean canGoBack(String viewportId){
        return getHistoryManager().canGoBack(viewportId);
    }

    public void goForward(String viewportId){
        getHistoryManager().goForward(viewportId);
    }

    public boolean canGoForward(String viewportId){
        return getHistoryManager().canGoForward(viewportId);
    }

    /**
     * The old viewport id is ignored.
     */
    public boolean configureViewport(Viewport view,String oldViewId){
        return configureViewport(view);
    }

    /**
     * Registers a new top-level viewport and gives it a container, and clears the active viewport
     * in any case. In callback mode the callback creates a container, and a null one is accepted
     * only when the toolkit name is "none", compared without regard to case. In container mode,
     * only the first viewport is accepted. With neither, the viewport is not added to the list,
     * yet the method still returns true.
     */
    public boolean configureViewport(Viewport view){
        synchronized (viewportTreeLock) {
            activeViewport = null;
        }
        if (viewportCallback != null) {
            synchronized (viewportTreeLock) {
                // The viewport is added before its container exists and removed again if creation
                // fails.
                viewports.addElement(view);
            }
            // The callback's container creation runs through SecurityKit.doPrivileged.
            Container c = (Container)SecurityKit.doPrivileged(
                           CallbackAdapter.
                               box_createTopLevelContainer(viewportCallback,
                                                           view));
            if ((c == null)
                    && !"none".equalsIgnoreCase(componentToolkitName)) {
                if (Debug.trace) {
                    Debug.trace("Failed to create AWT container for " + view);
                }
                synchronized (viewportTreeLock) {
                    viewports.removeElement(view);
                }
                return false;
            }
            // Trace builds only: scans the other top-level viewports to report two viewports that
            // were handed the same container.
            if (Debug.trace) {
                Viewport sameContainerView = null;
                synchronized (viewportTreeLock) {
                    Vector vect = viewports;
                    for (int i = vect.size(); i-- != 0;) {
                        Viewport v = (Viewport)vect.elementAt(i);
                        if (view != v) {
                            if (v.getContainer() == c) {
                                sameContainerView = v;
                                break;
                            }
                        }
                    }
                }
                if (sameContainerView != null) {
                    Debug.trace("ERROR: got same AWT container" +
                                            " for " + sameContainerView +
                                            " and " + view);
                }
            }
            // The viewport gets its container and layout manager only after the checks pass.
            view.setContainer(c);
            if (c != null) {
                c.setLayout(new ViewportLayoutManager(view));
            }
        }else if (container != null) {
            if (viewports.size() > 0) {
                return false;
            }
            view.setContainer(container);
            if (container != null) {
                container.setLayout(new ViewportLayoutManager(view));
            }
            synchronized (viewportTreeLock) {
                viewports.addElement(view);
            }
        }
        return true;
    }

    /**
     * Searches each top-level viewport's subtree in list order and returns the first match, or
     * null.
     */
    public Viewport findViewportByName(String viewportName){
        synchronized (viewportTreeLock) {
            Viewport v = null;
            for (int i = 0; i < viewports.size() && v == null; i++) {
                v = (Viewport)viewports.elementAt(i);
                v = v.findViewportByName(viewportName);
            }
            return v;
        }
    }

    /**
     * Collects, depth first, every Pilot in all trees that is an instance of pilotClass; viewports
     * without a Pilot are skipped, because isInstance(null) is false.
     */
    void getAllPilotInstances(Class pilotClass, Vector result) {
        synchronized (viewportTreeLock) {
            for (int i = 0; i != viewports.size(); i++) {
                Viewport v = (Viewport)viewports.elementAt(i);
                getAllPilotInstances_r(v, pilotClass, result);
            }
        }
    }

    private void getAllPilotInstances_r(Viewport v, Class pilotClass, Vector result) {
        Pilot p = v.getPilot();
        if (pilotClass.isInstance(p)) {
            result.addElement(p);
        }
        for (Viewport vv = v.getFirstChild(); vv != null; vv = vv.getNextSibling()) {
            getAllPilotInstances_r(vv, pilotClass, result);
        }
    }

    private boolean isTopLevelViewport(Viewport view) {
        synchronized (viewportTreeLock) {
            int N = viewports.size();
            for (int i = 0; i != N; i++) {
                if (view == viewports.elementAt(i)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A viewport is known when the root of its tree is one of this object's top-level viewports.
     */
    boolean isKnownViewport(Viewport view) {
        view = view.getTopParent();
        return isTopLevelViewport(view);
    }

    Viewport findViewportByHistoryId(String historyId){
        synchronized (viewportTreeLock) {
            Viewport v = null;
            for (int i = 0; i < viewports.size() && v == null; i++) {
                v = (Viewport)viewports.elementAt(i);
                v = v.findViewportByHistoryId(historyId);
            }
            return v;
        }
    }


    /**
     * Appends every viewport of every tree to the buffer without clearing it first.
     */
    public void getAllViewports(Vector buffer){
        synchronized (viewportTreeLock) {
            int N = viewports.size();
            for (int i = 0; i != N; i++) {
                Viewport v = (Viewport)viewports.elementAt(i);
                v.getViewAndAllChildren(buffer);
            }
        }
    }

    /**
     * Matches only top-level viewports, by id or by name; the active viewport is cleared even when
     * nothing matches.
     */
    public void closeViewport(String viewportName){
        Viewport view = null;
        synchronized (viewportTreeLock) {
            activeViewport = null;
            int i;
            for (i = 0; i < viewports.size(); i++) {
                Viewport v = (Viewport)viewports.elementAt(i);
                if (v.getId().equals(viewportName)
                    || v.getName().equals(viewportName)){
                    view = v;
                    break;
                }
            }
            if (view == null) {
                // Not a top-level view.
                if (Debug.trace) {
                    Debug.trace("No top view: " + viewportName);
                }
                return;
            }
            // Removal happens under the lock, while stopping, disposing and releasing the
            // container happen after it is released.
            viewports.removeElementAt(i);
        }
        if (Debug.trace) {
            Debug.trace("view=" + view);
        }
        view.stopLoading();
        view.dispose();
        if (viewportCallback != null) {
            viewportCallback.disposeTopLevelContainer(view);
        }
    }

    public String getViewportState(String viewportName){
        Viewport view = findViewportByName(viewportName);
        if (view == null) {
            return null;
        }
        // Returns null when no viewport has that name.
        return view.stateString;
    }


    public void stopLoading(String viewportName){
        Viewport v = findViewportByName(viewportName);
        if (v != null) {
            stopViewportLoading(v);
        }
    }

    /**
     * The stop message goes out before the subtree is stopped, so callbacks hear of it first.
     */
    public void stopViewportLoading(Viewport view){
        sendViewportMessage(view, "contentLoading", null, "stop");
        synchronized (viewportTreeLock) {
            process_stop_loading(view);
        }
    }

    /**
     * Stops a viewport and then, recursively, all of its descendants; callers hold
     * viewportTreeLock.
     */
    void process_stop_loading(Viewport v) {
        v.stopLoading();
        for (Viewport vv = v.getFirstChild(); vv != null; vv = vv.getNextSibling()) {
            process_stop_loading(vv);
        }
    }


    /**
     * Tears everything down in order: Scripters first, then all viewport trees, then the timed
     * executor, then the session's resources.
     */
    public void dispose() {
        for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
            Scripter s = (Scripter)e.nextElement();
            s.dispose();
        }
        scripters.clear();
        missingScripters.clear();

        synchronized (viewportTreeLock) {
            activeViewport = null;
            for (Enumeration e = viewports.elements(); e.hasMoreElements();) {
                Viewport v = (Viewport)e.nextElement();
                v.dispose();
            }
            viewports.removeAllElements();
            initialViewportName = null;
        }
        if (timedAWTExecutor != null) {
            timedAWTExecutor.shutdown();
        }
        session.disposeResources();
    }

    public static void unload() {
    }

    /**
     * Suspends every cached Scripter and the Pilot of each top-level viewport only; child
     * viewports' Pilots are not visited, and the tree lock is not held.
     */
    public void suspend() {
        for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
            Scripter s = (Scripter)e.nextElement();
            s.suspend();
        }
        for (Enumeration e = viewports.elements(); e.hasMoreElements();) {
            Viewport v = (Viewport)e.nextElement();
            Pilot p = v.getPilot();
            if (p != null) {
                p.suspend();
            }
        }
    }

    /**
     * Mirrors suspend, covering the same Scripters and top-level Pilots.
     */
    public void resume(){
        for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
            Scripter s = (Scripter)e.nextElement();
            s.resume();
        }
        for (Enumeration e = viewports.elements(); e.hasMoreElements();) {
            Viewport v = (Viewport)e.nextElement();
            Pilot p = v.getPilot();
            if (p != null) {
                p.resume();
            }
        }
    }

    /**
     * Uses the text before the first colon as the scripter name, so "abc:def" asks for "abc"; a
     * location with no colon or with a leading colon gives null.
     */
    public Scripter getScripterForCodeLocation(String location) {
        int colon_pos = location.indexOf(':');
        if (colon_pos > 0) {
            String protocol = location.substring(0,colon_pos);
            return getScripter(protocol);
        }
        return null;
    }

/**
 *      If this loads the Scripter indicated, add it to list.
 *      Otherwise, return an existing Scripter.
 */
    public Scripter getScripter(String scriptName){

        synchronized (viewportTreeLock) {

            ScripterInfo si = getPilotFactory().getScripterInfo(scriptName);
            if (si == null) {
                return null;
            }
            Scripter s = (Scripter)scripters.get(si);
            if (s != null) {
                return s;
            }

            // Check for this one.
            if (missingScripters.get(si) != null) {
                return null;
            }
            // Search for it.
            s = getPilotFactory().createScripter(scriptName);
            if (s == null) {
                // Remember failure.
                missingScripters.put(si,_noScripter);
                return null;
            }
            // The new Scripter is cached before its init runs.
            scripters.put(si,s);
            s.init(this);

            return s;
        }
    }



/**
 *      Disable all Scripters and make sure they no longer run or get referenced.
 */
    public void unloadAllScripters(){

        synchronized (viewportTreeLock) {

            // Disable all Scripters possibly can be used.
            for (Enumeration e = getPilotFactory().getAllScripterInfos();
                                        e.hasMoreElements();){
                ScripterInfo si = (ScripterInfo)
                                            e.nextElement();
                si.setEnabled(false);
            }

            // Unload all Scripters.
            for (Enumeration e = scripters.elements(); e.hasMoreElements();) {
                Scripter s = (Scripter)e.nextElement();
                s.dispose();
            }
            scripters.clear();

            // Force Scripter rebuild of DynWrapper referenced Components.
            Vector vect = viewports;
            for (int i = vect.size(); i-- != 0;) {
                Viewport v = (Viewport)vect.elementAt(i);
                clear_viewport_dynwrapper_r(v);
            }
        }
    }

    /**
     * Clears the window object of a viewport and then, recursively, of all its descendants.
     */
    private void clear_viewport_dynwrapper_r(Viewport v) {
        v.clearWindowObj();
        for (v = v.getFirstChild(); v != null; v = v.getNextSibling()) {
            clear_viewport_dynwrapper_r(v);
        }
    }



    /**
     * Double-checked lazy creation: the field is read again inside synchronized(this), so
     * concurrent callers share one executor.
     */
    private TimedAWTExecutor getTimedAWTExecutor() {
        TimedAWTExecutor x = timedAWTExecutor;
        if (x == null) {
            synchronized (this) {
                x = timedAWTExecutor;
                if (x == null) {
                    x = new TimedAWTExecutor();
                    timedAWTExecutor = x;
                }
            }
        }
        return x;
    }

    /**
     * Blocks until the code has run on the event thread after the delay; an interruption or an
     * exception thrown by the code is only logged.
     */
    public void runOnEventThreadAndWait(Runnable code, long delay) {
        try{
            getTimedAWTExecutor().invokeAndWait(code, delay);
        }catch (InterruptedException exception) {
            Debug.ex(exception);
        }catch (InvocationTargetException exception) {
            Debug.ex(exception);
        }
    }

    public void runOnEventThreadLater(Runnable code, long delay) {
        // Returns at once, without waiting for the code to run.
        getTimedAWTExecutor().invokeLater(code, delay);
    }

    public boolean isEventThread() {
        return getTimedAWTExecutor().isEventThread();
    }

       public ContentLoaderFactory getContentLoaderFactory() {
         return contentLoaderFactory;
       }

       public void setContentLoaderFactory(ContentLoaderFactory contentLoaderFactory) {
         this.contentLoaderFactory = contentLoaderFactory;
       }

}
