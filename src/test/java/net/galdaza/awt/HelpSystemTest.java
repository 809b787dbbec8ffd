/*
 * Drives the Oracle Help windows built from a small topics properties file. It checks the contents
 * tree, topic display, ICEBrowser find and print, the index and full-text search navigators,
 * favorites, and that navigator buttons fit across several locales. Helpers search a component
 * tree by type and button text, run calls on the EDT through onEdt, and poll with waitFor until a
 * call returns non-null. disposeWindows closes every window after each test, so title lookups in
 * the next test find only its own frames.
 */
package net.galdaza.awt;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import oracle.help.Help;
import oracle.help.common.util.java.StaticLocaleContext;
import oracle.help.htmlBrowser.FindSupport;
import oracle.help.htmlBrowser.ICEBrowser;
import oracle.help.library.helpset.HelpSet;
import oracle.help.navigator.Navigator;
import oracle.help.navigator.favoritesNavigator.FavoritesNavigator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void disposeWindows() throws Exception {
        // Every window is disposed, including dialogs, so a frame("…") lookup cannot return a
        // leftover from an earlier test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void examplesHelpsetShowsContentsAndTopics() throws Exception {
        File file = tmp.newFile("topics.properties");
        // Each topic is a name.N and text.N pair, giving two topics: Start and Picks.
        Files.writeString(file.toPath(), "name.0=Start\ntext.0=Open a file.\nname.1=Picks\ntext.1=Click a trace to set a pick.\n");
        // Given the properties path, main writes the helpset into a topics_helpset folder beside
        // the file, as the .hhc check shows, and opens the help windows.
        HelpFrameExample.main(new String[] { file.getPath() });
        assertTrue(new File(tmp.getRoot(), "topics_helpset/topics.hhc").isFile());

        Frame navigatorWindow = waitFor(() -> frame("Help Navigator"));
        // stand-alone mode, which ends the program once the help windows are closed, has File > Exit
        assertNotNull(find(navigatorWindow, AbstractButton.class, "Exit"));
        JTree contents = find(navigatorWindow, JTree.class);
        assertEquals("Start", onEdt(() -> contents.convertValueToText(contents.getPathForRow(0).getLastPathComponent(), false, false, true, 0, false)));
        // Row 1 of the contents tree is Picks. Display then opens its topic window.
        SwingUtilities.invokeAndWait(() -> contents.setSelectionRow(1));
        SwingUtilities.invokeAndWait(() -> button(navigatorWindow, "Display").doClick());

        // the topic window shows the page of the chosen topic, which can be searched and printed
        Frame topicWindow = waitFor(() -> frame("Picks - Picks"));
        ICEBrowser browser = find(topicWindow, ICEBrowser.class);
        // the page, once loaded (a search made earlier keeps the text it found, as when it was made)
        String text = waitFor(() -> {
            browser.selectAll();
            String selected = browser.getSelectedText();
            return selected != null && selected.contains("Click a trace to set a pick.") ? selected.trim() : null;
        });
        assertTrue(text, text.startsWith("Picks"));
        FindSupport find = browser.getFindSupport();
        SwingUtilities.invokeAndWait(() -> find.setSearchString("TRACE"));
        // Find ignores case by default, so "TRACE" matches "trace". With case sensitivity on, the
        // next find fails.
        assertTrue(onEdt(find::findNext));
        assertEquals("trace", onEdt(browser::getSelectedText));
        SwingUtilities.invokeAndWait(() -> find.setCaseSensitive(true));
        assertFalse(onEdt(find::findNext));

        // Page 0 is printed into a 612x792 image filled in the graphics' default colour. inked
        // then looks for any pixel that is not white.
        Printable printable = browser.getPrintable(new URL[] { browser.getURL() });
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.fillRect(0, 0, 612, 792);
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, new PageFormat(), 0));
        assertTrue(inked(page));
    }

    @Test
    public void findAfterResetFindsAgain() throws Exception {
        File file = tmp.newFile("topics.properties");
        Files.writeString(file.toPath(), "name.0=Start\ntext.0=Open a file.\nname.1=Picks\ntext.1=Click a trace to set a pick.\n");
        HelpFrameExample.main(new String[] { file.getPath() });
        Frame navigatorWindow = waitFor(() -> frame("Help Navigator"));
        SwingUtilities.invokeAndWait(() -> find(navigatorWindow, JTree.class).setSelectionRow(1));
        SwingUtilities.invokeAndWait(() -> button(navigatorWindow, "Display").doClick());
        ICEBrowser browser = find(waitFor(() -> frame("Picks - Picks")), ICEBrowser.class);
        waitFor(() -> {
            browser.selectAll();
            String selected = browser.getSelectedText();
            return selected != null && selected.contains("Click a trace") ? selected : null;
        });
        FindSupport find = browser.getFindSupport();
        SwingUtilities.invokeAndWait(() -> find.setSearchString("trace"));
        assertTrue(onEdt(find::findNext));
        // After reset, findNext starts over and finds the same word again.
        SwingUtilities.invokeAndWait(find::reset);
        assertTrue(onEdt(find::findNext));
        assertEquals("trace", onEdt(browser::getSelectedText));
    }

    @Test
    public void helpsetWithIndexSearchAndFavorites() throws Exception {
        File dir = tmp.getRoot();
        File file = new File(dir, "topics.properties");
        Files.writeString(file.toPath(), "name.0=Start\ntext.0=Open a seismogram file.\nname.1=Picks\ntext.1=Click a trace to set a pick.\n");
        // generateJavaHelp writes topics.hs and its files into dir, so the helpset below can be
        // opened from there.
        new HelpFrame("topics", 300, 200, HelpSystemTest.class, dir.toURI().toURL(), "topics", java.util.Locale.getDefault(), null)
                .generateJavaHelp(dir.getPath(), "topics", "Topics");
        // the keyword and search views the written helpset leaves commented out
        File hs = new File(dir, "topics.hs");
        Files.writeString(hs.toPath(), Files.readString(hs.toPath()).replace("<!--", "").replace("-->", ""));
        // The index has two keywords: "files" for Start, and "seismograms" with two Name and Local
        // pairs, for Start and Picks.
        Files.writeString(new File(dir, "topics.hhk").toPath(), "<ul>\n"
                + "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"files\"><param name=\"Local\" value=\"html/Start/Start.html\"></object>\n"
                + "<li><object type=\"text/sitemap\"><param name=\"Name\" value=\"seismograms\">"
                + "<param name=\"Name\" value=\"Start\"><param name=\"Local\" value=\"html/Start/Start.html\">"
                + "<param name=\"Name\" value=\"Picks\"><param name=\"Local\" value=\"html/Picks/Picks.html\"></object>\n</ul>\n");

        // A helpset file that does not exist gives null instead of a Help.
        assertNull(HelpFrameExample.openHelpSet(new File(dir, "nothere.hs")));
        Help help = HelpFrameExample.openHelpSet(hs);
        waitFor(() -> frame("Help Navigator"));
        Navigator[] navigators = help.getAllNavigators();
        // Four navigators: index at 1, search at 2, and favorites last. Their tabbed pane is found
        // as an ancestor of the first.
        assertEquals(4, navigators.length);
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, navigators[0]);

        // index: typing selects the first keyword that starts with the letters, its topics are listed
        Navigator index = navigators[1];
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        // "se" selects "seismograms", whose two topics fill the table. Row 1 is Picks.
        SwingUtilities.invokeAndWait(() -> find(index, JTextField.class).setText("se"));
        assertEquals("seismograms", onEdt(() -> String.valueOf(find(index, JList.class).getSelectedValue())));
        JTable topics = find(index, JTable.class);
        assertEquals(2, (int) onEdt(topics::getRowCount));
        assertEquals("Picks", onEdt(() -> String.valueOf(topics.getValueAt(1, 0))));

        // search: the words of the pages, a query in any case, all words or any of them
        Navigator search = navigators[2];
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
        JTable results = find(search, JTable.class);
        assertEquals(List.of("Picks"), search(search, results, "TRACE", null));
        // a boolean query without a word lists nothing, not the last results
        assertEquals(List.of(), search(search, results, "AND", "This Boolean expression"));
        // No single page holds both "trace" and "seismogram", so all-words mode finds nothing and
        // any-words mode finds both pages.
        assertEquals(List.of(), search(search, results, "trace seismogram", null));
        assertEquals(2, search(search, results, "trace seismogram", "Any of these words").size());

        // favorites: a topic added is listed, and kept beside the helpset
        SwingUtilities.invokeAndWait(() -> results.setRowSelectionInterval(0, 0));
        SwingUtilities.invokeAndWait(() -> button(search, "Open").doClick());
        Frame topicWindow = waitFor(() -> frame("Picks - Picks"));
        // invokeLater rather than invokeAndWait, so the test thread is not held while the name
        // dialog opened by the click is showing.
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(topicWindow, AbstractButton.class, "Add to Favorites...")).doClick());
        java.awt.Dialog nameDialog = waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof java.awt.Dialog && w.isShowing())
                    return (java.awt.Dialog) w;
            return null;
        });
        SwingUtilities.invokeAndWait(() -> button(nameDialog, "OK").doClick());
        // read returns null until favorites.xml exists, so waitFor polls until it is written
        // beside the helpset.
        assertTrue(waitFor(() -> read(new File(dir, "favorites.xml"))).contains("name=\"Picks - Picks\""));
    }

    @Test
    public void favoritesEnabledBeforeTheBookIsAdded() throws Exception {
        File dir = tmp.getRoot();
        new HelpFrame("topics", 300, 200, HelpSystemTest.class, dir.toURI().toURL(), "topics", java.util.Locale.getDefault(), null)
                .generateJavaHelp(dir.getPath(), "topics", "Topics");
        // Favorites are enabled before addBook. The check is that the favorites navigator still
        // ends up last.
        Help help = new Help(ICEBrowser.class, true, false);
        help.enableFavoritesNavigator(new File(dir, "favorites.xml").toURI().toURL());
        help.addBook(new HelpSet(new File(dir, "topics.hs").toURI().toURL()));
        Navigator[] navigators = help.getAllNavigators();
        assertTrue(navigators[navigators.length - 1] instanceof FavoritesNavigator);
    }

    @Test
    public void navigatorButtonsShowWholeAtDefaultSize() throws Exception {
        File dir = tmp.getRoot();
        new HelpFrame("topics", 300, 200, HelpSystemTest.class, dir.toURI().toURL(), "topics", java.util.Locale.getDefault(), null)
                .generateJavaHelp(dir.getPath(), "topics", "Topics");
        try {
            // For each locale the helpset is opened, the favorites tab is shown, and every showing
            // JButton in the frame must be at least its preferred width and lie inside the content
            // pane.
            for (String language : new String[] { "en", "nl", "el" }) {
                StaticLocaleContext.setLocale(new java.util.Locale(language));
                Navigator[] navigators = HelpFrameExample.openHelpSet(new File(dir, "topics.hs")).getAllNavigators();
                Navigator favorites = navigators[navigators.length - 1];
                SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, favorites)).setSelectedComponent(favorites));
                Container pane = ((javax.swing.JFrame) waitFor(() -> SwingUtilities.getWindowAncestor(favorites))).getContentPane();
                // Maps false to null, because waitFor only stops on a non-null result.
                waitFor(() -> favorites.isShowing() && favorites.getWidth() > 0 ? true : null);
                for (AbstractButton b : onEdt(() -> { List<AbstractButton> all = new ArrayList<>(); collect(pane, all); return all; }))
                    assertTrue(language + " " + b.getText(), onEdt(() -> b.getWidth() >= b.getPreferredSize().width
                            && new java.awt.Rectangle(pane.getSize()).contains(SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), pane))));
                disposeWindows();
            }
        } finally {
            // Setting the locale to null in finally undoes the per-language locales for later
            // tests.
            StaticLocaleContext.setLocale(null);
        }
    }

    /**
     * Recursively collects showing JButtons, leaving out BasicArrowButton instances such as the
     * arrows of combo boxes and scroll bars.
     */
    static void collect(Container c, List<AbstractButton> buttons) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JButton && child.isShowing() && !(child instanceof javax.swing.plaf.basic.BasicArrowButton))
                buttons.add((AbstractButton) child);
            if (child instanceof Container)
                collect((Container) child, buttons);
        }
    }

    /**
     * Picks the mode radio button, "All of these words" when mode is null, types the words into
     * the combo editor and clicks Search. It then returns column 1 of each result row.
     */
    static List<String> search(Navigator search, JTable results, String words, String mode) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) find(search, AbstractButton.class, mode != null ? mode : "All of these words")).setSelected(true);
            find(search, JComboBox.class).getEditor().setItem(words);
            button(search, "Search").doClick();
        });
        // the search button waits for the search's end
        return onEdt(() -> {
            List<String> titles = new ArrayList<>();
            for (int row = 0; row < results.getRowCount(); row++)
                titles.add(String.valueOf(results.getValueAt(row, 1)));
            return titles;
        });
    }

    static String read(File file) throws Exception {
        // Returns null when the file is missing, so it can serve as a waitFor condition.
        return file.isFile() ? Files.readString(file.toPath()) : null;
    }

    static boolean inked(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff)
                    return true;
        return false;
    }

    static Frame frame(String title) {
        // Only showing frames with exactly this title match. A missing frame gives null, which
        // waitFor takes as not yet.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && title.equals(f.getTitle()))
                return f;
        return null;
    }

    static AbstractButton button(Container c, String text) {
        return (AbstractButton) find(c, AbstractButton.class, text);
    }

    static <T> T find(Container c, Class<T> type) {
        return find(c, type, null, x -> true);
    }

    static Component find(Container c, Class<? extends Component> type, String text) {
        // The test casts each candidate to AbstractButton, so this overload only suits button
        // types.
        return find(c, type, null, b -> text.equals(((AbstractButton) b).getText()));
    }

    /**
     * Depth-first search for the first component of the type that passes the test. A JMenu's items
     * come from getMenuComponents, and a JFrame's menu bar is searched after its components. The
     * Void parameter only keeps this overload apart from the text one.
     */
    static <T> T find(Container c, Class<T> type, Void unused, java.util.function.Predicate<T> test) {
        for (Component child : c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, null, test);
                if (found != null)
                    return found;
            }
        }
        if (c instanceof javax.swing.JFrame && ((javax.swing.JFrame) c).getJMenuBar() != null)
            return find(((javax.swing.JFrame) c).getJMenuBar(), type, null, test);
        return null;
    }

    /**
     * Runs the call on the EDT and carries its result or exception back to the calling thread,
     * where the exception is rethrown.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static <T> T waitFor(Callable<T> call) throws Exception {
        // Up to 200 tries 50 ms apart, about 10 s. Each try runs on the EDT, and the first
        // non-null result is returned.
        for (int i = 0; i < 200; i++) {
            T t = onEdt(call);
            if (t != null)
                return t;
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }

}
