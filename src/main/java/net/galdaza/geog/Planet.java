package net.galdaza.geog;

/**
 * The planets the programs know, with their mean radius.
 */
public enum Planet {

    /**
     * Same radius as GeogConstants.PLANET_RADIUS, which is a separate constant.
     */
    EARTH(6371.0);

    private final double radius;

    Planet(double radius) {
        this.radius = radius;
    }

    /**
     * Returns the mean radius of the planet, in km.
     */
    public double radius() {
        return radius;
    }

}
