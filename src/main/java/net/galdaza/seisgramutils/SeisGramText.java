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
    public static String DEG;
    public static String KM;
    public static String PHASES;
    public static String TRAVEL_TIME_TOOLTIP;
    public static String OTIME;
    public static String DIST;
    public static String DEPTH;
    public static String OPTIONS;
    public static String TO_PICKS;
    public static String TO_SYNTHETIC;
    public static String EXPORT_TO_FILE;
    public static String RAY_INFO;
    public static String TRAVEL_TIME_RESIDUAL_TOOLTIP;
    public static String TRAVEL_TIME_RESIDUAL_CLEAR_TOOLTIP;
    public static String PICKS_ADDED;
    public static String SYNTHETIC;
    public static String PROCESSING;
    public static String OPTIONAL_CLASSES_NOT_FOUND;
    public static String ARRIVALS_WRITTEN;
    public static String FIX_OTIME;
    public static String FIX_FIRST_ARRIVAL;
    public static String ONLY_EARLIEST_PHASE;
    public static String MODEL;
    public static String APPLY;
    public static String CLOSE;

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
            DEG = "deg";
            KM = "km";
            PHASES = "Phases";
            TRAVEL_TIME_TOOLTIP = "Temps de trajet des phases sismiques (TauP)";
            OTIME = "Origine";
            DIST = "Distance";
            DEPTH = "Profondeur";
            OPTIONS = "Options";
            TO_PICKS = "En point" + e_a + "s";
            TO_SYNTHETIC = "En synth" + e_a + "tiques";
            EXPORT_TO_FILE = "Exporter";
            RAY_INFO = "Rais";
            TRAVEL_TIME_RESIDUAL_TOOLTIP = "Glisser depuis le point" + e_a + " pour mesurer un r" + e_a + "sidu";
            TRAVEL_TIME_RESIDUAL_CLEAR_TOOLTIP = "Cliquer sur le point" + e_a + " pour effacer son r" + e_a + "sidu";
            PICKS_ADDED = "point" + e_a + "s ajout" + e_a + "s";
            SYNTHETIC = "Synth" + e_a + "tique";
            PROCESSING = "Traitement";
            OPTIONAL_CLASSES_NOT_FOUND = "classes optionnelles introuvables";
            ARRIVALS_WRITTEN = "arriv" + e_a + "es " + e_a + "crites dans";
            FIX_OTIME = "Origine fixe";
            FIX_FIRST_ARRIVAL = "Premi" + e_g + "re arriv" + e_a + "e fixe";
            ONLY_EARLIEST_PHASE = "Seulement la premi" + e_g + "re arriv" + e_a + "e de chaque phase";
            MODEL = "Mod" + e_g + "le";
            APPLY = "Appliquer";
            CLOSE = "Fermer";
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
            DEG = "deg";
            KM = "km";
            PHASES = "Phases";
            TRAVEL_TIME_TOOLTIP = "Travel times of seismic phases (TauP)";
            OTIME = "Origin";
            DIST = "Distance";
            DEPTH = "Depth";
            OPTIONS = "Options";
            TO_PICKS = "To picks";
            TO_SYNTHETIC = "To synthetics";
            EXPORT_TO_FILE = "Export";
            RAY_INFO = "Rays";
            TRAVEL_TIME_RESIDUAL_TOOLTIP = "Drag from the pick to measure a residual";
            TRAVEL_TIME_RESIDUAL_CLEAR_TOOLTIP = "Click the pick to clear its residual";
            PICKS_ADDED = "picks added";
            SYNTHETIC = "Synthetic";
            PROCESSING = "Processing";
            OPTIONAL_CLASSES_NOT_FOUND = "optional classes not found";
            ARRIVALS_WRITTEN = "arrivals written to";
            FIX_OTIME = "Fixed origin time";
            FIX_FIRST_ARRIVAL = "Fixed first arrival";
            ONLY_EARLIEST_PHASE = "Only the first arrival of each phase";
            MODEL = "Model";
            APPLY = "Apply";
            CLOSE = "Close";
        }
    }

    public static String getLocaleString() {
        return localeName;
    }

}
