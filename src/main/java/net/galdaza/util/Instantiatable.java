package net.galdaza.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.galdaza.swing.ApplicationJComp;
import net.galdaza.swing.JCompParent;

/**
 * Base of a program that runs its application component (ApplicationJComp) in its own frame, with
 * parameters from the command line and from a properties file.
 * <p>
 * Command line: "-name=value" sets parameter name; "-properties=file" names the properties file to
 * read instead of asking for one; any other argument is the parameter "app_default_param". In the
 * properties file, parameter name is the key propertyPrefix + name.
 */
public abstract class Instantiatable implements JCompParent {

    protected String className = "";
    protected String propertyPrefix = "";
    protected String propertyFileName = null;
    protected boolean exitOK = true;
    protected ApplicationJComp applicationJComp = null;
    protected ApplicationProperties applicationProperties = null;

    /** set when the command line names the properties file with "-properties=file" */
    protected boolean readPropertiesFromCommandLineParameter = false;

    /**
     * Puts the command line arguments into applicationProperties, under propertyPrefix.
     */
    public void parseProperties(String[] argv) {
        if (argv == null) {
            return;
        }
        for (int i = 0; i < argv.length; i++) {
            String arg = argv[i];
            int ieq = arg.indexOf('=');
            // ieq > 1 needs at least one character of name, so "-=x" and "-x" become the default
            // parameter; "-a=b=c" splits at the first '=', giving a = "b=c".
            if (arg.startsWith("-") && ieq > 1) {
                String name = arg.substring(1, ieq);
                String value = arg.substring(ieq + 1);
                // "-properties=file" is also stored as an ordinary parameter.
                applicationProperties.put(propertyPrefix + name, value);
                // only the first parse sets the file, so a file chosen later is kept on reload
                if (name.equals("properties") && !readPropertiesFromCommandLineParameter) {
                    propertyFileName = value;
                    readPropertiesFromCommandLineParameter = true;
                }
            } else {
                // Each bare argument replaces the one before, so only the last is kept.
                applicationProperties.put(propertyPrefix + "app_default_param", arg);
            }
        }
    }

    public String getParameter(String name) {
        if (applicationProperties == null) {
            return (null);
        }
        // Before applicationProperties is set, every parameter reads as null.
        return (applicationProperties.getProperty(propertyPrefix + name));
    }

    public void setParameter(String name, String value) {
        // A name already starting with the prefix is not prefixed again; with an empty prefix
        // every name is stored as given.
        if (!name.startsWith(propertyPrefix)) {
            name = propertyPrefix + name;
        }
        applicationProperties.put(name, value);
    }

    public String getPropertyPrefix() {
        return (propertyPrefix);
    }

    public String getPropertyFileName() {
        return (propertyFileName);
    }

    public void setPropertyFileName(String propertyFileName) {
        this.propertyFileName = propertyFileName;
    }

    public ApplicationJComp getApplicationJComp() {
        return (applicationJComp);
    }

    public boolean isApplet() {
        return (false);
    }

    /**
     * The current directory.
     */
    public URL getDocumentBase() {
        try {
            // For an existing directory the URL ends in '/', so relative names resolve inside it.
            return (new File(System.getProperty("user.dir")).toURI().toURL());
        } catch (MalformedURLException e) {
            return (null);
        }
    }

    /**
     * The directory or jar holding the program's classes.
     */
    public URL getCodeBase() {
        try {
            // A null code source or a refused permission throws here, and the current directory is
            // used instead.
            return (getClass().getProtectionDomain().getCodeSource().getLocation());
        } catch (Exception e) {
            return (getDocumentBase());
        }
    }

    /**
     * Cleans up and disposes of the program, and ends the JVM with the given status if exitOK.
     */
    public void exit(int status) {
        // cleanUp runs before dispose; with exitOK false the JVM keeps running after dispose.
        cleanUp();
        dispose();
        if (exitOK) {
            System.exit(status);
        }
    }

    /** housekeeping on normal or abnormal exit */
    public abstract void cleanUp();

    /** housekeeping on normal exit */
    public abstract void dispose();

}
