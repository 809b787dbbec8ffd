package net.galdaza.seisgramutils;

/**
 * Where a seismogram comes from: its URL or file name, the gather it goes to, its data format and
 * binary type.
 */
public class SeismogramURL {

    public String URLname = null;
    public int gatherIndex = 0;
    public String formatName = null;
    public String binaryTypeName = null;

    public SeismogramURL() {
    }

    /**
     * Copies all four fields of the given seismogramURL.
     */
    public SeismogramURL(SeismogramURL seismogramURL) {
        this(seismogramURL.URLname, seismogramURL.gatherIndex, seismogramURL.formatName, seismogramURL.binaryTypeName);
    }

    public SeismogramURL(String URLname, int gatherIndex, String formatName, String binaryTypeName) {
        this.URLname = URLname;
        this.gatherIndex = gatherIndex;
        this.formatName = formatName;
        this.binaryTypeName = binaryTypeName;
    }

    public String toString() {
        return URLname + " (" + formatName + ", " + binaryTypeName + ")";
    }

    /**
     * Returns the name with every character that is not a letter, digit or one of . _ - : / replaced
     * by '_'.
     */
    public static String cleanedURLname(String name) {
        // For example "my file#1.sac" becomes "my_file_1.sac". A null name throws
        // NullPointerException.
        return name.replaceAll("[^A-Za-z0-9._\\-:/]", "_");
    }

}
