package net.galdaza.volume3d;

import net.galdaza.geog.Planet;
import net.galdaza.geog.UnsupportedPlanetException;

/**
 * Velocities, in km/s, of the waves whose travel times TauP does not compute: surface waves
 * (Rayleigh, Love) and waves guided in the ocean (T, T1). Times are distance / velocity.
 */
public class TravelTimeExtraWaves {

    /**
     * Earth: group velocity of long-period fundamental-mode Rayleigh waves (R1, LR), within the
     * 3.5-4.0 km/s seen on teleseismic records.
     */
    public static final double EARTH_VELOCITY_RAYLEIGH = 3.9;
    /** Earth: group velocity of mantle Love waves (G1, LQ), about 4.4 km/s. */
    public static final double EARTH_VELOCITY_LOVE = 4.4;
    /** Earth: T wave, the speed of sound at the axis of the ocean SOFAR channel, about 1.48 km/s. */
    public static final double EARTH_VELOCITY_T_WAVE = 1.48;
    /**
     * Earth: T1 wave, the onset of T-phase energy taken at the nominal speed of sound in sea water,
     * 1500 m/s.
     */
    public static final double EARTH_VELOCITY_T1_WAVE = 1.50;

    /**
     * Velocities in km/s; a travel time is distance / velocity, e.g. 1000 km of Rayleigh wave at
     * 3.9 km/s takes about 256 s.
     */
    protected double velocityRayleigh;
    protected double velocityLove;
    protected double velocityTWave;
    protected double velocityT1Wave;

    /**
     * Constructs the velocities for the Earth.
     */
    public TravelTimeExtraWaves() {
        this(Planet.EARTH);
    }

    /**
     * Constructs the velocities for the given planet.
     * @throws UnsupportedPlanetException if there are no values for the planet.
     */
    public TravelTimeExtraWaves(Planet planet) throws UnsupportedPlanetException {
        // Only the Earth has values; any other planet, including null, throws before any velocity
        // is set.
        if (planet != Planet.EARTH) {
            throw new UnsupportedPlanetException("No surface-wave or T-wave velocities for planet: " + planet);
        }
        // Copied into fields so the setters can change one instance without changing the constants
        // or other instances.
        velocityRayleigh = EARTH_VELOCITY_RAYLEIGH;
        velocityLove = EARTH_VELOCITY_LOVE;
        velocityTWave = EARTH_VELOCITY_T_WAVE;
        velocityT1Wave = EARTH_VELOCITY_T1_WAVE;
    }

    public double getVelocityRayleigh() {
        return velocityRayleigh;
    }

    /**
     * Not checked; times divide by it, so a zero velocity gives infinite times and a negative one
     * negative times.
     */
    public void setVelocityRayleigh(double velocityRayleigh) {
        this.velocityRayleigh = velocityRayleigh;
    }

    public double getVelocityLove() {
        return velocityLove;
    }

    public void setVelocityLove(double velocityLove) {
        this.velocityLove = velocityLove;
    }

    /**
     * Slower than the other waves: 1000 km takes about 676 s at 1.48 km/s.
     */
    public double getVelocityTWave() {
        return velocityTWave;
    }

    public void setVelocityTWave(double velocityTWave) {
        this.velocityTWave = velocityTWave;
    }

    public double getVelocityT1Wave() {
        return velocityT1Wave;
    }

    public void setVelocityT1Wave(double velocityT1Wave) {
        this.velocityT1Wave = velocityT1Wave;
    }

}
