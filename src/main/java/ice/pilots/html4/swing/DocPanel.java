/*
 * Presents a laid-out HTML document inside a Swing panel and turns mouse input into scrolling and
 * text selection. Layout, painting and scrolling are handed to the owning DocView; the panel keeps
 * the current scroll offset (sx, sy) that is applied to every paint and to every embedded child's
 * position. Mouse events reach processEvent, which sends them to the press, drag, release, click
 * and exit handlers. Those handlers share the anchor and button state in the fields. Dragging past
 * the panel edge starts a chain of delayed tasks that keeps scrolling while the pointer stays in
 * place. Drag-and-drop and accessibility helpers are loaded by class name, so the panel still
 * works when they are absent.
 */
package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.Html4DocumentAccess;
import ice.pilots.html4.ICEDragClient;
import ice.pilots.html4.ICEDropClient;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ScreenReaderStatusComponent;
import ice.pilots.html4.ScrollPositionChangeCallback;
import ice.pilots.html4.ThePilot;
import ice.util.Defs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Doubles as the drag-gesture client: getDragPayload and isGestureListeningEnabled are answered
 * from DocView and from the state of the latest press.
 */
class DocPanel extends JPanel implements ICEDragClient {

    /**
     * Owner that does the actual document layout, painting and selection; every method here
     * assumes it is non-null.
     */
    DocView docView;
    /**
     * Scroll offset in effect for painting and for child placement; it changes only through
     * setScrollPosition.
     */
    private int sx = 0, sy = 0;
    /**
     * Requested scroll offset, set by scroll() and pulled back by doLayout when the document no
     * longer reaches that far.
     */
    int nsx = 0, nsy = 0;
    /**
     * Button codes checked by isButtonDown: 0 is the primary button, 1 is button 3, and a negative
     * value never matches.
     */
    private int selectButton = 0;
    private int scrollButton = 1;
    /**
     * Last pointer position of a scroll-button drag; -1 means no drag has been seen since the
     * press, exit or release.
     */
    private int scrollMouseX = -1;
    private int scrollMouseY = -1;
    /**
     * Selection anchor in panel coordinates, set on press and shifted by auto-scroll; -1 means no
     * selection drag is active.
     */
    private int selectMouseX = -1;
    private int selectMouseY = -1;
    /**
     * When positive, a fixed step in pixels for each auto-scroll tick; otherwise the step is the
     * pointer's distance past the edge.
     */
    private int vScrollDistance;
    private int hScrollDistance;
    /**
     * Minimum milliseconds between auto-scroll steps; the delayed retry runs 10 ms later than
     * this.
     */
    private int scrollTimeout = 30;
    private long scrollTimestamp;
    /**
     * Y of the latest drag event; performDelayedScroll compares it with a queued task's Y to drop
     * tasks made stale by a newer drag.
     */
    private int lastDraggedY;
    /**
     * True when the latest select press began a gesture; drags are then ignored here and the
     * selection is left untouched.
     */
    private boolean mouseGestureListeningEnabled;
    private ICEDropClient dropClient;
    /**
     * Tells mouseReleased whether to keep the selection; a press resets it, and a drag or a
     * non-gesture press sets it.
     */
    private boolean preserveSelectedText;

    DocPanel(DocView docView) {
        this.docView = docView;
        // Enabling these masks sends the events to processEvent even when no listener is
        // registered.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // No layout manager: embedded components are placed by scrollLightweightChildren from
        // their box positions.
        setLayout(null);

        vScrollDistance = Defs.sysPropertyInt("ice.pilots.html4.vScrollDistance", 0); // 0 means just scroll to mouse as
        // is
        hScrollDistance = Defs.sysPropertyInt("ice.pilots.html4.hScrollDistance", 0); // 0 means just scroll to mouse as
        // is
        scrollTimeout = Defs.sysPropertyInt("ice.pilots.html4.scrollTimeout", scrollTimeout);

        String value = Defs.sysProperty("ice.pilots.html4.selectButton");
        // With text selection disabled the select button is parsed from "none", whatever the
        // property says.
        if (!docView.enableTextSelection)
            value = "none";
        selectButton = ComponentFactory.parseButton(value, selectButton);

        value = Defs.sysProperty("ice.pilots.html4.scrollButton");
        scrollButton = ComponentFactory.parseButton(value, scrollButton);

        boolean def = Defs.booleanProperty("ice.pilots.html4.enableTextSelection", true);
        if (def)
            loadDragAgentReflexively();
    }

    //
    // ICEDragClient methods
    //

    public boolean isGestureListeningEnabled() {
        return mouseGestureListeningEnabled;
    }

    /**
     * Return the payload if this docView is a drag source
     * 
     * @return docView.getDragPayload(); 
     */
    public String getDragPayload() {
        return docView.getDragPayload();
    }

    /**
     * Only the first client is kept and only one drop agent is created; later calls do nothing.
     */
    void setDropClient(ICEDropClient client) {
        if (dropClient == null) {
            dropClient = client;
            loadDropAgentReflexively();
        }
    }

    /**
     * Builds the drag agent by reflection with this panel as both client and component; each
     * failure is traced and ignored, and an Error is swallowed without a trace.
     */
    private void loadDragAgentReflexively() {
        Class dragAgent = null;
        try {
            dragAgent = Class.forName("ice.pilots.html4.swing.dnd.DragSourceAgent");
            Class[] consArgs = { ICEDragClient.class, java.awt.Component.class };
            Constructor constructor = dragAgent.getConstructor(consArgs);
            Object[] args = { this, this };
            constructor.newInstance(args);
        } catch (ClassNotFoundException cnf) {
            Debug.trace("DnD Class not found: " + cnf);
        } catch (java.lang.NoSuchMethodException nsme) {
            Debug.trace("DnD Constructor not found: " + nsme);
        } catch (java.lang.InstantiationException ie) {
            Debug.trace("DnD instantiation exception: " + ie);
        } catch (java.lang.IllegalAccessException ia) {
            Debug.trace("DnD IllegalAccessException: " + ia);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            Debug.trace("DnD InvocationTargetException: " + ite);
        } catch (Error err) {
            // don't print err here as we may already have thrown a warning trace when class wasn't found
        }
    }

    /**
     * Same pattern as the drag agent, but it passes the stored drop client, so setDropClient must
     * set that client first.
     */
    private void loadDropAgentReflexively() {
        Class dropAgent = null;
        try {
            dropAgent = Class.forName("ice.pilots.html4.swing.dnd.DropTargetAgent");
            Class[] consArgs = { ICEDropClient.class, java.awt.Component.class };
            Constructor constructor = dropAgent.getConstructor(consArgs);
            Object[] args = { dropClient, this };
            constructor.newInstance(args);
        } catch (ClassNotFoundException cnf) {
            Debug.trace("DnD Class not found: " + cnf);
        } catch (java.lang.NoSuchMethodException nsme) {
            Debug.trace("DnD Constructor not found: " + nsme);
        } catch (java.lang.InstantiationException ie) {
            Debug.trace("DnD instantiation exception: " + ie);
        } catch (java.lang.IllegalAccessException ia) {
            Debug.trace("DnD IllegalAccessException: " + ia);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            Debug.trace("DnD InvocationTargetException: " + ite);
        }
    }

    /**
     * Returning false keeps Tab and Shift+Tab from being consumed by focus traversal, so they
     * reach the document as key events.
     */
    @Override
    public boolean getFocusTraversalKeysEnabled() {
        return false;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public boolean isFocusTraversable() {
        return true;
    }

    @Override
    public boolean isManagingFocus() {
        return true;
    }

    /**
     * Moves each Movable child to its box's absolute document position minus the scroll offset.
     * Example: a box at (40, 900) with sy=700 is placed at (40, 200). Any other hidden JComponent
     * child is made visible. The count is read once, so if children are removed during the pass,
     * getComponent throws and the rest of the pass is skipped.
     */
    void scrollLightweightChildren() {
        int count = getComponentCount();
        try {
            for (int i = 0; i < count; i++) {
                Component component = getComponent(i);
                if (component != null && component instanceof JComponent) {
                    if (component instanceof Movable) {
                        Movable m = (Movable) component;
                        ObjectBox box = m.getBox();
                        if (box != null) {
                            Point p = new Point(0, 0);
                            box.findAbsolutePosition(p);
                            // The box's own visibility check is passed along so the child can hide
                            // itself when scrolled out of view.
                            m.syncDom(p.x - sx, p.y - sy, box.checkIfVisible());
                        }
                    } else if (!component.isVisible())
                        component.setVisible(true);
                }
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
        }
    }

    /*
     * Mostly deal with scrollbars
     */
    @Override
    public void doLayout() {
        Dimension sz = getSize();
        // A panel with no size yet, as before it is shown or when headless, is laid out at
        // DocView's headless dimensions.
        int width = (sz.width <= 0) ? DocView.headlessLayoutWidth : sz.width;
        int height = (sz.height <= 0) ? DocView.headlessLayoutHeight : sz.height;
        doLayout(width, height);
    }

    /**
     * Lays out the document, then fits both scrollbars to it and clamps the scroll offset so the
     * viewport never runs past the document's end.
     */
    public void doLayout(int width, int height) {
        if (docView.isPilotDisposed()) return;

        // Must run first, because the document height and width read below come from this layout.
        docView.docLayout(width, height);

        JScrollBar vbar = docView.vbar;
        JScrollBar hbar = docView.hbar;
        if (vbar != null && isVisible()) {
            int y = vbar.getValue(), maxy = docView.getDocHeight();
            int newHeight = height;
            if (newHeight > maxy)
                newHeight = maxy;
            // Example: doc height 1000, viewport 400, bar at 800 gives 800+400>1000, so y becomes
            // 600 and the requested nsy follows. For a 300-high document in that viewport the
            // visible amount shrinks to 300 and y is clamped to 0.
            if (y + newHeight > maxy) {
                y = maxy - newHeight;
                nsy = y;
            }
            vbar.setValues(y, newHeight, 0, maxy);
            vbar.setBlockIncrement(newHeight);
            vbar.setUnitIncrement(20);

            int x = hbar.getValue(), maxx = docView.getDocWidth();
            int newWidth = width;
            if (newWidth > maxx)
                newWidth = maxx;
            if (x + newWidth > maxx) {
                x = maxx - newWidth;
                nsx = x;
            }
            // Applies the clamped request before the bars are updated, so the callback and the
            // paint see the same offset.
            setScrollPosition(nsx, nsy);

            hbar.setValues(x, newWidth, 0, maxx);
            hbar.setBlockIncrement(newWidth);
            hbar.setUnitIncrement(20);

            boolean scrollbarVisibilityChange = false;
            if (maxy <= newHeight) {
                // A bar is hidden only while validateTreeNesting is at most 1, but it is shown
                // whenever the content overflows.
                if (vbar.isVisible() && (docView.validateTreeNesting <= 1)) {
                    vbar.setVisible(false);
                    scrollbarVisibilityChange = true;
                }
            } else if (!vbar.isVisible()) {
                vbar.setVisible(true);
                scrollbarVisibilityChange = true;
            }
            if (maxx <= newWidth) {
                if (hbar.isVisible() && (docView.validateTreeNesting <= 1)) {
                    hbar.setVisible(false);
                    scrollbarVisibilityChange = true;
                }
            } else if (!hbar.isVisible()) {
                hbar.setVisible(true);
                scrollbarVisibilityChange = true;
            }
            // After a bar appears or disappears the pane is revalidated under the tree lock, and
            // this pass returns without the pending-scroll reset, docPostLayout or child sync.
            if (scrollbarVisibilityChange) {
                synchronized (getTreeLock()) {
                    docView._panePanel.validateTree();
                }
                return;
            }
        }
        // A pending update sends both bars back to the origin once, and the flag is then cleared.
        if (docView.pendingScrollUpdate) {
            if (vbar != null)
                vbar.setValue(0);
            if (hbar != null)
                hbar.setValue(0);
            docView.pendingScrollUpdate = false;
        }
        docView.docPostLayout();
        scrollLightweightChildren();
    }

    /**
     * The callback fires only on a real change and gets the arguments in the order new x, old x,
     * new y, old y.
     */
    void setScrollPosition(int x, int y) {
        if (sx != x || sy != y) {
            int oldX = sx;
            int oldY = sy;
            sx = x;
            sy = y;
            ScrollPositionChangeCallback callback = docView.getScrollPositionChangeCallback();
            if (callback != null) {
                callback.setScrollPositionChanged(x, oldX, y, oldY);
            }
        }
    }

    int getScrollX() {
        return sx;
    }

    int getScrollY() {
        return sy;
    }

    /**
     * DocView can refuse a scroll; otherwise the target is stored, applied, reported to the
     * document, and the children are moved before repainting.
     */
    void scroll(int x, int y) {
        if (!docView.canScroll(x, y))
            return;
        nsx = x;
        nsy = y;

        setScrollPosition(nsx, nsy);
        docView.docScrollChanged(x, y);
        scrollLightweightChildren();
        repaint();
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        // Returns null unless accessibility is on; the context is built once, from the
        // implementation named by DocView.accessibility (case-insensitive "java" or "jaws").
        if (DocView.isAccessible) {
            if (accessibleContext == null) {
                try {
                    if (DocView.accessibility.equalsIgnoreCase("java")) {
                        Class clazz = Class.forName("ice.pilots.html4.swing.AccessibleHypertextPanel");
                        Constructor constructor = clazz.getConstructor(new Class[] { DocView.class,
                                                        AccessibleContext.class, ScreenReaderStatusComponent.class });
                        this.accessibleContext = (AccessibleContext) constructor.newInstance(new Object[] { docView,
                                        super.getAccessibleContext(), initializeStatusPanel() });
                    }
                    if (DocView.accessibility.equalsIgnoreCase("jaws")) {
                        Class clazz = Class.forName("ice.pilots.html4.AccessibleHyperPanel");
                        Constructor constructor = clazz.getConstructor(new Class[] { ThePilot.class,
                                                        AccessibleContext.class, ScreenReaderStatusComponent.class });
                        this.accessibleContext = (AccessibleContext) constructor.newInstance(new Object[] {
                                        docView.getPilot(), super.getAccessibleContext(), initializeStatusPanel() });
                    }
                } catch (Exception e) {
                    Debug.trace("Missing accessibility library.");
                    Debug.ex(e);
                }
            }

            if (Debug.trace) {
                Debug.trace("AccessibleContext <" + DocView.accessibility + " > created for " + this);
            }
            return accessibleContext;
        }

        return null;
    }

    /**
     * Builds the status panel by reflection, puts it in the pane's north area hidden, and returns
     * it to be passed to the accessible context's constructor.
     */
    private ScreenReaderStatusComponent initializeStatusPanel() throws ClassNotFoundException,
                    NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        //screen reader status panel is created lazily
        Class clazz = Class.forName("ice.pilots.html4.swing.SwingScreenReaderStatusPanel");
        Constructor constructor = clazz.getConstructor(new Class[] {});
        Component statusPanel = (Component) constructor.newInstance(new Object[] {});
        docView._panePanel.add(statusPanel, BorderLayout.NORTH);
        statusPanel.setVisible(false);
        return (ScreenReaderStatusComponent) statusPanel;
    }

    @Override
    public void paintComponent(Graphics g) {
        if (docView.isPilotDisposed()) {
            return;
        }
        long tt = java.lang.System.currentTimeMillis();

        Rectangle r = g.getClipBounds();
        // With no clip set, the whole panel is treated as dirty.
        if (r == null) {
            g.setClip(0, 0, getSize().width, getSize().height);
            r = g.getClipBounds();
        }

        paintInto(g, r);
        scrollLightweightChildren();

        tt = java.lang.System.currentTimeMillis() - tt;
    }

    /**
     * Fills the dirty area white, paints scrolled content in document coordinates, then paints
     * fixed content in panel coordinates. Example: sy=500 and a clip of (0,0,800,600) paints
     * document rows 500 to 1100. Translating back restores the clip to the original rectangle for
     * docPaintFixed.
     */
    private void paintInto(Graphics g, Rectangle r) {
        g.setColor(java.awt.Color.white);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.translate(-sx, -sy);
        g.setClip(r.x + sx, r.y + sy, r.width, r.height);
        docView.docPaint(g);
        g.translate(sx, sy);
        docView.docPaintFixed(g);
    }

    private void mouseDragged(MouseEvent mouseEvent) {
        // Any drag keeps the selection on release, even one that is ignored below.
        preserveSelectedText = true;

        if (mouseGestureListeningEnabled) {
            return;
        }
        lastDraggedY = mouseEvent.getY();

        // The scroll button is tested before the select button, so a drag holding both scrolls.
        if (isButtonDown(scrollButton, mouseEvent)) {
            if (scrollMouseX >= 0) {
                int dx = scrollMouseX - mouseEvent.getX();
                int dy = scrollMouseY - mouseEvent.getY();
                // Only the axis with the larger movement scrolls. Example: from (100,100) to
                // (90,130), dx=10 and dy=-30, so dx is dropped and the view scrolls up by 30.
                if (Math.abs(dx) > Math.abs(dy))
                    dy = 0;
                else
                    dx = 0;
                docView.setScrollPosition(sx + dx, sy + dy);
            }
            scrollMouseX = mouseEvent.getX();
            scrollMouseY = mouseEvent.getY();
        } else if (isButtonDown(selectButton, mouseEvent)) {
            // Example: with a panel height of 400 and the pointer at y=430, the vertical step is
            // 30, or vScrollDistance if that is positive; inside the panel both steps are 0 and
            // only the selection is updated.
            if (selectMouseX >= 0) {
                int scrollUpDown = 0;
                int scrollLeftRight = 0;
                Dimension d = getSize();
                int itemp = mouseEvent.getY();
                if (itemp > d.height)
                    scrollUpDown = vScrollDistance > 0 ? vScrollDistance : itemp - d.height;
                else if (itemp < 0)
                    scrollUpDown = vScrollDistance > 0 ? -vScrollDistance : itemp;

                itemp = mouseEvent.getX();
                if (itemp > d.width)
                    scrollLeftRight = hScrollDistance > 0 ? hScrollDistance : itemp - d.width;
                else if (itemp < 0)
                    scrollLeftRight = hScrollDistance > 0 ? -hScrollDistance : itemp;

                scrollAndSelect(scrollUpDown, scrollLeftRight, mouseEvent.getX(), mouseEvent.getY());
            }
        }
    }

    /**
     * Queued retry of an auto-scroll step, holding the drag position and step that were in effect
     * when it was made.
     */
    private static class DelayedScroll implements Runnable {
        private final DocPanel owner;
        private final int selY;
        private final int selX;
        private final int scrollUpDown;
        private final int scrollLeftRight;

        DelayedScroll(DocPanel owner, int selX, int selY, int scrollUpDown, int scrollLeftRight) {
            this.owner = owner;
            this.selY = selY;
            this.selX = selX;
            this.scrollUpDown = scrollUpDown;
            this.scrollLeftRight = scrollLeftRight;
        }

        public void run() {
            owner.performDelayedScroll(this);
        }
    }

    /**
     * Scrolls by the given step at most once per scrollTimeout, then extends the selection from
     * the anchor to the pointer pushed by the step. While a step is nonzero it queues another
     * DelayedScroll, so scrolling goes on without further mouse movement.
     */
    private void scrollAndSelect(int scrollUpDown, int scrollLeftRight, int x, int y) {
        if (scrollUpDown != 0 || scrollLeftRight != 0) {
            long tmp = System.currentTimeMillis();
            if (tmp - scrollTimestamp > scrollTimeout) {
                // Missing scrollbars or a bar already at the end it is moving toward ends the
                // chain: no step, no retry, and no selection update.
                if (docView.vbar == null || docView.hbar == null)
                    return;
                int max = docView.vbar.getMaximum();
                int vis = docView.vbar.getVisibleAmount();
                int val = docView.vbar.getValue();
                if (scrollUpDown > 0 && (val + vis) == max)
                    return;
                if (scrollUpDown < 0 && val == 0)
                    return;
                if (scrollLeftRight > 0 && (docView.hbar.getValue() + docView.hbar.getVisibleAmount()) == docView.hbar
                                .getMaximum())
                    return;
                if (scrollLeftRight < 0 && docView.hbar.getValue() == 0)
                    return;

                docView.setScrollPosition(sx + scrollLeftRight, sy + scrollUpDown);
                scrollTimestamp = tmp;

                // Update selection coordinate to reflect that scrolling has occurred as we selected.
                selectMouseY -= scrollUpDown;
                selectMouseX -= scrollLeftRight;
            }
            // Keep scrolling and selecting while the mouse stays outside the panel.
            Runnable t = new DelayedScroll(this, x, y, scrollUpDown, scrollLeftRight);
            docView.getPilot().getStorm().runOnEventThreadLater(t, scrollTimeout + 10);
        }

        docView.docSetSelection(selectMouseX, selectMouseY, x + scrollLeftRight, y + scrollUpDown);
    }

    private void performDelayedScroll(DelayedScroll ds) {
        // Runs only while a selection drag is still active and the pointer has not moved
        // vertically since the task was queued; otherwise the newer drag has started its own
        // chain.
        if (selectMouseX != -1 && ds.selY == lastDraggedY) {
            scrollAndSelect(ds.scrollUpDown, ds.scrollLeftRight, ds.selX, ds.selY);
        }
    }

    /**
     * Focus is requested on any press so key events reach the panel.
     */
    private void mousePressed(MouseEvent mouseEvent) {
        requestFocus();
        preserveSelectedText = false;
        if (isButtonDown(selectButton, mouseEvent) && !mouseEvent.isPopupTrigger()) {
            mouseGestureListeningEnabled = docView.isGestureListeningEnabled(mouseEvent.getX(), mouseEvent.getY());
            // A press that is not a gesture clears the old selection and starts a new one at the
            // pointer; a gesture press keeps the existing selection.
            if (!mouseGestureListeningEnabled) { // If the mouse press is part of a gesture, then don't clear the
                                                 // selection.
                docView.docClearSelection();
                docView.docMarkDocument(mouseEvent.getX(), mouseEvent.getY());
                mouseGestureListeningEnabled = false;
                preserveSelectedText = true;
            }
            // The anchor is recorded in both cases, so a selection drag can follow either kind of
            // press.
            selectMouseX = mouseEvent.getX();
            selectMouseY = mouseEvent.getY();
        }
    }

    private void mouseReleased(MouseEvent mouseEvent) {
        scrollMouseX = -1;
        selectMouseX = -1;
        // The selection is posted before it may be cleared, so the clipboard gets the text even
        // then.
        docView.postSelectedToClipboard();
        // After a select press, preserveSelectedText is still false only if the press began a
        // gesture and no drag followed.
        if (isButtonDown(selectButton, mouseEvent) && !preserveSelectedText)
            docView.docClearSelection();

    }

    private void mouseExited(MouseEvent mouseEvent) {
        // Only scroll tracking resets; the selection anchor stays so a drag outside the panel
        // keeps auto-scrolling.
        scrollMouseX = -1;
    }

    private void mouseClicked(MouseEvent event) {

        if (isButtonDown(selectButton, event)) {
            int clickCount = event.getClickCount();
            int mouseX = event.getX();
            int mouseY = event.getY();

            Html4DocumentAccess access = new Html4DocumentAccess(docView.getPilot());
            // Click counts other than 2 and 4 leave the selection as the press and release made
            // it.
            switch (clickCount) {
            case 2:
                access.setSelection(2, mouseX, mouseY);
                break;
            case 4:
                access.setSelection(0, mouseX, mouseY);
                break;
            }
        }

    }

    /**
     * Check if a particular button is down by examining a mouse event  
     * 
     * @param whichButton to check
     * @param e the mouse event 
     * @return true if button is down
     */
    private boolean isButtonDown(int whichButton, InputEvent e) {
        // A modifier value of 0 also counts as the primary button, so an event with no button bits
        // matches the select button.
        if (whichButton < 0)
            return false;
        final int m = e.getModifiers();
        if (whichButton == 0 && (m == 0 || (m & InputEvent.BUTTON1_MASK) != 0))
            return true;
        if (whichButton == 1 && (m & InputEvent.BUTTON3_MASK) != 0)
            return true;
        return false;
    }

    @Override
    protected void processEvent(AWTEvent e) {
        // DocView sees each event first; if it returns false the event never reaches the listeners
        // or the mouse handlers here. Otherwise the listeners run before the internal handlers.
        if (docView.onComponentEvent(this, e)) {
            super.processEvent(e);
            switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                mouseClicked((MouseEvent) e);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                mouseDragged((MouseEvent) e);
                break;
            case MouseEvent.MOUSE_PRESSED:
                mousePressed((MouseEvent) e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                mouseReleased((MouseEvent) e);
                break;
            case MouseEvent.MOUSE_EXITED:
                mouseExited((MouseEvent) e);
                break;
            }
        }
    }
}
