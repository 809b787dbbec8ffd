package net.galdaza.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.BufferedInputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.galdaza.graphics3d.Sample4D;
import net.galdaza.io.GeneralInputStream;

/**
 * <p>Manages memory-based Images that have geographic coordinates.</p>
 *
 */

public class GeographicImage {
    private BufferedImage bufferedImage = null;
    protected double transparency = 1.0;
    protected boolean visible = true;
    protected String label = "";
    public double xLL, yLL, xUR, yUR;
    public Rectangle2D.Double boundingRect = null;

    protected ColorScale colorScale = null;
    protected boolean imageAllBits = false;

    public GeographicImage(BufferedImage inImage, double xLL, double yLL, double xUR, double yUR) {
        this(inImage, xLL, yLL, xUR, yUR, null);
    }

    public GeographicImage(Image image, double inXLL, double inYLL, double inXUR, double inYUR,
                           ColorScale colorScale) {
        try {
            // A BufferedImage is used as is. Any other Image fails the cast and is drawn into a
            // new ARGB copy.
            bufferedImage = (BufferedImage) image;
        }
        catch (Exception e) {
            // convert image to buffered image
            bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                              BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bufferedImage.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        // if xLL>xUR assume that west longitude of -180 was used
        if (inXLL > inXUR)
            inXLL -= 360.;
        // After the shift xLL < xUR, so the bounding width is positive. For example, 170..-170
        // becomes -190..-170 with a width of 20.
        xLL = inXLL;
        yLL = inYLL;
        xUR = inXUR;
        yUR = inYUR;
        this.colorScale = colorScale;
        boundingRect = new Rectangle2D.Double(xLL, yLL, xUR - xLL, yUR - yLL);
    }

    public static BufferedImage readImage(URL url, String fileName) throws Exception {

        // The format is the text after the last '.', so "map.png" gives "png". With no '.', the
        // whole name is used.
        Iterator i;

        // debug: query possible formats
        ImageIO.getWriterFormatNames();

        // get image file suffix to use as format
        String imageFormat = fileName.substring(fileName.lastIndexOf('.') + 1);

        // get reader
        i = ImageIO.getImageReadersByFormatName(imageFormat);
        if (!i.hasNext()) {
            throw new ImageException("GeographicImage.readImage(): Image type \""
                                     + imageFormat + "\" not supported");
        }
        else {
            // Only the first reader registered for the format is used.
            ImageReader imageReader = (ImageReader) i.next();
            BufferedInputStream inputStream = null;
            ImageInputStream imageInputStream = null;
            BufferedImage image = null;
            try {
                inputStream = new BufferedInputStream(
                    GeneralInputStream.openStream(url, fileName, true));
                imageInputStream = ImageIO.createImageInputStream(inputStream);
                imageReader.setInput(imageInputStream);
                image = imageReader.read(0);
                return image;
            }
            catch (Exception ex) {
                System.out.println("\nERROR: Reading image file: " + fileName + " : " + ex);
                ex.printStackTrace();
                throw ex;
            }
            finally {
                try {
                    // Errors while closing are dropped so they cannot replace the result or the
                    // rethrown exception.
                    imageInputStream.flush();
                    inputStream.close();
                }
                catch (Exception ex) {
                }
            }
        }
    }

    public BufferedImage getImage() {
        return bufferedImage;
    }

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    // return (Mercator) map height for given nominal (screen) map width
    // NOTE: only accurate for Mercator projections
    public static int getMercatorHeight(double xLL, double yLL, double xUR, double yUR, int width) {
        // This wraps a negative longitude range by up to ten turns of 360. For example, 170 to
        // -170 gives 20.
        double xRange = xUR - xLL;
        int ntry = 0;
        while (xRange < 0 && ntry++ < 10)
            xRange += 360.;
        // A zero range would divide by zero, so the full 360 degrees is used.
        if (Math.abs(xRange) <= Float.MIN_VALUE) // not defined, default to world range
            xRange = 360.;
        // default height
        int height = (int) (0.5 + width * (yUR - yLL) / xRange);
        // adjust height for Mercator projection
        if (yLL > 0.) {
            // north polar region
            height = (int) (0.5 + height
                / Math.cos(Math.PI / 180. * (yLL + (yUR - yLL) / 4.)));
        }
        else if (yUR < 0.) {
            // south polar region
            height = (int) (0.5 + height
                / Math.cos(Math.PI / 180. * (yUR + (yLL - yUR) / 4.)));
        }
        // For example, width 400 over 80 degrees of longitude and latitudes 30..70 gives 200, then
        // 200 / cos(40) ≈ 261. A range spanning the equator keeps the unscaled height.
        return (height);
    }

    public String getLabel() {
        return (label);
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean getVisible() {
        return (visible);
    }

    public void setLabel(String value) {
        label = value;
    }

    public double getTransparency() {
        return (transparency);
    }

    public void setTransparency(double value) {
        // The value is clamped to 0..1. overlayImage draws with alpha 1 - transparency, so 0 is
        // opaque and 1 leaves the base unchanged.
        if (value < 0.)
            value = 0.;
        else if (value > 1.)
            value = 1.;
        transparency = value;
    }

    /**
    * Gets value on color scale given by image pixel position.
    *
    * @param  colorScaleIn color scale used if this image has none
    * @param  pixelX image pixel X position
    * @param  pixelY image pixel Y position
    * @param  missingValue value returned for colors not on the scale
    * @return value of on color scale given position
    * @exception  ImageException  if GeographicImage is empty
    */
    public int getValue(ColorScale colorScaleIn, int pixelX, int pixelY, int missingValue)
        throws ImageException {

        // check for valid image
        int width = getImage().getWidth(null);
        int height = getImage().getHeight(null);
        // This also catches the -1 that getWidth(null) gives when the size is unknown.
        if (width * height < 1) {
            throw new ImageException("ERROR: empty Image: " + getImage().toString());
        }

        // This image's own scale wins; colorScaleIn must be non-null when this image has none.
        ColorScale cs = (colorScale == null) ? colorScaleIn : colorScale;
        BufferedImage image = getBufferedImage();

        // Both sizes come from the same image, so the factor is 1 and the coordinates pass through
        // unchanged.
        pixelX *= ((double) image.getWidth() / width);
        pixelY *= ((double) image.getHeight() / height);
        ColorModel cm = ColorModel.getRGBdefault();
        // getRGB throws if the pixel lies outside the image.
        int value = cs.getValueForRGB(image.getRGB(pixelX, pixelY), missingValue, cm);
        return (value);
    }

    /**
    * Gets all values on color scale given by image pixel position.
    *
    * @return all values on color scale given by image pixel position
    * @exception  ImageException  if GeographicImage is empty
    */
    public Sample4D[] getValues(ColorScale colorScaleIn, int nSamplesMax, double scaleVertical,
                                GeographicImage colorImage) throws ImageException {

        // check for valid image
        int width = getImage().getWidth(null);
        int height = getImage().getHeight(null);
        if (width * height < 1) {
            throw new ImageException("ERROR: getValues(): empty Image: " + getImage().toString());
        }

        // check colorImage size
        if (colorImage != null) {
            int widthColor = colorImage.getImage().getWidth(null);
            int heightColor = colorImage.getImage().getHeight(null);
            // Both images are read at the same pixel indices, so their sizes must match.
            if (widthColor != width || heightColor != height) {
                throw new ImageException("ERROR: getValues(): values image (" + width + "x" + height
                                         + ") and color image (" + widthColor + "x" + heightColor
                                         + ") not same size.");
            }
        }

        ColorScale cs = (colorScale == null) ? colorScaleIn : colorScale;
        BufferedImage image = getBufferedImage();
        BufferedImage colorBufferedImage = null;
        if (colorImage != null) {
            colorBufferedImage = colorImage.getBufferedImage();
        }
        ColorModel cm = ColorModel.getRGBdefault();
        Raster raster = null;
        try {

            raster = image.getRaster();

        }
        catch (Exception e) {
            throw new ImageException("ERROR: getting BufferedImage raster: "
                                     + getImage().toString() + ": " + e.getMessage());
        }

        int value;
        // Integer.MAX_VALUE marks colors not on the scale, and those pixels are skipped.
        int missingValue = Integer.MAX_VALUE;
        Sample4D[] allSamples = null;
        if (nSamplesMax > 0) {
            allSamples = new Sample4D[nSamplesMax];
            // randomly select samples from raster
            double rasterX;
            double rasterY;
            double xMax = (double) raster.getWidth() - 1.;
            double yMax = (double) raster.getHeight() - 1.;
            double x;
            double y;
            // Column 0 maps to xLL and the last column to xUR. For example, 0..10 over 11 columns
            // gives 1 degree per column.
            double xDelta = (xUR - xLL) / (raster.getWidth() - 1);
            // A negative step means the bounds wrap across 180 degrees. For example, xLL 170, xUR
            // -170 and 21 columns give (20)/20 = 1 degree per column.
            if (xDelta < 0.) {
                xDelta = (xUR - xLL + 360.) / (raster.getWidth() - 1);
            }
            double yDelta = (yUR - yLL) / (raster.getHeight() - 1);
            int nSamples = 0;
            int itry = 0;
            // There are at most nSamplesMax attempts in total, so off-scale pixels lower the count
            // instead of being retried. The result is trimmed afterwards.
            while (nSamples < nSamplesMax && itry++ < nSamplesMax) {
                rasterX = xMax * Math.random();
                rasterY = yMax * Math.random();
                // The unrounded position gives the coordinates and the rounded one picks the
                // pixel. Rounding a value in 0..max stays inside the raster.
                int irasterX = (int) Math.round(rasterX);
                int irasterY = (int) Math.round(rasterY);
                x = xLL + xDelta * rasterX;
                // Row 0 is the top edge yUR, so latitude decreases down the raster.
                y = yUR - yDelta * rasterY;
                Color color;

                int rgbTemp = image.getRGB(irasterX, irasterY);
                value = cs.getValueForRGB(rgbTemp, missingValue, cm);
                if (value != missingValue) {
                    // Depth is the scale value times -scaleVertical, and the raw value is also
                    // kept as a float.
                    allSamples[nSamples] = new Sample4D(x, y, -scaleVertical * value, (float) value, 0);
                    // set sample color
                    if (colorBufferedImage == null) {
                        color = new Color(rgbTemp);
                    }
                    else { // use color from colorImage
                        // The sample takes its color from colorImage at the same pixel, while the
                        // value still comes from this image.
                        color = new Color(colorBufferedImage.getRGB(irasterX, irasterY));
                    }
                    allSamples[nSamples].setColor(color);

                    nSamples++;
                }
            }
            if (nSamples < nSamplesMax) {
                Sample4D[] samples = new Sample4D[nSamples];
                System.arraycopy(allSamples, 0, samples, 0, samples.length);
                allSamples = samples;
            }
        }
        else {
            // get samples for all raster points
            allSamples = new Sample4D[raster.getWidth() * raster.getHeight()];
            // get all samples
            int n = 0;
            double rasterX;
            double xDelta = (xUR - xLL) / (raster.getWidth() - 1);
            double y;
            double yDelta = (yUR - yLL) / (raster.getHeight() - 1);
            rasterX = xLL;
            for (int ix = 0; ix < raster.getWidth(); ix++) {
                y = yUR;
                for (int iy = 0; iy < raster.getHeight(); iy++) {
                    value = image.getRGB(ix, iy);
                    value = cs.getValueForRGB(value, missingValue, cm);
                    if (value != missingValue) {
                        allSamples[n++] = new Sample4D(rasterX, y, -scaleVertical * value, (float) value, 0);
                    }
                    y -= yDelta;
                }
                rasterX += xDelta;
            }
            if (n < allSamples.length) {
                Sample4D[] samples = new Sample4D[n];
                System.arraycopy(allSamples, 0, samples, 0, n);
                allSamples = samples;
            }
        }
        return (allSamples);
    }

    protected ColorModel colorModel;
    {
        colorModel = DirectColorModelHolder.colorModel;
    }

    /**
    * Overlays overMapImage on top of existing image.
    *
    * Assumes overMapImage has same layout as mapImage:
    * upper left is xLL, yUR.
    *
    * Note: This only works for bounding rect of the two mapImages that is the
    * same for top and left edges, and has a right and bottom edge at some
    * distance from the same top and left edges, respectively.
    * In particular, if the image is zoomed, information will be lost.
    */
    public GeographicImage overlayImage(GeographicImage overImage) {

        // An invisible overlay leaves this image untouched and returns it.
        if (!overImage.getVisible())
            return (this);

        // cycle over bounds and use overimage if in bounds
        GeographicImage thisImage = this;

        BufferedImage image = null;
        Rectangle2D.Double testRect = new Rectangle2D.Double();
        testRect.setRect(boundingRect.x, boundingRect.y, boundingRect.width, boundingRect.height);

        // The overlay is tested against this image's bounds as given and shifted by -360, +360 and
        // +720 degrees. For example, a base at -190..-170 matches an overlay at 170..190 on the
        // +360 pass.
        for (int irect = 0; irect < 4; irect++) {
            if (irect == 1) {
                testRect.setRect(boundingRect.x - 360., boundingRect.y, boundingRect.width,
                                 boundingRect.height);
            }
            if (irect == 2) {
                testRect.setRect(boundingRect.x + 360., boundingRect.y, boundingRect.width,
                                 boundingRect.height);
            }
            if (irect == 3) {
                testRect.setRect(boundingRect.x + 720., boundingRect.y, boundingRect.width,
                                 boundingRect.height);
            }
            if (testRect.intersects(overImage.boundingRect)
                || testRect.contains(overImage.boundingRect)
                || overImage.boundingRect.contains(testRect)) {
                if (image == null) {
                    int imageType = getBufferedImage().getType();
                    if (imageType == BufferedImage.TYPE_CUSTOM)
                        imageType = BufferedImage.TYPE_INT_ARGB;
                    image = new BufferedImage(getImage().getWidth(null), getImage().getHeight(null),
                                              imageType);
                }
                Rectangle2D.Double intersectRect = (Rectangle2D.Double) testRect.createIntersection(overImage.boundingRect);

                // get overImage bounds of intersection of edges
                Rectangle rect = overImage.getPixelBounds(intersectRect);

                // rect is in overImage pixels. The intersection is then shifted back by the same
                // multiple of 360 so that rect2 is in this image's pixels.
                if (rect != null && rect.width >= 1 && rect.height >= 1) {
                    // adjust size of overmap image
                    if (irect == 1)
                        intersectRect.x += 360.;
                    else if (irect == 2)
                        intersectRect.x -= 360.;
                    else if (irect == 3)
                        intersectRect.x -= 720.;

                    // adjust this image to bound of overmap image
                    Rectangle rect2 = getPixelBounds(intersectRect);
                    if (rect2 != null && rect2.width >= 1 && rect2.height >= 1) {
                        BufferedImage subImage = overImage.getBufferedImage();
                        // The overlay region is rescaled to this image's pixel size, so the two
                        // resolutions may differ.
                        Image image2 = subImage.getSubimage(rect.x, rect.y, rect.width, rect.height).
                            getScaledInstance(rect2.width, rect2.height, Image.SCALE_FAST);

                        float alpha = 1.0f - (float) overImage.getTransparency();
                        Graphics2D g = image.createGraphics();
                        g.drawImage(thisImage.getImage(), 0, 0, null);
                        // SRC_ATOP keeps the alpha already in the base image, so the overlay shows
                        // only where the base is non-transparent, blended at alpha = 1 - overlay
                        // transparency.
                        g.setComposite(java.awt.AlphaComposite.getInstance(
                            java.awt.AlphaComposite.SRC_ATOP, alpha));
                        g.drawImage(image2, rect2.x, rect2.y, null);
                        g.dispose();
                        // The new object keeps these bounds and colorScale, but its transparency,
                        // visibility and label start at their defaults.
                        thisImage = new GeographicImage(image, xLL, yLL, xUR, yUR, colorScale);
                    }
                }
            }
        }
        return (thisImage);
    }

    /**
    * overImage overlayMap must have same origin as underMap
    *
    * returns rectangle within this map corresponding to overMap bounds
    * i.e. returned rectangle of this map fits overMap bounds exactly
    */
    public Rectangle getPixelBounds(Rectangle2D.Double overMapBounds) {
        return (getPixelBounds(overMapBounds, boundingRect));
    }

    /**
    * overImage overlayMap must have same origin as underMap
    *
    * returns rectangle within this map corresponding to overMap bounds
    * i.e. returned rectangle of this map fits overMap bounds exactly
    */
    public Rectangle getPixelBounds(Rectangle2D.Double overMapBounds,
                                    Rectangle2D.Double underMapBounds) {

        // check for intersection
        if (!overMapBounds.intersects(underMapBounds)
            && !underMapBounds.contains(overMapBounds)
            && !overMapBounds.contains(underMapBounds))
            return (null);

        // map location and size in pixels
        Point2D.Double pixelSize = new Point2D.Double((xUR - xLL) / getImage().getWidth(null),
                                                      (yUR - yLL) / getImage().getHeight(null));

        // Pixel size comes from this image's own bounds, even when other bounds are passed in.
        // With 10 degrees over 100 pixels, an x offset of 2 degrees gives 20. y is counted down
        // from the top edge, and the result is not clipped to the image.
        int xll = (int) (0.5 + (overMapBounds.x - underMapBounds.x) / pixelSize.x);
        int yll = -(int) (0.5 + (overMapBounds.y + overMapBounds.height
                          - (underMapBounds.y + underMapBounds.height)) / pixelSize.y);

        int width = (int) (0.5 + overMapBounds.width / pixelSize.x);
        int height = (int) (0.5 + overMapBounds.height / pixelSize.y);

        return (new Rectangle(xll, yll, width, height));
    }

    /**
     * Resets bounding rectangle for this image.
     */
    public void resetBounds(double inXLL, double inYLL, double inXUR, double inYUR) {
        // if xLL>xUR assume that west longitude of -180 was used
        if (inXLL > inXUR)
            inXLL -= 360.;
        // This applies the same wrap rule as the constructor. The pixels and color scale are
        // unchanged.
        xLL = inXLL;
        yLL = inYLL;
        xUR = inXUR;
        yUR = inYUR;
        boundingRect = new Rectangle2D.Double(xLL, yLL, xUR - xLL, yUR - yLL);
    }

}
