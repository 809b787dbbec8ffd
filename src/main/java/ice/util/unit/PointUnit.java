package ice.util.unit;

/**
 * A length given in points.
 */
public class PointUnit extends Unit {

    public PointUnit(double points) {
        // The value is stored as given, without conversion.
        super(points);
    }
}
