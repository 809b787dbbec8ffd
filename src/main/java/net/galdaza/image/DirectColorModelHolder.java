/*
 * Turns an array of raw integer samples, such as elevations, into packed ARGB pixels for the
 * default RGB color model, and keeps the ColorScale that maps each raw value to its color. The
 * constructor does all the work in a fixed order. It finds the range of defined samples and
 * rewrites each sample in place as a table index. It then fills the ColorScale's red, green and
 * blue arrays for the chosen preset, either directly or through linearColorModelBuilder with
 * LevelColor bands, and finally rewrites each sample again as a pixel. writeColorScale serializes
 * the finished scale in the layout the ColorScale stream constructor reads, using
 * imin_rawImageData to restore raw values.
 */
package net.galdaza.image;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import net.galdaza.awt.AJLColor;

/**
 * Class containing a DirectColorModel built with appropriate color schemes
 *
 */
public class DirectColorModelHolder
{

    /**
     * When true, the constructor prints the defined data range and the table size to standard
     * output.
     */
    public static final boolean DEBUG = true;


    /**
     * rawImageData is modified in place: on return each element is a packed ARGB pixel, no longer
     * a raw value. colorTableId should be one of the COLOR_TABLE_ constants; any other value
     * matches no branch, so every table entry stays 0 and each pixel comes out opaque black.
     */
    public DirectColorModelHolder(int[] rawImageData, int undefinedRawImageValue, int colorTableId)
    {
        // Stored before the branches below, which test this field rather than the parameter.
        colorTable = colorTableId;

        // find imin, imax (excluding undefined value)
        int imax_rawImageData = -Integer.MAX_VALUE;
        int imin_rawImageData = Integer.MAX_VALUE;
        // find max and min
        int i;
        // Samples equal to undefinedRawImageValue are skipped, so they neither widen the range nor
        // get a table entry of their own.
        for (i = 0 ; i < rawImageData.length ; i++)
        {
            int rawVal = rawImageData[i];
            if (rawVal == undefinedRawImageValue)
            {
                continue;
            }
            imax_rawImageData = (rawVal > imax_rawImageData ? rawVal : imax_rawImageData);
            imin_rawImageData = (rawVal < imin_rawImageData ? rawVal : imin_rawImageData);
        }   //for 
        if (DEBUG)
        {
            System.out.println("DirectColorModelHolder: imin: " + imin_rawImageData
                    + " imax: " + imax_rawImageData);
        }

        int incr = 1;
        // With incr fixed at 1, imin is always 0 and imax is the number of raw values spanned: for
        // a defined range of -100 to 250, imax is 250 - (-100) + 1 = 351.
        int imin = ((imin_rawImageData - imin_rawImageData) / incr); // should be 0
        // add 1 to ensure data with imax_rawImageData is included
        int imax = ((imax_rawImageData - imin_rawImageData + 1) / incr);
        // convert raw image values to color scale indices
        for (i = 0 ; i < rawImageData.length ; i++)
        {
            // Shifts each defined sample so the minimum becomes index 0; with range -100..250, a
            // sample of -100 becomes 0 and 250 becomes 350, the last valid index. Undefined
            // samples keep their marker value for the pixel pass below.
            if (rawImageData[i] != undefinedRawImageValue)
            {
                rawImageData[i] = ((rawImageData[i] - imin_rawImageData) / incr);
            }
        }   //for 

        String units = "m";
        int nIndex = imax;
        if (DEBUG)
        {
            System.out.println("DirectColorModelHolder: nIndex: " + nIndex);
        }
        // One entry per raw value in the range, labelled in meters.
        colorScale = new ColorScale(nIndex, units);

        // These are the ColorScale's own arrays, not copies, so every branch below writes colors
        // straight into colorScale. Its value array stays at zeros, and writeColorScale derives
        // each value from the index instead.
        int[] index_to_red_table = colorScale.red;
        int[] index_to_green_table = colorScale.green;
        int[] index_to_blue_table = colorScale.blue;


        // COLOR_TABLE_GRAY

        if (colorTable == COLOR_TABLE_GRAY)
        {
            // top of range
            double colorScaleScale = 255.0 / (imax - imin - 1);
            // The step 255 / (nIndex - 1) makes index 0 black and the last index 255; with 351
            // entries the step is about 0.729, so index 175 gets gray 127.
            for (i = 0 ; i < nIndex ; i++)
            {
                index_to_red_table[i] = (int) (i * colorScaleScale);
                index_to_green_table[i] = (int) (i * colorScaleScale);
                index_to_blue_table[i] = (int) (i * colorScaleScale);
            }
        }   // if COLOR_TABLE_GRAY


        // COLOR_TABLE_BATHY_TOPO
        if (colorTable == COLOR_TABLE_BATHY_TOPO)
        {
            int rawScaleLevel;
            int index;
            // bathymetry, topography
            // below sea level
            rawScaleLevel = 0;
            // Each level becomes a table index the same way samples do, so level 0 with minimum
            // -100 lands at index 100. A band is filled only when its indices fall strictly inside
            // the table, so a band whose level the data range does not cross is skipped, and any
            // entry that no band covers stays 0 (black).
            index = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        0,
                        index - 1,
                        Color.BLACK,
                        Color.BLUE);
            }
            // low land
            rawScaleLevel = 100;
            int index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            // Needs both the sea-level index and the 100 index inside the table; with minimum -100
            // this band is passed entries 100 through 199.
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1 - 1,
                        new Color(0.1f, 0.8f, 0.1f),
                        new Color(0.7f, 0.7f, 0.1f));
            }
            // high land
            rawScaleLevel = 500;
            // Each later band starts at the index where the previous level ended, so while all
            // levels stay inside the table the bands chain upward without gaps.
            index = index1;
            index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1 - 1,
                        new Color(0.7f, 0.7f, 0.1f),
                        new Color(0.7f, 0.4f, 0.1f));
            }
            // mountains
            rawScaleLevel = 1500;
            index = index1;
            index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1 - 1,
                        new Color(0.7f, 0.4f, 0.1f),
                        new Color(0.6f, 0.5f, 0.7f));
            }
            // high mountains
            rawScaleLevel = 4000;
            index = index1;
            index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                // This band is passed index1 itself as its end, the same index the snow band below
                // starts at.
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1,
                        new Color(0.6f, 0.5f, 0.7f),
                        new Color(0.8f, 0.8f, 0.8f));
            }
            // snow
            if (index1 > 0 && index1 < nIndex)
            {
                // The entries from the 4000 level to the top of the table ramp from light gray to
                // white.
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index1,
                        nIndex - 1,
                        new Color(0.8f, 0.8f, 0.8f),
                        Color.WHITE);
            }

            // COLOR_TABLE_BATHY_TOPO_NOAA
        }
        else if (colorTable == COLOR_TABLE_BATHY_TOPO_NOAA || colorTable == COLOR_TABLE_BATHY_TOPO_NOAA_TECTONIC)
        {

            // bathymetry, topography

            int rawScaleLevel;
            int index;
            // below sea level: black to blue
            rawScaleLevel = 0;
            // Uses the same chaining as the table above, with levels at 0, 200, 500, 1000 and
            // 3000; the tectonic id also enters this branch through the combined condition.
            index = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        0,
                        index - 1,
                        Color.BLACK,
                        new Color(0.f, 0.5f, 1.f));
            }
            // less than 200m: green to olive
            rawScaleLevel = 200;
            int index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1 - 1,
                        new Color(0.f, 0.8f, 0.1f),
                        new Color(0.4f, 0.5f, 0.1f));
            }
            // less than 500m: olive to yellow
            rawScaleLevel = 500;
            index = index1;
            index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1 - 1,
                        new Color(0.4f, 0.5f, 0.1f),
                        new Color(0.7f, 0.7f, 0.1f));
            }
            //  less than 1000m: yellow to brown
            rawScaleLevel = 1000;
            index = index1;
            index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1 - 1,
                        new Color(0.7f, 0.7f, 0.1f),
                        new Color(0.7f, 0.5f, 0.1f));
            }
            //  less than 3000m: brown to reddish
            rawScaleLevel = 3000;
            index = index1;
            index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex && index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        index1,
                        new Color(0.7f, 0.5f, 0.1f),
                        new Color(0.7f, 0.3f, 0.2f));
            }
            //  greater than 3000m: grey to white
            if (index1 > 0 && index1 < nIndex)
            {
                // Above 3000 the ramp restarts at mid gray instead of continuing from the reddish
                // end color, so a visible step marks that level.
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index1,
                        nIndex - 1,
                        new Color(0.6f, 0.6f, 0.6f),
                        Color.WHITE);
            }
        }   // if BATHY_TOPO_NOAA

        else if (colorTable == COLOR_TABLE_BATHY_TOPO_NOAA_TECTONIC)
        {
            int rawScaleLevel;
            // less than -7000m: dark purple
            rawScaleLevel = -7000;
            int index = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        0,
                        index - 1,
                        new Color(0.1f, 0.0f, 0.1f),
                        new Color(0.3f, 0.0f, 0.3f));
            }
            //  less than 0m: purple to blue
            rawScaleLevel = 0;
            int index1 = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index1 > 0 && index1 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index - 1,
                        index1 - 1,
                        new Color(0.3f, 0.0f, 0.3f),
                        new Color(0.0f, 0.5f, 1.0f));
            }
        }

        else if (colorTable == COLOR_TABLE_BATHY_TOPO_GREY)
        {
            // less than 0: dark grey
            // greater than 0: light grey
            int rawScaleLevel = 0;
            // Both ramps are written only when sea level lies inside the table. Below it the ramp
            // runs from dark to light gray, and from sea level up a second ramp restarts at mid
            // gray, so the shoreline shows as a jump in brightness. A range entirely above or
            // below 0 gets no colors.
            int index = ((rawScaleLevel - imin_rawImageData) / incr);
            if (index > 0 && index < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        0,
                        index - 1,
                        new Color(0.1f, 0.1f, 0.1f),
                        new Color(0.9f, 0.9f, 0.9f));
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index,
                        nIndex - 1,
                        new Color(0.4f, 0.4f, 0.4f),
                        new Color(1.0f, 1.0f, 1.0f));
            }

        }   // if GREYSCALE

        else if (colorTable == COLOR_TABLE_MOON_LRO_LOLA)
        {
            // lunar elevation tints
            final float dim = 0.3f;
            // The first and last levels, -999999 and 999999, serve only as start and end colors:
            // linearColorModelBuilder never reads their levelHigh, so the band edges are the five
            // levels between them.
            linearColorModelBuilder(
                    index_to_red_table,
                    index_to_green_table,
                    index_to_blue_table,
                    imin_rawImageData,
                    nIndex,
                    incr,
                    new LevelColor[]
                    {
                        new LevelColor(-999999, new Color(dim, dim / 2, dim)),
                        new LevelColor(-4000, new Color(dim, dim, 1.f)),
                        new LevelColor(-2000, new Color(dim, 0.8f, 0.8f)),
                        new LevelColor(0, new Color(dim, 0.6f, dim)),
                        new LevelColor(3000, new Color(1.f, 1.f, dim)),
                        new LevelColor(7000, new Color(1.f, dim, dim)),
                        new LevelColor(999999, Color.WHITE)
                    });
        }
        else if (colorTable == COLOR_TABLE_MARS_MGS_MOLA)
        {
            // Mars elevation tints
            final float dim = 0.3f;
            // Same scheme with six interior levels, from -5500 to 7000.
            linearColorModelBuilder(
                    index_to_red_table,
                    index_to_green_table,
                    index_to_blue_table,
                    imin_rawImageData,
                    nIndex,
                    incr,
                    new LevelColor[]
                    {
                        new LevelColor(-999999, new Color(0.7f, dim, 0.5f)),
                        new LevelColor(-5500, new Color(dim, dim, 0.8f)),
                        new LevelColor(-3500, new Color(dim, 0.8f, 0.8f)),
                        new LevelColor(-2000, new Color(dim, 0.8f, dim)),
                        new LevelColor(0, new Color(0.8f, 0.8f, dim)),
                        new LevelColor(3000, new Color(0.7f, 0.4f, dim)),
                        new LevelColor(7000, new Color(0.6f, 0.5f, 0.4f)),
                        new LevelColor(999999, Color.WHITE)
                    });
        }


        // Components are in ColorModel order red, green, blue, alpha; alpha 255 makes every pixel
        // opaque.
        int[] pixel = new int[4];
        pixel[3] = 255;
        for (i = 0 ; i < rawImageData.length ; i++)
        {
            // Undefined samples take the color of index 0, the lowest defined value, because the
            // tables hold no separate color for them.
            int rawVal = rawImageData[i];
            // make undefined raw data the same as color scale index 0
            rawVal = ((rawVal != undefinedRawImageValue ? rawVal : 0));
            pixel[0] = index_to_red_table[rawVal];
            pixel[1] = index_to_green_table[rawVal];
            pixel[2] = index_to_blue_table[rawVal];
            // The default RGB model packs 8-bit channels as alpha, red, green, blue from the high
            // byte down, so red 10, green 20, blue 30 becomes 0xFF0A141E; this overwrites the
            // index in rawImageData.
            rawImageData[i] = colorModel.getDataElement(pixel, 0);
        }   //for 
        // Matches the 32-bit packed ARGB pixels just produced.
        bits = 32;
        // Copies the local minimum into the field it shadows, which writeColorScale needs to turn
        // indices back into raw values.
        this.imin_rawImageData = imin_rawImageData;
    }   /* end DirectColorModelHolder() */


    /*
     * set up linear color discrete color table from LevelColor array
     */
    protected void linearColorModelBuilder(int[] index_to_red_table,
            int[] index_to_green_table,
            int[] index_to_blue_table,
            final int imin_rawImageData,
            final int nIndex,
            final int incr,
            final LevelColor[] levelColors)
    {
        // Fills the tables band by band. For each interior level, the entries from the previous
        // level's index up to one before this level's index ramp from the previous color to this
        // level's color. A final band runs from the last interior level to the end of the table,
        // using the second-last and last colors. For the lunar table with minimum -5000, levels
        // -4000 and -2000 give the bands 0..999 and 1000..2999.
        int index1;
        int rawScaleLevel;
        int index2;

        index1 = 0;
        rawScaleLevel = 0;
        index2 = 0;
        // Starts at 1 and stops before the last element, so the outer two LevelColors supply only
        // colors.
        for (int i = 1; i < levelColors.length - 1; i++)
        {
            rawScaleLevel = levelColors[i].levelHigh;
            // Math.max clamps a level below the data minimum to 0, which fails the index2 > 0 test
            // below and skips that band.
            index2 = Math.max(((rawScaleLevel - imin_rawImageData) / incr), 0);
            // A level outside the table skips its band, but the level still becomes the start of
            // the next band, held at 0 when the level lies below the table.
            if (index2 > 0 && index2 < nIndex)
            {
                AJLColor.createLinearColorScale(
                        index_to_red_table,
                        index_to_green_table,
                        index_to_blue_table,
                        index1,
                        index2 - 1,
                        levelColors[i - 1].color,
                        levelColors[i].color);
            }
            index1 = index2;
        }
        // Needs at least one interior level; with two or fewer elements the loop draws nothing and
        // this final band is skipped too, leaving the tables at zero.
        if (levelColors.length > 2)
        {
            AJLColor.createLinearColorScale(
                    index_to_red_table,
                    index_to_green_table,
                    index_to_blue_table,
                    index2,
                    nIndex - 1,
                    levelColors[levelColors.length - 2].color,
                    levelColors[levelColors.length - 1].color);
        }

    }

    /*
     * Colortable choices
     */
    // preset colortables
    protected static int nColorTables = 0;
    /**
     * Static initializers run in textual order, so each constant takes the next counter value:
     * GRAY is 0, MARS_MGS_MOLA is 6, and nColorTables ends at 7.
     */
    public static final int COLOR_TABLE_GRAY = nColorTables++;
    public static final int COLOR_TABLE_BATHY_TOPO = nColorTables++;
    public static final int COLOR_TABLE_BATHY_TOPO_NOAA = nColorTables++;
    public static final int COLOR_TABLE_BATHY_TOPO_NOAA_TECTONIC = nColorTables++;
    public static final int COLOR_TABLE_BATHY_TOPO_GREY = nColorTables++;
    public static final int COLOR_TABLE_MOON_LRO_LOLA = nColorTables++;
    public static final int COLOR_TABLE_MARS_MGS_MOLA = nColorTables++;
    /**
     * Entries must stay in the same order as the constants, because listColorTables prints
     * colorTableNames[i] for i from 0 to nColorTables - 1.
     */
    public static final String colorTableNames[] =
    {
        "" + COLOR_TABLE_GRAY + " - simple greyscale",
        "" + COLOR_TABLE_BATHY_TOPO + " - bathymetry topography",
        "" + COLOR_TABLE_BATHY_TOPO_NOAA + " - bathymetry topography NOAA",
        "" + COLOR_TABLE_BATHY_TOPO_NOAA_TECTONIC + " - bathymetry topography NOAA with emphasis on tectoninc plate boundaries",
        "" + COLOR_TABLE_BATHY_TOPO_GREY + " - greyscale bathymetry topography NOAA",
        "" + COLOR_TABLE_MOON_LRO_LOLA + " - Lunar elevations LRO LOLA",
        "" + COLOR_TABLE_MARS_MGS_MOLA + " - Mars elevations MGS MOLA"
    };   // colorTable choices

    /**
     * Bits per generated pixel; 0 until the constructor finishes.
     */
    public int bits = 0;

    /**
     * Overwritten by the constructor with the requested id.
     */
    public int colorTable = COLOR_TABLE_GRAY;
    /**
     * Built by the constructor, with one entry per raw value in the data range.
     */
    public ColorScale colorScale = null;   // Map colorScale
    /**
     * Lets writeColorScale turn index i back into the raw value i + imin_rawImageData.
     */
    public int imin_rawImageData = 0;   // imin image data in raw image value units (i.e. before applying color scaling)

    /**
     * A single ARGB model shared by every holder and used to pack pixels; reassigning it changes
     * how later instances encode data.
     */
    public static ColorModel colorModel = DirectColorModel.getRGBdefault();


    /*
     * local class for LevelColor combo
     */
    public class LevelColor
    {
        /**
         * The raw value at which the band ending in this color stops; ignored for the first and
         * last elements of a level array.
         */
        int levelHigh;
        Color color;

        /**
         * As an inner class, each LevelColor needs an enclosing holder instance, which the
         * constructor supplies implicitly when it creates the arrays.
         */
        public LevelColor(int levelHigh, Color color)
        {
            this.levelHigh = levelHigh;
            this.color = color;
        }
    }   //class LevelColor 


    /**
     * Prints one line per preset, each with its id and description.
     */
    public static void listColorTables(PrintStream printStream)
    {
        for (int i = 0; i < nColorTables; i++)
        {
            printStream.println(colorTableNames[i]);
        }
    }


    /**
     * Returns the shared static model, which is the same for every instance.
     */
    public ColorModel getColorModel()
    {
        return colorModel;
    }


    /**
     * Writes the layout the ColorScale stream constructor reads: the units, the size, then for
     * each entry the raw value i + imin_rawImageData followed by red, green and blue. With minimum
     * -100, entry 0 is written with value -100, so a reader gets raw values rather than indices.
     */
    public void writeColorScale(DataOutputStream dataOutputStream) throws IOException
    {
        dataOutputStream.writeUTF(colorScale.units);
        System.out.println("ColorScale: size: " + colorScale.units);
        dataOutputStream.writeInt(colorScale.size);
        System.out.println("ColorScale: size: " + colorScale.size);
        for (int i = 0; i < colorScale.size; i++)
        {
            dataOutputStream.writeInt(i + imin_rawImageData);
            dataOutputStream.writeInt(colorScale.red[i]);
            dataOutputStream.writeInt(colorScale.green[i]);
            dataOutputStream.writeInt(colorScale.blue[i]);
        }

        // Debug output of the first and last entries, with their values in raw units.
        System.out.println("ColorScale: first entry: "
                + imin_rawImageData
                + " " + colorScale.red[0]
                + " " + colorScale.green[0]
                + " " + colorScale.blue[0]);
        System.out.println("ColorScale: last entry: "
                + (colorScale.size - 1 + imin_rawImageData)
                + " " + colorScale.red[colorScale.size - 1]
                + " " + colorScale.green[colorScale.size - 1]
                + " " + colorScale.blue[colorScale.size - 1]);

    }   // writeColorScale()

}
/* end DirectColorModelHolder */
