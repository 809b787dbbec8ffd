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
    public static String PICKS;
    public static String READ_PICKS;
    public static String WRITE_PICKS;
    public static String PHASE;
    public static String GATHERS;
    public static String TRACE_GROUP_NAVIGATOR;
    public static String TRACE_GROUP_NAVIGATOR_CHILD_SG2K_TOOLTIP;
    public static String TRACE_GROUP_NAVIGATOR_TABLE_TOOLTIP;
    public static String READING_PICK_FILE;
    public static String NO_PICK_FILE;
    public static String PICKS_WRITTEN;
    public static String ERROR_WRITING;
    public static String PICK_SET;
    public static String PICK_MOVED;
    public static String PICK_DELETED;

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
            PICKS = "Point" + e_a + "s";
            READ_PICKS = "Lire des point" + e_a + "s";
            WRITE_PICKS = "\u00c9crire les point" + e_a + "s";
            PHASE = "Phase";
            GATHERS = "Groupes";
            TRACE_GROUP_NAVIGATOR = "Navigateur de groupes";
            TRACE_GROUP_NAVIGATOR_CHILD_SG2K_TOOLTIP = "Ouvrir les groupes choisis dans une nouvelle fen" + e_c + "tre";
            TRACE_GROUP_NAVIGATOR_TABLE_TOOLTIP = "Cliquer un en-t" + e_c + "te pour trier, double-cliquer une ligne pour voir le groupe";
            READING_PICK_FILE = "Lecture du fichier de point" + e_a + "s";
            NO_PICK_FILE = "Aucun fichier de point" + e_a + "s choisi (Point" + e_a + "s > \u00c9crire les point" + e_a + "s...)";
            PICKS_WRITTEN = "point" + e_a + "s " + e_a + "crits dans";
            ERROR_WRITING = "ERREUR : " + e_a + "criture impossible de";
            PICK_SET = "Point" + e_a;
            PICK_MOVED = "Point" + e_a + " d" + e_a + "plac" + e_a;
            PICK_DELETED = "Point" + e_a + " supprim" + e_a;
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
            PICKS = "Picks";
            READ_PICKS = "Read picks";
            WRITE_PICKS = "Write picks";
            PHASE = "Phase";
            GATHERS = "Gathers";
            TRACE_GROUP_NAVIGATOR = "Gather navigator";
            TRACE_GROUP_NAVIGATOR_CHILD_SG2K_TOOLTIP = "Open the selected gathers in a new viewer window";
            TRACE_GROUP_NAVIGATOR_TABLE_TOOLTIP = "Click a header to sort, double-click a row to show its gather";
            READING_PICK_FILE = "Reading pick file";
            NO_PICK_FILE = "No pick file chosen (Picks > Write picks...)";
            PICKS_WRITTEN = "picks written to";
            ERROR_WRITING = "ERROR: cannot write";
            PICK_SET = "Pick";
            PICK_MOVED = "Pick moved";
            PICK_DELETED = "Pick deleted";
        }
    }

    public static String getLocaleString() {
        return localeName;
    }

}
