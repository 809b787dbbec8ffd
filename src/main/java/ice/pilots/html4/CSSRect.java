package ice.pilots.html4;

/**
 * The clip rectangle of a positioned box, in pixels relative to the box's border edge.
 */
final class CSSRect {

    int top;
    int right;
    int bottom;
    int left;

    /**
     * Arguments come in the CSS rect() order: top, right, bottom, left.
     */
    CSSRect(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }
}
