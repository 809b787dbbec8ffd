package net.galdaza.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galdaza.io.GeneralInputStream;

/**
 * A program's properties, loaded from properties files given by file name or URL.
 */
public class ApplicationProperties extends Properties {

    /**
     * When true, a file whose name ends in .html or .htm is read as a page holding an applet: each
     * of its &lt;param name="n" value="v"&gt; tags gives the property prefix + n = v.
     */
    public static boolean CONVERT_HTML_TO_PROP_FILE = false;

    /**
     * Name must come before value, each in double quotes; tags with the attributes in the other
     * order or in single quotes are not matched.
     */
    protected static final Pattern PARAM_TAG = Pattern.compile(
            "<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    protected Instantiatable application = null;
    protected boolean tryResource = true;

    /**
     * Properties of a program; its document base resolves relative names and its property prefix
     * is used for converted HTML files.
     */
    public ApplicationProperties(Instantiatable application) {
        this.application = application;
    }

    /**
     * @param tryResource if true, a name that is neither a URL nor a file is also looked up as a
     * class path resource
     */
    public ApplicationProperties(boolean tryResource) {
        this.tryResource = tryResource;
    }

    /**
     * Loads the properties file with the given name, first as the hidden file "." + name in the
     * user's home directory, then as a URL, file or resource (see loadURLFile).
     *
     * @return true if a file was loaded
     */
    public boolean loadFile(String name) {
        // The hidden copy in the home directory comes first, so a user's own file overrides the
        // one given by name.
        File hidden = new File(System.getProperty("user.home"), "." + name);
        // If the hidden file exists but cannot be read, the name is tried as given.
        if (hidden.isFile() && loadURLFile(hidden.getPath())) {
            return (true);
        }
        return (loadURLFile(name));
    }

    /**
     * Loads the properties at the given URL, file name, name relative to the program's document
     * base, or class path resource.
     *
     * @return true if a file was loaded
     */
    public boolean loadURLFile(String name) {
        InputStream is = null;
        try {
            is = GeneralInputStream.openStream(application == null ? null : application.getDocumentBase(), name, tryResource);
            String lname = name.toLowerCase();
            if (CONVERT_HTML_TO_PROP_FILE && (lname.endsWith(".html") || lname.endsWith(".htm"))) {
                loadHtml(is);
            } else {
                load(is);
            }
            return (true);
        } catch (IOException e) {
            // A failure to open or read gives false rather than an exception.
            return (false);
        } finally {
            // Errors on close are ignored and do not change the result, so a file already read
            // still gives true.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    protected void loadHtml(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        is.transferTo(bytes);
        // Without a program there is no prefix, and tag names become keys as they stand.
        String prefix = application == null ? "" : application.getPropertyPrefix();
        // ISO-8859-1 maps each byte to one character, so decoding never fails, whatever the page's
        // encoding.
        Matcher m = PARAM_TAG.matcher(bytes.toString("ISO-8859-1"));
        while (m.find()) {
            // A later tag with the same name replaces an earlier one.
            put(prefix + m.group(1), m.group(2));
        }
    }

}
