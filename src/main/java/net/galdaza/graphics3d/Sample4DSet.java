package net.galdaza.graphics3d;

import java.awt.Color;

/**
 * A named set of samples drawn in one colour.
 */
public class Sample4DSet {

    public String name;
    public Color color;
    public Sample4D[] samples;

    public Sample4DSet(String name, Color color, Sample4D[] samples) {
        this.name = name;
        this.color = color;
        // The array is stored, not copied, so later changes to it show in the set.
        this.samples = samples;
    }

}
