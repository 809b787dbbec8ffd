/*
 * Holds two mutable double components, x and y, set at construction.
 */
package net.galdaza.graphics3d;

/**
 * A two-component vector.
 */
public class Vect2D {

    public double x;
    public double y;

    public Vect2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

}
