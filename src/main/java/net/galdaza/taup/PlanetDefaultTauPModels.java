package net.galdaza.taup;

/**
 * The default TauP model of each planet, by the name of the planet in net.galdaza.geog.Planet.
 */
public enum PlanetDefaultTauPModels {

    /**
     * The name TauP loads from its standard models. TauPModelEditor uses EARTH when no file is
     * given.
     */
    EARTH("iasp91");

    private final String modelName;

    PlanetDefaultTauPModels(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the name of the default TauP model, as TauP loads it.
     */
    public String modelName() {
        return modelName;
    }

}
