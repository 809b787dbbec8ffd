package ice.storm.print;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * String decorations are strings which get drawn as headers or footers
 * of a printed page.  The vertical alignment places the string at the top
 * or the bottom of the page, and the horizontal alignment (LEFT, CENTER or
 * other) places it across the page width.
 * @see ice.storm.print.AbstractPageDecoration
 * @see ice.storm.print.PageDecoration
 */
public class StringPageDecoration extends AbstractPageDecoration
{
    /**
     * The text of the decoration.
     */
    private String text;

    /**
     * Creates a header or footer to be printed for the current page.
     * @param name The name of the String decoration.
     * @param text The text to be shown in either the header or footer.
     * @param verticalAlignment TOP for a header, otherwise a footer.
     * @param horizontalAlignment The horizontal placement of the text.
     */
    public StringPageDecoration(String name,String text,
        int verticalAlignment,int horizontalAlignment)
    {
        super(name,verticalAlignment,horizontalAlignment);
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
        this.text = text;
    }

    /**
     * Draws the String decoration.  Nothing is drawn if the text is null.
     * @param g The Graphics context
     * @param currentPageIndex The index of the current page
     * @param pageCount The total number of pages
     * @param pageFormat The current Storm page format associated
     * with this preview or print request.
     */
    @Override
    public void paint(Graphics g, int currentPageIndex, int pageCount,
        StormPageFormat pageFormat)
    {
        // Only null is skipped; an empty string still sets the font and colour before drawing.
        if(text==null)
        {
            return;   // nothing to do
        }

        g.setFont(pageFormat.getHeaderFooterFont());

        FontMetrics fontMetrics = g.getFontMetrics();
        int fontWidth = 0;
        g.setColor(Color.black);

        fontWidth = fontMetrics.stringWidth(text);

        // place a fix size of pixels between the left and
        // the right page edge.
        int x = 0;
        int y = 0;
        int buffer = 25;

        if(verticalAlignment == TOP)
        {
            // The baseline sits the font's maximum descent above the top margin's edge, so
            // descenders end where the imageable area begins.
            y = (int)pageFormat.getMargin(StormPageFormat.TOP) -
                 fontMetrics.getMaxDescent();
        }
        else
        {
            // imageableHeight + topMargin equals pageHeight - bottomMargin. With 792 points and
            // 54-point margins the baseline is 738 plus the ascent, just below the imageable area.
            y= (int)pageFormat.getImageableHeight() +
                 (int)pageFormat.getMargin(StormPageFormat.TOP) +
                 fontMetrics.getMaxAscent();
        }

        if(horizontalAlignment == LEFT)
        {
            x = buffer;
        }
        else if(horizontalAlignment == CENTER)
        {
            // The cast applies to the difference before the integer division: width 612 and text
            // 100 give 256. Positions are measured from the page edge, not the margins.
            x = (int)(pageFormat.getPageWidth()-fontWidth)/2;
        }
        else
        {
            // Example: 612 - 100 - 25 = 487. Text wider than the page gives a negative x.
            x = (int)pageFormat.getPageWidth()-fontWidth - buffer;
        }

        g.drawString(text, x, y);
    }
}
