package ice.storm;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JFrame;

import ice.ri.common.print.awt.PrintPreviewDialog;
import ice.storm.print.StormPageFormat;

/**
 * Opens a window showing the URL (or file) given as argument in a StormBase viewport; a second
 * argument, "awt" (the default) or "swing", chooses the components of the HTML view, and a third,
 * "preview", opens the print preview of the page once it is loaded.
 */
public class StormBaseExample {

    public static void main(String[] args) {
        // args[0] must be given; without it this throws ArrayIndexOutOfBoundsException.
        File f = new File(args[0]);
        // An existing file is turned into a file: URL; anything else is passed on as a location.
        String url = f.exists() ? f.toURI().toString() : args[0];
        JFrame frame = new JFrame(url);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        StormBase storm = new StormBase();
        if (args.length > 1)
            storm.setComponentToolkitName(args[1]);
        storm.setContainer(frame.getContentPane(), "main");
        // An array so the listener can clear it: a lambda can only capture effectively final
        // locals.
        boolean[] preview = { args.length > 2 && args[2].equals("preview") };
        // a location that cannot be loaded is told in the title and on the console (with the
        // reason); a page then loaded in the window gives the title its location
        storm.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("contentLoading") && "error".equals(e.getNewValue())) {
                ContentLoader loader = (ContentLoader) e.getOldValue();
                // a location that is no URL has none: the reason names it
                String failed = loader.getLocation() != null ? loader.getLocation() : loader.getException().getMessage();
                frame.setTitle("Cannot load " + failed);
                System.err.println("Cannot load " + failed + ": " + loader.getException());
            } else if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue())
                    && e.getSource() == storm.findViewportByName("main")) {
                frame.setTitle(((ContentLoader) e.getOldValue()).getLocation());
            }
            if (e.getPropertyName().equals("contentLoading") && "end".equals(e.getNewValue()) && preview[0]) {
                // Cleared first, so only the first finished load, of any viewport, opens the
                // preview.
                preview[0] = false;
                // Later, on the event thread, so the dialog opens after this event has been
                // delivered.
                EventQueue.invokeLater(() -> new PrintPreviewDialog(frame, storm.findViewportByName("main"),
                        new StormPageFormat()).showDialog());
            }
        }, null);
        frame.setSize(640, 480);
        frame.setVisible(true);
        // Called after the listener is added, so the first load's messages are heard.
        storm.renderContent(url, null, "main");
    }
}
