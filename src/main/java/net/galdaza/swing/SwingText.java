/*
 * Holds the menu words in static fields that setLocale switches between English and French.
 */
package net.galdaza.swing;

import net.galdaza.text.LocalizedText;

/**
 * Text of the common frame menus, in English or French.
 */
public class SwingText extends LocalizedText {

    public static String FILE = "File";
    public static String OPEN = "Open";
    public static String PRINT = "Print";
    public static String CLOSE = "Close";

    public static void setLocale(String lang) {
        LocalizedText.setLocale(lang);
        // Any locale name starting with "fr", in any case, selects French; every other name gives
        // English.
        boolean fr = localeName.toLowerCase().startsWith("fr");
        FILE = fr ? "Fichier" : "File";
        OPEN = fr ? "Ouvrir" : "Open";
        PRINT = fr ? "Imprimer" : "Print";
        CLOSE = fr ? "Fermer" : "Close";
    }

}
