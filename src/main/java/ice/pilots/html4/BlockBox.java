package ice.pilots.html4;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Box of a block-level element. Its children are laid out top to bottom within its width:
 * block-level children (blocks, tables) one below the other, and each run of inline-level
 * children (text, inline boxes, replaced objects, float placeholders) broken into lines around
 * the floats held by the FloatManager.
 * <p>
 * Coordinates: ox/oy place the border box in the parent; lines and block children are in this
 * box's coordinates. The parent sets ox to its content left and oy below the top margin before
 * calling layout(); layout() adds the left margin, and advances the FloatManager by exactly the
 * height it ends with.
 * <p>
 * Inline content is measured along one unbroken line per block (the "flattened" position F):
 * F 0 is the left of the first line, the first child starts at text_indent, and an inline
 * child's ox is its F offset from the start of its parent's content. A line covers an F range.
 */
class BlockBox extends CSSBox {

    /** Style value meaning "auto" or "not set". */
    static final int AUTO = -123456;

    /** text-align values. */
    static final int ALIGN_CENTER = 2;
    static final int ALIGN_RIGHT = 3;

    /** vertical-align values understood by LineBox. */
    static final int VALIGN_BASELINE = 140;

    /** Children, linked through next. */
    CSSBox first;
    CSSBox last;

    /** Outside list marker, set by CSSMatcher; painted left of the first line. */
    BlockBox markerBefore;

    /** Left margin applied by the last layout. */
    int usedMarginLeft;

    /** True when the last layout used a FloatManager of this box's own. */
    private boolean floatRoot;

    /** Floats laid out by this box's own FloatManager, painted by this box. */
    private FloatPainter ownFloats;

    /** Lines of the last layout, top to bottom. */
    private Line[] lines;
    private int numLines;

    /** Anonymous table that holds stray table parts added last. */
    private TableBox anonTable;

    BlockBox(DElement e, CSSAttribs css, CSSLayout cssLayout, byte dynamic) {
        super(e, css, cssLayout);
        this.dynamic = dynamic;
    }

    int getType() {
        return BOX_BLOCK;
    }

    DNode getDomNode() {
        return element;
    }

    CSSBox getFirstChild() {
        return first;
    }

    CSSBox getLast() {
        return last;
    }

    // ------------------------------------------------------------------
    // tree
    // ------------------------------------------------------------------

    /**
     * Appends a child. Table rows, row groups and columns are put into an anonymous table first.
     * Returns this box.
     */
    CSSBox addChild(CSSBox child) {
        child = InlineBox.actual(child);
        if (child instanceof TableRowGroupBox || child instanceof TableRowBox
            || child instanceof TableColBox) {
            // Consecutive stray table parts share one anonymous table; once any other child has
            // been added, anonTable is no longer last and the next part starts a new table.
            if (anonTable == null || anonTable != last) {
                // The anonymous table copies the child's style as its base, with only display
                // replaced.
                CSSAttribs a = new CSSAttribs(cssLayout.sdata, child.css);
                a.display = 46;
                anonTable = new TableBox(null, a, cssLayout);
                link(anonTable);
            }
            anonTable.addChild(child);
            return this;
        }
        link(child);
        return this;
    }

    private void link(CSSBox child) {
        // next is cleared so that a box taken from another list does not bring its old siblings
        // along.
        child.next = null;
        if (first == null) {
            first = last = child;
        } else {
            last.next = child;
            last = child;
        }
        child.setParentBox(this);
    }

    /** Puts box b where old was in the child list. */
    void replaceChild(CSSBox old, CSSBox b) {
        CSSBox prev = null;
        // Does nothing when old is not a child. old keeps its parent box; only its next is
        // cleared.
        for (CSSBox c = first; c != null; prev = c, c = c.next) {
            if (c == old) {
                b.next = old.next;
                if (prev == null) {
                    first = b;
                } else {
                    prev.next = b;
                }
                if (last == old) {
                    last = b;
                }
                old.next = null;
                b.setParentBox(this);
                return;
            }
        }
    }

    void dispose() {
        CSSBox bn;
        // The successor is taken first, so the walk does not depend on what the child's dispose
        // leaves in its next field.
        for (CSSBox b = first; b != null; b = bn) {
            bn = b.next;
            b.dispose();
        }
        first = last = null;
        if (markerBefore != null) {
            markerBefore.dispose();
            markerBefore = null;
        }
        // The element's link is cleared only when it points at this box; a link to a newer box is
        // kept.
        if (element != null && element.hack_box == this) {
            element.hack_box = null;
        }
        ownFloats = null;
        lines = null;
        numLines = 0;
        anonTable = null;
        super.dispose();
    }

    void propagateVisibility(short visibility, boolean self) {
        if (css == null) {
            return;
        }
        // With self false the children get the visibility without this box taking it; with self
        // true they follow only when setVisibility returns true. Children without a style are
        // skipped.
        if (!self || setVisibility(visibility)) {
            for (CSSBox c = first; c != null; c = c.next) {
                if (c.css != null) {
                    c.propagateVisibility(visibility, true);
                }
            }
            if (markerBefore != null) {
                markerBefore.propagateVisibility(visibility, true);
            }
        }
    }

    static boolean isBlockLevel(CSSBox c) {
        return c.getType() == BOX_BLOCK;
    }

    // ------------------------------------------------------------------
    // dynamic styles
    // ------------------------------------------------------------------

    void applyDynamicStyle(int eventId) {
        switchDynamicStyle(this, dynamicSlot(eventId));
        super.applyDynamicStyle(eventId);
    }

    /**
     * Slot of CSSLayout.dynamicStyles for an event: 1 hover (over, up), 2 active (down),
     * 3 focus, 0 the normal style (out, blur).
     */
    static int dynamicSlot(int eventId) {
        switch (eventId) {
            case 5:
            case 4:
                return 1;
            case 3:
                return 2;
            case 21:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Gives box b (and the boxes under it that follow its dynamic styles) the style of the slot,
     * falling back from active to hover to the normal style. A change of size or spacing
     * requests a reflow, anything else a repaint.
     */
    static void switchDynamicStyle(CSSBox b, int slot) {
        if (b.dynamic <= 0 || b.cssLayout == null) {
            return;
        }
        CSSAttribs[] atrs = (CSSAttribs[]) b.cssLayout.dynamicStyles.get(b.getDomNode());
        if (atrs == null) {
            return;
        }
        CSSAttribs c = null;
        // Falls back from active (2) to hover (1) to normal (0); focus (3) goes straight to
        // normal. Slots past the end of atrs are skipped: with two entries, slot 2 uses atrs[1].
        for (int s = slot; s > 0 && c == null; s = (s == 3) ? 0 : s - 1) {
            if (s < atrs.length) {
                c = atrs[s];
            }
        }
        // When no dynamic slot has a style the normal one is used; if that is null as well,
        // nothing changes.
        if (c == null) {
            c = atrs[0];
        }
        CSSAttribs old = b.css;
        if (c == null || c == old) {
            return;
        }
        b.css = c;
        // An image is loaded only when the new style names one by URL and does not hold a loaded
        // Image yet.
        if (!(c.background_image instanceof java.awt.Image) && c.background_image_url != null
            && b.cssLayout.doc != null) {
            b.loadBackgroundImage(b.cssLayout.doc);
        }
        // Objects take this box's new style object itself and recolor their painters; a float
        // passes the switch on to the block it wraps.
        for (CSSBox ch = b.getFirstChild(); ch != null; ch = ch.next) {
            if (ch instanceof ObjectBox) {
                ch.css = c;
                ((ObjectBox) ch).updatePainterColors();
            } else if (ch instanceof FloatBox) {
                switchDynamicStyle(((FloatBox) ch).getBlock(), slot);
            } else {
                switchDynamicStyle(ch, slot);
            }
        }
        // Only a change in one of the geometry fields costs a reflow. The first switch (old null)
        // only repaints.
        if (old != null && geometryDiffers(old, c)) {
            b.invalidate();
            b.reqReflow();
        } else {
            b.reqRepaint();
        }
    }

    private static boolean geometryDiffers(CSSAttribs a, CSSAttribs b) {
        return a.font_size != b.font_size || a.line_height != b.line_height
            || a.display != b.display || a.width != b.width || a.height != b.height
            || a.text_indent != b.text_indent
            || a.margin_left != b.margin_left || a.margin_right != b.margin_right
            || a.margin_top != b.margin_top || a.margin_bottom != b.margin_bottom
            || a.padding_left != b.padding_left || a.padding_right != b.padding_right
            || a.padding_top != b.padding_top || a.padding_bottom != b.padding_bottom
            || a.border_left_width != b.border_left_width
            || a.border_right_width != b.border_right_width
            || a.border_top_width != b.border_top_width
            || a.border_bottom_width != b.border_bottom_width;
    }

    // ------------------------------------------------------------------
    // lengths
    // ------------------------------------------------------------------

    /** A margin or offset in pixels: auto counts as 0, a percentage is taken of base. */
    static int length(int v, int flags, int bit, int base) {
        if (v == AUTO) {
            return 0;
        }
        if ((flags & bit) != 0) {
            // Percentages of an unknown or zero base are 0; otherwise they truncate, e.g. 15% of
            // 250 gives 37.
            return base > 0 ? v * base / 100 : 0;
        }
        return v;
    }

    static int marginLeft(CSSAttribs c, int base) {
        return length(c.margin_left, c.percentage_flag, 128, base);
    }

    static int marginRight(CSSAttribs c, int base) {
        return length(c.margin_right, c.percentage_flag, 256, base);
    }

    static int marginTop(CSSAttribs c, int base) {
        return length(c.margin_top, c.percentage_flag, 32, base);
    }

    static int marginBottom(CSSAttribs c, int base) {
        return length(c.margin_bottom, c.percentage_flag, 64, base);
    }

    /** Left plus right border and padding. */
    static int hEdges(CSSAttribs c) {
        return c.border_left_width + c.padding_left + c.padding_right + c.border_right_width;
    }

    /** The shared break scratch array of the layout, grown to hold n entries. */
    static int[] breakBuffer(CSSLayout l, int n) {
        // Without a layout a fresh array comes back on every call.
        if (l == null) {
            return new int[n];
        }
        int[] b = l.breaks;
        if (b == null || b.length < n) {
            // Grows to at least twice the old length, so repeated small growth does not reallocate
            // every time. Old contents are not kept, and callers must be done with the array
            // before the next call.
            b = new int[Math.max(n, b == null ? 0 : b.length * 2)];
            l.breaks = b;
        }
        return b;
    }

    static boolean isPre(TextBox t) {
        DNode n = t.getDomNode();
        return n instanceof DTextNode && ((DTextNode) n).isPre;
    }

    /**
     * Whether the text ends in white space. A line may break there, before what follows the
     * text, although the text node records no break at its end.
     */
    static boolean endsWithWhite(TextBox t) {
        char[] tx = t.getText();
        if (tx == null || tx.length == 0) {
            return false;
        }
        char c = tx[tx.length - 1];
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }

    /** Text that neither prints nor takes a line: empty, outside pre. */
    static boolean isBlankText(CSSBox c) {
        return c instanceof TextBox && ((TextBox) c).isEmpty() && !isPre((TextBox) c);
    }

    // ------------------------------------------------------------------
    // min/max widths
    // ------------------------------------------------------------------

    /**
     * Computes minWidth (the widest unbreakable piece) and maxWidth (the width without any
     * optional line breaks), border and padding included, margins not. The values are kept
     * until invalidate() clears minWidth; they are at least 1 once computed.
     */
    void calcMinMaxWidths() {
        // minWidth 0 marks "not computed"; setMinMax keeps a computed value at least 1, so it is
        // never taken for that.
        if (minWidth > 0) {
            return;
        }
        if (css == null) {
            minWidth = maxWidth = 1;
            return;
        }
        MinMax mm = contentMinMax();
        int pb = hEdges(css);
        int cmin = mm.min;
        int cmax = mm.max;
        // A fixed pixel width pins both values; a percentage width (the same flag computeWidth
        // reads) is left to the content, because its base is not known here.
        if (css.width != AUTO && (css.percentage_flag & 0x100000) == 0) {
            cmin = cmax = css.width;
        }
        setMinMax(cmin + pb, cmax + pb);
    }

    final void setMinMax(int min, int max) {
        minWidth = Math.max(1, min);
        maxWidth = Math.max(minWidth, max);
    }

    /** Min/max of the content of this box, without its border and padding. */
    final MinMax contentMinMax() {
        MinMax mm = new MinMax();
        // A negative indent adds nothing; a positive one widens the first line.
        int indent = Math.max(0, css.text_indent);
        mm.add(indent, indent);
        for (CSSBox c = first; c != null; c = c.next) {
            if (isBlockLevel(c)) {
                // A block child ends the current line. Its margins count, but percentage margins
                // count as 0 because the base is unknown.
                mm.forced();
                c.calcMinMaxWidths();
                CSSAttribs cc = c.css;
                int hm = 0;
                if (cc != null) {
                    hm = marginLeft(cc, 0) + marginRight(cc, 0);
                }
                mm.block(c.minWidth + hm, c.maxWidth + hm);
            } else {
                minMaxInline(cssLayout, c, mm);
            }
        }
        mm.finish();
        return mm;
    }

    /** Running min/max computation over inline content. */
    static final class MinMax {
        /**
         * Example: text 20 wide, a break, then 30 more, then a forced break: seg peaks at 30 and
         * line at 50, so min 30 and max 50.
         */
        int min;
        int max;
        /** Width since the last break opportunity. */
        int seg;
        /** Width since the last forced break. */
        int line;
        int floatMin;

        void add(int wMin, int wMax) {
            seg += wMin;
            line += wMax;
        }

        void breakHere() {
            if (seg > min) {
                min = seg;
            }
            seg = 0;
        }

        void forced() {
            breakHere();
            if (line > max) {
                max = line;
            }
            line = 0;
        }

        /**
         * The caller ends the line with forced() first, so a block only raises min and max and
         * leaves seg and line at 0.
         */
        void block(int bMin, int bMax) {
            if (bMin > min) {
                min = bMin;
            }
            if (bMax > max) {
                max = bMax;
            }
        }

        void finish() {
            // Float widths were added only to line, so they count toward max; toward min, only the
            // widest float counts.
            forced();
            if (floatMin > min) {
                min = floatMin;
            }
            // max is never below min.
            if (min > max) {
                max = min;
            }
        }
    }

    /** Adds inline-level box c, and what it holds, to mm. */
    static void minMaxInline(CSSLayout l, CSSBox c, MinMax mm) {
        // Buttons, objects and bullets cannot be broken, so each adds its min and max as one
        // piece.
        if (c instanceof ButtonBox || c instanceof ObjectBox || c instanceof BulletBox) {
            c.calcMinMaxWidths();
            mm.add(c.minWidth, c.maxWidth);
        } else if (c instanceof InlineBox) {
            CSSAttribs s = c.css;
            // Percentage margins count as 0 here; the edges join the text around them, with no
            // break between.
            int lead = marginLeft(s, 0) + s.border_left_width + s.padding_left;
            int trail = s.padding_right + s.border_right_width + marginRight(s, 0);
            mm.add(lead, lead);
            for (CSSBox k = ((InlineBox) c).first; k != null; k = k.next) {
                if (isBlockLevel(k)) {
                    // A block inside an inline box breaks the line; the inline box's trailing edge
                    // starts the line after it.
                    mm.forced();
                    k.calcMinMaxWidths();
                    mm.block(k.minWidth, k.maxWidth);
                } else {
                    minMaxInline(l, k, mm);
                }
            }
            mm.add(trail, trail);
        } else if (c instanceof TextBox) {
            TextBox t = (TextBox) c;
            int n = t.calcBreaks();
            int tw = t.totalWidth;
            int prev = 0;
            if (n > 0) {
                int[] buf = breakBuffer(l, n);
                t.getBreaks(buf, 0);
                boolean pre = isPre(t);
                for (int i = 0; i < n; i++) {
                    int b = buf[i];
                    int a = Math.abs(b);
                    // Break offsets are measured into the text and are negative when forced. An
                    // offset that is not past the previous one is skipped, and in pre text only
                    // forced breaks count. Example: breaks {30, -50} in text 80 wide add 30,
                    // break, 20, forced break, then 30.
                    if (a <= prev || (b >= 0 && pre)) {
                        continue;
                    }
                    mm.add(a - prev, a - prev);
                    prev = a;
                    if (b < 0) {
                        mm.forced();
                    } else {
                        mm.breakHere();
                    }
                }
            }
            mm.add(tw - prev, tw - prev);
            // Trailing white space ends the segment, so the next item starts a new one.
            if (tw > prev && !isPre(t) && endsWithWhite(t)) {
                mm.breakHere();
            }
        } else if (c instanceof BreakBox) {
            mm.forced();
        } else if (c instanceof FloatBox) {
            c.calcMinMaxWidths();
            if (c.minWidth > mm.floatMin) {
                mm.floatMin = c.minWidth;
            }
            // A float widens the line but never a segment: it can always move out of the text's
            // way.
            mm.line += c.maxWidth;
        } else {
            c.calcMinMaxWidths();
            mm.add(c.minWidth, c.maxWidth);
        }
    }

    // ------------------------------------------------------------------
    // layout
    // ------------------------------------------------------------------

    /**
     * Sets width (border box) and usedMarginLeft for the available width. An auto width fills
     * the room left by the margins; a set width with both margins auto is centered.
     */
    final void computeWidth(int availW) {
        CSSAttribs c = css;
        int pb = hEdges(c);
        boolean autoL = c.margin_left == AUTO;
        boolean autoR = c.margin_right == AUTO;
        int ml = marginLeft(c, availW);
        int mr = marginRight(c, availW);
        int w;
        if (c.width != AUTO) {
            if ((c.percentage_flag & 0x100000) != 0) {
                // A percentage width is taken of availW and then gets border and padding: 50% of
                // 400 with 10 on each side gives 200 + 20 = 220.
                w = c.width * Math.max(availW, 0) / 100 + pb;
            } else {
                w = c.width + pb;
            }
            // Centering happens only when the box is narrower than availW; otherwise the auto
            // margins stay 0.
            if (autoL && autoR && availW > w) {
                ml = (availW - w) / 2;
            }
        } else {
            // Auto width: availW 500 with margins 20 and 30 gives 450. It never drops below border
            // plus padding, even if the box then overflows.
            w = availW - ml - mr;
            if (w < pb) {
                w = pb;
            }
        }
        width = w;
        usedMarginLeft = ml;
    }

    /**
     * Lays this box out in its parent's content width, with floats kept by m; the content
     * height is what percentage heights refer to, or -1 when unknown.
     */
    void layout(int parentContentWidth, int parentContentHeight, FloatManager m) {
        if (css == null) {
            return;
        }
        computeWidth(parentContentWidth);
        int ml = usedMarginLeft;
        // ox comes in as the parent's content left and gets the margin added here, so ox must be
        // reset before each call.
        ox += ml;
        // This box keeps no floats of its own; they go to the float root above it.
        floatRoot = false;
        ownFloats = null;
        // Room right of the border box. Example: parent 600, margin 20, width 500 give 80. m is
        // narrowed to the border box for layoutInside and restored right after.
        int right = parentContentWidth - ml - width;
        m.translate(ml, -right);
        layoutInside(parentContentHeight, m);
        m.translate(-ml, right);
    }

    /**
     * Lays this box out as a block formatting context of its own (floats, inline buttons,
     * markers): width from availW, floats kept and painted by this box, height including them.
     * ox and oy are left to the caller.
     */
    void layoutRoot(int availW, int availH) {
        if (css == null) {
            return;
        }
        computeWidth(availW);
        layoutOwnFlow(availH);
    }

    /** Lays out the content at the current width with a FloatManager of this box. */
    final void layoutOwnFlow(int availH) {
        FloatManager m = new FloatManager(0, width);
        floatRoot = true;
        layoutInside(availH, m);
        // Adds the distance m.skipTill(width) returns, so floats hanging below the content
        // lengthen the box.
        height += m.skipTill(width);
        CSSBox f = m.getFirstFloater();
        ownFloats = null;
        if (f != null) {
            ownFloats = new FloatPainter();
            ownFloats.add(f);
        }
    }

    /**
     * Lays out the content inside the border box of the current width: m's anchors are the
     * border box edges and its cursor the top of the box on entry. Sets height and leaves m
     * advanced by it.
     */
    final void layoutInside(int availH, FloatManager m) {
        CSSAttribs c = css;
        int bl = c.border_left_width + c.padding_left;
        int br = c.border_right_width + c.padding_right;
        int top = c.border_top_width + c.padding_top;
        int bottom = c.padding_bottom + c.border_bottom_width;
        // Never negative, even when border and padding are wider than the box.
        int cw = Math.max(0, width - bl - br);

        // height given to children for their percentages
        int sh = -1;
        if (c.height != AUTO) {
            if ((c.percentage_flag & 8) != 0) {
                if (availH > 0) {
                    // A percentage height without a known base stays -1 and is treated as auto;
                    // 50% of 600 gives 300.
                    sh = c.height * availH / 100;
                }
            } else {
                sh = c.height;
            }
        }
        int ch = sh;
        if (ch < 0 && availH > 0 && (parentBox == null || isBodyElement())) {
            // The page and its body pass on the viewport height, so that percentage heights
            // inside them refer to the window.
            ch = availH - top - bottom - marginTop(c, 0) - marginBottom(c, 0);
        }

        numLines = 0;
        lines = null;
        // m is narrowed to the content box for the children and widened back at the end; each
        // translate must be matched by its inverse.
        m.translate(bl, -br);
        m.advance(top);
        int y = top;
        // Bottom margin of the last block child, held back so that it can collapse with the top
        // margin of the next block, or be added at the end.
        int pending = 0;
        // A negative text-indent starts F left of 0. flatten applies a positive indent to the
        // first run.
        int flat = Math.min(0, c.text_indent);
        boolean firstRun = true;
        CSSBox k = first;
        while (k != null) {
            if (isBlockLevel(k)) {
                CSSAttribs kc = k.css;
                int mt = marginTop(kc, cw);
                int mb = marginBottom(kc, cw);
                // The held bottom margin and this top margin collapse before clearance is added.
                int gap = collapse(pending, mt);
                y += gap;
                m.advance(gap);
                y += clear(m, kc.do_floats);
                // A block child starts at the content left; its own layout adds its margin.
                k.ox = bl;
                k.oy = y;
                k.layout(cw, ch, m);
                if (k instanceof TableBox) {
                    alignTable((TableBox) k, bl, cw);
                }
                y += k.height;
                pending = mb;
                k = k.next;
            } else {
                Run r = flatten(k, flat, firstRun, cw, ch);
                // A run of blank text only does not release the held margin, so that margin still
                // collapses with the next block's top margin.
                if (!r.blank && pending != 0) {
                    y += pending;
                    m.advance(pending);
                    pending = 0;
                }
                y = layoutRun(r, y, bl, cw, ch, m, firstRun);
                // F carries on from run to run, so all lines and inline ranges of the block share
                // one axis.
                flat = r.fEnd;
                firstRun = false;
                k = r.next;
            }
        }
        if (pending != 0) {
            y += pending;
            m.advance(pending);
        }
        int contentH = y - top;
        // A set height taller than the content pads the box and moves m down by the difference;
        // taller content is not cut to a set height.
        if (sh > contentH) {
            m.advance(sh - contentH);
            contentH = sh;
        }
        m.advance(bottom);
        height = top + contentH + bottom;
        m.translate(-bl, br);

        // The marker is placed after the lines exist, because it aligns with the first baseline.
        if (markerBefore != null) {
            layoutMarker(bl);
        }
    }

    private boolean isBodyElement() {
        return element != null && element.getNameId() == 13;
    }

    /**
     * Moves m below the floats that clear bits 4 (left) and 8 (right) of a style's do_floats
     * name; returns how far.
     */
    private static int clear(FloatManager m, int doFloats) {
        boolean left = (doFloats & 4) != 0;
        boolean right = (doFloats & 8) != 0;
        // Clearing both sides moves below all floats.
        if (left && right) {
            return m.skipTill(0);
        }
        if (left) {
            return m.clearLeft();
        }
        if (right) {
            return m.clearRight();
        }
        return 0;
    }

    /** Vertical margins between siblings collapse to the larger one (or the sum across signs). */
    private static int collapse(int a, int b) {
        // 20 and 30 give 30; -10 and -25 give -25; 20 and -5 give 15.
        if (a >= 0 && b >= 0) {
            return Math.max(a, b);
        }
        if (a < 0 && b < 0) {
            return Math.min(a, b);
        }
        return a + b;
    }

    /**
     * A table without auto margins follows the alignment of the text around it, as tables
     * inside CENTER or align="center" do.
     */
    private void alignTable(TableBox t, int bl, int cw) {
        int a = css.text_align;
        if ((a != ALIGN_CENTER && a != ALIGN_RIGHT)
            || t.css.margin_left == AUTO || t.css.margin_right == AUTO) {
            return;
        }
        // Room right of the table in the content box. Content 600 wide from bl 10, a table at 10
        // and 400 wide: free 200, centering adds 100.
        int free = bl + cw - (t.ox + t.width);
        if (free > 0) {
            t.ox += (a == ALIGN_CENTER) ? free / 2 : free;
        }
    }

    /** Puts the outside marker left of the content, on the baseline of the first line. */
    private void layoutMarker(int contentLeft) {
        BlockBox mb = markerBefore;
        if (mb.css == null) {
            return;
        }
        mb.calcMinMaxWidths();
        // Laid out at its max width, so the marker text never wraps.
        mb.layoutRoot(mb.maxWidth, -1);
        // Text markers keep half the font size clear of the content; bullets are placed right up
        // against it.
        int gap = (mb.first instanceof BulletBox) ? 0 : css.font_size / 2;
        // ox goes negative, which puts the marker left of the content and usually outside this
        // box.
        mb.ox = contentLeft - mb.width - gap;
        mb.oy = firstBaseline() - mb.firstBaseline();
    }

    /** y of the first baseline in this box, or its height if it has no line. */
    int firstBaseline() {
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < numLines; i++) {
            Line l = lines[i];
            // Lines of height 0 have no baseline and are passed over.
            if (l.h > 0) {
                best = l.y + l.base;
                break;
            }
        }
        // Only the first block child is looked at; its baseline is used when the block starts, and
        // its baseline lies, above the first line's.
        for (CSSBox c = first; c != null; c = c.next) {
            if (c instanceof BlockBox) {
                int b = c.oy + ((BlockBox) c).firstBaseline();
                if (c.oy < best && b < best) {
                    best = b;
                }
                break;
            }
        }
        // With no line and no block baseline, the bottom of the box stands in for the baseline.
        return best == Integer.MAX_VALUE ? height : best;
    }

    /** Moves the content of this box down by dy (vertical alignment in table cells). */
    void shiftContent(int dy) {
        for (int i = 0; i < numLines; i++) {
            lines[i].y += dy;
        }
        for (CSSBox c = first; c != null; c = c.next) {
            // Float placeholders stay where they are; the floats this box lays out itself are
            // moved through ownFloats below.
            if (!(c instanceof FloatBox)) {
                c.oy += dy;
            }
        }
        if (markerBefore != null) {
            markerBefore.oy += dy;
        }
        if (ownFloats != null) {
            for (CSSBox f = ownFloats.getFirst(); f != null; f = f.next) {
                f.oy += dy;
            }
        }
    }

    /**
     * The box whose coordinates the floats laid out in this box are kept in: this box or the
     * nearest ancestor block that had a FloatManager of its own.
     */
    BlockBox getFloatRoot() {
        BlockBox b = this;
        while (true) {
            CSSBox p = b.parentBox;
            // Stops at this box when it had its own FloatManager, has no parent, sits in a
            // ScrollBox, or is a PositionedBox with a position other than 125.
            if (p == null || b.floatRoot || p instanceof ScrollBox
                || (b instanceof PositionedBox && b.css != null && b.css.position != 125)) {
                return b;
            }
            // Inline ancestors are skipped; only a block can be the root.
            while (p != null && !(p instanceof BlockBox)) {
                p = p.parentBox;
            }
            if (p == null) {
                return b;
            }
            b = (BlockBox) p;
        }
    }

    /** Whether floats laid out in this box keep its own coordinates (see FloatBox). */
    final boolean hasOwnFloatSpace() {
        return floatRoot;
    }

    // ------------------------------------------------------------------
    // inline runs
    // ------------------------------------------------------------------

    /** Inline content between two block-level children, flattened. */
    static final class Run {
        /** Leaf boxes (text, objects, buttons, bullets, breaks, float placeholders). */
        CSSBox[] item = new CSSBox[8];
        /**
         * The item arrays run in parallel and are always grown together; start and end are each
         * item's F range.
         */
        int[] start = new int[8];
        int[] end = new int[8];
        /** F after the inline boxes that close right after the item. */
        int[] closeEnd = new int[8];
        /**
         * One flag per item, so that each float is laid out once even when its line is chosen
         * again.
         */
        boolean[] placed;
        int n;

        /** Break opportunities, in F order: position, item, forced. */
        int[] bpos = new int[16];
        int[] bitem = new int[16];
        boolean[] bforced = new boolean[16];
        int nb;
        /**
         * Cursor into the breaks. It only moves forward, so lines must be chosen in order, top to
         * bottom.
         */
        private int bc;

        /** Inline boxes, in tree order, with their margin-box F range and item range. */
        InlineBox[] span = new InlineBox[4];
        int[] sStart = new int[4];
        int[] sEnd = new int[4];
        int[] sFirst = new int[4];
        /**
         * sLast is exclusive: span j holds items sFirst..sLast-1, and sFirst == sLast means an
         * empty span.
         */
        int[] sLast = new int[4];
        int ns;

        int fStart;
        int fEnd;
        /** Running F while flattening. */
        int f;
        boolean blank = true;
        boolean relative;
        /** First child after the run. */
        CSSBox next;

        int addItem(CSSBox b, int s, int e) {
            if (n == item.length) {
                // Doubling keeps growth amortized; item, start, end and closeEnd stay the same
                // length.
                int l = n * 2;
                item = (CSSBox[]) grow(item, new CSSBox[l], n);
                start = grow(start, l);
                end = grow(end, l);
                closeEnd = grow(closeEnd, l);
            }
            item[n] = b;
            start[n] = s;
            end[n] = e;
            closeEnd[n] = e;
            return n++;
        }

        void addBreak(int pos, int k, boolean forced) {
            if (nb == bpos.length) {
                int l = nb * 2;
                bpos = grow(bpos, l);
                bitem = grow(bitem, l);
                boolean[] t = new boolean[l];
                System.arraycopy(bforced, 0, t, 0, nb);
                bforced = t;
            }
            bpos[nb] = pos;
            bitem[nb] = k;
            bforced[nb] = forced;
            nb++;
        }

        int addSpan(InlineBox b, int s) {
            if (ns == span.length) {
                int l = ns * 2;
                span = (InlineBox[]) grow(span, new InlineBox[l], ns);
                sStart = grow(sStart, l);
                sEnd = grow(sEnd, l);
                sFirst = grow(sFirst, l);
                sLast = grow(sLast, l);
            }
            span[ns] = b;
            sStart[ns] = s;
            sEnd[ns] = s;
            sFirst[ns] = n;
            sLast[ns] = n;
            return ns++;
        }

        private static int[] grow(int[] a, int l) {
            int[] t = new int[l];
            System.arraycopy(a, 0, t, 0, a.length);
            return t;
        }

        private static Object[] grow(Object[] a, Object[] t, int n) {
            System.arraycopy(a, 0, t, 0, n);
            return t;
        }

        /** Whether break j lies after the line start (item si at position sp). */
        private boolean after(int j, int si, int sp) {
            int k = bitem[j];
            if (k != si) {
                return k > si;
            }
            // In the line's first item, every break counts when the line starts at or before the
            // item start; otherwise only those beyond sp count.
            return start[si] >= sp || bpos[j] > sp;
        }

        /**
         * Chooses where a line starting at (si, sp) ends: the last break within limit, a forced
         * break, or the first break beyond when nothing fits. Returns -1 for the end of the run.
         */
        int chooseBreak(int si, int sp, int limit) {
            // Skips the breaks at or before the line start.
            int j = bc;
            while (j < nb && !after(j, si, sp)) {
                j++;
            }
            bc = j;
            int chosen = -1;
            for (; j < nb; j++) {
                if (bpos[j] > limit) {
                    break;
                }
                chosen = j;
                if (bforced[j]) {
                    return j;
                }
            }
            // When everything left fits, the line runs to the end of the run.
            if (j >= nb && fEnd <= limit) {
                return -1;
            }
            if (chosen >= 0) {
                return chosen;
            }
            // When nothing fits, the first break beyond the limit is taken, so an overlong word
            // gets a line of its own and overflows.
            return j < nb ? j : -1;
        }
    }

    /**
     * Flattens the inline-level children from c up to the next block-level child. F continues
     * from f; for the first run the content starts at text_indent.
     */
    private Run flatten(CSSBox c, int f, boolean firstRun, int cw, int ch) {
        Run r = new Run();
        r.fStart = f;
        r.f = firstRun ? css.text_indent : f;
        walk(r, c, css.text_indent, cw, ch, true);
        // A break at the end of an item comes after the inline boxes closing there.
        for (int j = 0; j < r.nb; j++) {
            int k = r.bitem[j];
            if (r.bpos[j] >= r.end[k]) {
                r.bpos[j] = r.closeEnd[k];
            }
        }
        r.fEnd = r.f;
        // Negative inline margins can pull F back; even so the run never ends before it starts.
        if (r.fEnd < r.fStart) {
            r.fEnd = r.fStart;
        }
        r.placed = new boolean[r.n];
        return r;
    }

    private void walk(Run r, CSSBox c, int contentStart, int cw, int ch, boolean top) {
        for (; c != null; c = c.next) {
            // Only at the top level does a block child end the run.
            if (top && isBlockLevel(c)) {
                r.next = c;
                return;
            }
            if (c instanceof ButtonBox) {
                ButtonBox bb = (ButtonBox) c;
                bb.resetPlacement();
                bb.layoutButton(cw, ch);
                // ox is relative to contentStart: the parent inline box's content start, or
                // text_indent at the top.
                c.ox = r.f - contentStart;
                r.addItem(c, r.f, r.f + c.totalWidth);
                r.f += c.totalWidth;
                r.blank = false;
            } else if (c instanceof InlineBox) {
                InlineBox ib = (InlineBox) c;
                CSSAttribs s = ib.css;
                ib.resetPlacement();
                c.ox = r.f - contentStart;
                int j = r.addSpan(ib, r.f);
                if (s.position == 125) {
                    r.relative = true;
                }
                int lead = marginLeft(s, cw) + s.border_left_width + s.padding_left;
                int trail = s.padding_right + s.border_right_width + marginRight(s, cw);
                // Edges alone make the run non-blank, so an empty span with padding or a border
                // still takes a line.
                if (lead != 0 || trail != 0) {
                    r.blank = false;
                }
                r.f += lead;
                walk(r, ib.first, r.f, cw, ch, false);
                r.f += trail;
                // The last item's closeEnd moves past this trailing edge; nested spans that close
                // together push the same item further.
                if (r.n > 0) {
                    r.closeEnd[r.n - 1] = r.f;
                }
                r.sEnd[j] = r.f;
                // From here the span's item range is known: sFirst up to sLast, which is excluded.
                r.sLast[j] = r.n;
                // totalWidth covers the whole margin box, including any nested content.
                ib.totalWidth = r.f - r.sStart[j];
            } else {
                int w = leafWidth(c, cw, ch);
                c.ox = r.f - contentStart;
                int k = r.addItem(c, r.f, r.f + w);
                if (c instanceof TextBox) {
                    TextBox t = (TextBox) c;
                    boolean pre = isPre(t);
                    if (pre || !t.isEmpty()) {
                        r.blank = false;
                    }
                    int nb = t.numBreaks;
                    int lastBreak = 0;
                    if (nb > 0) {
                        int[] buf = breakBuffer(cssLayout, nb);
                        t.getBreaks(buf, 0);
                        for (int i = 0; i < nb; i++) {
                            int b = buf[i];
                            boolean forced = b < 0;
                            int a = Math.abs(b);
                            // The same rule as in minMaxInline: positions not past the last break
                            // are skipped, and in pre only forced breaks count.
                            if (a <= lastBreak || (pre && !forced)) {
                                continue;
                            }
                            r.addBreak(r.f + a, k, forced);
                            lastBreak = a;
                        }
                    }
                    // Trailing white space lets the line break at the item's end.
                    if (!pre && w > lastBreak && endsWithWhite(t)) {
                        r.addBreak(r.f + w, k, false);
                    }
                } else if (c instanceof BreakBox) {
                    // A line break forces a break right after itself.
                    r.addBreak(r.f + w, k, true);
                    r.blank = false;
                } else {
                    r.blank = false;
                }
                r.f += w;
            }
        }
        if (top) {
            r.next = null;
        }
    }

    /** Width of a leaf for layout; objects are sized here. */
    private static int leafWidth(CSSBox c, int cw, int ch) {
        if (c instanceof TextBox) {
            ((TextBox) c).calcBreaks();
            return c.totalWidth;
        }
        if (c instanceof ObjectBox) {
            ((ObjectBox) c).computeSize(cw, ch);
            return c.totalWidth;
        }
        if (c instanceof BulletBox) {
            ((BulletBox) c).prepare();
            return c.totalWidth;
        }
        return 0;
    }

    /** One line of a run, with its chunks: item si from sp to item ei at ep. */
    static final class Line {
        Run run;
        int si;
        int ei;
        int sp;
        int ep;
        /** F at x0. */
        int origin;
        /** Position of the line in the block, and the line height and baseline. */
        int x0;
        int y;
        int h;
        int base;
        LineBox lb;
        /** Per chunk of items si..ei: x and width in the item, placed x, top, ascent, descent. */
        int[] cx;
        int[] cw;
        int[] px;
        int[] py;
        int[] asc;
        int[] desc;
        /** Indexes of the run's spans shown on this line, in tree order. */
        int[] spans;
        int numSpans;

        int count() {
            return ei - si + 1;
        }

        void addSpan(int j) {
            if (spans == null) {
                spans = new int[4];
            } else if (numSpans == spans.length) {
                int[] t = new int[numSpans * 2];
                System.arraycopy(spans, 0, t, 0, numSpans);
                spans = t;
            }
            spans[numSpans++] = j;
        }
    }

    private void addLine(Line l) {
        if (lines == null) {
            lines = new Line[8];
        } else if (numLines == lines.length) {
            Line[] t = new Line[numLines * 2];
            System.arraycopy(lines, 0, t, 0, numLines);
            lines = t;
        }
        lines[numLines++] = l;
    }

    /** Breaks run r into lines from y down; returns the y below them. */
    private int layoutRun(Run r, int y, int contentLeft, int cw, int ch, FloatManager m,
                          boolean firstRun) {
        int from = numLines;
        // A run without items still gets a line, so that empty inline boxes have one to stand on;
        // y is not advanced for it.
        if (r.n == 0) {
            addLine(buildLine(r, 0, r.fStart, -1, r.fEnd, r.fStart, contentLeft, y));
            placeRun(r, from);
            return y;
        }
        int si = 0;
        int sp = r.fStart;
        boolean firstLine = true;
        do {
            // The first line of the first run measures from F 0, so text_indent uses up room on
            // it; every other line measures from its own start.
            int origin = (firstLine && firstRun) ? 0 : sp;
            int ax;
            int aw;
            int ei;
            int ep;
            while (true) {
                ax = m.getAvailableX();
                aw = m.getAvailableWidth();
                int j = r.chooseBreak(si, sp, origin + aw);
                if (j >= 0) {
                    ei = r.bitem[j];
                    ep = r.bpos[j];
                } else {
                    ei = r.n - 1;
                    ep = r.fEnd;
                }
                int lw = ep - origin;
                if (lw > aw && aw < cw && m.hasActiveFloaters()) {
                    // Too wide beside the floats: go down to where it fits or they end.
                    int dy = fitBelowFloats(m, lw, cw);
                    if (dy > 0) {
                        y += dy;
                        m.advance(dy);
                        continue;
                    }
                }
                // Floats met in items si..ei are placed before the line is built. When any is
                // placed, the available width changes and the break is chosen again; placed[]
                // stops a float from being placed twice, so the loop ends.
                if (placeFloats(r, si, ei, cw, ch, m)) {
                    continue;
                }
                break;
            }
            // x0 takes in the left float offset and the text-align shift; an overlong line gets no
            // shift.
            Line l = buildLine(r, si, sp, ei, ep, origin,
                               contentLeft + ax + alignShift(aw, ep - origin), y);
            addLine(l);
            y += l.h;
            m.advance(l.h);
            if (r.item[ei] instanceof BreakBox && ep >= r.end[ei]) {
                // A line break with clear (BR clear=...) goes below the floats.
                CSSBox br = r.item[ei];
                int bits = br.css.do_floats;
                if (br.parentBox instanceof InlineBox) {
                    bits |= br.parentBox.css.do_floats;
                }
                y += clear(m, bits);
            }
            // A line that ends inside an item continues that item on the next line; one that ends
            // at the item's end moves on to the next item.
            si = (ep >= r.end[ei]) ? ei + 1 : ei;
            sp = ep;
            firstLine = false;
        } while (si < r.n);
        placeRun(r, from);
        return y;
    }

    private static int fitBelowFloats(FloatManager m, int need, int cw) {
        // Looks at most 65535 pixels down. 0 means no such place was found, and the line stays
        // where it is.
        for (int dy = 1; dy < (1 << 16); dy++) {
            int w = m.getAvailableWidthAtY(dy);
            if (w >= need || w >= cw) {
                return dy;
            }
        }
        return 0;
    }

    /** Lays out and places the floats of items si..ei not placed yet; true if any was. */
    private boolean placeFloats(Run r, int si, int ei, int cw, int ch, FloatManager m) {
        boolean any = false;
        for (int k = si; k <= ei && k < r.n; k++) {
            if (r.item[k] instanceof FloatBox && !r.placed[k]) {
                r.placed[k] = true;
                CSSBox b = ((FloatBox) r.item[k]).layoutFloat(this, cw, ch);
                if (b != null) {
                    m.addFloater(b);
                    any = true;
                }
            }
        }
        if (any) {
            m.advance(0);
        }
        return any;
    }

    private int alignShift(int aw, int lw) {
        int free = aw - lw;
        if (free <= 0) {
            return 0;
        }
        if (css.text_align == ALIGN_RIGHT) {
            return free;
        }
        if (css.text_align == ALIGN_CENTER) {
            return free / 2;
        }
        return 0;
    }

    /** vertical-align of a leaf on a line: that of its inline parent, else baseline. */
    private static int valign(CSSBox b) {
        CSSAttribs c = null;
        if (b instanceof ButtonBox) {
            c = b.css;
        } else if (b.parentBox != null && b.parentBox.getType() == BOX_INLINE) {
            c = b.parentBox.css;
        }
        int v = (c != null) ? c.vertical_align : VALIGN_BASELINE;
        // Values outside this set fall back to baseline.
        if (v == 16 || v == 17 || (v >= 140 && v <= 145)) {
            return v;
        }
        return VALIGN_BASELINE;
    }

    /** Builds a line: the chunks of items si..ei and their vertical metrics through a LineBox. */
    private Line buildLine(Run r, int si, int sp, int ei, int ep, int origin, int x0, int y) {
        Line l = new Line();
        l.run = r;
        l.si = si;
        l.ei = ei;
        l.sp = sp;
        l.ep = ep;
        l.origin = origin;
        l.x0 = x0;
        l.y = y;
        // 0 chunks for the empty line of a run without items (ei -1).
        int cnt = Math.max(0, ei - si + 1);
        l.cx = new int[cnt];
        l.cw = new int[cnt];
        l.px = new int[cnt];
        l.py = new int[cnt];
        l.asc = new int[cnt];
        l.desc = new int[cnt];
        long[] params = new long[cnt];
        LineBox lb = new LineBox();
        lb._inheritedContentHeight = css.font_size;
        for (int i = 0; i < cnt; i++) {
            int k = si + i;
            CSSBox b = r.item[k];
            int cs = Math.max(r.start[k], sp);
            int ce = Math.min(r.end[k], ep);
            if (ce < cs) {
                ce = cs;
            }
            l.cx[i] = cs - r.start[k];
            l.cw[i] = ce - cs;
            l.px[i] = x0 + cs - origin;
            // Floats get only a position here; they take no part in the line height.
            if (b instanceof FloatBox) {
                continue;
            }
            long p = b.getChunkDescentAscent(l.cx[i], l.cw[i], lb);
            params[i] = p;
            // A result of 0 means nothing to measure; such chunks sit at the baseline (see below).
            if (p != 0) {
                lb.treatInlineBox(p, b.boxId, valign(b));
            }
        }
        lb.doneLine();
        l.lb = lb;
        l.h = unwrapLineHeight(lb.getLineParameters());
        l.base = lb.getNormalizedBaseline();
        for (int i = 0; i < cnt; i++) {
            long p = params[i];
            if (p != 0) {
                l.asc[i] = unwrapAscent(p);
                l.desc[i] = unwrapDescent(p);
                l.py[i] = lb.getYDeflectionOfChunk(r.item[si + i].boxId);
            } else {
                // Unmeasured chunks get no ascent or descent, so hit testing never finds them by
                // height.
                l.py[i] = l.base;
            }
        }

        return l;
    }

    /**
     * After the lines of run r (from line index from on) are built: gives each line the spans
     * shown on it, and records the first line of each inline box and the placement of each leaf.
     */
    private void placeRun(Run r, int from) {
        int to = numLines;
        int[] firstL = new int[r.n];
        int[] lastL = new int[r.n];
        java.util.Arrays.fill(firstL, -1);
        for (int li = from; li < to; li++) {
            Line l = lines[li];
            // Math.max guards against the empty line, whose si is 0 and ei -1, so it marks no
            // item.
            for (int k = Math.max(l.si, 0); k <= l.ei; k++) {
                if (firstL[k] < 0) {
                    firstL[k] = li;
                }
                lastL[k] = li;
            }
        }
        // Inline boxes, parents before children, on the lines from their first item to their
        // last; an empty one on the line where it stands.
        for (int j = 0; j < r.ns; j++) {
            int a;
            int b;
            if (r.sFirst[j] < r.sLast[j]) {
                a = firstL[r.sFirst[j]];
                b = lastL[r.sLast[j] - 1];
            } else {
                // An empty span goes on the line whose F range holds its start, or on the run's
                // first line.
                a = b = lineAt(from, to, r.sStart[j]);
            }
            if (a < 0) {
                continue;
            }
            for (int li = a; li <= b; li++) {
                lines[li].addSpan(j);
            }
            Line l = lines[a];
            InlineBox ib = r.span[j];
            ib.cb = this;
            ib.firstLine = l;
            // blockX is the span's border start, cut to the line start when the span begins on an
            // earlier line.
            ib.blockX = l.x0 + Math.max(r.sStart[j] + marginLeft(ib.css, 0), l.sp) - l.origin;
            ib.firstDy = 0;
            // oy is relative to the parent inline's first line, which the parent-first order has
            // already set.
            ib.oy = l.y - parentLineY(ib);
        }
        // Leaves, on the line holding their start.
        for (int k = 0; k < r.n; k++) {
            if (firstL[k] < 0) {
                continue;
            }
            Line l = lines[firstL[k]];
            int i = k - l.si;
            CSSBox b = r.item[k];
            if (b instanceof FloatBox) {
                continue;
            }
            if (b instanceof ButtonBox) {
                ButtonBox bb = (ButtonBox) b;
                bb.cb = this;
                bb.firstLine = l;
                bb.blockX = l.px[i];
                bb.firstDy = l.py[i];
            } else if (b instanceof ObjectBox) {
                ((ObjectBox) b).place(this, l, l.px[i], l.py[i]);
            }
            // Relative to the parent inline's first line, like the spans above.
            b.oy = l.y + l.py[i] - parentLineY(b);
        }
    }

    /** Index of the first line of [from, to) whose flattened range holds pos. */
    private int lineAt(int from, int to, int pos) {
        for (int li = from; li < to; li++) {
            if (pos >= lines[li].sp && pos <= lines[li].ep) {
                return li;
            }
        }
        // Falls back to the first line of the range; -1 only when the range is empty.
        return (from < to) ? from : -1;
    }

    /** y of the first line of b's inline parent, or 0 when b's parent is this block. */
    private static int parentLineY(CSSBox b) {
        CSSBox p = b.parentBox;
        if (p instanceof InlineBox) {
            InlineBox ip = (InlineBox) p;
            if (ip.firstLine != null) {
                return ip.firstLine.y + ip.firstDy;
            }
        }
        return 0;
    }

    /** Sum of the relative offsets of the inline boxes from b up to this block. */
    private int relX(CSSBox b) {
        int d = 0;
        for (CSSBox p = b; p != null && p != this; p = p.parentBox) {
            if (p instanceof InlineBox) {
                d += ((InlineBox) p).relX;
            }
        }
        return d;
    }

    private int relY(CSSBox b) {
        int d = 0;
        for (CSSBox p = b; p != null && p != this; p = p.parentBox) {
            if (p instanceof InlineBox) {
                d += ((InlineBox) p).relY;
            }
        }
        return d;
    }

    // ------------------------------------------------------------------
    // painting
    // ------------------------------------------------------------------

    void paint(Graphics g) {
        if (css == null) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            // Without a clip rectangle, a very large one is used so that nothing is culled.
            clip = new Rectangle(-(1 << 28), -(1 << 28), 1 << 29, 1 << 29);
        }
        boolean visible = (css.misc & 1) != 0;
        if (visible) {
            // CSSLayout paints the background of the page box itself.
            if (cssLayout.topBox != this) {
                paintBackground(g, clip, 0, 0, width, height, 0);
            }
            paintBorders(g, clip, 0, 0, width, height,
                         css.border_top_width > 0 && css.border_top_style != 8,
                         css.border_bottom_width > 0 && css.border_bottom_style != 8,
                         css.border_left_width > 0 && css.border_left_style != 8,
                         css.border_right_width > 0 && css.border_right_style != 8);
        }
        if (markerBefore != null && visible) {
            cssLayout.outlinePainter.drawBox(g, markerBefore, markerBefore.ox, markerBefore.oy);
        }
        for (CSSBox c = first; c != null; c = c.next) {
            // Relatively positioned blocks are painted by the BoxList.
            if (!isBlockLevel(c) || c.css == null || c.css.position == 125) {
                continue;
            }
            // Culled by the child's own bounds; its contents and overflow are not checked.
            if (c.oy > clip.y + clip.height || c.oy + c.height < clip.y) {
                continue;
            }
            cssLayout.outlinePainter.drawBox(g, c, c.ox, c.oy);
        }
        for (int i = 0; i < numLines; i++) {
            Line l = lines[i];
            // Lines of runs with relative spans are never culled, because the offsets can move
            // their content outside the line.
            if (!l.run.relative && (l.y > clip.y + clip.height || l.y + l.h < clip.y)) {
                continue;
            }
            paintLine(g, clip, l);
        }
        // Negative z-index floats first, so positive ones end up on top.
        if (ownFloats != null) {
            ownFloats.paintNegativeZ_Indices(g);
            ownFloats.paintPositiveZ_Indices(g);
        }
    }

    private void paintLine(Graphics g, Rectangle clip, Line l) {
        Run r = l.run;
        // Span backgrounds and borders go first, so the text draws over them.
        for (int n = 0; n < l.numSpans; n++) {
            paintSpan(g, clip, l, l.spans[n]);
        }
        int cnt = l.count();
        for (int i = 0; i < cnt; i++) {
            CSSBox b = r.item[l.si + i];
            if (b instanceof FloatBox) {
                continue;
            }
            // Chunks paint in their item's coordinates, so the origin is moved back by cx.
            int dx = l.px[i] - l.cx[i];
            int dy = l.y + l.py[i];
            if (r.relative) {
                dx += relX(b);
                dy += relY(b);
            }
            OutlinePainter op = cssLayout.outlinePainter;
            op.translate(g, dx, dy);
            // The translation is undone even when painting throws.
            try {
                b.paintChunk(g, l.cx[i], l.cw[i], l.lb, b.boxId);
            } finally {
                op.translate(g, -dx, -dy);
            }
        }
    }

    /**
     * Border box of span j on line l, or null when it has nothing to show there.
     * Its left and right sides show on the lines where the span starts and ends.
     */
    private Rectangle spanRect(Line l, int j) {
        Run r = l.run;
        InlineBox ib = r.span[j];
        CSSAttribs s = ib.css;
        int bs = r.sStart[j] + marginLeft(s, 0);
        int be = r.sEnd[j] - marginRight(s, 0);
        // Only the part of the border box that falls on this line.
        int x1 = Math.max(bs, l.sp);
        int x2 = Math.min(be, l.ep);
        if (x2 < x1) {
            return null;
        }
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        int from = Math.max(l.si, r.sFirst[j]);
        int to = Math.min(l.ei, r.sLast[j] - 1);
        // An object that is the span's only child sets the rectangle from its own chunk.
        CSSBox only = (ib.first != null && ib.first.next == null) ? ib.first : null;
        for (int k = from; k <= to; k++) {
            int i = k - l.si;
            // Chunks without height do not count toward the span's height.
            if (l.asc[i] + l.desc[i] == 0) {
                continue;
            }
            if (only instanceof ObjectBox) {
                // The object's chunk holds the border and padding of its element already.
                ObjectBox ob = (ObjectBox) only;
                top = l.py[i] + ob.wrapMarginTop;
                bottom = l.py[i] + l.asc[i] + l.desc[i] - ob.wrapMarginBottom;
                return new Rectangle(l.x0 + x1 - l.origin, l.y + top, x2 - x1, bottom - top);
            }
            top = Math.min(top, l.py[i]);
            bottom = Math.max(bottom, l.py[i] + l.asc[i] + l.desc[i]);
        }
        // No chunk was measured: the span's own font metrics around the baseline are used.
        if (top > bottom) {
            FontMetrics fm = s.getFontMetrics();
            long v = TextBox.calculateCompressedFontSize(fm.getAscent(), fm.getDescent(), s);
            top = l.base - unwrapAscent(v);
            bottom = l.base + unwrapDescent(v);
        }
        // Padding and border stick out above and below the content, as inline boxes do not change
        // the line height for them.
        top -= s.padding_top + s.border_top_width;
        bottom += s.padding_bottom + s.border_bottom_width;
        return new Rectangle(l.x0 + x1 - l.origin, l.y + top, x2 - x1, bottom - top);
    }

    private void paintSpan(Graphics g, Rectangle clip, Line l, int j) {
        Run r = l.run;
        InlineBox ib = r.span[j];
        CSSAttribs s = ib.css;
        if (s == null || (s.misc & 1) == 0) {
            return;
        }
        // A text that is the only child paints the background and borders itself.
        if (ib.first instanceof TextBox && ib.first.next == null) {
            return;
        }
        boolean bt = s.border_top_width > 0 && s.border_top_style != 8;
        boolean bb = s.border_bottom_width > 0 && s.border_bottom_style != 8;
        // Left and right borders show only on the lines that hold the span's start and end.
        boolean bl = s.border_left_width > 0 && s.border_left_style != 8
            && r.sStart[j] + marginLeft(s, 0) >= l.sp;
        boolean br = s.border_right_width > 0 && s.border_right_style != 8
            && r.sEnd[j] - marginRight(s, 0) <= l.ep;
        if (s.background_color == null && s.background_image == null
            && !bt && !bb && !bl && !br) {
            return;
        }
        Rectangle rc = spanRect(l, j);
        if (rc == null || rc.width <= 0 || rc.height <= 0) {
            return;
        }
        if (r.relative) {
            rc.x += relX(ib);
            rc.y += relY(ib);
        }
        ib.paintBackground(g, clip, rc.x, rc.y, rc.width, rc.height, 0);
        ib.paintBorders(g, clip, rc.x, rc.y, rc.width, rc.height, bt, bb, bl, br);
    }

    // ------------------------------------------------------------------
    // hit testing and geometry
    // ------------------------------------------------------------------

    CSSBox getBoxAt(int x, int y, Point rv) {
        // Floats are checked first, because they paint over the lines.
        if (ownFloats != null) {
            CSSBox b = ownFloats.getBoxAt(x, y, rv);
            if (b != null) {
                return b;
            }
        }
        for (CSSBox c = first; c != null; c = c.next) {
            // Relatively positioned blocks are skipped, as they are in paint.
            if (!isBlockLevel(c) || c.css == null || c.css.position == 125) {
                continue;
            }
            if (x >= c.ox && x < c.ox + c.width && y >= c.oy && y < c.oy + c.height) {
                CSSBox b = c.getBoxAt(x - c.ox, y - c.oy, rv);
                if (b != null) {
                    return b;
                }
            }
        }
        for (int n = 0; n < numLines; n++) {
            Line l = lines[n];
            Run r = l.run;
            if (!r.relative && (y < l.y || y >= l.y + l.h)) {
                continue;
            }
            int cnt = l.count();
            for (int i = 0; i < cnt; i++) {
                CSSBox b = r.item[l.si + i];
                if (b instanceof FloatBox || l.cw[i] <= 0) {
                    continue;
                }
                int px = l.px[i];
                int top = l.y + l.py[i];
                if (r.relative) {
                    px += relX(b);
                    top += relY(b);
                    // A shifted chunk is hit anywhere within the union of its own box and its
                    // line.
                    if (y < Math.min(top, l.y) || y >= Math.max(top + l.asc[i] + l.desc[i], l.y + l.h)) {
                        continue;
                    }
                }
                if (x < px || x >= px + l.cw[i]) {
                    continue;
                }
                if (b instanceof ButtonBox || b instanceof ObjectBox) {
                    if (y < top || y >= top + l.asc[i] + l.desc[i]) {
                        continue;
                    }
                    if (b instanceof ButtonBox) {
                        return b.getBoxAt(x - px, y - top, rv);
                    }
                    rv.x = x - px;
                    // topExtra is taken off so that y is relative to the object itself.
                    rv.y = y - top - ((ObjectBox) b).topExtra;
                    return b;
                }
                // x in the item's coordinates, as paintChunk draws it.
                rv.x = l.cx[i] + x - px;
                rv.y = y - top;
                return b;
            }
            // Spans are tried in reverse tree order, so a nested span wins over the span that
            // holds it.
            for (int sn = l.numSpans - 1; sn >= 0; sn--) {
                int j = l.spans[sn];
                Rectangle rc = spanRect(l, j);
                if (rc == null) {
                    continue;
                }
                if (r.relative) {
                    rc.x += relX(r.span[j]);
                    rc.y += relY(r.span[j]);
                }
                if (rc.contains(x, y)) {
                    rv.x = x - rc.x;
                    rv.y = y - rc.y;
                    return r.span[j];
                }
            }
        }
        // Nothing more specific was found: the block itself, in its own coordinates.
        rv.x = x;
        rv.y = y;
        return this;
    }

    /** Positioned boxes hold their position on the page in ox and oy. */
    void findAbsolutePosition(Point p) {
        p.x += ox;
        p.y += oy;
        // Boxes with these positions hold page coordinates in ox and oy already, so the walk stops
        // here.
        if (css != null && (css.position == 125 || css.position == 126 || css.position == 6)) {
            return;
        }
        if (parentBox != null) {
            parentBox.findAbsolutePosition_int(p);
        }
    }

    void findBoundingBox(Rectangle r) {
        Point p = new Point();
        findAbsolutePosition(p);
        r.x = p.x;
        r.y = p.y;
        r.width = width;
        r.height = height;
    }

    /**
     * Bounds, in the parent's coordinates, of the lines covering the flattened range
     * [x, x + w) of this block's inline content; width 0 when there is none.
     */
    void recordBoundingBoxForInline(Rectangle r, int x, int w) {
        int x1 = Integer.MAX_VALUE;
        int y1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE;
        int y2 = Integer.MIN_VALUE;
        for (int i = 0; i < numLines; i++) {
            Line l = lines[i];
            int a = Math.max(x, l.sp);
            int b = Math.min(x + w, l.ep);
            // A range of width 0 takes the first line it touches; a wider range skips lines it
            // only touches at an end.
            if (b < a || (b == a && w > 0)) {
                continue;
            }
            int sx = l.x0 + a - l.origin;
            int ex = l.x0 + b - l.origin;
            x1 = Math.min(x1, sx);
            x2 = Math.max(x2, ex);
            y1 = Math.min(y1, l.y);
            y2 = Math.max(y2, l.y + l.h);
            // An empty range reports only one line.
            if (w == 0) {
                break;
            }
        }
        if (x1 > x2) {
            r.x = r.y = r.width = r.height = 0;
            return;
        }
        r.x = ox + x1;
        r.y = oy + y1;
        r.width = x2 - x1;
        r.height = y2 - y1;
    }

    // ------------------------------------------------------------------
    // lines for selection
    // ------------------------------------------------------------------

    /** Index of the line at y (this box's coordinates), or -1. */
    int getLineNumber(int y) {
        for (int i = 0; i < numLines; i++) {
            Line l = lines[i];
            if (y >= l.y && y < l.y + l.h) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First text or object shown on line n; p gets the position of its start within it.
     */
    CSSBox getLeftmostBoxInLine(int n, Point p) {
        if (n < 0 || n >= numLines) {
            return null;
        }
        Line l = lines[n];
        int cnt = l.count();
        for (int i = 0; i < cnt; i++) {
            CSSBox b = l.run.item[l.si + i];
            if ((b instanceof TextBox || b instanceof ObjectBox) && l.cw[i] > 0) {
                p.x = l.cx[i];
                p.y = 0;
                return b;
            }
        }
        return null;
    }

    /** Last text or object shown on line n; p gets the position of its end within it. */
    CSSBox getRightmostBoxInLine(int n, Point p) {
        if (n < 0 || n >= numLines) {
            return null;
        }
        Line l = lines[n];
        for (int i = l.count() - 1; i >= 0; i--) {
            CSSBox b = l.run.item[l.si + i];
            if ((b instanceof TextBox || b instanceof ObjectBox) && l.cw[i] > 0) {
                // Minus 1 for the last position inside the chunk, not the one past it.
                p.x = l.cx[i] + l.cw[i] - 1;
                p.y = 0;
                return b;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // accessibility
    // ------------------------------------------------------------------

    /** The box holding character, word or sentence aIndex (type 1, 2, 3) of this box. */
    CSSBox findChildByIndex(int aType, int aIndex) {
        return findChildByIndex_r(aType, aIndex, new Point());
    }

    CSSBox findChildByIndex_r(int aType, int aIndex, Point aPoint) {
        for (CSSBox c = first; c != null; c = c.next) {
            CSSBox b = c.findChildByIndex_r(aType, aIndex, aPoint);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    int getCount(int aType, Point p) {
        int n = 0;
        for (CSSBox c = first; c != null; c = c.next) {
            n += c.getCount(aType, p);
        }
        return n;
    }

    public String toString() {
        return "block " + super.toString();
    }
}
