package net.galdaza.seisgramutils;

import net.galdaza.text.LocalizedText;

/**
 * Texts of the seismogram viewer, in English, or in French when the locale starts with "fr".
 * All text lives in public static fields shared by the whole program; setLocale assigns them.
 */
public class SeisGramText extends LocalizedText {

    public static String VIEWER_TITLE;
    public static String FILE;
    public static String OPEN;
    public static String OPEN_SEISMOGRAMS;
    public static String EXIT;
    public static String MESSAGES;
    public static String FORMAT;
    public static String BINARY_TYPE;
    public static String GATHER;
    public static String TIME;
    public static String SEC;
    public static String READING;
    public static String ERROR_READING;
    public static String NO_SEISMOGRAMS_READ;
    public static String SEISMOGRAMS_READ;

    static {
        setLocale(localeName);
    }

    /**
     * Sets the texts for a locale such as "fr_FR" or "en_US".
     */
    public static void setLocale(String locale) {
        LocalizedText.setLocale(locale);
        if (localeName.toLowerCase().startsWith("fr")) {
            VIEWER_TITLE = "Visualiseur de sismogrammes";
            FILE = "Fichier";
            OPEN = "Ouvrir";
            OPEN_SEISMOGRAMS = "Ouvrir des sismogrammes";
            EXIT = "Quitter";
            MESSAGES = "Messages";
            FORMAT = "Format";
            BINARY_TYPE = "Type binaire";
            GATHER = "Groupe";
            TIME = "Temps";
            SEC = "s";
            READING = "Lecture de";
            ERROR_READING = "ERREUR : lecture impossible de";
            NO_SEISMOGRAMS_READ = "Aucun sismogramme lu de";
            SEISMOGRAMS_READ = "sismogrammes lus";
        } else {
            VIEWER_TITLE = "Seismogram Viewer";
            FILE = "File";
            OPEN = "Open";
            OPEN_SEISMOGRAMS = "Open seismograms";
            EXIT = "Exit";
            MESSAGES = "Messages";
            FORMAT = "Format";
            BINARY_TYPE = "Binary type";
            GATHER = "Gather";
            TIME = "Time";
            SEC = "s";
            READING = "Reading";
            ERROR_READING = "ERROR: cannot read";
            NO_SEISMOGRAMS_READ = "No seismograms read from";
            SEISMOGRAMS_READ = "seismograms read";
        }
    }

    public static String getLocaleString() {
        return localeName;
    }

}
