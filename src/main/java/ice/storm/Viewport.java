package ice.storm;

import ice.debug.Debug;
import ice.util.alg.Listeners;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A place content is shown in: a window, a frame or an embedded object. Viewports form trees;
 * each holds at most one pilot, whose component it puts in its AWT container. Content is loaded
 * one load at a time on a thread of the viewport.
 */
public class Viewport {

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
    private int zoom = 256;
    private final Hashtable properties = new Hashtable();
    private Object windowObj;
    /** The load that is running, null once it is stopped. */
    private volatile Loader loader;
    private Thread lastLoad;
    /** "loading", "stopped" or "done". */
    volatile String stateString;

    /** @param name the name to find the viewport by; null gives it its id as name */
    public Viewport(StormBase storm, String name) {
        this.storm = storm;
        synchronized (Viewport.class) {
            id = "viewport" + (++counter);
        }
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

    public Viewport getNextSibling() {
        return nextSibling;
    }

    public void addChild(Viewport child) {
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
        if (pilot != null) {
            removePilot();
        }
        pilot = p;
        Component comp = getPilotComponent();
        Container c = container;
        if (comp != null && c != null) {
            c.add(comp);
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
        if (comp != null && c != null && comp.getParent() == c) {
            c.remove(comp);
            c.repaint();
        }
    }

    public void removePilot() {
        Pilot p = pilot;
        if (p != null) {
            removePilotComponent();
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
        return zoom;
    }

    public void setZoom(int z) {
        zoom = z;
        Pilot p = pilot;
        if (p != null) {
            p.setZoom(z);
        }
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    /** A null value removes the property. */
    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /** The object scripts see as this viewport's window, made by a scripter. */
    public Object getWindowObj() {
        return windowObj;
    }

    public void setWindowObj(Object obj) {
        windowObj = obj;
    }

    /** Drops the window object; the scripter makes a new one when it is needed again. */
    public void clearWindowObj() {
        windowObj = null;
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
        Loader l = new Loader(cl, lastLoad);
        loader = l;
        lastLoad = l;
        stateString = "loading";
        l.start();
    }

    /** Stops the running load at its next step, and the pilot's own loading. */
    public void stopLoading() {
        synchronized (this) {
            if (loader != null) {
                loader = null;
                stateString = "stopped";
            }
        }
        Pilot p = pilot;
        if (p != null) {
            p.stopLoading();
        }
    }

    /** True on the thread of a load of this viewport that has been stopped or replaced. */
    public boolean isStopRequested() {
        Thread t = Thread.currentThread();
        return t instanceof Loader && ((Loader) t).owner() == this && t != loader;
    }

    /** Disposes the child viewports, before new content comes. */
    public void clearContent() {
        for (Viewport v = firstChild; v != null; v = v.nextSibling) {
            v.dispose();
        }
        firstChild = null;
        lastChild = null;
        baseUrl = null;
    }

    public void dispose() {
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

    private final class Loader extends Thread {

        private final ContentLoader cl;
        private Thread previous;

        Loader(ContentLoader cl, Thread previous) {
            super("Loader " + id);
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
                previous = null;
                if (p != null) {
                    p.join();
                }
                if (!isStopRequested()) {
                    storm.do_render_content(cl, Viewport.this);
                }
            } catch (InterruptedException ex) {
                if (Debug.ex) Debug.ex(ex);
            } finally {
                synchronized (Viewport.this) {
                    if (loader == this) {
                        loader = null;
                        stateString = "done";
                    }
                }
            }
        }
    }
}
