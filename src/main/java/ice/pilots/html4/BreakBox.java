package ice.pilots.html4;

/**
 * A forced line break, made for generated "\A" content (and so for BR).
 * It has no width and no ink; its font gives an otherwise empty line its height.
 */
class BreakBox extends CSSBox {

    BreakBox(DElement e, CSSAttribs c, CSSLayout cssLayout) {
        super(e, c, cssLayout);
    }

    DNode getDomNode() {
        return element;
    }

    /**
     * Measures from the font as a text box would, so a line holding only the break still gets the
     * font's height and line height.
     */
    long getChunkDescentAscent(int x, int w, LineBox aLineMetrics) {
        java.awt.FontMetrics fm = css.getFontMetrics();
        long v = TextBox.calculateCompressedFontSize(fm.getAscent(), fm.getDescent(), css);
        return wrapDescentAscent(unwrapDescent(v), unwrapAscent(v),
                                 TextBox.calculateLineHeight(css));
    }

    void calcMinMaxWidths() {
        // Adds no width, so a break never widens a line or its container.
        minWidth = maxWidth = totalWidth = 0;
    }

    public String toString() {
        return "br " + super.toString();
    }
}
