package net.galdaza.awt;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;

import oracle.help.Help;
import oracle.help.htmlBrowser.ICEBrowser;
import oracle.help.library.helpset.HelpSet;

/**
 * Example of the help window and the help system: shows a HelpFrame on the help .properties file
 * given as argument (topics "name.0", "text.0", ...; a variant of the file for the default locale,
 * name_fr_FR.properties, is taken first if there is one), writes it as a helpset in the folder
 * "name_helpset" beside it and opens that helpset in the help system. Given a helpset (.hs) file
 * instead, it opens that one.
 */
public class HelpFrameExample {

    public static void main(String[] args) throws Exception {
        // Without an argument, only the usage line is printed.
        if (args.length < 1) {
            System.out.println("Usage: java " + HelpFrameExample.class.getName() + " <help .properties or helpset .hs file>");
            return;
        }
        // Absolute, so getParentFile is not null for a bare file name.
        File file = new File(args[0]).getAbsoluteFile();
        if (file.getName().endsWith(".hs")) {
            openHelpSet(file);
            return;
        }
        String resource = file.getName();
        if (resource.endsWith(".properties")) {
            // For example, "help.properties" gives the name "help".
            resource = resource.substring(0, resource.length() - ".properties".length());
        }
        HelpFrame helpFrame = new HelpFrame(resource, 700, 500, HelpFrameExample.class,
                file.getParentFile().toURI().toURL(), resource, Locale.getDefault(), null);
        // a help file that cannot be read leaves the frame disposed, with its message printed
        if (helpFrame.resourceBundle != null) {
            helpFrame.setVisible(true);
            // the program ends with its last window, the help windows closed before or after
            helpFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    for (Window window : Window.getWindows())
                        if (window.isVisible())
                            return;
                    System.exit(0);
                }
            });
            // Written beside the input as name_helpset/name.hs, which openHelpSet reads next.
            File helpSetFolder = new File(file.getParentFile(), resource + "_helpset");
            helpFrame.generateJavaHelp(helpSetFolder.getPath(), resource, resource);
            openHelpSet(new File(helpSetFolder, resource + ".hs"));
        }
    }

    /**
     * Opens the helpset in the help system's navigator window, with the favorites kept in
     * favorites.xml beside it; the help system is in stand-alone mode, which ends the program once
     * its windows are closed. Returns the help system, or null, with a message, if the helpset
     * cannot be read.
     */
    public static Help openHelpSet(File helpSetFile) {
        // Checked first, so a missing file gets the message rather than an error from the help
        // system.
        if (!helpSetFile.isFile()) {
            System.err.println("ERROR: cannot open helpset: " + helpSetFile);
            return null;
        }
        try {
            Help help = new Help(ICEBrowser.class, true, false, true);
            help.addBook(new HelpSet(helpSetFile.toURI().toURL()));
            // Favourites are kept beside the helpset, so each helpset folder has its own.
            help.enableFavoritesNavigator(new File(helpSetFile.getParentFile(), "favorites.xml").toURI().toURL());
            help.showNavigatorWindow();
            return help;
        } catch (Exception e) {
            System.err.println("ERROR: cannot open helpset: " + helpSetFile + ": " + e);
            return null;
        }
    }

}
