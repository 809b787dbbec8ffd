/*
 * Renders a rectangular world-coordinate region from a tiled image pyramid stored under a root
 * path. The constructor reads a text header (grid size, lower-left origin, pixel size, level
 * count, citation) and an optional color scale. Geometry helpers then map levels, tiles and world
 * rectangles to pixel sizes and offsets. A request picks the coarsest level giving at least half
 * the wanted width (or the finest level if none does), flags the tiles that meet the region,
 * fetches each through a per-instance cache or reads it as a JPEG file, and copies it into one
 * composite raster. Level 0 is a single tile; each further level doubles the tiles per side and
 * halves the world pixel size.
 */
package net.galdaza.image.quadtree;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.galdaza.image.ColorScale;
import net.galdaza.image.DirectColorModelHolder;
import net.galdaza.image.ImageFrame;
import net.galdaza.io.GeneralInputStream;

import sdsu.io.ASCIIInputStream;

public class QuadTreeImage {

    public final static boolean DEBUG = false;

    /**
     * Root path of the tile tree; the header, color scale and every tile path are built beneath it
     * and opened together with documentBase through GeneralInputStream.
     */
    protected String treeRootPathName = null;
    protected URL documentBase = null;

//  quadtree.hdr
    protected String formatName;
    protected String originalImageFileName;
    /**
     * Grid size of the full-resolution image in pixels; with the pixel sizes it fixes the full
     * world extent.
     */
    protected int ncols;
    protected int nrows;
    /**
     * World coordinates of the lower-left corner of the image.
     */
    protected double xLL;
    protected double yLL;
    /**
     * World size of one pixel at the finest level, nQuadTreeLevels - 1; each coarser level doubles
     * it.
     */
    protected double pixelSizeX;
    protected double pixelSizeY;
    protected int noDataValue;
    /**
     * Number of pyramid levels; valid level numbers run from 0 to nQuadTreeLevels - 1, and
     * getNumTiles and getWorldPixelSize throw outside that range.
     */
    protected int nQuadTreeLevels;
    protected boolean isGzipped;
    protected String imageSourceCitation = "";

// world pixel bounds, size, etc
    protected Rectangle2D.Double fullImageWorldBounds = null;
    /**
     * Rectangle through the first and last pixel centers, pulled in by a tenth of a pixel on each
     * side.
     */
    protected Rectangle2D.Double fullImagePixelCenterWorldBounds = null;

// image data processing
    protected net.galdaza.image.quadtree.QuadTreeImageCache quadTreeImageCache = null;
    protected ColorModel colorModel = net.galdaza.image.DirectColorModelHolder.colorModel;
    protected ColorScale colorScale = null;
    /**
     * Composite built by the last call to getImage(int, Rectangle2D.Double); overwritten on each
     * call.
     */
    protected BufferedImage bufferedImage = null;

    public QuadTreeImage(String treeRootPathName, URL documentBase) throws Exception {

        // Throws if the header cannot be opened or parsed or does not start with the marker word;
        // a missing or unreadable color scale is tolerated.
        this.treeRootPathName = treeRootPathName;
        this.documentBase = documentBase;

        quadTreeImageCache = new net.galdaza.image.quadtree.QuadTreeImageCache();

// quadtree.hdr
        String hdrPathName = treeRootPathName + "/quadtree.hdr";
        ASCIIInputStream asciiInputStream = null;
        try {
            // The header is whitespace-separated words in fixed order: marker, format name,
            // original file name, ncols, nrows, xLL, yLL, pixelSizeX, pixelSizeY, noDataValue,
            // level count, then free citation text.
            asciiInputStream = new ASCIIInputStream(new BufferedInputStream(GeneralInputStream.openStream(documentBase, hdrPathName, true)));
            String word = asciiInputStream.readWord();
            if (!word.equalsIgnoreCase("QuadTreeImage")) {
                throw new net.galdaza.image.quadtree.QuadTreeImageException("ERROR: not a QuadTreeImage file: " + word);
            } else {
                formatName                  = asciiInputStream.readWord();
                originalImageFileName       = asciiInputStream.readWord();
                ncols                       = asciiInputStream.readInt();
                nrows                       = asciiInputStream.readInt();
                xLL                         = asciiInputStream.readDouble();
                yLL                         = asciiInputStream.readDouble();
                pixelSizeX                  = asciiInputStream.readDouble();
                pixelSizeY                  = asciiInputStream.readDouble();
                noDataValue                 = asciiInputStream.readInt();
                nQuadTreeLevels             = asciiInputStream.readInt();
                imageSourceCitation         = "";
                String string = "";
                // Every remaining word joins the citation with a single space until readWord
                // returns null; trim then drops the trailing space.
                while ((string = asciiInputStream.readWord()) != null) {
                    imageSourceCitation += string + " ";
                }
                imageSourceCitation = imageSourceCitation.trim();
                if (imageSourceCitation.length() > 0) {
                    System.out.println("Image source: " + imageSourceCitation);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // If opening failed, asciiInputStream is still null; the resulting
                // NullPointerException is swallowed here, so the original exception is what
                // propagates.
                asciiInputStream.close();
            } catch (Exception e) {
            }
        }
        // World extent of the whole image: origin at the lower-left corner, size ncols*pixelSizeX
        // by nrows*pixelSizeY.
        fullImageWorldBounds = new Rectangle2D.Double(xLL, yLL, ncols * pixelSizeX, nrows * pixelSizeY);

        // Example: xLL 0, pixelSizeX 1 and ncols 10 give x 0.6 and width 8.8, i.e. 0.6 to 9.4, the
        // centers of the first and last pixels (0.5 and 9.5) moved in by a tenth of a pixel.
        double xBorder = pixelSizeX / 10.0;
        double yBorder = pixelSizeY / 10.0;
        fullImagePixelCenterWorldBounds = new Rectangle2D.Double(
                xLL + pixelSizeX / 2.0 + xBorder, yLL + pixelSizeY / 2.0 + yBorder,
                (ncols - 1) * pixelSizeX - 2.0 * xBorder, (nrows - 1) * pixelSizeY - 2.0 * yBorder);

// quadtree.rgb
        String rgbPathName = treeRootPathName + "/quadtree.rgb";
        DataInputStream dataInputStream = null;
        try {
            // The color scale file is optional: any failure, including a missing file, leaves
            // colorScale null and construction goes on.
            dataInputStream = new DataInputStream(new BufferedInputStream(GeneralInputStream.openStream(documentBase, rgbPathName, true)));
            colorScale = new ColorScale(dataInputStream);
        } catch (Exception e) {
            colorScale = null;
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception e) {
            }
        }
        colorModel = net.galdaza.image.DirectColorModelHolder.colorModel;
    }

    /**
     * Space-joined words found after the header fields; empty when there are none.
     */
    public String getImageSourceCitation() {
        return imageSourceCitation;
    }

    /**
     * Null when quadtree.rgb could not be read.
     */
    public ColorScale getColorScale() {
        return colorScale;
    }

    /**
     * 
     * @param minX  minimum world x of image area
     * @param minY  minimum world y of image area
     * @param maxX  maximum world x of image area
     * @param maxY  maximum world y of image area
     * @param width  image width in pixels
     * @param height  image height in pixels
     */
    public Image getScaledImage(
            double minX, double minY, double maxX, double maxY, int width, int height)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        // Builds the composite at a level chosen for width, then stretches it to exactly width by
        // height; the composite covers the rectangle, but its own pixel size rarely matches the
        // request.
        return scaleImage(getImage(minX, minY, maxX, maxY, width), width, height);
    }

    public Image scaleImage(BufferedImage bufferedImage, int width, int height)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        // SCALE_FAST favours speed over smoothness; the result is a plain Image rather than a
        // BufferedImage.
        return bufferedImage.getScaledInstance(width, height, Image.SCALE_FAST);
    }

    /**
     * 
     * @param width image width in pixels
     */
    public BufferedImage getImage(double minX, double minY, double maxX, double maxY, int width)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        int level;

        // Converts the corners to origin plus size; a reversed pair gives a negative size, which
        // intersects treats as empty, so the check below throws.
        Rectangle2D.Double imageWorldRect = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
        if (!fullImageWorldBounds.intersects(imageWorldRect)) {
            throw new net.galdaza.image.quadtree.QuadTreeImageException("ERROR: image world rectangle: " +
                    imageWorldRect + " not inside this QuadTreeImage: " + fullImageWorldBounds);
        }
        Point2D.Double p = getWorldPixelSize(nQuadTreeLevels - 1);
        if (fullImageWorldBounds.width < 16 * p.x &&
                fullImageWorldBounds.height < 16 * p.y) {
            throw new net.galdaza.image.quadtree.QuadTreeImageException("ERROR: image world rectangle: " +
                    imageWorldRect + " is smaller than 16x16 pixels, pixel size: " +
                    getWorldPixelSize(nQuadTreeLevels - 1) + "x" + getWorldPixelSize(nQuadTreeLevels - 1));
        }

// determine image quadtree level for image width (returned bufferedImage may be wider, due to tiles)
        level = -1;
        // Stops at the first level whose pixel width reaches width / 2, or at the finest level.
        // Example: 100 world units, finest pixel size 1, 4 levels gives widths 13, 25, 50, 100; a
        // width of 100 stops at level 2 (50 is not below 50), while 640 runs on to level 3.
        do {
            level++;
        } while (level < nQuadTreeLevels - 1 && getPixelSize(imageWorldRect, level).width < width / 2);

        return getImage(level, imageWorldRect);
    }

    /**
     * 
     * @param level the quadtree level
     * @param imageWorldRect world location of rectangular area to retrieve
     */
    public BufferedImage getImage(int level, Rectangle2D.Double imageWorldRect)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        BufferedImage tileBufferedImage = null;

        // Tiles are located in world coordinates; rows count down from the top of the image.
        if (!fullImageWorldBounds.intersects(imageWorldRect)) {
            throw new net.galdaza.image.quadtree.QuadTreeImageException("ERROR: image world rectangle: " +
                    imageWorldRect + " not fully contained in this QuadTreeImage: " + fullImageWorldBounds);
        }

        // Flags each tile of the 2^level by 2^level grid that touches the rectangle, so only those
        // tiles are fetched; the grid is indexed [col][row].
        int nTiles = getNumTiles(level);
        boolean[][] tileIntersects = new boolean[nTiles][nTiles];

// determine which quadtree tiles are needed for image
        int nTilesX = 0;
        int nTiles2 = 0;
        for (int col = 0; col < nTiles; col++) {
            boolean colIntersects = false;
            for (int row = 0; row < nTiles; row++) {
                Rectangle2D.Double tileRect = getWorldBounds(level, col, row);
                boolean tileIntersection = tileRect.intersects(imageWorldRect) ||
                        tileRect.contains(imageWorldRect);
                tileIntersects[col][row] = tileIntersection;
                if (tileIntersection) {
                    nTilesX++;
                    colIntersects = true;
                }
            }
            if (colIntersects) {
                nTiles2++;
            }
        }
        int tilesPerCol = nTilesX / nTiles2;

// construct raster for composite
        getTilePixelSize();
        // Composite size is the rectangle measured in this level's pixels, rounded half up; e.g.
        // 100 world units at a world pixel size of 4 gives 25 pixels.
        Rectangle imagePixelSize = getPixelSize(imageWorldRect, level);
        int compositeRasterWidth = imagePixelSize.width;
        int compositeRasterHeight = imagePixelSize.height;
        // Fails only when both sides are under 16 pixels; a 10 by 400 composite passes.
        if (compositeRasterWidth < 16 &&
                compositeRasterHeight < 16) {
            throw new net.galdaza.image.quadtree.QuadTreeImageTooSmallException("ERROR: composite image size invalid or < 16x16: " +
                    compositeRasterWidth + "x" + compositeRasterHeight);
        }
        int compositeRasterSize = compositeRasterWidth * compositeRasterHeight;
        // One int per pixel, width*height entries, laid out by the color model's compatible sample
        // model; the null location puts the raster origin at 0,0 so offsets from getPixelBounds
        // apply directly.
        DataBufferInt buf = new DataBufferInt(compositeRasterSize);
        SampleModel sampleModel = colorModel.createCompatibleSampleModel(compositeRasterWidth, compositeRasterHeight);
        WritableRaster compositeRaster = Raster.createWritableRaster(sampleModel, buf, null);

// draw composite image into raster
        int colDraw = 0;
        // Each flagged tile's raster is copied at its offset from the rectangle's top-left;
        // setRect clips to the composite, so tiles overhanging the edges add only their overlap. A
        // tile that could not be read is skipped and its area stays zero, the initial buffer
        // value.
        for (int col = 0; col < nTiles; col++) {
            int colUsed = 0;
            int rowDraw = 0;
            for (int row = 0; row < nTiles; row++) {
                int rowUsed = 0;
                if (tileIntersects[col][row]) {
                    tileBufferedImage = get(level, col, row);
                    Rectangle pixelBounds = getPixelBounds(level, col, row, imageWorldRect);
                    if (tileBufferedImage != null) {
                        compositeRaster.setRect(pixelBounds.x, pixelBounds.y, tileBufferedImage.getRaster());
                    }
                    rowDraw++;
                    colUsed = 1;
                    rowUsed++;
                }
            }
            if (colUsed > 0) {
                colDraw++;
            }
        }

        // Wraps the composite raster as non-premultiplied and keeps the result in bufferedImage as
        // well as returning it.
        bufferedImage = new BufferedImage(colorModel, compositeRaster, false, null);
        return bufferedImage;
    }

    /**
     * Set once by the constructor; see the inset example there.
     */
    public Rectangle2D.Double getFullImagePixelCenterWorldBounds() {

        return fullImagePixelCenterWorldBounds;
    }

    public Rectangle2D.Double getFullImageWorldBounds() {

        return fullImageWorldBounds;
    }

    /**
     * get world rectangle for tile
     */
    public Rectangle2D.Double getWorldBounds(int level, int col, int row)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        // Splits the full extent evenly into a square grid; row 0 is the top row because world y
        // grows upward. Example: a y range of 0 to 100 at level 1 gives row 0 spanning 50 to 100
        // and row 1 spanning 0 to 50.
        double xNumTiles = getNumTiles(level);
        double yNumTiles = xNumTiles;

        double tileWidth = fullImageWorldBounds.width / xNumTiles;
        double tileHeight = fullImageWorldBounds.height / yNumTiles;

        double tileMinX = fullImageWorldBounds.x + col * tileWidth;
        double tileMinY = fullImageWorldBounds.y + fullImageWorldBounds.height - (row + 1) * tileHeight;

        return new Rectangle2D.Double(tileMinX, tileMinY, tileWidth, tileHeight);
    }

    /**
     * get pixel rectangle of tile relative to world bounds
     */
    public Rectangle getPixelBounds(int level, int col, int row, Rectangle2D.Double worldBnds)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        // Returns null when the tile neither overlaps, contains nor lies within worldBnds.
        Rectangle2D.Double tileRect = getWorldBounds(level, col, row);
        if (!tileRect.intersects(worldBnds) &&
                !worldBnds.contains(tileRect) &&
                !tileRect.contains(worldBnds)) {

            return null;
        }
        // Offsets are in this level's pixels from the top-left of worldBnds; y is negated because
        // raster rows run downward. Example: tile top 100, worldBnds top 80 and pixel height 1
        // give pMinY -20, so the tile starts 20 rows above the composite and is clipped there.
        Point2D.Double p = getWorldPixelSize(level);
        // Offsets are rounded to the nearest pixel.
        int pMinX = (int) Math.round((tileRect.x - worldBnds.x) / p.x);
        int pMinY =
                -(int) Math.round((tileRect.y + tileRect.height - (worldBnds.y + worldBnds.height)) / p.y);
        // Adding 0.5 before truncation rounds half up for non-negative sizes.
        int pWidth = (int) (0.5 + tileRect.width / p.x);
        int pHeight = (int) (0.5 + tileRect.height / p.y);

        return new Rectangle(pMinX, pMinY, pWidth, pHeight);
    }

    /**
     * get number of tiles for quadtree level
     */
    public int getNumTiles(int level) throws net.galdaza.image.quadtree.QuadTreeImageException {

        // The result is 2^level tiles per side, e.g. 8 at level 3.
        if (level < 0 || level > nQuadTreeLevels - 1) {
            throw new net.galdaza.image.quadtree.QuadTreeImageException("ERROR: invalid quadtree level: " + level);
        }
        int numTiles = 1;
        for (int i = 0; i < level; i++) {
            numTiles *= 2;
        }
        return numTiles;
    }

    public Point2D.Double getSmallestWorldPixelSize() {

        // Header pixel size, which equals the world pixel size at the finest level.
        return new Point2D.Double(pixelSizeX, pixelSizeY);
    }

    /**
     * get world size of a pixel at quadtree level
     */
    public Point2D.Double getWorldPixelSize(int level)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        if (level < 0 || level > nQuadTreeLevels - 1) {
            throw new net.galdaza.image.quadtree.QuadTreeImageException("ERROR: invalid quadtree level: " + level);
        }
        double factor = 1.0;
        // Each level between the chosen one and the finest doubles the size: with 4 levels and
        // pixelSizeX 2, level 1 gets factor 4 and an x size of 8.
        for (int i = nQuadTreeLevels - 1; i > level; i--) {
            factor *= 2.0;
        }
        return new Point2D.Double(pixelSizeX * factor, pixelSizeY * factor);
    }

    /**
     * get pixel size of world rectangle at quadtree level
     */
    public Rectangle getPixelSize(Rectangle2D.Double worldBnds, int level)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        Point2D.Double p = getWorldPixelSize(level);
        // Rounded half up; only width and height are set, so x and y are 0.
        int width = (int) (0.5 + worldBnds.width / p.x);
        int height = (int) (0.5 + worldBnds.height / p.y);
        return new Rectangle(width, height);
    }

    public Rectangle getTilePixelSize() throws net.galdaza.image.quadtree.QuadTreeImageException {

        // Integer division gives the finest-level tile size in pixels, dropping any remainder when
        // ncols or nrows is not a multiple of the tile count.
        int width = ncols / getNumTiles(nQuadTreeLevels - 1);
        int height = nrows / getNumTiles(nQuadTreeLevels - 1);
        return new Rectangle(width, height);
    }

    /**
     * get quadtree image tile
     */
    public BufferedImage get(int level, int col, int row)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        // A null entry counts as a miss, so a tile whose read failed is read again on each
        // request; add then ignores the repeat because its key is already stored.
        BufferedImage tileBufferedImage = quadTreeImageCache.get(level, col, row);
        if (tileBufferedImage == null) {
            tileBufferedImage = read(level, col, row);
            quadTreeImageCache.add(level, col, row, tileBufferedImage);
        }
        return tileBufferedImage;
    }

    /**
     * read quadtree image tile
     */
    public BufferedImage read(int level, int col, int row)
            throws net.galdaza.image.quadtree.QuadTreeImageException {

        ImageIO.getWriterFormatNames();
        // Every tile is decoded as JPEG, whatever the header's formatName says; this local hides
        // that field.
        String formatName = "JPEG";
        Iterator iter = ImageIO.getImageReadersByFormatName(formatName);
        if (!iter.hasNext()) {
            System.out.println("ERROR: Image type \"" + formatName + "\" not supported");
        }
        ImageReader reader = (ImageReader) iter.next();

        // Tile path is root/level/col_row.jpg, e.g. root/2/1_3.jpg for level 2, column 1, row 3.
        String filePathName = treeRootPathName + "/" + level + "/" + col + "_" + row + ".jpg";

        BufferedInputStream bufferedInputStream = null;
        ImageInputStream imageInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(
                    GeneralInputStream.openStream(documentBase, filePathName, true));
            imageInputStream = ImageIO.createImageInputStream(bufferedInputStream);
            reader.setInput(imageInputStream);
            // Decodes only the first image in the stream.
            BufferedImage bufferedImage = reader.read(0);
            return bufferedImage;
        } catch (Exception e) {
            System.out.println("\nERROR: Reading image file: " + filePathName + " : " + e);
            e.printStackTrace();
        } finally {
            // Close errors are ignored so they cannot replace a result or an earlier error.
            try {
                imageInputStream.flush();
                bufferedInputStream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Main test / utility method.
     */
    public static void main(String[] argv) {

        String treeRootPathName = null;
        double xLL = 0.0;
        double yLL = 0.0;
        double xUR = 0.0;
        double yUR = 0.0;

        int narg = argv.length;
        try {
            int iarg = 0;
            // Arguments are the root path, then the lower-left and upper-right world corners.
            treeRootPathName                          = argv[iarg++];
            xLL                                       = Double.parseDouble(argv[iarg++]);
            yLL                                       = Double.parseDouble(argv[iarg++]);
            xUR                                       = Double.parseDouble(argv[iarg++]);
            yUR                                       = Double.parseDouble(argv[iarg++]);
        } catch (NumberFormatException e) {
            System.err.println("Usage: java QuadTreeImage treeRootPathName xLL yLL xUR yUR");
            System.err.println("   i.e.: java -mx400m " +
                    " net.galdaza.image.quadtree.QuadTreeImage E:\\temp\\ETOPO2\\quadtree 40 0 50 10");
            System.exit(-1);
        }
        try {
            QuadTreeImage quadTreeImage = new QuadTreeImage(treeRootPathName, null);
            int width = 640;
            // Keeps the world rectangle's aspect ratio at a fixed width of 640; e.g. 40 0 50 10
            // gives 640 by 640.
            int height = (int) (0.5 + width * (yUR - yLL) / (xUR - xLL));
            Image image = quadTreeImage.getScaledImage(xLL, yLL, xUR, yUR, width, height);
            String title = "";
            // The window title repeats the command-line arguments.
            for (int iarg = 0; iarg < narg; iarg++) {
                title += argv[iarg] + " ";
            }
            ImageFrame imageFrame = new ImageFrame(image, title);
            imageFrame.init();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

}
