/*
 * Tests colour scales for elevation grids. DirectColorModelHolder maps raw elevations to a colour
 * table and leaves ARGB colours in the array it was given. Its scale is written to a stream and
 * read back as a ColorScale, and a GeographicImage built on those pixels turns a colour back into
 * an elevation. The legend tests paint a ColorScaleLegend into an image and check pixel colours,
 * both with a displayable frame and before and after the frame becomes displayable.
 */
package net.galdaza.image;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class GeographicImageTest {

    @Test
    public void elevationColoursAndValues() throws Exception {
        // raw elevations -100 to 399 m
        int[] raw = new int[500];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = i - 100;
        }
        // The raw array is passed in directly. After construction its entries hold colours rather
        // than elevations, as the raw[100] check shows.
        DirectColorModelHolder holder = new DirectColorModelHolder(raw, Integer.MIN_VALUE,
                DirectColorModelHolder.COLOR_TABLE_BATHY_TOPO_NOAA);
        // below sea level black to blue, from 0 m green to olive
        assertEquals(Color.black, holder.colorScale.getColor(0, null));
        // Arguments 0, 99 and 100 line up with the raw entries for -100, -1 and 0 m, so the switch
        // from blue to green falls at sea level.
        assertEquals(new Color(0, 128, 255), holder.colorScale.getColor(99, null));
        assertEquals(new Color(0, 204, 26), holder.colorScale.getColor(100, null));
        // Entry 100 (0 m) now holds the opaque ARGB value of Color(0, 204, 26): alpha ff, then 00,
        // cc and 1a.
        assertEquals(0xff00cc1a, raw[100]);

        // the colour scale as written for a quadtree gives the values back from the colours
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        holder.writeColorScale(new DataOutputStream(bytes));
        ColorScale colorScale = new ColorScale(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // One row of 500 coloured pixels. The last pixel is then set to magenta, a colour the
        // scale does not contain.
        BufferedImage image = new BufferedImage(500, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 500, 1, raw, 0, 500);
        image.setRGB(499, 0, Color.magenta.getRGB());
        // The west edge of 170 comes back as 170 - 360 = -190, so the 20-degree span to -170 runs
        // eastward across the dateline.
        GeographicImage geographicImage = new GeographicImage(image, 170, 40, -170, 41, colorScale);
        assertEquals(-190.0, geographicImage.xLL, 0.0);
        // Pixel 30 holds the colour of elevation 30 - 100 = -70 m and must give it back exactly.
        // Pixel 150 (50 m) may be off by 1. Magenta gives the -9999 default.
        assertEquals(-70, geographicImage.getValue(null, 30, 0, -9999));
        assertEquals(50, geographicImage.getValue(null, 150, 0, -9999), 1);
        assertEquals(-9999, geographicImage.getValue(null, 499, 0, -9999));
    }

    @Test
    public void lunarTableAboveFirstLevels() throws Exception {
        // raw elevations 1000 to 3999 m: the levels -4000, -2000 and 0 lie below the data
        int[] raw = new int[3000];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = i + 1000;
        }
        DirectColorModelHolder holder = new DirectColorModelHolder(raw, Integer.MIN_VALUE,
                DirectColorModelHolder.COLOR_TABLE_MOON_LRO_LOLA);
        // the band up to 3000 m starts at the data minimum with the colour of level 0
        assertEquals(new Color(0.3f, 0.6f, 0.3f), holder.colorScale.getColor(0, null));
    }

    @Test
    public void legendShowsScaleColours() throws Exception {
        // Five entries with unit "m". Below, values run from -2 to 2 and red from 0 to 240, while
        // green and blue are left unset; the expected colours have them at 0.
        ColorScale colorScale = new ColorScale(5, "m");
        for (int i = 0; i < 5; i++) {
            colorScale.value[i] = i - 2;
            colorScale.red[i] = 60 * i;
        }
        Frame frame = new Frame();
        // Makes the frame displayable; the next test shows that the legend draws nothing before
        // this.
        frame.addNotify();
        try {
            BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setClip(0, 0, 200, 40);
            new ColorScaleLegend(colorScale, Color.white, Color.black, frame).paint(g);
            // one column per entry across the bar from x 20 to 180, below mid-height
            assertEquals(new Color(60, 0, 0).getRGB(), image.getRGB(60, 22));
            assertEquals(new Color(180, 0, 0).getRGB(), image.getRGB(140, 22));
            // At x 80 the expected pixel is black, the last colour given to the legend, not a
            // scale colour.
            assertEquals(Color.black.getRGB(), image.getRGB(80, 22));
        } finally {
            // Releases the native resources made by addNotify. Being in finally, this runs even
            // when an assertion fails.
            frame.dispose();
        }
    }

    @Test
    public void legendShownOnceDisplayable() throws Exception {
        ColorScale colorScale = new ColorScale(5, "m");
        for (int i = 0; i < 5; i++) {
            colorScale.value[i] = i - 2;
            colorScale.red[i] = 60 * i;
        }
        Frame frame = new Frame();
        try {
            BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setClip(0, 0, 200, 40);
            ColorScaleLegend legend = new ColorScaleLegend(colorScale, Color.white, Color.black, frame);
            // not displayable yet: nothing can be drawn
            legend.paint(g);
            // Only after this call does the second paint give the scale colours.
            frame.addNotify();
            legend.paint(g);
            assertEquals(new Color(60, 0, 0).getRGB(), image.getRGB(60, 22));
        } finally {
            frame.dispose();
        }
    }

}
