package ice.pilots.html4;

/**
 * Vertical metrics of one inline box on a line, filled in by LineBox.
 * Values are offsets from the baseline until LineBox.doneLine() moves them to the line top.
 */
class LineMetricValue {

    /** The boxId of the inline box these metrics belong to. */
    int boxId;

    /** The vertical-align value of the box. */
    int verticalAlign;

    /** Top of the font content area. */
    int topOfContent;

    /** Top of the inline box, the content area widened or narrowed by the half-leading. */
    int topOfInline;

    /** Bottom of the inline box. */
    int bottomOfInline;

    /** Bottom of the font content area. */
    int bottomOfContent;
}
