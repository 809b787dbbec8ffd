// Replaces the outside class oracle.bali.ewt.util.WindowUtils; only the members the project calls
// are here.
package oracle.bali.ewt.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the windows and frames components live in. The help system registers the windows of the
 * program it serves (Help.registerClientWindow); parentFrame falls back to them for a component
 * that is in no frame yet, so dialogs still get an owner.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /** Returns the window holding the component (the component itself if it is one), or null. */
    public static Window getWindow(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof Window) {
                return (Window) c;
            }
        }
        return null;
    }

    /**
     * Returns the frame holding the component, or owning the dialog or window that holds it. A
     * component in no frame gets the last registered client frame that is showing, or null.
     */
    public static Frame parentFrame(Component component) {
        for (Window w = getWindow(component); w != null; w = w.getOwner()) {
            if (w instanceof Frame) {
                return (Frame) w;
            }
        }
        synchronized (_registered) {
            for (int i = _registered.size() - 1; i >= 0; i--) {
                Window w = _registered.get(i).get();
                for (; w != null; w = w.getOwner()) {
                    if (w instanceof Frame && w.isShowing()) {
                        return (Frame) w;
                    }
                }
            }
        }
        return null;
    }

    /** Registers a window of the program the help serves; registering it again does nothing. */
    public static void registerWindow(Window window) {
        if (window == null) {
            return;
        }
        synchronized (_registered) {
            _prune(null);
            for (WeakReference<Window> ref : _registered) {
                if (ref.get() == window) {
                    return;
                }
            }
            _registered.add(new WeakReference<>(window));
        }
    }

    /** Removes a window registered with registerWindow. */
    public static void unregisterWindow(Window window) {
        synchronized (_registered) {
            _prune(window);
        }
    }

    // drops the given window and windows already collected
    private static void _prune(Window window) {
        for (Iterator<WeakReference<Window>> it = _registered.iterator(); it.hasNext();) {
            Window w = it.next().get();
            if (w == null || w == window) {
                it.remove();
            }
        }
    }

    // weak, so a registered window that is never unregistered can still be collected
    private static final List<WeakReference<Window>> _registered = new ArrayList<>();
}
