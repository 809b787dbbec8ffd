package net.galdaza.volume3d;

import net.galdaza.geog.GeogCoords;
import net.galdaza.graphics3d.Vect3D;

/**
 * A slowness model defined over a 3D box, giving slowness and travel times between positions.
 * Positions hold x (longitude), y (latitude), in degrees, and z, depth in km.
 */
public abstract class SlownessModel {

    /** line separator used in descriptions */
    public static final String ENDLINE = System.getProperty("line.separator", "\n");

    /** lower corner of the model volume */
    protected Vect3D minimum;
    /** extent of the model volume from the lower corner */
    protected Vect3D extent;
    /** coordinate system of the model */
    protected GeogCoords coords;

    /**
     * Constructs a slowness model with the given lower corner, extent and coordinate system.
     */
    public SlownessModel(Vect3D minimum, Vect3D extent, GeogCoords coords) {
        // The vectors are stored as given, not copied, so a later change to them by the caller
        // moves the model's box.
        this.minimum = minimum;
        this.extent = extent;
        this.coords = coords;
    }

    public Vect3D getMinimum() {
        // Returns the stored vector itself; changing it changes the model.
        return minimum;
    }

    public Vect3D getExtent() {
        // Returns the stored vector itself; the upper corner is minimum + extent.
        return extent;
    }

    public GeogCoords getCoords() {
        return coords;
    }

    /**
     * Returns the slowness, in s/km, at the given position for the given wave type, or -1.0 on error.
     */
    public abstract double getSlowness(Vect3D position, String waveType);

    /**
     * Returns the partial derivatives of slowness between the given positions, or null if not available.
     */
    public abstract double[] getPartialDerivatives(Vect3D position1, Vect3D position2, String waveType);

    /**
     * Returns the travel time, in seconds, of the given phase between the given positions, or -1.0 if not available.
     */
    public abstract double getTravelTime(Vect3D position1, Vect3D position2, String phase);

    public String toString() {
        // Ends with ENDLINE, so descriptions of several models joined together fall on separate
        // lines.
        return getClass().getName() + ": " + minimum + " / " + extent + ENDLINE;
    }

}
