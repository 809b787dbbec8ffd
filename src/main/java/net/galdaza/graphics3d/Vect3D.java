/*
 * Holds three mutable double components, x, y and z, set at construction.
 */
package net.galdaza.graphics3d;

/**
 * A three-component vector.
 */
public class Vect3D {

    public double x;
    public double y;
    public double z;

    public Vect3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Writes the components as "x y z", space separated, without brackets.
     */
    public String toString() {
        return x + " " + y + " " + z;
    }

}
