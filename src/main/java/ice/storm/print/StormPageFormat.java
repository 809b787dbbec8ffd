package ice.storm.print;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.unit.Unit;

import java.awt.Dimension;
import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

/**
 * Storm page format template object. This object represents
 * a Java model of a page used to print a table.  It is
 * similar to the java.awt.print.PageFormat and supports
 * the portrait and landscape orientations.
 * <p>
 * Background color is printed by default.  This can be turned off
 * by calling the setBackgroundVisible() method.
 * <p>
 * If textwrapping is disabled column widths that are larger than
 * the corresponding width of the frame you are viewing will get truncated
 * for all of the frames.  By default textwrapping is turned on.
 * <p>
 * HTML smart paging controls whether table column widths in an HTML
 * frame are adjusted to reflect the size of the paper.
 * <p>
 * Use this class to modify a default page format.  The default size
 * of the paper is 8.5 x 11 inches in the portrait orientation with
 * margins of 0.75 inch on every side.
 *
 * @see java.awt.print.PageFormat
 */
public class StormPageFormat implements Cloneable, Serializable
{
    /**
     * The North America Letter paper size is 8.5 x 11 inches in
     * portrait orientation
     */
    public static final int NA_LETTER = 0;
    /**
     * The Tabloid (or engineering) paper size is 11 x 17 inches in
     * portrait orientation.
     */
    public static final int TABLOID = 1;
    /**
     * The Executive paper size in portrait orientation.
     */
    public static final int EXECUTIVE = 2;
    /**
     *  The North America Legal paper size is 8.5 x 14 inches in
     * portrait orientation.
     */
    public static final int NA_LEGAL = 3;
    /**
     * The Ledger paper size is 11 x 17 inches.
     */
    public static final int LEDGER = 4;
    /**
     * The ISO series 4A' standard paper size is 1682 x 2378 mm in
     * portrait orientation.
     */
    public static final int ISO_4A = 5;
    /**
     * The ISO series 2A standard paper size is 1189 x 1682 mm in
     * portrait orientation.
     */
    public static final int ISO_2A = 6;
    /**
     * The ISO series A0 standard paper size is 841 x 1189 mm in
     * portrait orientation.
     */
    public static final int ISO_A0 = 7;
    /**
     * The ISO series A1 standard paper size is 594 x 841 mm in
     * portrait orientation.
     */
    public static final int ISO_A1 = 8;
    /**
     * The ISO series A2 standard paper size is 420 x 594 mm in
     * portrait orientation.
     */
    public static final int ISO_A2 = 9;
    /**
     * The ISO series A3 standard paper size is 297 x 420 mm in
     * portrait orientation.
     */
    public static final int ISO_A3 = 10;
    /**
     * The ISO series A4 standard paper size is 210 x 297 mm in
     * portrait orientation.
     */
    public static final int ISO_A4 = 11;
    /**
     * The ISO series A5 standard paper size is 148 x 210 mm in
     * portrait orientation.
     */
    public static final int ISO_A5 = 12;
    /**
     * The ISO series A6 standard paper size is 105 x 148 mm in
     * portrait orientation.
     */
    public static final int ISO_A6 = 13;
    /**
     * The ISO series A7 standard paper size is 74 x 105 mm in
     * portrait orientation.
     */
    public static final int ISO_A7 = 14;
    /**
     * The ISO series A8 standard paper size is 52 x 74 mm in
     * portrait orientation.
     */
    public static final int ISO_A8 = 15;
    /**
     * The ISO series A9 standard paper size is 37 x 52 mm in
     * portrait orientation.
     */
    public static final int ISO_A9 = 16;
    /**
     * The ISO series A10 standard paper size is 26 x 37 mm in
     * portrait orientation.
     */
    public static final int ISO_A10 = 17;
    /**
     * The ISO series 4B' standard paper size is 2000 x 2828 mm in
     * portrait orientation.
     */
    public static final int ISO_4B = 18;
    /**
     * The ISO series 2B' standard paper size is 1414 x 2000 mm in
     * portrait orientation.
     */
    public static final int ISO_2B = 19;
    /**
     * The ISO series B0 standard paper size is 1000 x 1414
     * mm in portrait orientation.
     */
    public static final int ISO_B0 = 20;
    /**
     * The ISO series B1 standard paper size is 707 x 1000
     * mm in portrait orientation.
     */
    public static final int ISO_B1 = 21;
    /**
     * The ISO series B2 standard paper size is 500 x 707
     * mm in portrait orientation.
     */
    public static final int ISO_B2 = 22;
    /**
     * The ISO series B3 standard paper size is 353 x 500
     * mm in portrait orientation.
     */
    public static final int ISO_B3 = 23;
    /**
     * The ISO series B4 standard paper size is 250 x 353
     * mm in portrait orientation.
     */
    public static final int ISO_B4 = 24;
    /**
     * The ISO series B5 standard paper size is 176 x 250
     * mm in portrait orientation.
     */
    public static final int ISO_B5 = 25;
    /**
     * The ISO series B6 standard paper size is 125 x 176
     * mm in portrait orientation.
     */
    public static final int ISO_B6 = 26;
    /**
     * The ISO series B7 standard paper size is 88 x 125
     * mm in portrait orientation.
     */
    public static final int ISO_B7 = 27;
    /**
     * The ISO series B8 standard paper size is 62 x 88
     * mm in portrait orientation.
     */
    public static final int ISO_B8 = 28;
    /**
     * The ISO series B9 standard paper size is 44 x 62
     * mm in portrait orientation.
     */
    public static final int ISO_B9 = 29;
    /**
     * The ISO series B10 standard paper size is 31 x 44
     * mm in portrait orientation.
     */
    public static final int ISO_B10 = 30;

    /**
     * The ISO series C0 standard paper size is 917 x 1297
     * mm in portrait orientation.
     */
    public static final int ISO_C0 = 31;
    /**
     * The ISO series C1 standard paper size is 648 x 917
     * mm in portrait orientation.
     */
    public static final int ISO_C1 = 32;
    /**
     * The ISO series C2 standard paper size is 458 x 648
     * mm in portrait orientation.
     */
    public static final int ISO_C2 = 33;
    /**
     * The ISO series C3 standard paper size is 324 x 458
     * mm in portrait orientation.
     */
    public static final int ISO_C3 = 34;
    /**
     * The ISO series C4 standard paper size is 229 x 324
     * mm in portrait orientation.
     */
    public static final int ISO_C4 = 35;
    /**
     * The ISO series C5 standard paper size is 162 x 229
     * mm in portrait orientation.
     */
    public static final int ISO_C5 = 36;
    /**
     * The ISO series C6 standard paper size is 114 x 162
     * mm in portrait orientation.
     */
    public static final int ISO_C6 = 37;
    /**
     * The ISO series C7 standard paper size is 81 x 114
     * mm in portrait orientation.
     */
    public static final int ISO_C7 = 38;
    /**
     * The ISO series C8 standard paper size is 57 x 81
     * mm in portrait orientation.
     */
    public static final int ISO_C8 = 39;
    /**
     * The ISO series C9 standard paper size is 40 x 57
     * mm in portrait orientation.
     */
    public static final int ISO_C9 = 40;
    /**
     * The ISO series C10 standard paper size is 28 x 40
     * mm in portrait orientation.
     */
    public static final int ISO_C10 = 41;
    /**
     * The 'JIS B' series paper size B0.
     */
    public static final int JIS_B0 = 42;
    /**
     * The 'JIS B' series paper size B1.
     */
    public static final int JIS_B1 = 43;
    /**
     * The 'JIS B' series paper size B2.
     */
    public static final int JIS_B2 = 44;
    /**
     * The 'JIS B' series paper size B3.
     */
    public static final int JIS_B3 = 45;
    /**
     * The 'JIS B' series paper size B4.
     */
    public static final int JIS_B4 = 46;
    /**
     * The 'JIS B' series paper size B5.
     */
    public static final int JIS_B5 = 47;
    /**
     * The 'JIS B' series paper size B6.
     */
    public static final int JIS_B6 = 48;
    /**
     * The 'JIS B' series paper size B7.
     */
    public static final int JIS_B7 = 49;
    /**
     * The 'JIS B' series paper size B8.
     */
    public static final int JIS_B8 = 50;
    /**
     * The 'JIS B' series paper size B9.
     */
    public static final int JIS_B9 = 51;
    /**
     * The 'JIS B' series paper size B10.
     */
    public static final int JIS_B10 = 52;

    /**
     * The paper sizes in points (72 points = 1 inch), indexed by
     * the paper size constants.
     */
    public static final int[][] PAPER_SIZES = {
        {612, 792},     // NA_LETTER
        {792, 1224},    // TABLOID
        {522, 756},     // EXECUTIVE
        {612, 1008},    // NA_LEGAL
        {792, 1224},    // LEDGER
        {4767, 6740},   // ISO_4A
        {3370, 4767},   // ISO_2A
        {2383, 3370},   // ISO_A0
        {1683, 2383},   // ISO_A1
        {1190, 1683},   // ISO_A2
        {841, 1190},    // ISO_A3
        {595, 841},     // ISO_A4
        {419, 595},     // ISO_A5
        {297, 419},     // ISO_A6
        {209, 297},     // ISO_A7
        {147, 209},     // ISO_A8
        {104, 147},     // ISO_A9
        {73, 104},      // ISO_A10
        {5669, 8016},   // ISO_4B
        {4008, 5669},   // ISO_2B
        {2834, 4008},   // ISO_B0
        {2004, 2834},   // ISO_B1
        {1417, 2004},   // ISO_B2
        {1000, 1417},   // ISO_B3
        {708, 1000},    // ISO_B4
        {498, 708},     // ISO_B5
        {354, 498},     // ISO_B6
        {249, 354},     // ISO_B7
        {175, 249},     // ISO_B8
        {124, 175},     // ISO_B9
        {87, 124},      // ISO_B10
        {2599, 3676},   // ISO_C0
        {1836, 2599},   // ISO_C1
        {1298, 1836},   // ISO_C2
        {918, 1298},    // ISO_C3
        {649, 918},     // ISO_C4
        {459, 649},     // ISO_C5
        {323, 459},     // ISO_C6
        {229, 323},     // ISO_C7
        {161, 229},     // ISO_C8
        {113, 161},     // ISO_C9
        {79, 113},      // ISO_C10
        {2919, 4127},   // JIS_B0
        {2063, 2919},   // JIS_B1
        {1459, 2063},   // JIS_B2
        {1031, 1459},   // JIS_B3
        {728, 1031},    // JIS_B4
        {515, 728},     // JIS_B5
        {362, 515},     // JIS_B6
        {257, 362},     // JIS_B7
        {181, 257},     // JIS_B8
        {127, 181},     // JIS_B9
        {90, 127}       // JIS_B10
    };

    /**
     * Paper size key names or short names, indexed by the
     * paper size constants.
     */
    public static final String[][] PAPER_NAMES = {
        {"LETTER", "NA_LETTER"},
        {"TABLOID"},
        {"EXECUTIVE"},
        {"LEGAL"},
        {"LEDGER"},
        {"IS0_4A0", "IS0_4A", "4A", "JIS_4A0"},
        {"IS0_2A0", "IS0_2A", "2A", "JIS_2A0"},
        {"A0", "IS0_A0"},
        {"A1", "IS0_A1"},
        {"A2", "IS0_A2"},
        {"A3", "IS0_A3"},
        {"A4", "IS0_A4"},
        {"A5", "IS0_A5"},
        {"A6", "IS0_A6"},
        {"A7", "IS0_A7"},
        {"A8", "IS0_A8"},
        {"A9", "IS0_A9"},
        {"A10", "IS0_A10"},
        {"4B", "IS0_4B"},
        {"2B", "IS0_2B"},
        {"B0", "IS0_B0"},
        {"B1", "IS0_B1"},
        {"B2", "IS0_B2"},
        {"B3", "IS0_B3"},
        {"B4", "IS0_B4"},
        {"B5", "IS0_B5"},
        {"B6", "IS0_B6"},
        {"B7", "IS0_B7"},
        {"B8", "IS0_B8"},
        {"B9", "IS0_B9"},
        {"B10", "IS0_B10"},
        {"C0", "IS0_C0"},
        {"C1", "IS0_C1"},
        {"C2", "IS0_C2"},
        {"C3", "IS0_C3"},
        {"C4", "IS0_C4"},
        {"C5", "IS0_C5"},
        {"C6", "IS0_C6"},
        {"C7", "IS0_C7"},
        {"C8", "IS0_C8"},
        {"C9", "IS0_C9"},
        {"C10", "IS0_C10"},
        {"JIS_A0"},
        {"JIS_A1"},
        {"JIS_A2"},
        {"JIS_A3"},
        {"JIS_A4"},
        {"JIS_A5"},
        {"JIS_A6"},
        {"JIS_A7"},
        {"JIS_A8"},
        {"JIS_A9"},
        {"JIS_A10"}
    };

    /**
     * Paper display names used for the paper type combo box in Storm.
     */
    public static final String[] PAPER_DISPLAY_NAMES = {
        "Letter (8 1/2 x 11 in)",
        "Tabloid (11 x 17 in)",
        "Executive (7 1/4 x  10 1/2 in)",
        "Legal (8 1/2 x 14 in)",
        "Ledger (11 x 17 in)",
        "4A (1682 x 2378 mm)",
        "2A (1189 x 1682 mm)",
        "A0 (841 x 1189 mm)",
        "A1 (594 x 841 mm)",
        "A2 (420 x 594 mm)",
        "A3 (297 x 420 mm)",
        "A4 (210 x 297 mm)",
        "A5 (148 x 210 mm)",
        "A6 (105 x 148 mm)",
        "A7 (74 x 105 mm)",
        "A8 (52 x 74 mm)",
        "A9 (37 x 52 mm)",
        "A10 (26 x 37 mm)",
        "4B (2000 x 2828 mm)",
        "2B (1414 x 2000 mm)",
        "B0 (1000 x 1414 mm)",
        "B1 (707 x 1000 mm)",
        "B2 (500 x 707 mm)",
        "B3 (353 x 500 mm)",
        "B4 (250 x 353 mm)",
        "B5 (176 x 250 mm)",
        "B6 (125 x 176 mm)",
        "B7 (88 x 125 mm)",
        "B8 (62 x 88 mm)",
        "B9 (44 x 62 mm)",
        "B10 (31 x 44 mm)",
        "C0 (917 x 1297 mm)",
        "C1 (648 x 917 mm)",
        "C2 (458 x 648 mm)",
        "C3 (324 x 458 mm)",
        "C4 (229 x 324 mm)",
        "C5 (162 x 229 mm)",
        "C6 (114 x 162 mm)",
        "C7 (81 x 114 mm)",
        "C8 (57 x 81 mm)",
        "C9 (40 x 57 mm)",
        "C10 (28 x 40 mm)"
    };

    /**
     * The orientation representing the width being more than the height.
     */
    public static final int LANDSCAPE = 0;
    /**
     * The orientation representing the width being less than the height.
     */
    public static final int PORTRAIT = 1;
    /** Left margin. */
    public static final int LEFT = 2;
    /** Right margin. */
    public static final int RIGHT = 4;
    /** Top margin. */
    public static final int TOP = 1;
    /** Bottom margin. */
    public static final int BOTTOM = 3;
    /** Print all frames. */
    public static final int PRINT_ALL_FRAMES = 1;
    /** Print active frames. */
    public static final int PRINT_ACTIVE_FRAMES = 2;
    /** Print one frame per page. */
    public static final int PRINT_FRAMES_PAGE = 3;
    /** Point units. */
    public static final int UNIT_POINTS = 0;
    /** Millimeter unit. */
    public static final int UNIT_MILLIMETERS = 1;
    /** Inch unit. */
    public static final int UNIT_INCHES = 2;
    /** Dialog units. This value defaults to UNIT_POINTS. */
    private int dialogUnit = UNIT_POINTS;
    /**
     * The page width in points (72 points = 1 inch).
     * Default = 8.5 x 72 = 612.0 points.
     */
    private double pageWidth = 612.0;
    /**
     * The page height in points (72 points = 1 inch).
     * Default = 11 x 72 = 792 points.
     */
    private double pageHeight = 792.0;
    /**
     * The page orientation. Defaults to PORTRAIT.
     */
    private int orientation = PORTRAIT;
    /**
     * Storm declares an "unsafe" area, in which text and images should not
     * be printed. The top and bottom margins do not include paper that is
     * outside this unsafe region. The default amount of the unsafe
     * region is 0.75 of an inch, expressed in points: (0.75 * 72).
     */
    private double topMargin = 0.75 * 72;
    /**
     * Storm declares an "unsafe" area, in which text and images should not
     * be printed. The left and right margins do not include paper that is
     * outside this unsafe region. The default amount of the unsafe
     * region is 0.75 of an inch, expressed in points: (0.75 * 72).
     */
    private double leftMargin = 0.75 * 72;
    /**
     * Storm declares an "unsafe" area, in which text and images should not
     * be printed. The left and right margins do not include paper that is
     * outside this unsafe region. The default amount of the unsafe
     * region is 0.75 of an inch, expressed in points: (0.75 * 72).
     */
    private double rightMargin = 0.75 * 72;
    /**
     * Storm declares an "unsafe" area, in which text and images should not
     * be printed. The top and bottom margins do not include paper that is
     * outside this unsafe region. The default amount of the unsafe
     * region is 0.75 of an inch, expressed in points: (0.75 * 72).
     */
    private double bottomMargin = 0.75 * 72;
    /**
     * This is the default imageable width or the printable area of the
     * page.  Default = 8.5 - (0.75 + 0.75) x 72 = 504.0.
     */
    private double imageableWidth = 504.0;
    /**
     * This is the default imageable height or the printable area of the
     * page.  Default = 11 - (0.75 + 0.75) x 72 = 684.0.
     */
    private double imageableHeight = 684.0;
    /**
     * Page gutter is the amount of unsafe area between every horizontal
     * page of frame data.
     */
    private double pageGutterWidth = 0;
    /**
     * Current print format for frames.  The default is PRINT_FRAMES_PAGE.
     */
    private int framePrintFormat = PRINT_FRAMES_PAGE;
    /**
     * Specifies if the background color of a frame should be
     * printed when printing (true) or not printing (false).
     */
    private boolean isBackgroundVisible = true;
    /**
     * Font used to paint headers and footers.
     */
    private Font headerFooterFont = new Font("Arial", Font.PLAIN, 10);
    /**
     * The print scale factor.
     * By default scaling is set to a scale of 1.0, or 100%.
     */
    private double scale = 1;
    /**
     * Specifies if textwrapping is enabled or disabled. By default,
     * this boolean always defaults to true.
     */
    private boolean isTextWrappingEnabled = true;
    /**
     * Specifies if html smart paging is enabled. By default
     * this boolean always defaults to true.
     */
    private boolean isHtmlSmartPaging = true;
    /**
     * Specifies if scaling to fit is enabled. This causes
     * a page to be printed as one page and is scaled accordingly
     * to small or large enough to fit on the page.
     */
    private boolean isScaleToFitEnabled = false;
    /** Decorations are strings of information that could be printed
     * on the header and footer of a page.  The header and footer
     * contain right justified text, center justified text, or left
     * justified text.  These decorations are placed in the page decorations
     * vector.
     */
    protected Vector pageDecorations = new Vector(6);
    /**
     * This variable is used exclusively for printing frame
     * content on one page.  That is, this is used to find
     * the correct viewportfinder and its ranges to use for
     * printing objects.  This variable does not affect limits of
     * print viewports across multiple pages.
     */
    private int selectedViewportIndex = 0;
    /** Holds the value of the version class. */
    private static final long serialVersionUID = 602L;
    /** Should printing only the selection of a table be printed as an option? */
    private boolean printSelectedMode;
    /** Has the print selection mode been changed? */
    private boolean printSelectionModeChange;
    /**
     * Indicates that the imageable area or another print
     * setting of the page format has changed.
     */
    private boolean isDirrty = true;
    /**
     * This is an internal flag used to test if the html
     * property is already set by the system.
     */
    private static boolean isTableWidthPropertyEnabled = false;

    /**
     * Runs once when the class loads, and sets a static flag shared by every instance. If the HTML
     * table-resize property is absent, it is written as "true" and the flag stays false, so later
     * setHtmlSmartPaging calls may overwrite it. If the property already exists, the flag becomes
     * true and this class never writes the property again.
     */
    static
    {
        String val = Defs.sysProperty("ice.pilots.html4.printResizeTables");

        // If the property is not set, adjust the size of the
        // html table to fit the page by default.
        if( val == null )
        {
            // set the property to true
            Defs.setSystemProperty("ice.pilots.html4.printResizeTables", "true");
        }
        else
        {
            isTableWidthPropertyEnabled = true;
        }
    }

    /**
     * Sets one of the page margins and recalculates the imageable area.
     * A negative margin is set to zero, and a margin that would not leave
     * any room on the page is reduced.
     * @throws IllegalArgumentException If the location is not recognized.
     * @param size The amount of margin (points) needed to set this margin.
     * @param location The side of the page being adjusted: one
     * of the the following paramenters: RIGHT, LEFT, TOP, BOTTOM
     */
    public void setMargin(Unit size, int location)
        throws IllegalArgumentException
    {
        // Every clamp below modifies the caller's Unit in place, so after the call it holds the
        // value actually stored. A negative size is reset to zero before the location is checked.
        if(size.getPoints()<0)
        {
            size.setPoints(0);
        }

        if(location==LEFT)
        {
            // If the opposite margin already covers the whole width there is no room left, so this
            // margin becomes zero instead of going negative.
            if(pageWidth<=rightMargin)
            {
                size.setPoints(0);
            }
            else if(size.getPoints()>= (pageWidth-rightMargin) )
            {
                // Keeps at least one point between the two margins. Example: width 612, right
                // margin 54 and a request of 600 give 612 - 54 - 1 = 557. The gutter is not part
                // of this bound.
                size.setPoints(pageWidth-rightMargin-1);
            }
            leftMargin = size.getPoints();
            // The imageable size and the changed flag are only updated through this call.
            // Assigning a margin field without it leaves both stale.
            recalculateImageableArea();
        }
        else if( location==RIGHT )
        {
            // Same clamping as the left margin, measured against the left margin.
            if(pageWidth<=leftMargin)
            {
                size.setPoints(0);
            }
            else if(size.getPoints()>= (pageWidth-leftMargin) )
            {
                size.setPoints(pageWidth-leftMargin-1);
            }
            rightMargin = size.getPoints();
            recalculateImageableArea();
        }
        else if( location==TOP )
        {
            // Top and bottom use the page height and the opposite vertical margin the same way.
            if(pageHeight<=bottomMargin)
            {
                size.setPoints(0);
            }
            else if(size.getPoints()>= (pageHeight -bottomMargin) )
            {
                size.setPoints(pageHeight-bottomMargin-1);
            }
            topMargin = size.getPoints();
            recalculateImageableArea();
        }
        else if( location==BOTTOM )
        {
            if(pageHeight<=topMargin)
            {
                size.setPoints(0);
            }
            else if(size.getPoints()>= (pageHeight -topMargin) )
            {
                size.setPoints(pageHeight-topMargin-1);
            }
            bottomMargin = size.getPoints();
            recalculateImageableArea();
        }
        else
        {
            // Any value other than TOP (1), LEFT (2), BOTTOM (3) or RIGHT (4) ends here. By then a
            // negative Unit has already been reset to zero.
            throw new IllegalArgumentException("Unrecognized location");
        }
    }

    /**
     * Sets the orientation of the page (either LANDSCAPE,
     * PORTRAIT).  Storm only supports translating the page
     * between LANDSCAPE and PORTRAIT.
     * @param orientation - the new orientation for the page.
     * Throws IllegalArgumentException if the
     * specified orientation is not recognized.
     */
    public void setOrientation(int orientation)
        throws IllegalArgumentException
    {
        // Both constants are checked first, so an invalid value throws before any state changes.
        if(orientation != PORTRAIT && orientation != LANDSCAPE)
        {
            throw new IllegalArgumentException("Unknown orientation");
        }

        // Requesting the current orientation is a no-op: neither the size nor the changed flag
        // moves.
        if(orientation == PORTRAIT && this.orientation != PORTRAIT)
        {
            // The flag is set explicitly after the swap. recalculateImageableArea only raises it
            // when the imageable size actually differs, which does not happen for a square page
            // with equal margins and no gutter.
            this.orientation = PORTRAIT;

            // Swap width and height so the imageable area matches
            // the new orientation.
            setPageSize(pageHeight, pageWidth);

            // Mark the page format as changed.
            isDirrty = true;

        }
        else if(orientation == LANDSCAPE && this.orientation != LANDSCAPE)
        {
            // Same swap and explicit flag as the portrait branch.
            this.orientation = LANDSCAPE;

            // Swap width and height so the imageable area matches
            // the new orientation.
            setPageSize(pageHeight, pageWidth);

            // Mark the page format as changed.
            isDirrty = true;
        }
    }

    /**
     * Sets the orientation that matches the given page dimensions
     * among the predefined paper sizes.  Nothing is changed if the
     * paper size is not recognized.
     * @param pageSize A dimension representing the paper size
     */
    public void setOrientation(Dimension pageSize)
    {
        // A size matching no table entry gives -1, and the orientation is then left untouched.
        // Matching is exact on integer points, so a size off by one point is not recognised.
        int orientation = StormPageFormat.findPageOrientation(pageSize);

        if(orientation == StormPageFormat.LANDSCAPE)
        {
            setOrientation(StormPageFormat.LANDSCAPE);
        }
        else if(orientation == StormPageFormat.PORTRAIT)
        {
            setOrientation(StormPageFormat.PORTRAIT);
        }
    }

    /**
     * Sets the size of the page in points (72 points = 1 inch).
     * @param width - the new width for the page in Points unit's.
     * @param height - the new height for the page in Points unit's.
     * @throws IllegalArgumentException if either the width or height is
     * a negative number.
     */
    public void setPageSize(Unit width, Unit height)
        throws IllegalArgumentException
    {
        // Only negative values are rejected; a zero width or height is accepted.
        if( (width.getPoints()<0) || (height.getPoints() < 0))
        {
            throw new
                IllegalArgumentException("Page dimesions must have width and " +
                                         "height values greater than zero.");
        }

        // Setting the same size again skips the recalculation, so the changed flag stays as it
        // was.
        if( (pageWidth != width.getPoints()) ||
            (pageHeight != height.getPoints()) )
        {
            pageWidth = width.getPoints();
            pageHeight = height.getPoints();

            recalculateImageableArea();
        }
    }

    /**
     * Sets the size of the page to a predefined page size.
     * @param pageSize - the new size of the paper. One of
     * the predefined constants in this object that specify
     * the predefined paper sizes.
     * @throws IllegalArgumentException If the paper can
     * not be recognized or if it can not be found within
     * the paper size cache data.
     */
    public void setPageSize(int pageSize)
        throws IllegalArgumentException
    {
        // The bound comes from the size table, so all 53 constants from NA_LETTER to JIS_B10 are
        // accepted.
        if((pageSize<0) || (pageSize>=PAPER_SIZES.length))
        {
            throw new IllegalArgumentException("Unknown paper size.");
        }

        // Table entries are portrait width x height, e.g. ISO_A4 sets 595 x 841. The orientation
        // field is not changed by this call.
        setPageSize(PAPER_SIZES[pageSize][0],
                    PAPER_SIZES[pageSize][1]);
    }

    /**
     * Sets the page size as <code>double</code> values not in units.
     */
    private void setPageSize(double width, double height)
    {
        // Exact double comparison. The width/height swap done by setOrientation always passes
        // through here.
        if( (pageWidth!=width) || (pageHeight!=height) )
        {
            pageWidth = width;
            pageHeight =height;

            recalculateImageableArea();
        }
    }

    /**
     * Sets the page gutter width.  Page gutters are
     * a space between each horizontal page, and is
     * used to carve out an unsafe area for printing.
     * @param width - Represents the new size (in points)
     * of the page gutter area.  Negative values are set to
     * zero, values above the imageable width are reduced.
     */
    public void setPageGutterWidth(Unit width)
    {
        // The caller's Unit is adjusted in place.
        if(width.getPoints()<0)
        {
            width.setPoints(0);
        }
        else if(width.getPoints() > imageableWidth)
        {
            width.setPoints(imageableWidth - 1);
        }

        // An unchanged width skips the recalculation and leaves the changed flag alone.
        if(pageGutterWidth!=width.getPoints())
        {
            pageGutterWidth = width.getPoints();

            recalculateImageableArea();
        }
    }

    /**
     * Sets the background visibility when printing.  A
     * background color is described by the actual color
     * that is found in each frame.  Background
     * visibility is turned on by default.
     */
    public void setBackgroundVisible(boolean isVisible)
    {
        // Marks the format changed only on a real change. setTextWrapping and setHtmlSmartPaging
        // mark it on every call.
        if( isBackgroundVisible!=isVisible )
        {
            isBackgroundVisible = isVisible;

            // Mark the page format as changed.
            isDirrty = true;
        }
    }

    /**
     * Specifies if text wrapping is on or off.  Textwrapping
     * is on by default.  This has effects across all frames, that
     * is, text wrapping is either turned on or off for
     * all printed frames.
     */
    public void setTextWrapping(boolean isEnabled)
    {
        // The flag is set even when the value is the same as before.
        isTextWrappingEnabled = isEnabled;

        // Mark the page format as changed.
        isDirrty = true;
    }

    /**
     * Turns on smart paging.  Smart paging lets the html
     * frames adjust their table widths to the size of the paper,
     * even if this is at the cost of the layout look that is
     * normally seen in html.
     *
     * @see StormPrintTable#setHtmlSmartPaging
     */
    public void setHtmlSmartPaging(boolean isEnabled)
    {
       // The field is always updated. The JVM-wide property is written only when the static block
       // found it unset at class load. Since all instances share that property, the last call from
       // any page format wins.
       isHtmlSmartPaging = isEnabled;

        // Only update the property if it was not already set
        // by the system.
        if( !isTableWidthPropertyEnabled )
        {
            // Set the property to the smart paging value.
            Defs.setSystemProperty("ice.pilots.html4.printResizeTables", (new Boolean(isHtmlSmartPaging)).toString());
        }

        // Mark the page format as changed.
        isDirrty = true;
    }

    /**
     * Specifies the measurement unit for choosers such
     * as the page setup.
     * @param unit The value of the measurement unit.
     * One of UNIT_POINTS, UNIT_MILLIMETERS or UNIT_INCHES;
     * other values are ignored.
     */
    public void setPageSetupDialogUnit(int unit)
    {
        // Other values are ignored without error and the previous unit is kept.
        if(unit == UNIT_INCHES ||
            unit == UNIT_MILLIMETERS ||
            unit == UNIT_POINTS )
        {
            dialogUnit = unit;
        }
    }

    /**
     * Specifies how frames will print, ie. table frame
     * cells, image frames, and html frames.<br>
     * <p>
     * Possible values are:
     * <p><dl>
     * <dt><code>PRINT_ALL_FRAMES</code><dd>
     * Prints all frames of a table to the paper. Frames
     * are arranged horizontaly and verticaly across all
     * pages.
     * <br>
     * <dt><code>PRINT_ACTIVE_FRAMES</code><dd>
     * Prints the frames active to the current frame.
     * If only one frame is active, then only that
     * frame is printed to paper.  If all frames are
     * active, then only those frames will print.
     * <br>
     * <dt><code>PRINT_FRAMES_PAGE</code><dd>
     * Prints one frame per page, while at the same time
     * arranging the pages as if all frames were printed.
     * </dl></p>
     * @param format The format value, must be one of
     * the following parameters: PRINT_ALL_FRAMES, PRINT_ACTIVE_FRAMES,
     * or PRINT_FRAMES_PAGE.
     * @throws IllegalArgumentException If the format is not one of
     * the parameter
     */
    public void setFramePrintFormat(int format)
    {
        // Checked before assignment, so an invalid format leaves the current one in place.
        if(format!=PRINT_ALL_FRAMES &&
            format!=PRINT_ACTIVE_FRAMES &&
            format!=PRINT_FRAMES_PAGE)
        {
            throw new IllegalArgumentException("Unrecognized format");
        }

        // Changing the format does not mark the page format as changed. The viewport index is
        // reset on every call, including one that passes the current format.
        framePrintFormat = format;

        // Reset the selected viewport index.
        selectedViewportIndex = 0;
    }

    /**
     * This method is used exclusively for setting the index of
     * the current viewport being printed and this is used only for
     * printing a frame on one page.  If the frame is supposed to print
     * on more than one page, then this index should not be set.
     */
    public void setSelectedViewportIndex(int viewPortIndex)
    {
        // No range check; any int, including a negative one, is stored as given.
        this.selectedViewportIndex = viewPortIndex;
    }

    /**
     * Sets the header/footer Font.
     * @throws NullPointerException If the font is null.
     */
    public void setHeaderFooterFont(Font font)
    {
        // A null font throws, and the current font is kept.
        if(font!=null)
        {
            headerFooterFont = font;
        }
        else
        {
            throw new NullPointerException();
        }
    }

    /**
     * Gets the scale factor of the print frame.
     */
    public double getScale()
    {
        return scale;
    }

    /**
     * Used to set the scale.
     * @param scale The scale, from 0.01 (1%) to 9.0 (900%).
     * The default is 1.0 (100%).
     */
    public void setScale( double scale )
    {
        // Clamps to the range 0.01 to 9, e.g. 0 becomes 0.01 and 12 becomes 9. The changed flag is
        // set even when the scale is unchanged.
        if( scale < 0.01 )
        {
            this.scale = .01;
        }
        else if( scale > 9 )
        {
            this.scale = 9;
        }
        else
        {
            this.scale = scale;
        }

        isDirrty = true;
    }

    /**
     * Returns the current viewport index. This may
     * be used exclusively for destinguishing one of the
     * horizontal and/or vertical pages
     * that are part of the frame as a whole.
     */
    public int getSelectedViewportIndex()
    {
        return selectedViewportIndex;
    }

    /**
     * Gets the margins of the paper. That is, the
     * amount of "unsafe" area where text should
     * not be printed.
     * @param location - Depicting location of the margin to be returned in points.
     * Value must be one of the constants defined in
     * this class.
     * @throws IllegalArgumentException If the margin
     * location is not recognized
     * @return The margin size in points.
     */
    public double getMargin(int location)
    {
        // Uses the same codes as setMargin. PORTRAIT (1) equals TOP, so passing it here returns
        // the top margin instead of throwing.
        if(location==TOP)
        {
            return topMargin;
        }
        else if(location==BOTTOM)
        {
            return bottomMargin;
        }
        else if(location==LEFT)
        {
            return leftMargin;
        }
        else if(location==RIGHT)
        {
            return rightMargin;
        }
        else
        {
            throw new IllegalArgumentException("Unrecognized location");
        }
    }

    /**
     * The amount of unsafe area between every horizontal
     * page
     * @return The amount of unsafe area between every horizontal
     * page.
     */
    public double getPageGutter()
    {
        return pageGutterWidth;
    }

    /**
     * Gets the page setup dialog units for viewing values in chooser dialogs.
     * This is the unit that Storm is requesting setup input values in.
     * @return The unit being used.
     */
    public final int getPageSetupDialogUnit()
    {
        return dialogUnit;
    }

    /**
     * Gets the paper display name that is specified
     * by the paper constant.
     * @param paper The type of paper size being displayed.
     * @return The dispaly name of the paper size.
     */
    public String getPaperDisplayNames(int paper)
    {
        // The display-name table has 42 entries ending at ISO_C10. The JIS_B constants (42 to 52)
        // therefore return the fallback text instead of a name.
        if((paper<0)||(paper>=PAPER_DISPLAY_NAMES.length))
        {
            return "Paper not found";
        }

        return PAPER_DISPLAY_NAMES[paper];
    }

    /**
     * Gets the paper size defined by the paper type constant,
     * or null if the paper type is not recognized.
     */
    public Dimension getPaperSize(int paper)
    {
        if((paper<0)||(paper>=PAPER_SIZES.length))
        {
            return null;
        }

        // A new Dimension is built on each call, so changing it does not alter the table.
        return new Dimension(PAPER_SIZES[paper][0],PAPER_SIZES[paper][1]);
    }

    /**
     * Returns the orientation of the page (one of LANDSCAPE [=0] or PORTRAIT[=1]).
     * @see #setOrientation
     */
    public int getOrientation()
    {
        return orientation ;
    }

    /**
     * Gets the width of the page in points (72 points = 1 inch), not
     * taking into account the paper margins.
     * @see #setPageSize
     * @see #getImageableWidth
     */
    public double getPageWidth()
    {
        return pageWidth ;
    }

    /**
     * Gets the height of the page in points (72 points = 1 inch), not
     * taking into account the paper margins.
     * @see #setPageSize
     * @see #getImageableHeight
     */
    public double getPageHeight()
    {
        return pageHeight ;
    }

    /**
     * Gets the width within the paper's margins in points:
     * the page width minus the left and right margins and the
     * page gutter.
     */
    public double getImageableWidth()
    {
        return imageableWidth ;
    }

    /**
     * Gets the height within the paper's margins in points:
     * the page height minus the top and bottom margins.
     */
    public double getImageableHeight()
    {
        return imageableHeight ;
    }

    /**
     * Gets the print format for printing frames.
     * @return The print number, either prints frames to
     * a page, prints pages with certain frames on a page,
     * or prints all of the frames on a page
     */
    public int getFramePrintFormat()
    {
        return framePrintFormat;
    }

    /**
     * Get the Font representing the footnote.
     * @return Font representing the footnote.
     */
    public Font getHeaderFooterFont()
    {
        return headerFooterFont;
    }

    /**
     *  Gets the status whether the background color (color)
     * is printed (true) or not (false).
     * @return Returns true if the background is printed,
     * otherwise, false is
     * returned.
     */
    public boolean isBackgroundVisible()
    {
        return isBackgroundVisible;
    }

    /**
     * Gets the status of the current textwrapping
     * @return The status of textwrapping
     */
    public boolean isTextWrappingEnabled()
    {
        return isTextWrappingEnabled;
    }

    /**
     * Used to get scaleToFit Status
     */
    public boolean isScaleToFitEnabled()
    {
        return isScaleToFitEnabled;
    }

    /**
     * Used to get the html smart paging status.
     *
     * @return Returns true if it is enabled, otherwise, the
     * value is false.
     * @see StormPrintTable#setHtmlSmartPaging
     */
    public boolean isHtmlSmartPagingEnabled()
    {
        return isHtmlSmartPaging;
    }

    /**
     * Sets the mode to print only the selection of a table.
     * @param isSelected True if the selection of a table should be printed
     * in print preview and print.
     */
    public void setPrintSelected(boolean isSelected)
    {
        // The change flag is raised only on a real switch and is never lowered here.
        // setPrintSelectionModeChange(false) clears it.
        if(printSelectedMode != isSelected)
        {
            setPrintSelectionModeChange(true);
        }

        printSelectedMode = isSelected;
    }

    /**
     * Retrieves the mode to print only the selection of a table.
     * @return True if the selection of a table should be printed
     * in print preview and print.
     */
    public boolean isPrintSelected()
    {
        return printSelectedMode;
    }

    /**
     * Retrieves a boolean to determine if the print selection mode was
     * changed.
     * @return True if the print selection mode was changed.
     */
    public boolean isPrintSelectionChanged()
    {
        return printSelectionModeChange;
    }

    /**
     * Sets the flag telling whether the print selection mode was changed.
     */
    public void setPrintSelectionModeChange(boolean modeChange)
    {
        printSelectionModeChange = modeChange;
    }

    /**
     * Clones the Storm page format object with all of it's
     * values as they currently stand.
     * However, if the client makes modifications to the
     * clone object that it want changed in the original, then its'
     * setMethods() must be called again in order for it to have the
     * same copied effect on the original.
     */
    @Override
    public Object clone()
    {
        StormPageFormat newPage = null;

        try
        {
            // Object.clone copies fields shallowly. The clone shares the decorations Vector and
            // the Font with the original, so addDecoration on either is seen by both until
            // removeAllDecorations gives one of them a new Vector. Primitive settings are
            // independent copies.
            newPage = (StormPageFormat)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Only reachable if the class stopped implementing Cloneable; in that case null is
            // returned.
            Debug.ex(e);
            newPage = null;
        }

        return newPage;
    }

    /**
     * This is an indicator that the Storm page format
     * object has modified its imageable area or another print
     * setting, such as when the page setup changes the paper size.
     * @return True if the imageable area of the Storm page format
     * object was changed.
     * @see #setImageableAreaChangedFlag
     */
    public boolean hasImageableAreaChanged()
    {
        // The flag starts true, so a newly created format reports a change until the flag is
        // cleared.
        return isDirrty;
    }

     /**
      * Sets or clears the flag returned by hasImageableAreaChanged().
      */
    public void setImageableAreaChangedFlag(boolean flag)
    {
        isDirrty = flag;
    }

    /**
     * Finds the orientation from a the paper size defined
     * in the paper size constants. This method should compare
     * if the right width and height are equavalent to either
     * the width or the height of the paper size cache.
     * @param page The page size specified by the Dimension.
     * @return The orientation or position of the page, either
     * 0 (landscape), 1 (portrait) or -1 for an undefined orientation.
     */
    public final static int findPageOrientation( Dimension page )
    {
        // A size that is in the table in neither orientation returns -1.
        int orientation = -1;

        // Every entry is scanned without stopping, so if a size matches several entries the last
        // one decides. Example: 841 x 595 matches ISO_A4 swapped and gives LANDSCAPE.
        for( int i=0; i<PAPER_SIZES.length; i++)
        {
            if( (page.width==PAPER_SIZES[i][0]) &&
                (page.height==PAPER_SIZES[i][1]) )
            {
                orientation = StormPageFormat.PORTRAIT;
            }
            else if((page.width==PAPER_SIZES[i][1]) &&
                     (page.height==PAPER_SIZES[i][0]) )
            {
                orientation = StormPageFormat.LANDSCAPE;
            }
        }

        return orientation;
    }

    /**
     * Finds the width and size of the page as it is listed
     * in the paper size constants, and returns its paper size type specified by its
     * ordinance int number.
     * @return The size or ordinance of the paper size type listed in the
     * list of pre-defined paper size constants, or -1 if not found
     */
    public final static int findPageSize(Dimension paper)
    {
        // Stops at the first match in either orientation. Both 792 x 1224 and 1224 x 792 return
        // TABLOID (1), never LEDGER (4), and the index does not tell which orientation matched.
        int index = -1;

        for( int i=0; i<PAPER_SIZES.length; i++)
        {
            if( (paper.width==PAPER_SIZES[i][0]) &&
                (paper.height==PAPER_SIZES[i][1]) )
            {
                index = i;
                break;
            }

            if((paper.width==PAPER_SIZES[i][1]) &&
                (paper.height==PAPER_SIZES[i][0]) )
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Adds a decoration to the header and footer
     * decoration vector. Deocorations may display
     * additional information on a given printed or print preview page.
     * @param pageDecoration An object type that implements the PageDecoration
     * interface.
     * @see ice.storm.print.PageDecoration
     * @see ice.storm.print.StringPageDecoration
     */
    public void addDecoration(PageDecoration pageDecoration)
    {
        // No null check; a null element is stored like any other.
        pageDecorations.addElement(pageDecoration);
    }

    /**
     * Gets the current decoration for this format page
     */
    public Vector getDecoration()
    {
        // Returns the live Vector, not a copy, so changes made through it alter this format's
        // decorations.
        return pageDecorations;
    }

    /**
     * Removes all decorations from this page format.
     */
    public void removeAllDecorations()
    {
        // Replaces the Vector instead of clearing it. References from getDecoration, and clones
        // sharing the old Vector, keep the old contents.
        pageDecorations = new Vector<PageDecoration>(6);
    }

    /**
     * Sets the scaleToFitStatus.
     * @param value Sets the value to determine
     * if ScaleToFit is enabled
     */
    public void setScaleToFitEnabled(boolean value)
    {
        isScaleToFitEnabled = value;
    }

    /**
     * Recalculates the imageable area.  This method takes the pageWidth,
     * topMargin, leftMargin, rightMargin, bottomMargin, pageGutterWidth
     * and pageHeight, and recalculates imageableWidth and imageableHeight.
     */
    private void recalculateImageableArea()
    {
        // The gutter reduces only the width; the height has no counterpart. Example: A4, 595 x
        // 841, with 54-point margins and no gutter gives 487 x 733.
        double newWidth = pageWidth - leftMargin - rightMargin - pageGutterWidth;
        double newHeight = pageHeight - topMargin - bottomMargin;

        // The flag is raised only when the result differs, so setters that leave the area
        // unchanged must set it themselves.
        if( (imageableWidth!=newWidth) ||
            (imageableHeight!=newHeight) )
        {
            imageableWidth = newWidth;
            imageableHeight = newHeight;

            // Mark the imageable area as changed.
            isDirrty = true;
        }
    }
}
