package net.galdaza.ws;

/**
 * Helpers for web service texts.
 */
public class Util {

    /**
     * Returns the value of "name=value" in a text such as a query URL or an id (the value ends at
     * '&', ';', '"' or the end of the text), or null if the name is not there.
     */
    public static String extractValue(String text, String name) {
        if (text == null) {
            return (null);
        }
        int index = text.indexOf(name + "=");
        // A match right after a letter or digit is part of a longer name and is skipped, so
        // looking up "id" in "pid=3&id=7" gives "7".
        while (index > 0 && Character.isLetterOrDigit(text.charAt(index - 1))) {
            index = text.indexOf(name + "=", index + 1);
        }
        if (index < 0) {
            return (null);
        }
        int start = index + name.length() + 1;
        int end = start;
        // "name=" followed at once by '&', ';', '"' or the end gives an empty value, not null.
        while (end < text.length() && "&;\"".indexOf(text.charAt(end)) < 0) {
            end++;
        }
        return (text.substring(start, end));
    }

}
