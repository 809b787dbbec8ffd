/*
 * Holds the messages of the time-domain processes in public static fields, filled in English or
 * French. The static block fills them at class load from the locale name shared through
 * LocalizedText. The constructors of FunctionGenerator, PeakSlidingWindow and FilterPicker7 each
 * call setLocale, so building any of them rewrites every message for all users. Because the locale
 * name is shared, a setLocale on another LocalizedText subclass changes the name but leaves these
 * messages as they were until this class's own setLocale runs again.
 */
package net.galdaza.timedom;

import net.galdaza.text.LocalizedText;

/**
 * Messages of the time-domain processes, in English, or in French when the locale starts with
 * "fr".
 */
public class TimeDomainText extends LocalizedText {

    /**
     * Each message is a prefix: the pickers and the function generator append ": " and the
     * rejected value or setting, as in "Invalid threshold: -2.0".
     */
    public static String invalid_peakwin_width_value;
    public static String invalid_peakwin_measurement_step_value;
    public static String invalid_threshold_value;
    public static String invalid_function_type;
    public static String invalid_function_params;
    public static String invalid_sample_index;
    public static String invalid_filter_window;
    public static String invalid_long_term_window_factor;
    public static String invalid_threshold1;
    public static String invalid_threshold2;
    public static String invalid_tupevent;
    public static String invalid_tupeventmin;
    public static String invalid_band_params;
    public static String invalid_direction;
    public static String invalid_results_type;
    public static String no_filter_bands;
    public static String empty_time_series;
    public static String invalid_sample_interval;

    static {
        // Runs once at class load, so every message is set before a process first reads one.
        setLocale(localeName);
    }

    /**
     * Sets the texts for a locale such as "fr_FR" or "en_US".
     */
    public static void setLocale(String locale) {
        LocalizedText.setLocale(locale);
        // Reads the normalized name, not the argument, so a null or blank locale falls back to the
        // default locale and "fr", "FR_CA" or "fr_BE" all select French.
        if (localeName.toLowerCase().startsWith("fr")) {
            invalid_peakwin_width_value = "Largeur de fen" + e_c + "tre invalide";
            invalid_peakwin_measurement_step_value = "Pas de mesure invalide";
            invalid_threshold_value = "Seuil invalide";
            invalid_function_type = "Type de fonction inconnu";
            invalid_function_params = "Param" + e_g + "tres de fonction invalides";
            invalid_sample_index = "Indice d'" + e_a + "chantillon hors de la s" + e_a + "rie";
            invalid_filter_window = "Fen" + e_c + "tre de filtre invalide";
            invalid_long_term_window_factor = "Facteur de fen" + e_c + "tre long terme invalide";
            invalid_threshold1 = "Seuil 1 invalide";
            invalid_threshold2 = "Seuil 2 invalide";
            invalid_tupevent = "Dur" + e_a + "e de confirmation invalide";
            invalid_tupeventmin = "Dur" + e_a + "e minimale de confirmation invalide";
            // The format in brackets matches what FilterPicker7.setBandParams parses: three
            // comma-separated values per band and bands separated by semicolons, for example
            // "0.1,8,5;1,8,5".
            invalid_band_params = "Param" + e_g + "tres de bandes invalides (p" + e_a + "riode,seuil1,seuil2;...)";
            // FORWARD and BACKWARD stay untranslated in both languages because they are the
            // literal names setDirection accepts, case ignored.
            invalid_direction = "Direction invalide (FORWARD ou BACKWARD)";
            invalid_results_type = "Type de r" + e_a + "sultat inconnu";
            // FilterPicker7.apply throws this, with the sample interval appended, when no band has
            // a period of at least two sample intervals.
            no_filter_bands = "Aucune bande de filtre utilisable pour cet intervalle d'" + e_a + "chantillonnage";
            empty_time_series = "S" + e_a + "rie vide";
            invalid_sample_interval = "Intervalle d'" + e_a + "chantillonnage invalide";
        } else {
            invalid_peakwin_width_value = "Invalid window width";
            invalid_peakwin_measurement_step_value = "Invalid measurement step";
            invalid_threshold_value = "Invalid threshold";
            invalid_function_type = "Unknown function type";
            invalid_function_params = "Invalid function parameters";
            invalid_sample_index = "Sample index outside the series";
            invalid_filter_window = "Invalid filter window";
            invalid_long_term_window_factor = "Invalid long-term window factor";
            invalid_threshold1 = "Invalid threshold 1";
            invalid_threshold2 = "Invalid threshold 2";
            invalid_tupevent = "Invalid confirmation time";
            invalid_tupeventmin = "Invalid minimum confirmation time";
            invalid_band_params = "Invalid band parameters (period,threshold1,threshold2;...)";
            invalid_direction = "Invalid direction (FORWARD or BACKWARD)";
            invalid_results_type = "Unknown result type";
            no_filter_bands = "No usable filter band for this sample interval";
            empty_time_series = "Empty time series";
            invalid_sample_interval = "Invalid sample interval";
        }
    }

}
