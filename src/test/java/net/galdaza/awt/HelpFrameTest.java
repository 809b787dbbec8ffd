/*
 * Tests HelpFrame, which loads numbered topics (name.N/text.N) from a properties file found
 * through a base URL, name and locale, and shows one button per topic. ==SPLIT0== inside a topic's
 * text starts a subtopic whose title runs to ==SPLIT1==, and the rest is the subtopic's text. The
 * frame exports the same topics three ways: one HTML page with anchors, a directory of HTML pages
 * with an index, and a help set with a .hs file, a table of contents and a page per topic and
 * subtopic. Each test disposes the frames it opens.
 */
package net.galdaza.awt;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String read(File dir, String name) throws Exception {
        // Files.readString decodes the file as UTF-8.
        return (Files.readString(new File(dir, name).toPath()));
    }

    @Test
    public void topicsHtmlAndHelpset() throws Exception {
        File dir = tmp.getRoot();
        // no help_fr_FR file: the frame falls back to help.properties, found from the base URL
        Files.writeString(new File(dir, "help.properties").toPath(), "text.contents=Topics\n"
                + "name.0=Start\ntext.0=Open a file.\n"
                + "name.1=Picks\ntext.1=Use \"P\" and <S>.==SPLIT0==Keys==SPLIT1==Press K.\n");
        // Locale.FRANCE is requested, but only help.properties exists, so the locale lookup must
        // fall back to the base file.
        HelpFrame frame = new HelpFrame("Help", 400, 300, HelpFrameTest.class, dir.toURI().toURL(), "help", Locale.FRANCE, null);
        try {
            // Two topics give two buttons, and the first topic's text is shown before any click.
            assertEquals(2, frame.buttonVector.size());
            assertEquals("Open a file.", frame.textArea.getText());
            // The click runs on the Swing event thread and waits there, so the message panel has
            // been updated before it is read.
            SwingUtilities.invokeAndWait(() -> frame.buttonVector.elementAt(1).doClick());
            assertEquals(" Picks:", frame.messagePanel.getText());

            frame.generateHtmlSimple(new File(dir, "simple.html").getPath(), "Help");
            // Anchors in the single page are "_" followed by the topic name.
            assertTrue(read(dir, "simple.html").contains("<a href=\"#_Picks\">Picks</a>"));

            File html = new File(dir, "html");
            frame.generateHtml(html.getPath(), "Help");
            // Index links are built with the platform's File.separator, so the expected href uses
            // it too.
            assertTrue(read(html, "index.html").contains("<a href=\"html" + File.separator + "Start.html\">Start</a>"));
            // The directory export keeps the double quotes and escapes < and > as entities.
            assertTrue(read(html, "html/Picks.html").contains("Use \"P\" and &lt;S&gt;."));

            File helpset = new File(dir, "helpset");
            frame.generateJavaHelp(helpset.getPath(), "help", "Help");
            assertTrue(read(helpset, "help.hs").contains("<data engine=\"oracle.help.engine.HHCEngine\">help.hhc</data>"));
            String toc = read(helpset, "help.hhc");
            // The subtopic Keys gets its own entry in the table of contents, under a folder named
            // after its topic Picks.
            assertTrue(toc.contains("<param name=\"Local\" value=\"html" + File.separator + "Picks" + File.separator + "Keys.html\">"));
            // In the help set, quoted text becomes <strong> and the quotes are dropped, unlike the
            // directory export.
            assertTrue(read(helpset, "html/Picks/Picks.html").contains("Use <strong>P</strong> and &lt;S&gt;."));
            // Text after ==SPLIT1== goes to the subtopic's own page.
            assertTrue(read(helpset, "html/Picks/Keys.html").contains("Press K."));
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void subtopicWithoutTextGetsItsPage() throws Exception {
        File dir = tmp.getRoot();
        // The subtopic Keys has a title but no ==SPLIT1== text.
        Files.writeString(new File(dir, "help.properties").toPath(), "name.0=Picks\ntext.0=Click a trace.==SPLIT0==Keys\n");
        HelpFrame frame = new HelpFrame("Help", 400, 300, HelpFrameTest.class, dir.toURI().toURL(), "help", Locale.FRANCE, null);
        try {
            File helpset = new File(dir, "helpset");
            frame.generateJavaHelp(helpset.getPath(), "help", "Help");
            // Even without text, the subtopic gets a page whose body is just its title as a
            // heading.
            assertTrue(read(helpset, "html/Picks/Keys.html").contains("<h1>Keys<br></h1>"));
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void exampleShowsTheTopicsOfItsFile() throws Exception {
        File file = tmp.newFile("topics.properties");
        Files.writeString(file.toPath(), "name.0=Start\ntext.0=Open a file.\nname.1=Picks\ntext.1=Click a trace.\n");
        // The example titles the frame with the file name minus ".properties"; the visible
        // HelpFrame it opens is looked up among all frames.
        HelpFrameExample.main(new String[] { file.getPath() });
        HelpFrame frame = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof HelpFrame && f.isVisible())
                frame = (HelpFrame) f;
        try {
            assertEquals("topics", frame.getTitle());
            assertEquals("Picks", frame.buttonVector.elementAt(1).getText());
        } finally {
            // with the help system's windows the example opens
            for (java.awt.Window w : java.awt.Window.getWindows())
                w.dispose();
        }
    }

}
