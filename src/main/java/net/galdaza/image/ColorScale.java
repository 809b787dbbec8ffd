package net.galdaza.image;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * ColorScale - a lookup table for DirectColorModel.
 *
 */
public class ColorScale
{

    /** 
     * the scale (index) parameter. units depend on the specific kind of color scale
     */
    public int[] value;

    /** 
     * the red value corresponding to the value parameter at the same index
     */
    public int[] red;

    /** 
     * the green value corresponding to the value parameter at the same index
     */
    public int[] green;

    /** 
     * the blue value corresponding to the value parameter at the same index
     */
    public int[] blue; /** 

	 * the scale units descriptor: e.g. "m" for meters, "mm/Hr" for millimeters/hour, etc. 
	 * used for labeling legend scale
	 */
    public String units = "?";

    /** 
     * the number of entries in each array
     */
    public int size = 0;

    /**
     * Constructs a ColorScale and allocates storage arrays.
     * After construction, first entry has array index 0.
     *
     * @param size of arrays
     * @param units string descriptor: e.g. "m" for meters, "mm/Hr" for millimeters/hour, etc. 
     */
    public ColorScale(int size, String units)
    {
        this.size = size;
        this.units = units;
        value = new int[size];
        red = new int[size];
        green = new int[size];
        blue = new int[size];
    }


    /**
     * Reads the layout written by DirectColorModelHolder.writeColorScale: a UTF units string, an
     * int entry count, then per entry four ints in the order value, red, green, blue.
     */
    public ColorScale(DataInputStream dataInputStream) throws IOException
    {
        this.units = dataInputStream.readUTF();
        this.size = dataInputStream.readInt();
        // A negative count would make the array allocations below throw, so it is reported as a
        // stream format error instead.
        if (size < 0)
        {
            throw new IOException("invalid color scale size: " + size);
        }
        // grow storage as entries are read, so the declared size must be backed by data
        int capacity = Math.min(size, 1024);
        // Capacity starts at no more than 1024, so a huge declared size allocates memory only as
        // entries actually arrive. A stream that ends early throws EOFException from readInt.
        value = new int[capacity];
        red = new int[capacity];
        green = new int[capacity];
        blue = new int[capacity];
        for (int i = 0; i < size; i++)
        {
            if (i == capacity)
            {
                // Doubling in long avoids int overflow, and the cap at size leaves every array
                // exactly size long when the loop ends. For size 3000 the capacity goes 1024,
                // 2048, 3000.
                capacity = (int) Math.min((long) capacity * 2, (long) size);
                value = Arrays.copyOf(value, capacity);
                red = Arrays.copyOf(red, capacity);
                green = Arrays.copyOf(green, capacity);
                blue = Arrays.copyOf(blue, capacity);
            }
            value[i] = dataInputStream.readInt();
            red[i] = dataInputStream.readInt();
            green[i] = dataInputStream.readInt();
            blue[i] = dataInputStream.readInt();
        }
    }


    /**
     * Returns the Color corresponding to an array index
     * @return the Color corresponding to the index parameter
     * or the specified defaultColor if index is outside array bounds
     */
    public Color getColor(int index, Color defaultColor)
    {
        // The bounds test uses size rather than the array lengths, so callers get the default
        // instead of an exception.
        return ((index < 0 || index >= size) ? defaultColor :
                    new Color(red[index], green[index], blue[index]));
    }


    /**
     * Returns the value corresponding to an array index
     * @return the value corresponding to the index parameter
     * or the specified defaultValue if index is outside array bounds
     */
    public int getValueAtIndex(int index, int defaultValue)
    {
        return ((index < 0 || index >= size) ? defaultValue : value[index]);
    }


    /**
     * Returns a scale value corresponding to the specified pixel, 
     * using the RGB components returned by the specified color model and
     * by calculating an average of the scale values of the closest RGB values in the table.  
     * Table entries with squared RGB distance greater than DIST_TOLERANCE_2 are ignored.
     * If no matching entry is found defaultValue is returned.
     * Won't work if color model doesn't match that used to create Image.
     *
     * <p> Usage: testing only.
     *
     * @param pixel the pixel value
     * @param defaultValue the default return value
     * @param colorModel the ColorModel used to create the Image for which we want values.
     * @return a scale value corresponding to the pixel parameter
     */
    public static int DIST_TOLERANCE = 24;
    /**
     * Computed once when the class initializes: 24 * 24 = 576. Assigning DIST_TOLERANCE later does
     * not change this value.
     */
    public static int DIST_TOLERANCE_2 = DIST_TOLERANCE * DIST_TOLERANCE;

    /**
     * Static running totals over every successful match on any instance. Dividing meanDist2Sum by
     * numMeanDist2 gives the mean squared match distance.
     */
    public static int meanDist2Sum = 0;

    public static int numMeanDist2 = 0;


    /**
     * Returns the average value of the table entries closest in RGB to the pixel, or defaultValue
     * when none lies within DIST_TOLERANCE_2.
     */
    public final int getValueForRGB(int pixel, int defaultValue, ColorModel colorModel)
    {
        int red = colorModel.getRed(pixel);
        int green = colorModel.getGreen(pixel);
        int blue = colorModel.getBlue(pixel);
        int match = Integer.MAX_VALUE;
        int dist2, sum = 0, n = 1, minDist2 = Integer.MAX_VALUE;
        // List the possible matches from the table.
        int is = 0;
        // Scans from the last entry down to index 0.
        for (int i = size - 1; i >= 0; i--)
        {
            // Each channel is rejected early if it alone exceeds the tolerance. Channels that pass
            // can still sum past it, which the total check below catches.
            int dr = this.red[i] - red;
            int dr2 = dr * dr;
            if (dr2 > DIST_TOLERANCE_2)
            {
                continue;
            }
            int dg = this.green[i] - green;
            int dg2 = dg * dg;
            if (dg2 > DIST_TOLERANCE_2)
            {
                continue;
            }
            int db = this.blue[i] - blue;
            int db2 = db * db;
            if (db2 > DIST_TOLERANCE_2)
            {
                continue;
            }
            dist2 = dr2 + dg2 + db2;
            if (dist2 > DIST_TOLERANCE_2)
            {
                continue;
            }
            // The scan stops at the first in-tolerance entry farther than the best so far, so
            // entries below it are never examined.
            if (dist2 > minDist2)
            {
                if (minDist2 < DIST_TOLERANCE_2)
                {
                    break;
                }
                else
                {
                    continue;
                }
            }
            // A strictly closer entry restarts the average with only its own value.
            if (dist2 < minDist2)
            {
                minDist2 = dist2;
                is = i;
                sum = this.value[i];
                n = 1;
                continue;
            }

            // Entries tied at the minimum distance are averaged. For tied values 10 and 13 the
            // result is 23 / 2 = 11, because integer division truncates.
            if (dist2 == minDist2)
            {

                sum += this.value[i];
                n++;
            }
        }

        // minDist2 keeps its initial MAX_VALUE only when no entry passed every tolerance check.
        if (minDist2 != Integer.MAX_VALUE)
        {
            match = sum / n;
            meanDist2Sum += minDist2;
            numMeanDist2++;
        }

        return (minDist2 == Integer.MAX_VALUE ? defaultValue : match);
    }

}
/* end ColorScale */
