package net.galdaza.awt;

import java.awt.Color;

/**
 * Colour utilities.
 */
public class AJLColor {

    /**
     * Fills entries indexStart to indexEnd (inclusive) of the red, green and blue tables with a
     * linear ramp from colorStart to colorEnd.
     */
    public static void createLinearColorScale(int[] red, int[] green, int[] blue,
            int indexStart, int indexEnd, Color colorStart, Color colorEnd) {

        int n = indexEnd - indexStart;
        for (int i = indexStart; i <= indexEnd; i++) {
            // t runs from 0 to 1 across the range, and a single entry takes colorStart. For
            // example, start 0, end 4 and i 1 give t 0.25. Nothing is filled when indexEnd is
            // below indexStart.
            double t = n == 0 ? 0.0 : (double) (i - indexStart) / (double) n;
            // Rounded, so every entry lies between the two colours' components.
            red[i] = (int) Math.round(colorStart.getRed() + t * (colorEnd.getRed() - colorStart.getRed()));
            green[i] = (int) Math.round(colorStart.getGreen() + t * (colorEnd.getGreen() - colorStart.getGreen()));
            blue[i] = (int) Math.round(colorStart.getBlue() + t * (colorEnd.getBlue() - colorStart.getBlue()));
        }
    }

}
