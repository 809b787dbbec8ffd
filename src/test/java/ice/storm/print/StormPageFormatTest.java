/*
 * Checks StormPageFormat's page geometry in points, including margins, orientation and the
 * imageable area. It also checks where StringPageDecoration places header and footer text. The
 * paint helper draws a decoration on a white, page-sized image and returns the bounding box of
 * every pixel that changed.
 */
package ice.storm.print;

import static org.junit.Assert.*;

import ice.util.unit.PointUnit;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class StormPageFormatTest {

    /** Bounds of the non-white pixels the decoration paints on a page. */
    private static Rectangle paint(PageDecoration d, StormPageFormat f) {
        int w = (int) f.getPageWidth(), h = (int) f.getPageHeight();
        BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = page.getGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        d.paint(g, 0, 1, f);
        Rectangle r = null;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (page.getRGB(x, y) != -1) {
                    Rectangle p = new Rectangle(x, y, 1, 1);
                    r = r == null ? p : r.union(p);
                }
        return r;
    }

    @Test
    public void laysOutPageWithHeaderAndFooter() {
        StormPageFormat f = new StormPageFormat();
        f.setMargin(new PointUnit(72), StormPageFormat.LEFT);
        f.setOrientation(StormPageFormat.LANDSCAPE);
        // Landscape swaps the 612x792 page, making the width 792.
        assertEquals(792.0, f.getPageWidth(), 0);
        // 792 minus the 72 point left margin and the 54 point default right margin gives 666.
        assertEquals(792 - 72 - 54, f.getImageableWidth(), 0);
        assertEquals(612 - 108, f.getImageableHeight(), 0);

        Rectangle head = paint(new StringPageDecoration("h", "Header", AbstractPageDecoration.TOP,
                AbstractPageDecoration.CENTER), f);
        assertTrue(head.y + head.height <= 54);
        // The centered header's middle lies within 3 points of 396, half the 792 width.
        assertEquals(396, head.x + head.width / 2, 3);

        Rectangle foot = paint(new StringPageDecoration("f", "Footer", AbstractPageDecoration.BOTTOM,
                AbstractPageDecoration.RIGHT), f);
        assertTrue(foot.y >= 612 - 54);
        // The right-aligned footer ends about 25 points from the page's right edge, inside the 54
        // point margin.
        assertEquals(792 - 25, foot.x + foot.width, 2);
    }

    @Test
    public void marginLeavingNoRoomIsCutAndBadSideRejected() {
        StormPageFormat f = new StormPageFormat();
        PointUnit u = new PointUnit(600);
        f.setMargin(u, StormPageFormat.RIGHT);
        // 600 points on the right of a 612-wide page with a 54 point left margin would leave no
        // room, so the margin is cut to 557 in the passed PointUnit itself, leaving 1 point of
        // imageable width.
        assertEquals(612 - 54 - 1, u.getPoints(), 0);
        assertEquals(1, f.getImageableWidth(), 0);
        try {
            // 9 is not one of the side constants, so setMargin throws IllegalArgumentException.
            f.setMargin(new PointUnit(1), 9);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
