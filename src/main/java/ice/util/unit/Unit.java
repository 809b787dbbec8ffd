package ice.util.unit;

/**
 * A length, kept in points (72 points = 1 inch); subclasses take it in their own unit.
 */
public abstract class Unit {

    private double points;

    protected Unit(double points) {
        this.points = points;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    /**
     * The same as the double setter for a whole number of points.
     */
    public void setPoints(int points) {
        this.points = points;
    }
}
