package ice.storm.print;

/**
 * A named page decoration placed at the TOP or BOTTOM of the page, and at its LEFT, CENTER or
 * RIGHT. The sides have the values of StormPageFormat's margin sides.
 */
public abstract class AbstractPageDecoration implements PageDecoration {

    public static final int TOP = StormPageFormat.TOP;
    public static final int BOTTOM = StormPageFormat.BOTTOM;
    public static final int LEFT = StormPageFormat.LEFT;
    public static final int RIGHT = StormPageFormat.RIGHT;
    /**
     * CENTER is not a margin side, so 0 stands for it.
     */
    public static final int CENTER = 0;

    private final String name;
    /**
     * TOP or BOTTOM; horizontalAlignment holds LEFT, CENTER or RIGHT.
     */
    protected int verticalAlignment;
    protected int horizontalAlignment;

    /**
     * The alignments are stored as given, without checking.
     */
    protected AbstractPageDecoration(String name, int verticalAlignment, int horizontalAlignment) {
        this.name = name;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
    }

    public String getName() {
        return name;
    }
}
