package net.galdaza.geog;

/**
 * Thrown when a calculation has no values for the given planet.
 */
public class UnsupportedPlanetException extends RuntimeException {

    public UnsupportedPlanetException(String message) {
        super(message);
    }

    public UnsupportedPlanetException(Planet planet) {
        // The message uses the enum name, for example "Unsupported planet: EARTH".
        this("Unsupported planet: " + planet);
    }

}
