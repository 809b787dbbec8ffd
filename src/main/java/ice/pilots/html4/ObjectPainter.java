package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Paints a replaced element inside an ObjectBox: an image, a form control, a marquee, a scroll
 * panel or an embedded viewport. ObjectPool creates one painter per element and keeps it across
 * layouts; each layout binds it to the element's new ObjectBox with setBox. Painters that are AWT
 * components paint themselves and only draw a placeholder while hidden.
 */
public interface ObjectPainter {

    /** Binds the painter to its box; null detaches it, as for iframes, which have no box. */
    void setBox(ObjectBox box);

    /**
     * The print layout binds a painter only while this returns null, so a painter serving the
     * screen layout keeps its screen box.
     */
    ObjectBox getBox();

    /** Preferred width in pixels, used when the box has no width of its own. */
    int getPrefWidth();

    /** Preferred height in pixels, used when the box has no height of its own. */
    int getPrefHeight();

    /** Sets the size the layout gave the box. */
    void setPainterSize(int w, int h);

    /** Paints the object; g has its origin at the top left corner of the box. */
    void draw(Graphics g);

    /** Text color taken from the element's style. */
    void setForeground(Color c);

    /** Background color taken from the element's style. */
    void setBackground(Color c);

    /** Whether the control draws its own border; false when the style gives the box a border. */
    void setBorderVisible(boolean aDrawBorder);

    /** Font and other hints from the element's style. */
    void setFontHints(CSSAttribs css);

    /** Width inside the painter's own border and scroll bars. */
    int getClientWidth();

    /** Height inside the painter's own border and scroll bars. */
    int getClientHeight();

    /** Releases the painter once its element has left the document. */
    void dispose();

    /**
     * Called when an attribute of the element changes; the layout then does nothing more, so a
     * painter that does not handle the change itself has it laid out again, as this default does.
     */
    default void onElementAttrChange(DElement elem, DAttr attr) {
        // An element outside any document, or a document without a pilot, has no layout to redo,
        // so the change is dropped.
        DDocument doc = elem.getOwnerDDocument();
        if (doc == null || doc.pilot == null)
            return;
        // The document is marked as changed before the layout is validated again.
        doc.mutate();
        doc.pilot.getCSSLayout().validateLayout();
    }
}
