/*
 * Panel with two JScrollBars and an inner View that shows the scrollable content of the box's
 * ScrollBox. doLayout lays the content out at the view's size and sets both bar ranges to the
 * content size. Any bar adjustment runs syncView, which stores the bar values in the ScrollBox,
 * moves child components through View.syncChildren and repaints. View paints the content shifted
 * by the scroll offsets and places each Movable child at its box's absolute position minus the
 * same offsets, so painted content and embedded widgets scroll together. Input events on View go
 * to the document view first.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ScrollBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Panel with scroll bars that shows the scrollable content of a scroll box.
 */

class Scroller extends JPanel implements AdjustmentListener, ObjectPainter, Movable
{
    
    private DocView docView;
    private ObjectBox box;
    
    private JScrollBar hbar;
    private JScrollBar vbar;
    private View view;

    Scroller(DocView docView)
    {
        this.docView = docView;
        setLayout(new BorderLayout());
        hbar = new JScrollBar(JScrollBar.HORIZONTAL);
        vbar = new JScrollBar(JScrollBar.VERTICAL);
        view = new View(this, docView);
        add(hbar, BorderLayout.SOUTH);
        add(vbar, BorderLayout.EAST);
        add(view, BorderLayout.CENTER);
        hbar.addAdjustmentListener(this);
        vbar.addAdjustmentListener(this);

        // Non-opaque, so whatever lies behind the panel shows through where the content does not
        // paint.
        setOpaque(false);
    }

    Container getView()
    {
        return view;
    }

    public void dispose()
    {
        Container c = getParent();
        if(c != null)
            c.remove(this);
    }

    public boolean getFocusTraversalKeysEnabled()
    {
        return false;
    }

    public boolean isFocusable()
    {
        return true;
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    /**
     * Lays out the scrollable content and updates the scroll bar ranges.
     */

    public void doLayout()
    {
        // For a 200x100 view over 500x300 content, the bars get extents 200 and 100 with maxima
        // 500 and 300. If a bar's range already matched, setValues changes nothing and no
        // adjustment event follows, so syncView is called directly to keep the content and
        // children in step.
        super.doLayout();
        ScrollBox b = getScrollBox();
        if(b != null){
            Dimension viewDim = view.getSize();
            b.layoutScrollable(viewDim.width, viewDim.height);
            int maxx = b.getScrollableWidth();
            int maxy = b.getScrollableHeight();
            boolean forceSyncView = false;
            BoundedRangeModel hmodel = hbar.getModel();
            if(hmodel.getExtent() == viewDim.width && hmodel.getMinimum() == 0 && hmodel.getMaximum() == maxx)
                forceSyncView = true;
            BoundedRangeModel vmodel = vbar.getModel();
            if(vmodel.getExtent() == viewDim.height && vmodel.getMinimum() == 0 && vmodel.getMaximum() == maxy)
                forceSyncView = true;
            hbar.setValues(hbar.getValue(), viewDim.width, 0, maxx);
            vbar.setValues(vbar.getValue(), viewDim.height, 0, maxy);
            if(forceSyncView)
                syncView();
        }
    }

    //---- Scroll events ----//

    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        // Either bar moving leads to the same full resync.
        syncView();
    }

    private void syncView()
    {
        // Without a scroll box the children are still repositioned and the view repainted.
        ScrollBox sbox = getScrollBox();
        if(sbox != null)
            sbox.setScrollPosition(getScrollX(), getScrollY());
        view.syncChildren();
        view.repaint();
    }

    ScrollBox getScrollBox()
    {
        // Null until a box is set or when the box has no scroll box; callers check for this.
        ObjectBox obox = getBox();
        if(obox != null)
            return obox.getScrollBox();
        return null;
    }

    int getScrollX()
    {
        return hbar.getValue();
    }

    int getScrollY()
    {
        return vbar.getValue();
    }

    //----- ObjectPainter ------//

    public void setBox(ObjectBox box)
    {
        this.box = box;
        // Registers this panel with the document view for the new box.
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox()
    {
        return box;
    }

    public int getPrefWidth()
    {
        return getPreferredSize().width;
    }

    public int getPrefHeight()
    {
        return getPreferredSize().height;
    }

    public void setPainterSize(int w, int h)
    {
        setSize(w, h);
    }

    public void draw(Graphics g)
    {
    }

    //---- AWT Tree interface ----//

    public void syncDom(int x, int y, boolean visible)
    {
        setLocation(x, y);
        setVisible(visible);
    }

    /**
     * Contains the scrollable area.
     */

    private static class View extends JPanel
    {
        /**
         * Uses a null layout, so children are positioned only by syncChildren. The event mask
         * makes processEvent receive focus, key and mouse events even when no listeners are added.
         */
        private Scroller scroller;
        private DocView docView;

        View(Scroller s, DocView docView)
        {
            scroller = s;
            this.docView = docView;
            setLayout(null);
            enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                    | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            setOpaque(false);
        }

        //---- Layout ----//

        public void doLayout()
        {
            super.doLayout();
            // After every layout the children are moved back to their scrolled positions.
            syncChildren();
        }

        void syncChildren()
        {
            // Holds the AWT tree lock so the component list cannot change during the walk. Only
            // Movable children with a box are moved: a box at absolute (120, 40) with scroll (100,
            // 0) places its widget at (20, 40).
            synchronized(getTreeLock()){
                int n = getComponentCount();
                for(int i = 0; i < n; i++){
                    Component c;
                    c = getComponent(i);
                    if(c instanceof Movable){
                        Movable movable = (Movable)c;
                        ObjectBox box = movable.getBox();
                        if(box != null){
                            Point p = new Point(0, 0);
                            box.findAbsolutePosition(p);
                            int x = p.x - scroller.getScrollX();
                            int y = p.y - scroller.getScrollY();
                            movable.syncDom(x, y, box.checkIfVisible());
                        }
                    }
                }
            }
        }

        //---- Paint ----//

        public void paintComponent(Graphics g)
        {
            ScrollBox b = scroller.getScrollBox();
            if(b != null){
                int sx = scroller.getScrollX();
                int sy = scroller.getScrollY();
                // The translation is undone after painting so later painting with this Graphics
                // sees the original origin.
                g.translate(-sx, -sy);
                b.paintScrollable(g);
                g.translate(sx, sy);
            }
        }

        /**
         * Lets the document view handle the event first.
         */

        protected void processEvent(AWTEvent e)
        {
            // The component's own processing runs only when the document view returns true; a
            // false return consumes the event there.
            if(docView.onComponentEvent(View.this, e))
                super.processEvent(e);
        }
    }


    /**
     * Ignored; this panel draws no widget border.
     */
    public void setBorderVisible(boolean aDrawBorder) {
        // No-op: this panel has no widget border to show or hide.
        ;
    }

    public void setFontHints(CSSAttribs css) {

    }

    public int getClientHeight() {

      // Both client sizes subtract the bar's size whether or not it is showing.
      int hbarWidth = hbar != null? hbar.getHeight() : 0;
      return this.getHeight() - hbarWidth;
    }

    public int getClientWidth() {

      int vbarWidth = vbar != null? vbar.getWidth() : 0;
      return this.getWidth() - vbarWidth;
    }
}
