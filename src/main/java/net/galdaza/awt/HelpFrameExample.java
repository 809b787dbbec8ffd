package net.galdaza.awt;

import java.io.File;
import java.util.Locale;

/**
 * Example of the help window: shows a HelpFrame on the help .properties file given as argument
 * (topics "name.0", "text.0", ...); a variant of the file for the default locale
 * (name_fr_FR.properties) is taken first if there is one.
 */
public class HelpFrameExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: java " + HelpFrameExample.class.getName() + " <help .properties file>");
            return;
        }
        File file = new File(args[0]).getAbsoluteFile();
        String resource = file.getName();
        if (resource.endsWith(".properties")) {
            resource = resource.substring(0, resource.length() - ".properties".length());
        }
        HelpFrame helpFrame = new HelpFrame(resource, 700, 500, HelpFrameExample.class,
                file.getParentFile().toURI().toURL(), resource, Locale.getDefault(), null);
        // a help file that cannot be read leaves the frame disposed, with its message printed
        if (helpFrame.resourceBundle != null) {
            helpFrame.setVisible(true);
        }
    }

}
