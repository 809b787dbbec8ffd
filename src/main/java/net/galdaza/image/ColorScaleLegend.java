package net.galdaza.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * ColorScaleLegend - a color scale legend for DirectColorModel based on ColorScale
 *
 */
public class ColorScaleLegend
{

    /** 
     * the ColorScale which is used to define the legend
     */
    protected ColorScale colorScale = null;

    /** 
     * the ColorScale labels position 
     */
    protected int[] xpos;

    /** 
     * the ColorScale labels text
     */
    protected String[] label;

    /** 
     * the units descriptor
     */
    protected String units;

    /** 
     * the last background clip rectangle drawn
     */
    protected Rectangle lastClip = null;

    /** 
     * the legend image created as a background for the legend
     */
    protected Image image = null;

    /** 
     * the foreground color to use on the background.
     */
    protected Color foregroundColor = Color.white;

    /** 
     * the background color to use for the background.
     */
    protected Color backgroundColor = Color.black;

    /** 
     * the Component of the image used as a factory for creating the legend image.
     */
    protected Component component = null;

    /** 
     * Constructs a ColorScaleLegend for the specified ColorScale,
     * using the specified foreground and background colors and Component.
     */
    public ColorScaleLegend(
                ColorScale colorScale,
                Color foregroundColor,
                Color backgroundColor,
                Component component)
    {
        // Both colorScale and component may be null. In that case paint draws nothing.
        this.colorScale = colorScale;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.component = component;
    }


    /**
     * Set the foreground color to use for background annotations.
     */
    public void setForeground(Color foregroundColor)
    {
        this.foregroundColor = foregroundColor;
    }


    /**
     * Set the background color to use for the background graphic
     */
    public void setBackground(Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }


    /**
     * Prints the ColorScaleLegend in the specified Graphics context in this application's "printing" mode.
     * This just calls this.paint(graphics).
     *
     * @param graphics the context into which the ColorScaleLegend is drawn.
     */
    public void print(Graphics graphics)
    {
        paint(graphics);
    }


    /**
     * Paints the legend.
     *
     * @param graphics the Graphics context in which to paint
     */
    public void paint(Graphics graphics)
    {
        // check to see if colorScale is defined e.g. may be transparent image
        if (colorScale == null)
        {
            return;
        }

        // check to see if component is defined
        if (component == null)
        {
            return;
        }

        // The legend image is sized to the clip bounds and drawn at the clip origin.
        Rectangle clipBoundsRect = graphics.getClipBounds();
        // The cached image is reused whenever the clip is unchanged. The cache is keyed only on
        // the clip rectangle, so color or scale changes appear once the clip changes.
        if (lastClip != null && clipBoundsRect.equals(lastClip))
        {
            graphics.drawImage(image, clipBoundsRect.x, clipBoundsRect.y, null);
            return;
        }

        // check to see if clip is defined
        if (clipBoundsRect.width < 1 || clipBoundsRect.height < 1)
        {
            return;
        }

        // Component.createImage returns null while the component is not displayable. lastClip is
        // recorded only when an image was created.
        image = component.createImage(clipBoundsRect.width, clipBoundsRect.height);
        lastClip = (image == null) ? null : new Rectangle(clipBoundsRect);

        // check to see if image is created yet
        if (image == null)
        {
            return;
        }

        Graphics imageGraphics = image.getGraphics();
        FontMetrics fm = imageGraphics.getFontMetrics();
        int descent = fm.getMaxDescent();
        int textHeight = descent + fm.getMaxAscent();

        // fill background color
        imageGraphics.setColor(backgroundColor);
        imageGraphics.fillRect(0, 0, clipBoundsRect.width, clipBoundsRect.height);

        // fill color scale
        imageGraphics.setColor(foregroundColor);
        // The side margins each equal half the clip height, and the bar starts at mid-height. For
        // a 200x40 clip with a text height of 14: xleft 20, xright 180, ytop 20, ybottom 20 + 3 +
        // 7 = 30.
        int xleft = clipBoundsRect.height / 2;
        int xright = clipBoundsRect.width - clipBoundsRect.height / 2;
        int ytop = clipBoundsRect.height / 2;
        int ybottom = ytop + clipBoundsRect.height / 12 + (textHeight) / 2;
        int originIsZero = 0;

        int wide = xright - xleft;
        // Entries are spread evenly across the bar, one 1-pixel column each. With wide 160 and 81
        // entries, incr is 2.0.
        double incr = (wide / (double) (colorScale.size - 1));

        // The flag records which side of zero the first value lies on. Each crossing toggles it,
        // so every sign change gets a "0" label.
        if (colorScale.value[0] < 0)
        {
            originIsZero = 1;
        }
        // for color scale rectangle
        for (int i = 0; i < colorScale.size; i++)
        {
            int xbar = xleft + (int) (i * incr);
            Color color = colorScale.getColor(i, Color.BLACK);
            imageGraphics.setColor(color);
            imageGraphics.fillRect(xbar, ytop, 1, ybottom - ytop);

            // label the position where the scale values cross zero
            if ((originIsZero != 0 && colorScale.value[i] >= 0) ||
                        (originIsZero == 0 && colorScale.value[i] <= 0))
            {
                // Centers the "0" label over the column where the sign changed.
                int indx = xbar - fm.stringWidth("0") / 2;

                imageGraphics.setColor(foregroundColor);
                imageGraphics.drawString("0", indx, ytop - descent - 1);
                originIsZero = (originIsZero != 0 ? 0 : 1);
            }
        }

        String txt;
        int indx;
        // label first and last colorScale value
        int ileg = 0;
        // The first value is left-aligned at the bar's left edge, above the bar.
        txt = "" + colorScale.value[ileg];
        indx = xleft;
        imageGraphics.setColor(foregroundColor);
        imageGraphics.drawString(txt, indx, ytop - descent - 1);

        ileg = colorScale.size - 1;
        txt = "" + colorScale.value[ileg] + " " + colorScale.units;
        // xleft + wide equals xright, so the last value and its units end flush with the bar's
        // right edge.
        indx = xleft + wide - fm.stringWidth(txt);
        imageGraphics.setColor(foregroundColor);
        imageGraphics.drawString(txt, indx, ytop - descent - 1);


        // draw color scale rectangle
        imageGraphics.drawRect(xleft, ytop, xright - xleft, ybottom - ytop);

        // The image covers exactly the clip rectangle, so it is drawn at the clip origin.
        graphics.drawImage(image, clipBoundsRect.x, clipBoundsRect.y, null);

        // delete image scoped objects
        imageGraphics.dispose();
    }

}
/* end ColorScaleLegend */
