/*
 * Holds the interface text of a map application that deals with seismic stations, plate
 * velocities, distance grids and 3D sections, as public static mutable fields that other code
 * reads directly, and fills them for a chosen language. setLocale always runs initText first,
 * which writes French text into the fields. It then defers to LocalizedText.setLocale and,
 * depending on the lowercased prefix of the inherited localeName, overwrites the fields with
 * English or Italian text; any other prefix keeps the French text. Several strings are built by
 * concatenating others, such as ERASE_ALL from ERASE, messages from ERROR or WARNING, and the grid
 * label from LAT and LON, so each base must be assigned before the strings built from it. Because
 * the fields are shared statics, setLocale changes the text every reader sees from then on, while
 * a component that copied a string earlier keeps the old value.
 */
package net.galdaza.carte;

import net.galdaza.text.LocalizedText;

//////////////////////////////////////////////////////////////////////////////
//                      public class CarteLocaleText                        //
//////////////////////////////////////////////////////////////////////////////
public class CarteLocaleText extends LocalizedText {

    /**
     * Each field is a public, non-final static read directly by the interface; the values declared
     * here are what readers get until initText or setLocale has run, after which one of the
     * language blocks below overwrites them.
     */
    public static String OPEN_PROPERTIES_FILE = " ";
    public static String CLOSE = "";
    public static String INFO = "";
    public static String HARDCOPY_VERSION = "";
    public static String CLOSE_HARDCOPY_VERSION = "";
    public static String ABOUT = "";
    public static String ABOUT_TITLE = "";
    public static String DISPLAY = "";
    public static String DISPLAY_ALL = "";
    public static String REMOVE_ALL = "";
    public static String ERASE = "";
    public static String CLEAR = "";
    public static String ERROR = "";
    public static String WARNING = "";
    public static String MORE = "";
    public static String ABSOLUTE = "";
    public static String RELATIVE = "";
    public static String MEAN = "";
    public static String LOC_CIRCLES = "";
    public static String LOC_CIRCLES_INST_1 = "";
    public static String LOC_BISECTORS = "";
    public static String LOC_BISECTORS_INST_1 = "";
    public static String LOC_BISECTORS_INST_2 = "";
    public static String DISTANCE = "";
    public static String AZIMUTH  = "";
    public static String RADIUS = "";
    /**
     * Java runs static initializers in textual order, so ERASE + "" is computed once here from
     * ERASE's declared value and does not follow later changes to ERASE; that is why initText and
     * setLocale reassign ERASE_ALL and ERASE_LAST only after they set ERASE.
     */
    public static String ERASE_ALL = ERASE + "";
    public static String ERASE_LAST = ERASE + "";
    public static String CALC_DISTANCE = "";
    public static String CALC_DISTANCE_INST_1 = "";
    public static String CROSS_SECTION = "";
    public static String CROSS_SECTION_INST_1 = "";
    public static String CROSS_SECTION_WIDTH = "";
    public static String CROSS_SECTION_ERROR = "";
    public static String CROSS_SECTION_EMPTY = "";
    public static String ENTER_VELOCITY = "";
    public static String ENTER_VELOCITY_INST_1 = "";
    public static String ENTER_VELOCITY_INST_2 = "";
    public static String ENTER_VELOCITY_INST_RELATIVE = "";
    public static String SHOW_VELOCITY = "";
    public static String ENTER_VELOCITY_ERROR = "";
    public static String ENTER_VELOCITY_NO_ORIGIN = "";
    public static String VEL_NORTH = "";
    public static String VEL_EAST = "";
    public static String VEL_UNITS = "";
    public static String ENTER_POINT = "";
    public static String ENTER_POINT_INST_1 = "";
    public static String LABEL = "";
    public static String EPICENTER = "";
    public static String LANDMARK = "";
    public static String SHOW = "";
    public static String ENTER_POINT_ERROR = "";
    public static String ENTER_POINT_OUTSIDE_IMAGE_ERROR = "";
    public static String CHOOSE_COLOR = "";
    public static String DISTANCE_GRID = "";
    public static String DISTANCE_GRID_INST_1 = "";
    public static String DISTANCE_GRID_INST_2 = "";
    public static String SHOW_DISTANCE_GRID = "";
    public static String DISTANCE_GRID_ERROR = "";
    public static String DISTANCE_GRID_NO_ORIGIN = "";
    public static String DISTANCE_GRID_SPACING = "";
    public static String NAVIGATION_HINTS = "";
    public static String LATLON_CURSOR = "";
    public static String LAT = "";
    public static String LON = "";
    public static String DEPTH = "";
    public static String ELEV = "";
    public static String SHOW_LAT_LON_GRID = "";
    public static String COAST_LINES = "";
    public static String PLATES = "";
    public static String PLATE_BOUNDARIES = "";
    public static String TOPOGRAPHY = "";
    public static String DENSITY_TOPOGRAPHY = "";
    public static String OVERLAY_IMAGES = "";
    public static String OPACITY_PERCENT = "";
    public static String SHOW_LEGEND = "";
    public static String PROTRACTOR = "";
    public static String EDIT = "";
    /**
     * The fields named after locale codes hold the display name of each language in the current
     * interface language. For example, after the English block fr_FR is "French", while after
     * initText it is built from "Fran", c_5 and "ais".
     */
    public static String LANGUAGE = " ";
    public static String en_US = " ";
    public static String fr_FR = " ";
    public static String it_IT = " ";
    public static String pt_BR = " ";
    public static String tr_TR = " ";

    /**
     * Init all default text (French) variables.
     */
    protected static void initText() {

        // Fills the fields with French. setLocale calls this first so that switching away from
        // English or Italian, or to a language with no block of its own, does not leave strings
        // from the previous call behind. Combined strings are assigned only after the fields they
        // are built from.
        OPEN_PROPERTIES_FILE = "Ouvrir un fichier EduCarte";
        CLOSE = "Fermer";
        INFO = "Aide";
        HARDCOPY_VERSION = "Version Imprimable";
        CLOSE_HARDCOPY_VERSION = "Retour";
        ABOUT = "A propos de EduCarte";
        // Copies the current ABOUT value; a later change to ABOUT would not reach ABOUT_TITLE, so
        // each of the three language blocks repeats this line right after setting ABOUT.
        ABOUT_TITLE = ABOUT;
        DISPLAY = "Afficher";
        // Built from DISPLAY, which was just set, giving "Afficher Tous"; placing it above the
        // DISPLAY assignment would concatenate the word left by the previous call instead.
        DISPLAY_ALL = DISPLAY + " Tous";
        REMOVE_ALL = "Effacer Tous";
        ERASE = "Effacer";
        CLEAR = "Effacer";
        ERROR = "ERREUR";
        WARNING = "ALERTE";
        MORE = "Plus";
        ABSOLUTE = "Absolu";
        RELATIVE = "Relatif";
        MEAN = "Moyen";
        LOC_CIRCLES = "Tracer des cercles";
        // The inherited fields a_g, e_a, u_g, o_c, e_c, e_g and c_5 are spliced between literal
        // pieces throughout, so the resulting text depends on their values at the moment this
        // method runs.
        LOC_CIRCLES_INST_1 = "Tirez le curseur sur la carte " + a_g + " partir d'une station";
        LOC_BISECTORS = "Tracer des m" + e_a + "diatrices";
        // The step numbers shown to the user belong to the text itself: INST_1 carries "1" and
        // INST_2 carries "2".
        LOC_BISECTORS_INST_1 = "1 – S" + e_a + "lectionnez (pour un couple de stations) la station o" + u_g
                + " les ondes sismiques sont arriv" + e_a + "es le plus t" + o_c + "t";
        LOC_BISECTORS_INST_2 = "2 - S" + e_a + "lectionnez (pour le même couple de stations) la station o" + u_g
                + " les ondes sismiques sont arriv" + e_a + "es plus tard";
        DISTANCE = "Distance";
        AZIMUTH  = "Azimut";
        RADIUS = "Rayon";
        // Comes after ERASE is set to "Effacer", so the result is "Effacer Tous"; ERASE_LAST
        // likewise becomes "Effacer Dernier".
        ERASE_ALL = ERASE + " Tous";
        ERASE_LAST = ERASE + " Dernier";
        CALC_DISTANCE = "Calcul d'une distance";
        CALC_DISTANCE_INST_1 = "Tirez le curseur sur la carte entre deux points";
        CROSS_SECTION = "Bloc diagramme 3D";
        CROSS_SECTION_INST_1 = "D" + e_a + "limiter une fen" + e_c + "tre sur la carte. Modifier " + e_a
                + "ventuellement la largeur du bloc.";
        CROSS_SECTION_WIDTH = "Largeur";
        // Error and warning messages are prefixed with the current ERROR or WARNING. This gives
        // "ERREUR : largeur : valeur invalide" here, and the empty-section message that follows
        // starts with "ALERTE". ERROR and WARNING must therefore already be assigned.
        CROSS_SECTION_ERROR = ERROR + " : largeur : valeur invalide";
        CROSS_SECTION_EMPTY = WARNING + " : pas de symb" + o_c + "les affich" + e_a + "s dans le bloc";
        ENTER_VELOCITY = "Saisie d'une vitesse";
        ENTER_VELOCITY_INST_1 = "1 - S" + e_a + "lectionnez sur la carte l'origine du vecteur de vitesse";
        ENTER_VELOCITY_INST_2 =
                "2 - Saisir la vitesse Nord, la vitesse Est pour le vecteur " + a_g + " afficher";
        // Prefixed with RELATIVE, which was assigned earlier, so the message starts "Relatif - S".
        ENTER_VELOCITY_INST_RELATIVE = RELATIVE + " - S" + e_a + "lectionnez sur la carte la vitesse de reference";
        SHOW_VELOCITY = "Afficher";
        ENTER_VELOCITY_ERROR =
                ERROR + " : v" + e_a + "locit" + e_a + " Nord ou vitesse Est : valeur invalide";
        // Same text as DISTANCE_GRID_NO_ORIGIN, but held in its own field, so changing one message
        // leaves the other unchanged.
        ENTER_VELOCITY_NO_ORIGIN = ERROR + " : pas d'origine selection" + e_a + "e";
        VEL_NORTH = "Vitesse Nord";
        VEL_EAST = "Vitesse Est";
        VEL_UNITS = "mm/an";
        ENTER_POINT = "Saisie d'un point";
        ENTER_POINT_INST_1 = "Saisir la latitude, la longitude et une " + e_a + "tiquette pour un point " + a_g
                + " afficher";
        LABEL = "Etiquette";
        EPICENTER = "Epicentre";
        LANDMARK = "Rep" + e_g + "re";
        SHOW = "Afficher";
        ENTER_POINT_ERROR = ERROR + " : latitude ou longitude : valeur invalide";
        // Kept apart from ENTER_POINT_ERROR, so an invalid coordinate value and a point outside
        // the map show different messages.
        ENTER_POINT_OUTSIDE_IMAGE_ERROR = ERROR + " : latitude/longitude du point est hors la carte";
        CHOOSE_COLOR = "Couleur";
        DISTANCE_GRID = "Grille de distances";
        DISTANCE_GRID_INST_1 = "1 - S" + e_a + "lectionnez sur la carte l'origine de la grille des distance";
        DISTANCE_GRID_INST_2 = "2 - Saisir le pas pour la grille " + a_g + " afficher";
        SHOW_DISTANCE_GRID = "Afficher";
        DISTANCE_GRID_ERROR = ERROR + " : pas pour la grille : valeur invalide";
        DISTANCE_GRID_NO_ORIGIN = ERROR + " : pas d'origine selection" + e_a + "e";
        DISTANCE_GRID_SPACING = "Pas de la grille";
        NAVIGATION_HINTS = "Navigation: Alt - Activer, Ctrl - Zoom";
        LATLON_CURSOR = "Position du Curseur";
        LAT = "Lat";
        LON = "Lon";
        DEPTH = "Prof";
        ELEV = "Elev";
        // Built from LAT and LON, which were assigned just above, yielding "Grille Lat/Lon".
        SHOW_LAT_LON_GRID = "Grille " + LAT + "/" + LON;
        COAST_LINES = "C" + o_c + "tes";
        PLATES = "Plaques";
        PLATE_BOUNDARIES = "Limite de Plaques";
        TOPOGRAPHY = "Topographie";
        // Reuses TOPOGRAPHY, so it must follow that assignment; the French word order puts the
        // density word first.
        DENSITY_TOPOGRAPHY = "Densit" + e_a + " " + TOPOGRAPHY;
        OVERLAY_IMAGES = "Images...";
        OPACITY_PERCENT = "Opacit" + e_a + " (0-100%)";
        SHOW_LEGEND = "Afficher l" + e_a + "gende";
        PROTRACTOR = "Rapporteur";
        EDIT = "Edition";
        LANGUAGE = "Langue";
        en_US = "Anglais";
        fr_FR = "Fran" + c_5 + "ais";
        it_IT = "Italien";
        pt_BR = "Portugais";
        tr_TR = "Turc";

    }  //////  protected static void initText ()

    /**
     * Set the text variables to an appropriate language.
     *
     * @param lang the language code for the desired locale
     */
    public static void setLocale(String lang) {

        // start with default text
        initText();

        // find appropriate locale
        LocalizedText.setLocale(lang);

        // Picks the language from a case-insensitive prefix of localeName as it stands after
        // LocalizedText.setLocale returns. For example, "en_US" lowercases to "en_us" and takes
        // the English block, and "IT" becomes "it" and takes the Italian one. "pt_BR", "tr_TR" or
        // "fr_FR" match neither and keep the French text from initText.
        if (localeName.toLowerCase().startsWith("en")) {

            // Overwrites the French defaults with English in the same dependency order as
            // initText, so the concatenated strings pick up the English bases.
            OPEN_PROPERTIES_FILE = "Open an EduCarte file";
            CLOSE = "Close";
            INFO = "Help";
            HARDCOPY_VERSION = "Printable Version";
            CLOSE_HARDCOPY_VERSION = "Return";
            ABOUT = "About EduCarte";
            ABOUT_TITLE = ABOUT;
            DISPLAY = "Display";
            // With DISPLAY now "Display", this yields "Display All".
            DISPLAY_ALL = DISPLAY + " All";
            REMOVE_ALL = "Remove All";
            ERASE = "Remove";
            CLEAR = "Clear";
            ERROR = "ERROR";
            WARNING = "WARNING";
            MORE = "More";
            ABSOLUTE = "Absolute";
            RELATIVE = "Relative";
            MEAN = "Mean";
            LOC_CIRCLES = "Draw circles";
            LOC_CIRCLES_INST_1 = "Drag the cursor on the map starting from a station";
            LOC_BISECTORS = "Draw bisectors";
            LOC_BISECTORS_INST_1 = "1 - Select (for a pair of stations) the station where the seismic "
                    + "waves arrive the earliest";
            LOC_BISECTORS_INST_2 = "2 - Select (for the same pair of stations) the station where"
                    + " the seismic waves arrive later";
            DISTANCE = "Distance";
            AZIMUTH  = "Azimuth";
            RADIUS = "Radius";
            // Gives "Remove All" and "Remove Last" from ERASE = "Remove"; the first matches the
            // literal stored in REMOVE_ALL.
            ERASE_ALL = ERASE + " All";
            ERASE_LAST = ERASE + " Last";
            CALC_DISTANCE = "Calculate a distance";
            CALC_DISTANCE_INST_1 = "Drag the cursor on the map between two points";
            CROSS_SECTION = "3D section";
            CROSS_SECTION_INST_1 = "Draw the section on the map. Modify the width if necessary.";
            CROSS_SECTION_WIDTH = "Width";
            // Yields "ERROR : width : invalid value", using the English ERROR set earlier in this
            // block.
            CROSS_SECTION_ERROR = ERROR + " : width : invalid value";
            CROSS_SECTION_EMPTY = WARNING + " : no symbols to display within 3D section";
            ENTER_VELOCITY = "Enter a velocity";
            ENTER_VELOCITY_INST_1 = "1 - Select on the map the origin of the velocity vector";
            ENTER_VELOCITY_INST_2 =
                    "2 - Enter the northward velocity and the eastward velocity for the vector";
            // Yields a message beginning "Relative - Select", since RELATIVE was reassigned
            // earlier in this block.
            ENTER_VELOCITY_INST_RELATIVE = RELATIVE + " - Select on the map the reference velocity vector";
            SHOW_VELOCITY = "Show";
            ENTER_VELOCITY_ERROR =
                    ERROR + " : invalid value: northward or eastward velocity";
            ENTER_VELOCITY_NO_ORIGIN = ERROR + " : no origin selected";
            VEL_NORTH = "North Velocity";
            VEL_EAST = "East Velocity";
            VEL_UNITS = "mm/year";
            ENTER_POINT = "Enter a point";
            ENTER_POINT_INST_1 = "Enter the latitude, longitude and label for a point to display";
            LABEL = "Label";
            EPICENTER = "Epicenter";
            LANDMARK = "Landmark";
            SHOW = "Show";
            ENTER_POINT_ERROR = ERROR + " : invalid value: latitude or longitude";
            ENTER_POINT_OUTSIDE_IMAGE_ERROR = ERROR + " : latitude/longitude of point is outside of map region";
            CHOOSE_COLOR = "Color";
            DISTANCE_GRID = "Distance grid";
            DISTANCE_GRID_INST_1 = "1 - Select on the map the origin of the distance grid";
            DISTANCE_GRID_INST_2 = "2 - Enter the distance step for the grid";
            SHOW_DISTANCE_GRID = "Show";
            DISTANCE_GRID_ERROR = ERROR + " : invalid value: distance step";
            DISTANCE_GRID_NO_ORIGIN = ERROR + " : no origin selected";
            DISTANCE_GRID_SPACING = "Grid step";
            NAVIGATION_HINTS = "Navigation: Alt - Activate, Ctrl - Zoom";
            LATLON_CURSOR = "Cursor Position";
            LAT = "Lat";
            LON = "Lon";
            DEPTH = "Depth";
            ELEV = "Elev";
            // English word order puts the grid word last, so the label becomes "Lat/Lon Grid".
            SHOW_LAT_LON_GRID = LAT + "/" + LON + " Grid";
            COAST_LINES = "Coast";
            PLATES = "Plates";
            PLATE_BOUNDARIES = "Plate Boundaries";
            TOPOGRAPHY = "Topography";
            // Yields "Topography Density", the reverse of the French word order.
            DENSITY_TOPOGRAPHY = TOPOGRAPHY + " Density";
            OVERLAY_IMAGES = "Images...";
            OPACITY_PERCENT = "Opacity (0-100%)";
            SHOW_LEGEND = "Show legend";
            PROTRACTOR = "Protractor";
            EDIT = "Edit";
            LANGUAGE = "Language";
            // Language names as shown in English; the field names stay the locale codes, so code
            // that picks a language label uses the same identifiers whichever language is active.
            en_US = "English";
            fr_FR = "French";
            it_IT = "Italian";
            pt_BR = "Portugese";
            tr_TR = "Turkish";

        } else if (localeName.toLowerCase().startsWith("it")) {

            // Reached when the lowercased localeName starts with "it". Like the English block, it
            // reassigns the fields after initText and sets each base before the strings built from
            // it.
            OPEN_PROPERTIES_FILE = "Apri un file EduCarte";
            CLOSE = "Chiudere";
            INFO = "Aiuto";
            HARDCOPY_VERSION = "Versione stampabile";
            CLOSE_HARDCOPY_VERSION = "Indietro";
            ABOUT = "A proposito di EduCarte";
            ABOUT_TITLE = ABOUT;
            DISPLAY = "Mostra";
            // DISPLAY is "Mostra" at this point, so this gives "Mostra Tutti".
            DISPLAY_ALL = DISPLAY + " Tutti";
            REMOVE_ALL = "Cancella tutti";
            ERASE = "Cancella";
            CLEAR = "Cancella";
            ERROR = "ERREUR";
            WARNING = "ALERTE";
            MORE = "Di pi" + u_g + "";
            ABSOLUTE = "Assoluto";
            RELATIVE = "Relativo";
            MEAN = "Media";
            LOC_CIRCLES = "Disegno di cerchi";
            LOC_CIRCLES_INST_1 = "Tirare il cursore sulla mappa a partire di una stazione";
            LOC_BISECTORS = "Disegno di mediatrici";
            LOC_BISECTORS_INST_1 = "1 – Selezionare sulla mappa la stazione dove l’onda sismica " + e_g
                    + " arrivata prima";
            LOC_BISECTORS_INST_2 = "2 - Selezionare sulla mappa la stazione dove l’onda sismica " + e_g
                    + " arrivata dopo";
            DISTANCE = "Distanza";
            AZIMUTH  = "Azimut";
            RADIUS = "Raggio";
            ERASE_ALL = ERASE + " Tutti";
            // With ERASE = "Cancella", ERASE_ALL and ERASE_LAST become "Cancella Tutti" and
            // "Cancella Ultimo".
            ERASE_LAST = ERASE + " Ultimo";
            CALC_DISTANCE = "Calcolo di una distanza";
            CALC_DISTANCE_INST_1 = "Trascinare il cursore sulla mappa tra i due punti";
            CROSS_SECTION = "Spaccato 3D";
            CROSS_SECTION_INST_1 = "Delimitare una finestra sulla mappa. Modificare eventualmente la larghezza della zona.";
            CROSS_SECTION_WIDTH = "Larghezza";
            // Prefixed with the ERROR value assigned earlier in this block.
            CROSS_SECTION_ERROR = ERROR + " : Larghezza: valore non valido";
            CROSS_SECTION_EMPTY = WARNING + " : nessun simbolo inserito nella sezione";
            ENTER_VELOCITY = "Inserimento di una velocit" + a_g + "";
            ENTER_VELOCITY_INST_1 = "1 – Selezionare sulla mappa l’origine del vettore velocit" + a_g + "";
            ENTER_VELOCITY_INST_2 =
                    "2 – Inserire la velocit" + a_g + " Nord, la velocit" + a_g
                    + " Est per il vettore da mostrare";
            ENTER_VELOCITY_INST_RELATIVE = RELATIVE + " – Selezionare sulla mappa la velocit" + a_g
                    + " di riferimento";
            SHOW_VELOCITY = "Mostra";
            ENTER_VELOCITY_ERROR =
                    ERROR + " : velocit" + a_g + " Nord o velocit" + a_g + " Est : valore non valido";
            ENTER_VELOCITY_NO_ORIGIN = ERROR + " : nessuna origine selezionata";
            VEL_NORTH = "Velocit" + a_g + " Nord";
            VEL_EAST = "Velocit" + a_g + " Est";
            VEL_UNITS = "mm/a";
            ENTER_POINT = "Inserimento di un punto";
            ENTER_POINT_INST_1 = "Inserire la latitudine, la longitudine et un label per un punto da mostrare";
            LABEL = "Label";
            EPICENTER = "Epicentro";
            LANDMARK = "Punto";
            SHOW = "Mostra";
            ENTER_POINT_ERROR = ERROR + " : latitudine o longitudine : valore non valido";
            ENTER_POINT_OUTSIDE_IMAGE_ERROR = ERROR + " : latitudine/longitudine del punto " + e_g
                    + " al di fuori della mappa";
            CHOOSE_COLOR = "Colore";
            DISTANCE_GRID = "Rete di distanze";
            DISTANCE_GRID_INST_1 = "1 – Selezionare sulla mappa l’origine della rete delle distanze";
            DISTANCE_GRID_INST_2 = "2 – Inserire il passo per la rete da mostrare";
            SHOW_DISTANCE_GRID = "Mostra";
            DISTANCE_GRID_ERROR = ERROR + " : passo della rete : valore non valido";
            DISTANCE_GRID_NO_ORIGIN = ERROR + " : nessuna origine selezionata";
            DISTANCE_GRID_SPACING = "Passo della rete";
            NAVIGATION_HINTS = "Movimento: Alt - Attivare, Ctrl - Zoom";
            LATLON_CURSOR = "Posizione del cursore";
            LAT = "Lat";
            // The value here differs from the other two blocks, so SHOW_LAT_LON_GRID below becomes
            // "Griglia Lat/Long".
            LON = "Long";
            DEPTH = "Prof";
            ELEV = "Quota";
            SHOW_LAT_LON_GRID = "Griglia " + LAT + "/" + LON;
            COAST_LINES = "Coste";
            PLATES = "Placche";
            PLATE_BOUNDARIES = "Limite di placche";
            TOPOGRAPHY = "Topografia";
            // Built from the Italian TOPOGRAPHY assigned just above, so it must stay after that
            // line.
            DENSITY_TOPOGRAPHY = "Densit" + a_g + " " + TOPOGRAPHY;
            OVERLAY_IMAGES = "Immagini...";
            OPACITY_PERCENT = "Opacit" + a_g + " (0-100%)";
            SHOW_LEGEND = "Mostra la legenda";
            PROTRACTOR = "Goniometro";
            EDIT = "Editzioni";
            LANGUAGE = "Lingua";
            // Language names as shown in Italian; this is the last group of assignments, so the
            // final value of every field in this branch is set once this block ends.
            en_US = "Inglese";
            fr_FR = "Francese";
            it_IT = "Italiano";
            pt_BR = "Portoghese";
            tr_TR = "Turko";
        }

    }  //////  public static void setLocale (String lang)

}  //////////////////  end of class CarteLocaleText
