package ice.storm;

import ice.debug.Debug;
import ice.scripters.WindowObj;
import ice.util.alg.Listeners;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A place content is shown in: a window, a frame or an embedded object. Viewports form trees;
 * each holds at most one pilot, whose component it puts in its AWT container. Content is loaded
 * one load at a time on a thread of the viewport.
 * <p>
 * Each document shown gets a new document id and a load session. Parts of the document that load
 * after it has been parsed (images, layouts, applets) hold the session open as onload blockers;
 * once the document is parsed and the last blocker is gone, the pilot gets onLoadingDone.
 */
public class Viewport {

    /**
     * Shared by all viewports and guarded by the class lock, so ids are unique across storms.
     */
    private static int counter;

    private final StormBase storm;
    private final String id;
    private final String name;
    protected Container container;
    protected Pilot pilot;
    private Viewport parent;
    private Viewport firstChild;
    private Viewport lastChild;
    private Viewport nextSibling;
    private Object listeners;
    private String location;
    private String baseUrl;
    /**
     * 256 is 100%.
     */
    private int zoom = 256;
    /**
     * Hashtable takes no null keys or values.
     */
    private final Hashtable properties = new Hashtable();
    private DynamicObject windowObj;
    /** True for frames and iframes, which scripts reach through window.frames. */
    private boolean frameArrayMember;
    /** Changes with each document shown. */
    private int documentId;
    /** The load session of the document shown, null before the first. */
    private LoadSession loadSession;
    /** The load that is running, null once it is stopped. */
    private volatile Loader loader;
    /**
     * Unlike loader it stays set after a stop, so the next load still waits for the stopped thread
     * to end.
     */
    private Thread lastLoad;
    /** "loading", "stopped" or "done". */
    volatile String stateString;

    /** @param name the name to find the viewport by; null gives it its id as name */
    public Viewport(StormBase storm, String name) {
        this.storm = storm;
        synchronized (Viewport.class) {
            // counter is static, so the class lock guards it, not this viewport's lock.
            id = "viewport" + (++counter);
        }
        // With no name given, finding by name works on the id.
        this.name = (name != null) ? name : id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Stays the same for a frame of the same name when its parent shows new content. */
    public String getHistoryId() {
        // A frame "menu" of top viewport "viewport1" gives "viewport1/menu"; a new frame of that
        // name gets a new id but the same history id.
        return (parent == null) ? id : parent.getHistoryId() + '/' + name;
    }

    public Viewport getParent() {
        return parent;
    }

    public Viewport getTopParent() {
        Viewport v = this;
        while (v.parent != null) {
            v = v.parent;
        }
        return v;
    }

    public Viewport getFirstChild() {
        return firstChild;
    }

    /** The child viewports, first to last. */
    public Enumeration getChildren() {
        // A copy: children added or disposed later do not change it.
        Vector v = new Vector();
        for (Viewport c = firstChild; c != null; c = c.nextSibling) {
            v.addElement(c);
        }
        return v.elements();
    }

    /** The first child viewport whose property key is value, or null. */
    public Viewport getImmediateChildWithProperty(Object key, Object value) {
        for (Viewport c = firstChild; c != null; c = c.nextSibling) {
            Object p = c.getProperty(key);
            // A null value matches a child without the property.
            if (p == value || (p != null && p.equals(value))) {
                return c;
            }
        }
        return null;
    }

    /** Marks this viewport as a frame or iframe: one of its parent window's frames. */
    public void setFrameArrayMember() {
        frameArrayMember = true;
    }

    public boolean isFrameArrayMember() {
        return frameArrayMember;
    }

    public Viewport getNextSibling() {
        return nextSibling;
    }

    public void addChild(Viewport child) {
        // The child must not already be in a tree: only its parent and this viewport's chain are
        // set.
        child.parent = this;
        if (lastChild == null) {
            firstChild = child;
        } else {
            lastChild.nextSibling = child;
        }
        lastChild = child;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container c) {
        container = c;
    }

    public Pilot getPilot() {
        return pilot;
    }

    /** Replaces the pilot and puts its component in the container. */
    public void setPilot(Pilot p) {
        // The old pilot's component comes out and the old pilot is disposed before the new one
        // goes in.
        if (pilot != null) {
            removePilot();
        }
        pilot = p;
        // May make the new pilot's component, on its first call.
        Component comp = getPilotComponent();
        Container c = container;
        if (comp != null && c != null) {
            c.add(comp);
            // validate lays the container out again after the add.
            c.validate();
        }
    }

    public Component getPilotComponent() {
        Pilot p = pilot;
        return (p == null) ? null : p.getComponent();
    }

    public void removePilotComponent() {
        Component comp = getPilotComponent();
        Container c = container;
        // Only while the component is still in this container; a frameset may have taken it out.
        if (comp != null && c != null && comp.getParent() == c) {
            c.remove(comp);
            c.repaint();
        }
    }

    public void removePilot() {
        Pilot p = pilot;
        if (p != null) {
            removePilotComponent();
            // Cleared before dispose, so nothing reaches the disposed pilot through getPilot.
            pilot = null;
            p.dispose();
        }
    }

    public String getLocation() {
        return location;
    }

    public void setLocationUrl(String loc) {
        location = loc;
    }

    /** The URL relative links are resolved against: the base set by the content, else the location. */
    public String getBaseUrl() {
        return (baseUrl != null) ? baseUrl : location;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** Zoom in 256ths: 256 is 100%. */
    public int getZoom() {
        // 384 is 150%.
        return zoom;
    }

    public void setZoom(int z) {
        zoom = z;
        Pilot p = pilot;
        if (p != null) {
            // The default Pilot.setZoom refreshes the content.
            p.setZoom(z);
        }
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    /** A null value removes the property. */
    public void setProperty(Object key, Object value) {
        if (value == null) {
            // Null removes the key, since Hashtable takes no null values.
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /** The object scripts see as this viewport's window, made on first use. */
    public synchronized DynamicObject getWindowObj() {
        // Synchronized, so two threads cannot make two window objects.
        if (windowObj == null) {
            windowObj = new WindowObj(storm, this);
        }
        return windowObj;
    }

    public synchronized void setWindowObj(DynamicObject obj) {
        windowObj = obj;
    }

    /** Drops the window object; the scripter makes a new one when it is needed again. */
    public synchronized void clearWindowObj() {
        windowObj = null;
    }

    /** The object scripts see as the document of this viewport, or null. */
    public DynamicObject getDocumentObject() {
        Pilot p = pilot;
        return (p == null) ? null : p.getDocumentObject();
    }

    /** The id of the document shown; it changes with each new document. */
    public synchronized int getDocumentId() {
        return documentId;
    }

    /**
     * Holds back the onload of the document shown until removeOnloadBlocker. Returns the tag to
     * give removeOnloadBlocker, or null when the document has already had its onload.
     */
    public synchronized Object addOnloadBlocker(Object blocker) {
        LoadSession s = loadSession;
        // No session before the first document, or onload already sent: there is nothing left to
        // hold back.
        if (s == null || s.done) {
            return null;
        }
        s.blockers.addElement(blocker);
        // The session is the tag, so a tag from an older document never matches a later session.
        return s;
    }

    /** Releases a blocker added under tag; the tag of an old document does nothing. */
    public void removeOnloadBlocker(Object tag, Object blocker) {
        LoadSession s;
        synchronized (this) {
            s = loadSession;
            // Compared by identity: only the session current now counts, and a null tag never
            // matches.
            if (tag == null || tag != s) {
                return;
            }
            // Removes the first equal blocker only; a blocker added twice must be removed twice.
            s.blockers.removeElement(blocker);
        }
        // Called outside the lock, so onLoadingDone, when run at once on the event thread, runs
        // without this viewport's lock.
        checkLoadingDone(s);
    }

    /** The document of the session has been parsed. */
    private void contentParsed() {
        LoadSession s;
        synchronized (this) {
            s = loadSession;
            // Marked parsed only once per session; a second call does nothing.
            if (s == null || s.parsed) {
                return;
            }
            s.parsed = true;
        }
        checkLoadingDone(s);
    }

    /** Tells the pilot, on the event thread, once the session is parsed and has no blocker. */
    private void checkLoadingDone(final LoadSession s) {
        synchronized (this) {
            // done is set under the lock, so only one caller ever sends onLoadingDone for a
            // session.
            if (s.done || !s.parsed || !s.blockers.isEmpty()) {
                return;
            }
            s.done = true;
        }
        Runnable r = new Runnable() {
            public void run() {
                Pilot p;
                synchronized (Viewport.this) {
                    if (s != loadSession) {
                        return; // another document came meanwhile
                    }
                    p = pilot;
                }
                if (p != null) {
                    try {
                        p.onLoadingDone();
                    } catch (RuntimeException ex) {
                        if (Debug.ex) Debug.ex(ex);
                    }
                }
            }
        };
        // Runs at once on the event thread, else is queued to it.
        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }

    /** New content starts with a fresh window object, without the variables of the old one. */
    public void removeWindowVariables() {
        clearWindowObj();
    }

    /** The viewport of the script running now, else this one. */
    public Viewport getContextViewport() {
        Viewport v = Scripter.contextViewportImpl();
        return (v != null) ? v : this;
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        listeners = Listeners.add(listeners, l);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        listeners = Listeners.remove(listeners, l);
    }

    Object getPropertyListeners() {
        return listeners;
    }

    /**
     * Loads and shows the content on a new thread, after the load before it has ended.
     */
    public synchronized void queueRenderContent(ContentLoader cl) {
        // Each load waits for the one queued before it, so loads never overlap and run in order.
        Loader l = new Loader(cl, lastLoad);
        // The new load replaces the running one, whose thread now sees isStopRequested as true.
        loader = l;
        lastLoad = l;
        stateString = "loading";
        l.start();
    }

    /** Stops the running load at its next step, and the pilot's own loading. */
    public void stopLoading() {
        synchronized (this) {
            // The thread is not interrupted; it ends at its next isStopRequested check.
            if (loader != null) {
                loader = null;
                stateString = "stopped";
            }
        }
        // The pilot is told outside the lock.
        Pilot p = pilot;
        if (p != null) {
            p.stopLoading();
        }
    }

    /** True on the thread of a load of this viewport that has been stopped or replaced. */
    public boolean isStopRequested() {
        Thread t = Thread.currentThread();
        // False on every other thread, the event thread and loaders of other viewports included.
        return t instanceof Loader && ((Loader) t).owner() == this && t != loader;
    }

    /**
     * Disposes the child viewports, before new content comes: a new document begins. The pilot's
     * component, taken out of the container by a frameset, goes back in.
     */
    public void clearContent() {
        synchronized (this) {
            // A new id and session first, so blocker tags and onload of the old document are void
            // before its children go.
            documentId++;
            loadSession = new LoadSession();
        }
        for (Viewport v = firstChild; v != null; v = v.nextSibling) {
            // Each child disposes its own children in turn.
            v.dispose();
        }
        firstChild = null;
        lastChild = null;
        // A base set by the old content does not carry over.
        baseUrl = null;
        Component comp = getPilotComponent();
        Container c = container;
        // Only when a frameset has taken the component out.
        if (comp != null && c != null && comp.getParent() != c) {
            c.add(comp);
            c.validate();
        }
    }

    public void dispose() {
        // The load is marked stopped first, so its next check ends it.
        stopLoading();
        clearContent();
        removePilot();
        listeners = null;
    }

    /** Visits this viewport and all below it, parents first. */
    public void iterate(ViewportVisitor visitor) {
        visitor.visit(this);
        for (Viewport v = firstChild; v != null; v = v.nextSibling) {
            v.iterate(visitor);
        }
    }

    /** This viewport or one below it with the given name or id, or null. */
    public Viewport findViewportByName(String viewportName) {
        // Name or id; the first match, parents first, wins.
        if (name.equals(viewportName) || id.equals(viewportName)) {
            return this;
        }
        Viewport found = null;
        for (Viewport v = firstChild; v != null && found == null; v = v.nextSibling) {
            found = v.findViewportByName(viewportName);
        }
        return found;
    }

    public Viewport findViewportByHistoryId(String historyId) {
        if (getHistoryId().equals(historyId)) {
            return this;
        }
        Viewport found = null;
        for (Viewport v = firstChild; v != null && found == null; v = v.nextSibling) {
            found = v.findViewportByHistoryId(historyId);
        }
        return found;
    }

    /** Adds this viewport and all below it to buffer. */
    public void getViewAndAllChildren(Vector buffer) {
        buffer.addElement(this);
        for (Viewport v = firstChild; v != null; v = v.nextSibling) {
            v.getViewAndAllChildren(buffer);
        }
    }

    public String toString() {
        return "Viewport[" + id + ",'" + name + "']";
    }

    /** The onload state of one document. */
    private static final class LoadSession {
        /**
         * Emptied only by removeOnloadBlocker with this session's tag.
         */
        final Vector blockers = new Vector();
        /** The document has been parsed. */
        boolean parsed;
        /** onLoadingDone has been sent. */
        boolean done;
    }

    /**
     * One thread per load; isStopRequested knows it by its type and owner.
     */
    private final class Loader extends Thread {

        private final ContentLoader cl;
        private Thread previous;

        Loader(ContentLoader cl, Thread previous) {
            super("Loader " + id);
            // A daemon, so a running load does not keep the JVM alive.
            setDaemon(true);
            this.cl = cl;
            this.previous = previous;
        }

        Viewport owner() {
            return Viewport.this;
        }

        public void run() {
            try {
                Thread p = previous;
                // Cleared, so the finished thread before it stays no longer reachable through this
                // one.
                previous = null;
                if (p != null) {
                    // Waits even for a stopped load, so loads never overlap.
                    p.join();
                }
                // A load stopped or replaced while it waited never starts.
                if (!isStopRequested()) {
                    storm.do_render_content(cl, Viewport.this);
                    // A failed or stopped load does not mark the document parsed, so it gets no
                    // onLoadingDone from this load.
                    if (!isStopRequested() && cl.getException() == null) {
                        contentParsed();
                    }
                }
            } catch (InterruptedException ex) {
                if (Debug.ex) Debug.ex(ex);
            } finally {
                synchronized (Viewport.this) {
                    // Only the latest load clears the fields; a replaced one leaves its
                    // successor's state alone.
                    if (loader == this) {
                        loader = null;
                        // A stopped load keeps "stopped", since stopLoading already cleared
                        // loader.
                        stateString = "done";
                    }
                }
            }
        }
    }
}
