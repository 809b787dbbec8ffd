/*
 * Builds a small quadtree image folder in a temporary directory and reads rectangles back through
 * QuadTreeImage. The folder holds a text header, a binary colour-scale file and JPEG tiles named
 * level/x_y. The tests check that the citation and colour scale are read, that a wide request uses
 * the finer level and a narrow one the coarser, that a rectangle outside the image throws, and
 * that a missing tile leaves transparent pixels.
 */
package net.galdaza.image.quadtree;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuadTreeImageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a 16x16 tile of one colour. Tiles are 4-channel JPEGs of the composite's ARGB samples,
     * stored inverted, as the JPEG reader inverts 4-channel samples.
     */
    void writeTile(String name, Color color) throws Exception {
        BufferedImage tile = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++) {
            // Complementing an opaque colour also gives alpha 0, which the reader's inversion
            // turns back into 255; near then requires alpha above 240.
            tile.setRGB(i % 16, i / 16, ~color.getRGB());
        }
        File file = new File(tmp.getRoot(), name);
        // Tile names include the level folder, so it must exist before writing.
        file.getParentFile().mkdirs();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            // Writing the raster rather than the image puts all four channels into the JPEG.
            writer.write(null, new IIOImage(tile.getRaster(), null, null), null);
        }
    }

    /** 32x32 pixels of 1 world unit from (0, 0), in 2 levels of 16x16 tiles */
    void writeHeader() throws Exception {
        // The text after the level count comes back as the image source citation, as the first
        // test checks.
        Files.writeString(new File(tmp.getRoot(), "quadtree.hdr").toPath(),
                "QuadTreeImage JPEG test.grd 32 32 0.0 0.0 1.0 1.0 -9999 2 Test tiles\n");
        // The unit string, an entry count of 1, then four ints for that entry; the first, 5, is
        // read back as value[0].
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(tmp.getRoot(), "quadtree.rgb")))) {
            out.writeUTF("m");
            out.writeInt(1);
            for (int v : new int[] {5, 255, 0, 0}) {
                out.writeInt(v);
            }
        }
    }

    /**
     * JPEG is lossy, so a colour matches when its red, green and blue differences sum to less than
     * 24 and it is nearly opaque.
     */
    static void near(Color expected, int rgb) {
        Color c = new Color(rgb, true);
        assertTrue(c.toString(), Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
                + Math.abs(c.getBlue() - expected.getBlue()) < 24 && c.getAlpha() > 240);
    }

    @Test
    public void rectangleOfQuadtreeFolder() throws Exception {
        writeHeader();
        writeTile("0/0_0.jpg", Color.gray);
        writeTile("1/0_0.jpg", Color.red);
        writeTile("1/1_0.jpg", Color.green);
        writeTile("1/0_1.jpg", Color.blue);
        writeTile("1/1_1.jpg", Color.white);

        QuadTreeImage quadTreeImage = new QuadTreeImage(tmp.getRoot().getPath(), null);
        assertEquals("Test tiles", quadTreeImage.getImageSourceCitation());
        assertEquals(5, quadTreeImage.getColorScale().value[0]);

        // the east half at the finest level: north-east tile above the south-east tile
        BufferedImage image = quadTreeImage.getImage(16, 0, 32, 32, 64);
        assertEquals(16, image.getWidth());
        assertEquals(32, image.getHeight());
        near(Color.green, image.getRGB(8, 8));
        near(Color.white, image.getRGB(8, 16));
        near(Color.white, image.getRGB(8, 31));

        // a small width takes the coarser level
        image = quadTreeImage.getImage(0, 0, 32, 32, 32);
        assertEquals(16, image.getWidth());
        near(Color.gray, image.getRGB(8, 8));

        try {
            // Columns and rows 40 to 50 lie wholly outside the 32x32 image.
            quadTreeImage.getImage(40, 40, 50, 50, 64);
            fail();
        } catch (QuadTreeImageException e) {
        }
    }

    @Test
    public void missingTileLeftEmpty() throws Exception {
        writeHeader();
        // the south-east tile is missing
        writeTile("1/1_0.jpg", Color.green);

        BufferedImage image = new QuadTreeImage(tmp.getRoot().getPath(), null).getImage(16, 0, 32, 32, 64);
        near(Color.green, image.getRGB(8, 8));
        // A value of 0 has every channel at zero, alpha included, so the area of the missing tile
        // stays transparent.
        assertEquals(0, image.getRGB(8, 24));
    }

}
