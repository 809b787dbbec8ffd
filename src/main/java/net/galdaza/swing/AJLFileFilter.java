package net.galdaza.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting files with any of a list of extensions.
 */
public class AJLFileFilter extends FileFilter {

    protected String defaultExtension;
    protected String[] extensions;
    protected String description;
    protected boolean acceptDirectories;

    /**
     * @param defaultExtension the extension of files made with this filter
     * @param extensions the accepted extensions, separated by '*', e.g. "prop*properties"
     * @param description the description shown by the chooser
     * @param acceptDirectories true to show directories, so the user can move through them
     */
    public AJLFileFilter(String defaultExtension, String extensions, String description, boolean acceptDirectories) {
        this.defaultExtension = defaultExtension;
        // "prop*properties" gives {"prop", "properties"}.
        this.extensions = extensions.split("\\*");
        this.description = description;
        this.acceptDirectories = acceptDirectories;
    }

    public boolean accept(File file) {
        // Directories are shown only when acceptDirectories is set, whatever their name.
        if (file.isDirectory()) {
            return (acceptDirectories);
        }
        return (accept(file.getName()));
    }

    /**
     * Returns true if the file name or URL has one of the extensions (case ignored).
     */
    public boolean accept(String name) {
        String lname = name.toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            // The dot is required: "a.PROP" matches "prop", but "aprop" does not.
            if (lname.endsWith("." + extensions[i].toLowerCase())) {
                return (true);
            }
        }
        return (false);
    }

    public String getDescription() {
        return (description);
    }

}
