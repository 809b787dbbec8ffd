/*
 * Holds the messages the calculators write, as public static strings that setLocale fills in
 * French when localeName starts with "fr" in any case, and in English otherwise. The static
 * initializer fills them when the class loads, and each later setLocale call replaces all twelve
 * at once.
 */
package net.galdaza.seisgram2k.calc;

import net.galdaza.text.LocalizedText;

/**
 * Texts of the calculations, in English, or in French when the locale starts with "fr".
 */
public class CalculatorText extends LocalizedText {

    public static String no_duration_warning_picks_found;
    public static String no_active_gather;
    public static String no_p_pick_found;
    public static String no_channel_usable;
    public static String average;
    public static String skipped;
    public static String clipped;
    public static String low_signal_to_noise;
    public static String no_noise_window;
    public static String window_outside_trace;
    public static String unknown_distance;
    public static String trace_end;

    static {
        // The field is already in place here, so any string read by a calculator has a value.
        setLocale(localeName);
    }

    /**
     * Sets the texts for a locale such as "fr_FR" or "en_US".
     */
    public static void setLocale(String locale) {
        LocalizedText.setLocale(locale);
        // The test reads localeName after the base call, not the argument, so only what that call
        // leaves in localeName picks the language; for example, "FR_ca" gives French and "de_DE"
        // gives English.
        if (localeName.toLowerCase().startsWith("fr")) {
            no_duration_warning_picks_found = "aucun point" + e_a + " d'alerte de dur" + e_a + "e utilisable trouv" + e_a;
            no_active_gather = "aucun groupe de sismogrammes actif";
            // Callers append ": " and the phases searched, which is why the message ends on the
            // word for phases.
            no_p_pick_found = "aucun point" + e_a + " P trouv" + e_a + " sur les sismogrammes du groupe actif, phases cherch" + e_a + "es";
            no_channel_usable = "aucune voie utilisable";
            average = "moyenne";
            skipped = "ignor" + e_a;
            clipped = "satur" + e_a;
            low_signal_to_noise = "rapport signal sur bruit trop faible";
            no_noise_window = "pas de bruit avant le point" + e_a + " P";
            window_outside_trace = "fen" + e_c + "tre hors de la trace";
            unknown_distance = "distance inconnue";
            trace_end = "fin de trace";
        } else {
            // Both branches set the same twelve fields, so switching language leaves none from the
            // old locale.
            no_duration_warning_picks_found = "no usable duration warning picks found";
            no_active_gather = "no active gather of seismograms";
            no_p_pick_found = "no P pick found on the seismograms of the active gather, phases looked for";
            no_channel_usable = "no usable channel";
            average = "average";
            skipped = "skipped";
            clipped = "clipped";
            low_signal_to_noise = "signal to noise ratio too low";
            no_noise_window = "no noise before the P pick";
            window_outside_trace = "window outside the trace";
            unknown_distance = "unknown distance";
            trace_end = "trace end";
        }
    }

}
