package net.galdaza.graphics3d;

import java.awt.Color;

/**
 * A sample in 3D space carrying a value (the fourth dimension), a type and a display colour.
 */
public class Sample4D {

    public double x;
    public double y;
    public double z;
    public float value;
    /** the kind or source of the sample, e.g. the index of the layer it was taken from */
    public int type;
    /**
     * Null until setColor is called.
     */
    public Color color = null;

    /**
     * The coordinates follow the caller's system; GeogCoords puts longitude in x and latitude in
     * y.
     */
    public Sample4D(double x, double y, double z, float value, int type) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.value = value;
        this.type = type;
    }

    public void setColor(Color color) {
        this.color = color;
    }

}
