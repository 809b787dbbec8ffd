/*
 * Child viewport for an element that embeds other content, also serving as the ObjectPainter the
 * layout sizes and draws. The constructor registers it with the owning pilot's viewport. A
 * lightweight LPilot sizes and paints itself directly. Any other pilot's component is wrapped in a
 * container built by the document pane, which then takes over sizing and painting. Attribute
 * changes either trigger a relayout or reload an iframe.
 */
package ice.pilots.html4;

import ice.storm.LPilot;
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

public class EmbeddedObject
    extends             Viewport
    implements          ObjectPainter
{
    /**
     * Static counter incremented on every name lookup, even when an attribute supplies the name,
     * so generated names can skip numbers.
     */
    private static int embed_counter = 0;
    private DElement element;
    ObjectBox box;
    private int defaultHeight = 10;
    private int defaultWidth = 10;

    EmbeddedObject(StormBase storm, DElement e)
    {
        super(storm, getViewportName(e));

        element = e;

        element.getPilot().getPilotViewport().addChild(this);
    }

    /**
     *  Returns the viewport name taken from the element's attributes,
     *  or a generated one if none is set.
     */
    private static String getViewportName(DElement e)
    {
        embed_counter++;
        // Attribute 63 is tried first, then 50. Only when both are absent is a name generated; for
        // example the third lookup with neither gives "embed3".
        String vname = e.getAttribute(63);

        if (vname == null){
            vname = e.getAttribute(50);
            if (vname == null) {
                 vname = "embed" + embed_counter;
            }
        }
        return vname;
    }

    void setDefaultSize(int w, int h)
    {
        this.defaultWidth = w;
        this.defaultHeight = h;
    }

    public void dispose()
    {
        // The container is removed from its AWT parent before the references are cleared.
        if (container != null) {
            Container c = container.getParent();
            if (c != null)
                c.remove(container);
        }

        element = null;
        box = null;

        super.dispose();
    }

    //============================================================
    //  Impl ObjectPainter
    //============================================================

    public void setForeground(Color c) {}
    public void setBackground(Color c) {}
    public void setBorderVisible(boolean aDrawBorder) {}
    public void setFontHints(CSSAttribs css) {}

    public void setBox(ObjectBox box)
    {
        this.box = box;

        // Without a container there is nothing in the AWT tree to check.
        if (container != null){
            element.getPilot().getCSSLayout().docPane.checkAwtTree(box, container);
        }
    }

    public ObjectBox getBox()
    {
        return box;
    }

    public void setPainterSize(int w, int h)
    {
        // A container takes precedence. With no container, only an LPilot is resized, and any
        // other pilot is left unchanged.
        if (container != null) {
            container.setSize(w,h);
            return;
        }
        Pilot pilot = getPilot();
        if (pilot instanceof LPilot) {
            ((LPilot)pilot).setSize(w,h);
            return;
        }
    }

    public int getPrefWidth()
    {
        // Preferred size comes from the container, then from an LPilot, and falls back to the
        // default of 10 unless setDefaultSize changed it.
        if (container != null) {
            Dimension d = container.getPreferredSize();
            if (d != null) return d.width;
        }
        else {
            Pilot pilot = getPilot();
            if (pilot instanceof LPilot) {
                return ((LPilot)pilot).getWidth();
            }
        }
        return defaultWidth;
    }

    public int getPrefHeight()
    {
        if (container != null) {
            Dimension d = container.getPreferredSize();
            if (d != null) return d.height;
        }
        else {
            Pilot pilot = getPilot();
            if (pilot instanceof LPilot) {
                return ((LPilot)pilot).getHeight();
            }
        }
        return defaultHeight;
    }

    public void draw(Graphics g)
    {
        if (container != null) {
            // A visible container paints itself. While hidden, only a light gray outline is drawn,
            // for example 0,0,99,49 for a 100 by 50 container.
            if (container.isVisible()) return;
            g.setColor(Color.lightGray);
            Dimension d = container.getSize();
            g.drawRect(0,0,d.width-1,d.height-1);
        }
        else {
            Pilot pilot = getPilot();
            if (pilot instanceof LPilot) {
                 ((LPilot)pilot).paint(g);
            }
        }
    }

    public void setPilot(Pilot p)
    {
        // An LPilot is kept directly without super.setPilot, replacing any previous pilot. Other
        // pilots get a container the first time they yield a component.
        if (p instanceof LPilot) {
            if (pilot != null) removePilot();
            pilot = p;
        }
        else {
            super.setPilot(p);
            Component c = getPilotComponent();
            if (c!=null && container == null) {
                container = element.getPilot().getCSSLayout()
                        .docPane.createEmbeddedContainer(this, c);
            }
        }
    }

    public Container getContainer()
    {
        // With no container, the owning pilot's viewport container is returned instead.
        if (container == null) {
            return element.getPilot().getViewportContainer();
        }
        else return container;
    }

    public void onElementAttrChange(DElement elem, DAttr attr)
    {
        switch(attr.nameId){
            // Attributes 119 and 45 only mark the document changed and revalidate layout. Any
            // other change on an element with tag id 45 reloads it as an iframe.
            case 119:
            case 45:{
                // these attributes only need a relayout
                element.doc.mutate();
                element.doc.pilot.getCSSLayout().validateLayout();
                break;
            }
            default:{
                if (elem.tagId == 45){
                    DIFrameElement iframeElem = (DIFrameElement) elem;
                    ObjectPool objectPool = iframeElem.getPilot().objectPool;
                    objectPool.loadIFrame(iframeElem, this);
                }
            }
        }
    }

    public int getClientWidth()
    {
        // Requires a container; when none exists this throws NullPointerException, and the same
        // holds for getClientHeight.
        return container.getSize().width;
    }

    public int getClientHeight()
    {
        return container.getSize().height;
    }
}
