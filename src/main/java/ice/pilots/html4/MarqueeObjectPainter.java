/*
 * Scrolls a marquee element's inner text sideways inside its object box. setBox must run before
 * setPainterSize, because setBox reads the behavior, text, font metrics, size and color from the
 * parent box's DOM element, and setPainterSize uses those metrics. setPainterSize then records the
 * painted size and starts the animation. Each doit call moves the text one step and reposts itself
 * until the box is removed or a slide ends. draw paints the text at the current offset.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class MarqueeObjectPainter extends DocAction implements ObjectPainter {
    private final static long delay = 100;
    private final static int SCROLL = 0;
    private final static int ALTERNATE = 1;
    private final static int SLIDE = 2;
    private ThePilot pilot;
    private ObjectBox box;
    /**
     * behavior stays SCROLL (0) when the attribute is missing or names neither alternate nor
     * slide.
     */
    private int width, height, prefWidth, prefHeight, behavior = 0;
    private Font font;
    private FontMetrics fm;
    private Color textcolor;
    private String text;
    private boolean running = false;
    private boolean done = false;
    private int textLength = -1;
    private int _x;
    private int _y;
    /**
     * The step per tick: a negative value moves the text left, and ALTERNATE flips its sign at
     * each edge.
     */
    private int _dx = -4;

    MarqueeObjectPainter(DDocument doc) {
        super(doc);
    }

    private void init() {
        DElement marquee = (DElement) (box.parentBox.getDomNode());
        pilot = marquee.getPilot();
        String tmp = marquee.getAttribute("behavior");
        // The second spelling is consulted only when the first attribute is absent.
        if (tmp == null)
            tmp = marquee.getAttribute("behaviour");
        if (tmp != null) {
            if (tmp.equalsIgnoreCase("alternate")) {
                behavior = ALTERNATE;
            } else if (tmp.equalsIgnoreCase("slide")) {
                behavior = SLIDE;
            }
        }
        text = marquee.getInnerText();
        fm = box.css.getFontMetrics();
        prefHeight = box.css.height;
        prefWidth = box.css.width;
        textcolor = box.css.color;
        textLength = fm.stringWidth(text);
    }

    public int getPrefWidth() {
        return prefWidth;
    }

    public int getPrefHeight() {
        return prefHeight;
    }

    public void setPainterSize(int w, int h) {
        width = w;
        height = h;
        // The baseline sits max ascent plus leading plus one below the top, so the tallest glyphs
        // are not cut off.
        _y = fm.getMaxAscent() + fm.getLeading() + 1;
        // A slide starts at the right edge; the done check keeps a later resize from restarting a
        // finished slide.
        if (behavior == SLIDE && width != 0 && !done) {
            _x = width;
        }
        // The running flag keeps repeated resizes from posting a second animation loop.
        if (!running) {
            if (done)
                return;
            running = true;
            postToEventThread(delay);
        }
    }

    public void dispose() {
    }

    /* ObjectPainter interface */
    public void setBox(ObjectBox box) {
        this.box = box;
        if (box == null) { // box removed: stop the animation
            running = false;
            return;
        }
        init();
    }

    public ObjectBox getBox() {
        return box;
    }

    public void setForeground(Color c) {
    }

    public void setBackground(Color c) {
    }

    public void setBorderVisible(boolean aDrawBorder) {
    }

    public void setFontHints(CSSAttribs css) {
        font = css.getTestedFont(text);
    }

    public void draw(Graphics og) {
        // A child Graphics clips drawing to the painter size and leaves og's font and color
        // unchanged; finally disposes it even if drawing throws.
        Graphics g = og.create(0, 0, width, height);
        try {
            if (g.getFont() != font) {
                g.setFont(font);
            }
            g.setColor(textcolor);
            g.drawString(text, _x, _y);
        } finally {
            g.dispose();
        }
    }

    public void onElementAttrChange(DElement elem, DAttr attr) {
    }

    /* DocAction: advances the marquee by one step */
    protected void doit(DDocument doc) {
        _x = _x + _dx;
        if (behavior == ALTERNATE) {
            if (_dx < 0) {
                // Narrow text bounces between 0 and width minus textLength. With width 100 and
                // textLength 60, a step from 2 reaches -2, so _dx becomes 4 and _x returns to 2.
                if (textLength < width) {
                    if (_x < 0) {
                        _dx = -_dx;
                        _x = _x + _dx;
                    }
                } else {
                    if (_x + textLength < width) {
                        _dx = -_dx;
                        _x = _x + _dx;
                    }
                }
            } else {
                if (textLength < width) {
                    if (_x + textLength > width) {
                        _dx = -_dx;
                        _x = _x + _dx;
                    }
                } else {
                    if (_x > 0) {
                        _dx = -_dx;
                        _x = _x + _dx;
                    }
                }
            }
        } else if (behavior == SLIDE) {
            // With width 100 and textLength 150, the slide stops at x = -50, so the text's right
            // end meets the right edge.
            if (textLength < width) {
                if (_x <= 0) {
                    _x = 0;
                    done = true;
                }
            } else {
                if (_x + textLength <= width) {
                    _x = width - textLength;
                    done = true;
                }
            }
        } else {
            // Once the text is wholly past the left edge, it re-enters from the right.
            if (_x + textLength < 0) {
                _x = width;
            }
        }
        // No repost happens after setBox(null) clears running or after a slide sets done, so the
        // loop ends.
        if (running && !done) {
            if (box != null)
                box.reqRepaint();
            postToEventThread(delay);
        }
    }
    public int getClientWidth() { return width; }
    public int getClientHeight() { return height; }
}
