package ice.pilots.html4;

import ice.storm.DocPane;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Keeps the keyboard focus of a document: which of its focusable elements (links, form controls,
 * map areas) has it, and moves it on tab, arrow and access keys. The layout registers the
 * focusable elements with their boxes in document order each time it builds the boxes. Tab order
 * follows HTML 4: elements with a positive tabindex first, by tabindex, then the others in
 * document order; a negative tabindex keeps an element out of it. Moving focus sends a blur event
 * to the element that loses it and a focus event to the one that gets it, each with the other as
 * related node.
 */
public class FocusManager {

    protected final DDocument doc;
    protected final CSSLayout cssLayout;
    protected final ThePilot pilot;

    /** The boxes of the focusable elements, in document order. */
    protected final Vector cssboxes = new Vector();
    /** The focusable elements; domnodes[i] is shown by cssboxes[i]. */
    protected final Vector domnodes = new Vector();
    /** Index of the focused element in cssboxes and domnodes, -1 for none. */
    protected int theFocusedElement = -1;
    /** Size of the visible part of the document. */
    protected final Dimension viewDimension = new Dimension();

    /** The focused element; it stays focused across layouts that keep it. */
    private DNode focusedNode;
    /** Indexes in tab order. */
    private int[] tabOrder = new int[0];
    private boolean frameFocused;
    /** Set when a layout kept the focus, until the next focus move. */
    private boolean focusRestored;

    public FocusManager(DDocument d, CSSLayout cl, ThePilot p) {
        doc = d;
        cssLayout = cl;
        pilot = p;
    }

    //============================================================
    //                  Registration by the layout
    //============================================================

    void registerNewElement(CSSBox box, DElement e) {
        // cssboxes and domnodes must stay the same length: index i names the same element in both,
        // and in tabOrder and theFocusedElement.
        cssboxes.addElement(box);
        domnodes.addElement(e);
    }

    /** The boxes are going away; the focused element is kept for the next layout. */
    void clearElements() {
        cssboxes.removeAllElements();
        domnodes.removeAllElements();
        // Indexes into the cleared vectors are no longer valid. focusedNode is kept, so
        // layoutComplete can find the element again.
        tabOrder = new int[0];
        theFocusedElement = -1;
    }

    /**
     * The layout is done: the tab order is made, and the focused element is found among the new
     * boxes. An element that is no longer shown loses focus without events.
     */
    void layoutComplete() {
        updateViewDimension();
        makeTabOrder();
        DNode n = focusedNode;
        if (n == null) {
            return;
        }
        int i = domnodes.indexOf(n);
        if (i < 0) {
            focusedNode = null;
            theFocusedElement = -1;
            focusRestored = false;
        } else {
            theFocusedElement = i;
            // key events go to the focused element's box again
            cssLayout.focusedBox = cssLayout.findCSSBox(n);
            focusRestored = true;
        }
    }

    //============================================================
    //                      Focus state
    //============================================================

    /** The focused element; null for none, and once the element has left the document. */
    public DNode getFocusedElement() {
        DNode n = focusedNode;
        // Removing the element from the document clears focus only here, when focus is next asked
        // for, and no blur event is sent.
        if (n != null && !isAttached(n)) {
            focusedNode = null;
            theFocusedElement = -1;
            n = null;
        }
        return n;
    }

    /** Whether the document's pane has the keyboard focus of the application. */
    boolean isFrameFocused() {
        return frameFocused;
    }

    void setFrameFocused(boolean focused) {
        // Repaints only when the state really changes.
        if (frameFocused != focused) {
            frameFocused = focused;
            DocPane pane = pilot.getDocPane();
            if (pane != null) {
                pane.reqRepaint(); // the document outline shows the change
            }
        }
    }

    /**
     * Gives the application's keyboard focus to the component of the focused element, when it is
     * a form control shown as a component.
     *
     * @return false when there is no such component, so the caller keeps focus itself
     */
    public boolean requestFocus() {
        DNode n = focusedNode;
        ObjectPool pool = pilot.objectPool;
        if (n == null || pool == null) {
            return false;
        }
        ObjectPainter painter = pool.getNodePainter(n);
        if (painter instanceof Component) {
            Component c = (Component) painter;
            // Only a component that is showing and focusable can take focus; otherwise the caller
            // keeps focus itself.
            if (c.isShowing() && c.isFocusable()) {
                c.requestFocus();
                return true;
            }
        }
        return false;
    }

    /** Focuses the element of that index, or nobody for -1. */
    void setFocusedBox(int index) {
        // An index out of range means no focus.
        if (index < 0 || index >= domnodes.size()) {
            changeFocus(-1, null);
        } else {
            changeFocus(index, (DNode) domnodes.elementAt(index));
        }
    }

    /**
     * Focuses the element, or nobody for null. An element the layout did not register (one not
     * shown) does not take focus. Given the focused element again right after a layout kept it,
     * it is scrolled into view.
     */
    void setFocusedBox(DNode node) {
        // The same element again sends no events. The scroll happens once after a layout that kept
        // focus, because focusRestored is cleared here.
        if (node != null && node == focusedNode) {
            if (focusRestored && theFocusedElement >= 0) {
                scrollIntoView(theFocusedElement);
            }
            focusRestored = false;
            return;
        }
        int index = (node == null) ? -1 : domnodes.indexOf(node);
        // An element with no registered box is ignored, and focus stays where it was.
        if (node != null && index < 0) {
            return;
        }
        changeFocus(index, node);
    }

    //============================================================
    //                      Tab moves
    //============================================================

    /** The element after the focused one in tab order, or the first; -1 at the end. */
    int nextFocus() {
        int p = tabPosition();
        // An element that is focused but not in tab order (negative tabindex) has position -1, so
        // the search starts over from the first element.
        for (int k = (p < 0) ? 0 : p + 1; k < tabOrder.length; k++) {
            if (!isDisabled(tabOrder[k])) {
                return tabOrder[k];
            }
        }
        return -1;
    }

    /** The element before the focused one in tab order, or the last; -1 at the start. */
    int previousFocus() {
        int p = tabPosition();
        for (int k = (p < 0) ? tabOrder.length - 1 : p - 1; k >= 0; k--) {
            if (!isDisabled(tabOrder[k])) {
                return tabOrder[k];
            }
        }
        return -1;
    }

    /** Moves the application's keyboard focus to the component after the document's pane. */
    void nextExternalFocus() {
        moveExternalFocus(true);
    }

    /** Moves the application's keyboard focus to the component before the document's pane. */
    void previousExternalFocus() {
        moveExternalFocus(false);
    }

    //============================================================
    //                      Arrow moves
    //============================================================

    /**
     * An arrow key: focus goes to the next (down, right) or previous (up, left) enabled element in
     * tab order that is on screen; with nothing focused, to the first or last one on screen.
     *
     * @return false when no such element is on screen
     */
    protected boolean localDFM(int direction) {
        updateViewDimension();
        int i = step(direction, true);
        if (i == -1) {
            return false;
        }
        setFocusedBox(i);
        return true;
    }

    /**
     * An arrow key that could neither move focus on screen nor scroll: focus goes to the next or
     * previous enabled element in tab order, wherever it is (the focus event scrolls it into
     * view).
     */
    boolean globalDFM(int direction) {
        updateViewDimension();
        int i = step(direction, false);
        if (i == -1) {
            return false;
        }
        setFocusedBox(i);
        return true;
    }

    /** The element to focus first: the first enabled one in tab order that is on screen, or -1. */
    protected int focusDefaultBox() {
        Rectangle bb = new Rectangle();
        for (int k = 0; k < tabOrder.length; k++) {
            int i = tabOrder[k];
            if (!isDisabled(i)) {
                boundsOf(i, bb);
                if (isOnScreen(bb)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Whether element i cannot take focus from the keyboard: disabled or tabindex below 0. */
    protected boolean isDisabled(int i) {
        DNode n = (DNode) domnodes.elementAt(i);
        if (n instanceof DInputElement) {
            if (((DInputElement) n).getDisabled()) {
                return true;
            }
        } else if (n instanceof DSelectElement) {
            if (((DSelectElement) n).getDisabled()) {
                return true;
            }
        } else if (n instanceof DElement) {
            DElement e = (DElement) n;
            if (e.isFormControl() && e.getAttribute(38) != null) {
                return true;
            }
        }
        return tabIndex(n) < 0;
    }

    /** Whether any of the document rectangle r is in the visible part of the pane. */
    protected boolean isOnScreen(Rectangle r) {
        DocPane pane = pilot.getDocPane();
        if (pane == null) {
            return false;
        }
        Rectangle view = new Rectangle(pane.getScrollX(), pane.getScrollY(),
                                       pane.getPaneWidth(), pane.getPaneHeight());
        return view.intersects(r);
    }

    //============================================================
    //                      Access keys
    //============================================================

    /**
     * Alt with a key: the next enabled element whose accesskey is that key, after the focused one,
     * gets focus; a button or a check box or radio button is also clicked.
     *
     * @return true when an element has that access key
     */
    boolean processAccessKey(long key) {
        int n = domnodes.size();
        // The key must fit in a char; 0 and negative values are ignored.
        if (n == 0 || key <= 0 || key > Character.MAX_VALUE) {
            return false;
        }
        char c = Character.toLowerCase((char) key);
        // The search starts after the focused element and wraps round, so pressing the same key
        // again moves through all elements with that access key. With 5 elements and element 3
        // focused, the order is 4, 0, 1, 2, 3.
        int start = (theFocusedElement < 0) ? 0 : theFocusedElement + 1;
        for (int k = 0; k < n; k++) {
            int i = (start + k) % n;
            DNode node = (DNode) domnodes.elementAt(i);
            if (!(node instanceof DElement) || isDisabled(i)) {
                continue;
            }
            String ak = ((DElement) node).getAttribute(4);
            // Only the first character of accesskey counts, and case is ignored.
            if (ak == null || ak.length() == 0 || Character.toLowerCase(ak.charAt(0)) != c) {
                continue;
            }
            setFocusedBox(i);
            if (isClickedByAccessKey((DElement) node)) {
                node.dispatchEvent(doc.createDOMEvent(1));
            }
            return true;
        }
        return false;
    }

    private static boolean isClickedByAccessKey(DElement e) {
        if (e.tagId == 15) {
            return true;
        }
        if (e instanceof DInputElement) {
            String type = ((DInputElement) e).getType();
            return type != null
                && (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("submit")
                    || type.equalsIgnoreCase("reset") || type.equalsIgnoreCase("image")
                    || type.equalsIgnoreCase("checkbox") || type.equalsIgnoreCase("radio"));
        }
        return false;
    }

    //============================================================
    //                      Helpers
    //============================================================

    /**
     * Moves focus from the focused element to node (index its place among the registered ones,
     * -1 for none): blur to the old one, focus to the new one, and the application's focus to the
     * new one's component if it has one.
     */
    private void changeFocus(int index, DNode node) {
        // theFocusedElement is set before any event, so handlers see the new index.
        focusRestored = false;
        DNode old = focusedNode;
        theFocusedElement = index;
        if (old == node) {
            return;
        }
        // focusedNode changes before blur is sent, so a blur handler already sees the new focus.
        focusedNode = node;
        if (old != null) {
            dispatch(22, old, node);
        }
        // A blur or focus handler may move focus itself (calling back into changeFocus). When
        // focusedNode is no longer node after an event, the rest of this move is dropped.
        if (node != null && focusedNode == node) {
            dispatch(21, node, old);
            // Without a component of its own, the new element cannot take application focus, so
            // the pane takes it back from the old form control.
            if (focusedNode == node && !requestFocus()) {
                takeFocusFromControl(old);
            }
        }
    }

    /**
     * Focus went from a form control to an element without a component: the pane takes the
     * application's focus back from the control, so that keys reach the document.
     */
    private void takeFocusFromControl(DNode old) {
        ObjectPool pool = pilot.objectPool;
        DocPaneXml pane = cssLayout.docPane;
        if (old == null || pool == null || pane == null) {
            return;
        }
        ObjectPainter painter = pool.getNodePainter(old);
        if (!(painter instanceof Component) || !((Component) painter).isFocusOwner()) {
            return;
        }
        // the document panel is the child of the pane component that holds the control
        Component paneComponent = pane.getPaneComponent();
        Component c = ((Component) painter).getParent();
        // Walks up to the ancestor whose parent is the pane component; null when the control is
        // not inside it.
        while (c != null && c.getParent() != paneComponent) {
            c = c.getParent();
        }
        if (c != null) {
            c.requestFocus();
        }
    }

    private void dispatch(int eventId, DNode target, DNode related) {
        DOMUIEvent e = (DOMUIEvent) doc.createDOMEvent(eventId);
        e.relatedNode = related;
        target.dispatchEvent(e);
    }

    private static boolean isAttached(DNode n) {
        // The element is attached while its parent chain reaches its document.
        for (DNode p = n; p != null; p = p.parent) {
            if (p == n.doc) {
                return true;
            }
        }
        return false;
    }

    /** Position of the focused element in tab order, -1 when it has none. */
    private int tabPosition() {
        int f = theFocusedElement;
        if (f < 0) {
            return -1;
        }
        for (int k = 0; k < tabOrder.length; k++) {
            if (tabOrder[k] == f) {
                return k;
            }
        }
        return -1;
    }

    /**
     * The next (down, right) or previous (up, left) enabled element in tab order from the focused
     * one, only among those on screen when onScreen; -1 when there is none.
     */
    private int step(int direction, boolean onScreen) {
        boolean forward = direction == KeyEvent.VK_DOWN || direction == KeyEvent.VK_RIGHT;
        int p = tabPosition();
        // With nothing focused, forward starts at the first element (p + 1 is 0) and backward at
        // the last.
        int k = forward ? p + 1 : ((p < 0) ? tabOrder.length - 1 : p - 1);
        Rectangle bb = new Rectangle();
        for (; k >= 0 && k < tabOrder.length; k += forward ? 1 : -1) {
            int i = tabOrder[k];
            if (isDisabled(i)) {
                continue;
            }
            if (onScreen) {
                boundsOf(i, bb);
                if (!isOnScreen(bb)) {
                    continue;
                }
            }
            return i;
        }
        return -1;
    }

    private void makeTabOrder() {
        int n = domnodes.size();
        int[] order = new int[n];
        int[] keys = new int[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            int t = tabIndex((DNode) domnodes.elementAt(i));
            // A negative tabindex keeps the element out of tab order but still registered, so it
            // can be clicked and focused.
            if (t >= 0) {
                order[count] = i;
                // positive tabindexes first, then 0 in document order
                keys[count] = (t == 0) ? Integer.MAX_VALUE : t;
                count++;
            }
        }
        // stable insertion sort by key keeps document order among equal keys
        for (int a = 1; a < count; a++) {
            int oi = order[a], ok = keys[a];
            int b = a - 1;
            // Strictly greater, so equal keys keep their document order.
            while (b >= 0 && keys[b] > ok) {
                order[b + 1] = order[b];
                keys[b + 1] = keys[b];
                b--;
            }
            order[b + 1] = oi;
            keys[b + 1] = ok;
        }
        int[] result = new int[count];
        System.arraycopy(order, 0, result, 0, count);
        tabOrder = result;
    }

    /** The tabindex attribute, 0 when it is missing or not a number. */
    private static int tabIndex(DNode n) {
        if (!(n instanceof DElement)) {
            return 0;
        }
        String s = ((DElement) n).getAttribute(107);
        if (s == null) {
            return 0;
        }
        try {
            // A value that is not a number counts as 0, which keeps the element in tab order in
            // document order.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The document bounds of element i; all 0 for an area whose image has no object box yet. */
    private void boundsOf(int i, Rectangle bb) {
        CSSBox b = (CSSBox) cssboxes.elementAt(i);
        DNode n = (DNode) domnodes.elementAt(i);
        bb.setBounds(0, 0, 0, 0);
        if (n instanceof DAreaElement) {
            // An area has no box of its own; its bounds come from the object box of its image.
            if (b.getFirstChild() instanceof ObjectBox) {
                ((ObjectBox) b.getFirstChild()).findBoundingBox(bb, (DAreaElement) n);
            }
        } else {
            b.findBoundingBox(bb);
        }
    }

    /** Scrolls the pane so that the top left of element i is in view. */
    private void scrollIntoView(int i) {
        DocPane pane = pilot.getDocPane();
        if (pane == null || i < 0 || i >= cssboxes.size()) {
            return;
        }
        Rectangle bb = new Rectangle();
        boundsOf(i, bb);
        int sx = pane.getScrollX(), sy = pane.getScrollY();
        int pw = pane.getPaneWidth(), ph = pane.getPaneHeight();
        int x = sx, y = sy;
        // Scrolls only along an axis where the element is outside the view. Horizontally, with sx
        // 0, pw 800, x 1000 and width 100, x becomes 1000 + 100 - 800 = 300, which puts the right
        // edge at the right of the view.
        if (bb.x < sx || bb.x > sx + pw) {
            x = (bb.x < sx) ? bb.x : bb.x + Math.min(bb.width, pw) - pw;
        }
        if (bb.y < sy || bb.y + bb.height > sy + ph) {
            // An element taller than the pane, or above the view, is put at the top; otherwise its
            // bottom goes to the bottom. With sy 0, ph 600, y 700 and height 50, y becomes 150.
            y = (bb.y < sy || bb.height > ph) ? bb.y : bb.y + bb.height - ph;
        }
        if (x != sx || y != sy) {
            // Only clamped at 0; the pane is left to handle a position past the end.
            pane.setScrollPosition(Math.max(x, 0), Math.max(y, 0));
        }
    }

    private void updateViewDimension() {
        DocPane pane = pilot.getDocPane();
        if (pane != null) {
            viewDimension.setSize(pane.getPaneWidth(), pane.getPaneHeight());
        }
    }

    /** Focus to the first focusable component after (or before) the pane, outside of it. */
    private void moveExternalFocus(boolean forward) {
        Viewport v = pilot.getPilotViewport();
        Component pane = (v == null) ? null : v.getPilotComponent();
        if (pane == null) {
            return;
        }
        Container root = pane.getFocusCycleRootAncestor();
        if (root == null) {
            return;
        }
        FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
        if (policy == null) {
            return;
        }
        Component c = pane;
        // the cycle comes round again at the latest after every component of it
        for (int guard = 0; guard < 10000; guard++) {
            c = forward ? policy.getComponentAfter(root, c) : policy.getComponentBefore(root, c);
            if (c == null || c == pane) {
                return;
            }
            // Components inside the pane, such as form controls, are skipped, so focus leaves the
            // document.
            boolean inside = (pane instanceof Container) && ((Container) pane).isAncestorOf(c);
            if (!inside) {
                c.requestFocus();
                return;
            }
        }
    }
}
