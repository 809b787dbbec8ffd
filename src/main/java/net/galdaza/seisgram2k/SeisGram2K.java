package net.galdaza.seisgram2k;

import java.awt.EventQueue;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.seisgramutils.SeismogramURL;

/**
 * The start of the seismogram viewer. Arguments "-name=value" are options (a "-name" alone has the
 * value "YES"; a later one replaces an earlier one of the same name); other arguments are
 * seismogram files or URLs, opened together in the first gather. The option "pick.file" names a
 * pick file read at start; "seedlink", "waveserver" and "waveserver.scn" start real-time monitors.
 */
public class SeisGram2K {

    protected Hashtable parameters = new Hashtable();

    protected SeisGram2KFrame seisFrame = null;

    public static void main(String[] args) {
        new SeisGram2K(args);
    }

    public SeisGram2K(String[] args) {
        Vector urlNames = new Vector();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                int ndx = args[i].indexOf('=');
                // The dash is at index 0, so any '=' gives ndx of at least 1. "-=x" sets an option
                // with an empty name, and "-a=b=c" gives "a" the value "b=c".
                if (ndx > 0)
                    parameters.put(args[i].substring(1, ndx), args[i].substring(ndx + 1));
                else
                    parameters.put(args[i].substring(1), "YES");
            } else {
                urlNames.addElement(args[i]);
            }
        }

        String locale = (String) parameters.get("locale");
        if (locale != null) {
            String[] parts = locale.split("_");
            // "fr_CA" gives language "fr" and country "CA". A third part after a second '_' is
            // dropped.
            Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
            SeisGramText.setLocale(locale);
        }

        Runnable start = () -> {
            seisFrame = new SeisGram2KFrame(parameters);
            if (urlNames.size() > 0) {
                SeismogramURL[] seismogramURL = new SeismogramURL[urlNames.size()];
                for (int i = 0; i < seismogramURL.length; i++) {
                    seismogramURL[i] = new SeismogramURL((String) urlNames.elementAt(i), 0, Seismogram.FORMAT_AUTO,
                            SeisGram2KFrame.BINARY_TYPES[0]);
                }
                seisFrame.openFile(0, seismogramURL, false, true);
            }
            String pickFile = (String) parameters.get("pick.file");
            if (pickFile != null)
                seisFrame.readPicks(pickFile);
            // Monitors start only after the files and the pick file are read.
            seisFrame.startMonitors();
        };
        // the window is made on the event dispatch thread
        if (EventQueue.isDispatchThread()) {
            start.run();
        } else {
            try {
                // Blocks until the frame is built and the files are read, so the constructor
                // returns with seisFrame set. A failure there is rethrown unchecked.
                EventQueue.invokeAndWait(start);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

}
