/*
 * Holds the TauP tool texts in public static fields, filled in English or French by setLocale. The
 * static block fills them once at class load from the shared locale name, and each later setLocale
 * call rewrites all of them for every reader.
 */
package net.galdaza.taup;

import net.galdaza.text.LocalizedText;

/**
 * Texts of the TauP tools, in English, or in French when the locale starts with "fr".
 */
public class TauPText extends LocalizedText {

    public static String VELOCITY_MODEL_EDITOR;
    public static String SAVE;
    public static String CANCEL;
    public static String DEPTH;
    public static String DENSITY;
    public static String SAVE_MODEL_AS;
    public static String INVALID_NUMBER;
    public static String ERROR_WRITING;

    static {
        // Without this the fields stay null until some caller runs setLocale, so any early reader
        // would get null labels.
        setLocale(localeName);
    }

    /**
     * Sets the texts for a locale such as "fr_FR" or "en_US".
     */
    public static void setLocale(String locale) {
        LocalizedText.setLocale(locale);
        // Tests the normalized shared name rather than the argument: null or blank becomes the
        // default locale and spaces are trimmed, so " FR_ca " gives "FR_ca", which lower-cases to
        // "fr_ca" and selects French.
        if (localeName.toLowerCase().startsWith("fr")) {
            VELOCITY_MODEL_EDITOR = "\u00c9diteur de mod" + e_g + "le de vitesse";
            SAVE = "Enregistrer";
            CANCEL = "Annuler";
            DEPTH = "Profondeur (km)";
            DENSITY = "Densit" + e_a;
            SAVE_MODEL_AS = "Enregistrer le mod" + e_g + "le de vitesse (.nd)";
            INVALID_NUMBER = "Nombre non valide";
            ERROR_WRITING = "ERREUR : " + e_a + "criture impossible de";
        } else {
            VELOCITY_MODEL_EDITOR = "Velocity model editor";
            SAVE = "Save";
            CANCEL = "Cancel";
            DEPTH = "Depth (km)";
            DENSITY = "Density";
            SAVE_MODEL_AS = "Save velocity model (.nd)";
            INVALID_NUMBER = "Invalid number";
            ERROR_WRITING = "ERROR: cannot write";
        }
    }

}
