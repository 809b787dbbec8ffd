package ice.pilots.html4;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 * Paints the image of an img element or of an input of type image. The image comes from the
 * ObjectPool; while it loads, the box is laid out again once its size is known and repainted as
 * pixels arrive. A missing or broken image shows as a frame holding the alt text. A selected
 * image is covered with the layout's image selection color.
 */
class ImageObjectPainter implements ObjectPainter, ImageObserver {

    /** Attribute ids of alt and src. */
    private static final int ATTR_ALT = 8;
    private static final int ATTR_SRC = 102;

    /** Size of the frame shown for a broken image without alt text. */
    private static final int BROKEN_SIZE = 16;

    private Image image;
    private ObjectBox box;
    private DElement element;
    /** The src value the image was loaded from, to notice changes. */
    private String src;
    private int width, height;
    private Color foreground;
    private Color background;
    private boolean drawBorder = true;
    private FontMetrics fm;
    /** Set once the layout has been asked to use the image's real size. */
    private boolean sizeReported;

    /**
     * @param image the image to show; null when the element names none
     */
    ImageObjectPainter(Image image) {
        this.image = image;
    }

    public void setBox(ObjectBox box) {
        this.box = box;
        // A null box only clears the box; element and src keep their values.
        if (box == null)
            return;
        // The element is taken from the parent box's DOM node, and its src is kept so that
        // onElementAttrChange can detect a change.
        CSSBox parent = box.getParentBox();
        DNode n = parent != null ? parent.getDomNode() : null;
        if (n instanceof DElement) {
            element = (DElement) n;
            src = element.getAttribute(ATTR_SRC);
        }
        // Font metrics are taken from the box only when setFontHints has not already supplied
        // them.
        if (box.css != null && fm == null)
            fm = box.css.getFontMetrics();
    }

    public ObjectBox getBox() {
        return box;
    }

    /** True when there is no image to draw, or it failed to load. */
    private boolean isBroken() {
        Image img = image;
        if (img == null)
            return true;
        // checkImage only reads the load status; it does not start loading the image.
        int flags = Toolkit.getDefaultToolkit().checkImage(img, -1, -1, null);
        return (flags & (ERROR | ABORT)) != 0;
    }

    private String getAltText() {
        DElement e = element;
        return e != null ? e.getAttribute(ATTR_ALT) : null;
    }

    private int getZoom() {
        ObjectBox b = box;
        if (b != null && b.cssLayout != null)
            return b.cssLayout.getLayoutZoom();
        // 256 is zoom 1.0, used while there is no layout.
        return 256;
    }

    /**
     * Natural size of the object: the image size scaled by the layout zoom or, without a usable
     * image, the size of the alt text frame. While the image loads without alt text the size is 0.
     */
    private int naturalSize(boolean horizontal) {
        if (!isBroken()) {
            // Passing this as the observer means imageUpdate is called once a size that is still
            // unknown (-1) arrives.
            int s = horizontal ? image.getWidth(this) : image.getHeight(this);
            if (s >= 0)
                return (s * getZoom()) >> 8;
        }
        String alt = getAltText();
        if (alt != null && alt.length() > 0 && fm != null) {
            // The 6 and 4 leave room for the 3 px text inset and the frame that drawPlaceholder
            // draws. For example, alt text 50 px wide gives 56.
            return horizontal ? fm.stringWidth(alt) + 6 : fm.getHeight() + 4;
        }
        // Without alt text, a broken or absent image gets a 16 px frame, while a loading one gets
        // 0.
        if (image == null || isBroken())
            return BROKEN_SIZE;
        return 0;
    }

    /**
     * An explicit pixel size of the style wins. With only the other side given, the image keeps
     * its proportions.
     */
    private int prefSize(boolean horizontal) {
        CSSAttribs css = box != null ? box.css : null;
        if (css != null) {
            int own = horizontal ? css.width : css.height;
            int ownPercent = horizontal ? 0x100000 : 8;
            // Only a size of 0 or more without its percentage bit counts as a pixel size here.
            if (own >= 0 && (css.percentage_flag & ownPercent) == 0)
                return own;
            int other = horizontal ? css.height : css.width;
            int otherPercent = horizontal ? 8 : 0x100000;
            if (other >= 0 && (css.percentage_flag & otherPercent) == 0 && !isBroken()) {
                int w = image.getWidth(this);
                int h = image.getHeight(this);
                if (w > 0 && h > 0)
                    return horizontal ? other * w / h : other * h / w;
            }
        }
        return naturalSize(horizontal);
    }

    public int getPrefWidth() {
        return prefSize(true);
    }

    public int getPrefHeight() {
        return prefSize(false);
    }

    public void setPainterSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setForeground(Color c) {
        foreground = c;
    }

    public void setBackground(Color c) {
        background = c;
    }

    /** Whether the frame around a missing image is drawn. */
    public void setBorderVisible(boolean aDrawBorder) {
        drawBorder = aDrawBorder;
    }

    public void setFontHints(CSSAttribs css) {
        fm = css.getFontMetrics();
    }

    public void draw(Graphics og) {
        if (width <= 0 || height <= 0)
            return;
        // The copy is clipped to the box and is disposed in finally even if drawing throws.
        Graphics g = og.create(0, 0, width, height);
        try {
            if (!isBroken()) {
                g.drawImage(image, 0, 0, width, height, this);
            } else {
                drawPlaceholder(g);
            }
            ObjectBox b = box;
            DElement e = element;
            // The selection color is filled over the whole box, after the image or placeholder is
            // drawn.
            if (b != null && e != null && b.cssLayout != null
                && b.cssLayout.isSelection() && b.cssLayout.isInSelection(e)) {
                g.setColor(b.cssLayout.getImageSelectionColor());
                g.fillRect(0, 0, width, height);
            }
        } finally {
            g.dispose();
        }
    }

    private void drawPlaceholder(Graphics g) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        if (drawBorder) {
            g.setColor(Color.gray);
            // Using width - 1 and height - 1 keeps the right and bottom lines inside the clip.
            g.drawRect(0, 0, width - 1, height - 1);
        }
        String alt = getAltText();
        if (alt != null && alt.length() > 0 && fm != null) {
            g.setFont(fm.getFont());
            Color c = foreground;
            if (c == null && box != null && box.css != null)
                c = box.css.color;
            g.setColor(c != null ? c : Color.black);
            // The text baseline sits 2 px below the top plus the ascent, 3 px in from the left,
            // matching the sizes in naturalSize.
            g.drawString(alt, 3, 2 + fm.getAscent());
        }
    }

    public int getClientWidth() {
        return width;
    }

    public int getClientHeight() {
        return height;
    }

    public void dispose() {
        box = null;
        element = null;
        // Once image is null, imageUpdate's identity check fails, so later load events are
        // ignored.
        image = null;
    }

    /**
     * A new src loads the new image; a new alt only repaints. Other attributes, such as width,
     * height or usemap, lay the document out again.
     */
    public void onElementAttrChange(DElement elem, DAttr attr) {
        DDocument doc = elem.getOwnerDDocument();
        // Without a document or pilot the change is ignored, and src is not updated.
        if (doc == null || doc.pilot == null)
            return;
        String newSrc = elem.getAttribute(ATTR_SRC);
        // Removing src counts as a change, and so does adding one.
        boolean srcChanged = newSrc == null ? src != null : !newSrc.equals(src);
        if (srcChanged) {
            src = newSrc;
            image = newSrc != null ? doc.pilot.objectPool.loadImage(doc.resolveUrl(newSrc)) : null;
            // The new image must report its own size, so the size flag is reset.
            sizeReported = false;
            reflow();
            return;
        }
        // An alt change matters only while the placeholder shows. A null attr falls through to the
        // full relayout.
        if (attr != null && attr.nameId == ATTR_ALT) {
            if (isBroken())
                reflow();
            return;
        }
        doc.mutate();
        doc.pilot.getCSSLayout().validateLayout();
    }

    private void reflow() {
        ObjectBox b = box;
        if (b != null) {
            b.invalidate();
            b.reqReflow();
            b.reqRepaint();
        }
    }

    /**
     * Lays the box out again when the image size becomes known or the image fails, and repaints
     * as pixels and frames arrive. Animation stops after the first frame when the layout has it
     * turned off.
     */
    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        ObjectBox b = box;
        // Returning false tells AWT to stop sending updates for an image that was replaced or for
        // a disposed painter.
        if (img != image || b == null)
            return false;
        if ((flags & (ERROR | ABORT)) != 0) {
            reflow();
            return false;
        }
        // The box is laid out again only once per image, when both sides are first known.
        if (!sizeReported && (flags & (WIDTH | HEIGHT)) != 0
            && img.getWidth(null) >= 0 && img.getHeight(null) >= 0) {
            sizeReported = true;
            b.invalidate();
            b.reqReflow();
        }
        if ((flags & (SOMEBITS | FRAMEBITS | ALLBITS)) != 0)
            b.reqRepaint();
        // Once ALLBITS arrives the image is complete and needs no more updates.
        if ((flags & ALLBITS) != 0)
            return false;
        // Returning false after a frame stops the animation on that frame.
        if ((flags & FRAMEBITS) != 0 && b.cssLayout != null && !b.cssLayout.doImageAnimation)
            return false;
        return true;
    }
}
