/*
 * Builds an AWT help window from a .properties bundle and can export the same help text as HTML
 * pages or as a helpset with an .hhc table of contents. The constructor finds the bundle by trying
 * a locale-specific name, then a default-locale name, then a plain name, each first as a class
 * resource and then through GeneralInputStream against a base URL. setContentsPanel reads
 * consecutive "name.i"/"text.i" pairs into three index-aligned vectors (names, texts, buttons),
 * and a button click uses the button's index to show the matching name and text. The exporters
 * read nameVector and textVector, so their output reflects whatever the constructor loaded.
 */
package net.galdaza.awt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import net.galdaza.io.GeneralInputStream;

/**
 * Generate a frame for displaying help information
 * with an array of button for each topic in left panel
 * and associated text drawn in right panel.
 * <p>
 * The help text is in a .properties file.  Properties "name.0", "text.0", etc.
 * are used for topics and text, "text.contents" for the contents label.
 * <p>
 * A locale argument permits use of international text (e.g., HelpFrame_fr.properties).
 *
 */

public class HelpFrame extends Frame implements ActionListener, KeyListener {

    /**
     * generate HTML files from the help text on construction
     */
    private static boolean GENERATE_HTML = false;

    /**
     * ResourceBundle for help text
     * from "name.i" and "text.i"
     * and the special item "text.contents"
     */
    protected ResourceBundle resourceBundle;

    /**
     * Vectors of topics (names) and associated text
     */
    protected Vector<String> nameVector = new Vector<String>();
    /**
     * Text for each topic at the same index as its name in nameVector; "???" is stored when
     * "text.i" is missing, which keeps both vectors the same length.
     */
    protected Vector<String> textVector = new Vector<String>();

    /**
     * vector of buttons
     */
    protected Vector<JButton> buttonVector = new Vector<JButton>();

    /**
     * text drawing area
     */
    protected JTextArea textArea;

    /**
     * panel for containing the topic buttons
     */
    protected JPanel contentsPanel = new JPanel();

    /**
     * message
     */
    protected JLabel messagePanel = new JLabel();

    /**
     * contents label
     */
    protected JLabel contentsLabel = new JLabel();

    /**
     * Button of the topic on display: the first topic's button after construction, then the last
     * one clicked.
     */
    protected JButton activeButton = null;

    /**
     * constructor
     * @param title
     * @param width
     * @param height
     * @param cls Class used for resources
     * @param baseURL URL used to open the properties file if it is not found as a resource
     * @param resource file path/name for properties file
     * @param locale Locale
     * @param icon icon
     */
    public HelpFrame(String title, int width, int height, Class cls, URL baseURL, String resource, Locale locale, Image icon) {
        // Builds the window, loads the first bundle found, fills the topic vectors and buttons,
        // and shows topic 0, or an error message when there are no topics.
        super(title);

        setIconImage(icon);

        // get resource bundle, trying the given locale, then the default locale, then no locale
        String locName = "";
        // A null locale leaves locName empty, so the first name tried is resource +
        // "_.properties"; with resource "HelpFrame" and Locale.FRENCH it is
        // "HelpFrame_fr.properties".
        if (locale != null) {
            locName = locale.toString();
            // When the locale string ends in an underscore followed by a space, those two
            // characters are removed before the file name is built.
            if (locName.endsWith("_ ")) {
                locName = locName.substring(0, locName.length() - 2);
            }
        }
        String rbname = resource + "_" + locName + ".properties";
        String text = "";
        // Class.getResourceAsStream resolves a name without a leading "/" relative to cls's
        // package, so cls decides where the bundle is looked for.
        InputStream stream = cls.getResourceAsStream(rbname);
        if (stream == null) {
            try {
                // A failed open is ignored here, leaving stream null, so the next candidate name
                // is tried.
                stream = GeneralInputStream.openStream(baseURL, rbname, true);
            } catch (IOException e) {
            }
        }
        // Each failed name is appended to text, so the console message on total failure lists all
        // three names that were tried.
        if (stream == null) {
            text += "ERROR: opening help text file: " + rbname + "\n";
            rbname = resource + "_" + Locale.getDefault().toString() + ".properties";
            stream = cls.getResourceAsStream(rbname);
            if (stream == null) {
                try {
                    stream = GeneralInputStream.openStream(baseURL, rbname, true);
                } catch (IOException e) {
                }
            }
        }
        if (stream == null) {
            text += "ERROR: opening help text file: " + rbname + "\n";
            rbname = resource + ".properties";
            stream = cls.getResourceAsStream(rbname);
            if (stream == null) {
                try {
                    stream = GeneralInputStream.openStream(baseURL, rbname, true);
                } catch (IOException e) {
                }
            }
        }
        // If all three names fail, the frame is disposed and left empty: no bundle, no buttons,
        // and textArea stays null, a case paint checks for.
        if (stream == null) {
            text += "ERROR: opening help text file: " + rbname;
            System.out.println(text);
            dispose();
            return;
        }

        try {
            // The bundle is read once from the stream; later lookups go through resourceBundle
            // only.
            resourceBundle = new PropertyResourceBundle(stream);
        } catch (IOException e) {
            System.out.println(e);
            text = "ERROR: creating help text resource bunde : " + resource;
            System.out.println(text);
            dispose();
            return;
        }
        // Must run before the initial display block below, since that block reads the vectors and
        // buttonVector this call fills.
        setContentsPanel(contentsPanel);

        // generateHtml treats its first argument as a directory name, so this call creates a
        // directory named "HelpFrame.html" holding index.html, help.css and an html subdirectory.
        if (GENERATE_HTML) {
            String htmlFile = "HelpFrame.html";
            generateHtml(htmlFile, title);
        }

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0, 0));
        // The top line of the right side shows the current topic's name, set through writeMessage.
        rightPanel.add("North", messagePanel);
        // create text drawing area
        textArea = new JTextArea(" ", 0, 0);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // EmptyBorder insets are top 10, left 5, bottom 10, right 5 pixels between the border and
        // the text.
        textArea.setBorder(new EmptyBorder(10, 5, 10, 5));
        JScrollPane textScrollPanel = new JScrollPane(textArea);
        rightPanel.add("Center", textScrollPanel);

        // Topic buttons take the left edge at their preferred width, and the text panel takes the
        // rest.
        setLayout(new BorderLayout(0, 0));
        add("West", contentsPanel);
        add("Center", rightPanel);

        // add window listener for close
        addWindowListener(new WindowAdapter() {
            // Closing the window only disposes this frame; it does not end the program.
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        // The vectors are empty when "name.0" is missing, since reading stops at the first absent
        // name.
        if (textVector.size() > 0) {
            // display initial components
            writeMessage(nameVector.elementAt(0) + ":");
            textArea.setText(textVector.elementAt(0));
            selectButton(buttonVector.elementAt(0));
        } else {
            writeMessage("ERROR: No help documentation found.");
        }

        // place frame
        setSize(width, height);
    }

    /**
     * Fills the given panel with one button per topic in a single-column grid (zero rows means as
     * many rows as buttons) and sets contentsLabel's text, which the HTML exporters later use as a
     * page title.
     */
    private void setContentsPanel(JPanel contentsPanel) {
        contentsPanel.setLayout(new GridLayout(0, 1, 0, 0));
        try {
            // For text.contents=Inhalt the label becomes " Inhalt:"; the fallback "Contents:" has
            // no leading space.
            contentsLabel.setText(" " + resourceBundle.getString("text.contents") + ":");
        } catch (MissingResourceException e) {
            contentsLabel.setText("Contents:");
        }

        // Topic numbers must run from 0 without gaps: with name.0, name.1 and name.3 only two
        // topics are read, because the missing name.2 ends the loop.
        int i = 0;

        // read topics "name.i" / "text.i" until no further name is found
        while (true) {
            // create button
            String name;
            try {
                name = resourceBundle.getString("name." + i);
            } catch (MissingResourceException e) {
                break;

            }
            String text;
            try {
                // A topic whose text is missing still gets a button and shows "???".
                text = resourceBundle.getString("text." + i);
            } catch (MissingResourceException e) {
                text = "???";
            }
            nameVector.addElement(name);
            textVector.addElement(text);
            JButton button = new JButton(name);
            // This frame handles the clicks; it also listens for keys, but its key methods do
            // nothing.
            button.addActionListener(this);
            button.addKeyListener(this);
            contentsPanel.add(button);
            buttonVector.addElement(button);

            i++;
        }
    }

    /**
     * Handles a redraw of the screen.
     * @param g Graphics to where text should be displayed.
     */
    @Override
    public void paint(Graphics g) {
        // Fonts are re-derived from the Graphics font on each repaint: bold at the same size for
        // buttons and label, and 4/3 size for the message and text, in integer arithmetic, so size
        // 12 gives 16 and size 13 gives 17.
        super.paint(g);

        Font font = g.getFont();
        Font bFont = new Font(font.getName(), Font.BOLD, font.getSize());
        for (JButton button : buttonVector) {
            button.setFont(bFont);
            button.repaint();
        }
        if (contentsLabel != null) {
            contentsLabel.setFont(bFont);
        }
        if (messagePanel != null) {
            messagePanel.setFont(new Font(font.getName(), Font.BOLD, font.getSize() * 4 / 3));
        }
        if (textArea != null) {
            textArea.setFont(new Font(font.getName(), Font.PLAIN, font.getSize() * 4 / 3));
        }
    }

    /**
     * Selects a given button as the active button.
     * @param button Button to select.
     */
    protected void selectButton(JButton button) {
        // Only records the button; nothing in this class changes the button's look.
        activeButton = button;
    }

    /**
     * Respond to ActionEvents.
     * @param evt ActionEvent that took place.
     */
    public void actionPerformed(ActionEvent evt) {
        int i;
        // Finds the index of the clicked button and shows the name and text at the same index, so
        // the three vectors must stay aligned.
        for (i = 0; i < buttonVector.size(); i++) {
            if (evt.getSource().equals(buttonVector.elementAt(i))) {
                selectButton(buttonVector.elementAt(i));
                writeMessage(nameVector.elementAt(i) + ":");
                textArea.setText(textVector.elementAt(i));
                // Moving the caret to 0 scrolls the new text back to its top instead of keeping
                // the previous scroll position.
                textArea.setCaretPosition(0);
            }
        }
    }

    /**
     * Key events from the topic buttons are received but ignored.
     */
    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Write a message to the console.
     * @param message Message text to be written.
     */
    public void writeMessageToConsole(String message) {
        System.out.println(message);
    }

    void writeMessage(String message) {
        // The leading space pads the message away from the window edge.
        messagePanel.setText(" " + message);
    }

    /**
     * Writes all topics to one HTML file: a head with inline styles, a list of links to in-page
     * anchors named "_" + topic name, then one section per topic.
     */
    public void generateHtmlSimple(String filename, String pagetitle) {
        System.out.println("INFO: generating HelpFrame HTML (" + filename + ")");

        FileWriter htmlFileOut = null;

        try {
            // The file at filename is created or overwritten.
            htmlFileOut = new FileWriter(filename);
            String text = "";
            text += "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n"
                    + "<html lang=\"en\">\n"
                    + "<head>\n"
                    + "<meta charset=\"utf-8\">\n"
                    + "    <title>" + pagetitle + " - " + contentsLabel.getText() + "</title>\n"
                    + "  <style>\n"
                    + "<!--\n"
                    + "BODY {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: small; color: #3333AA; background-color: #FFFFFF}\n"
                    + "P {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                    + "color: #3333AA; background-color: #FFFFFF}\n"
                    + "H1 {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: x-large;\n"
                    + "\tfont-weight: bold; color: #3333AA; }\n"
                    + "H2 {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: large;\n"
                    + "\tfont-weight: bold; color: #3333AA; }\n"
                    + "H3 {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                    + "\tfont-weight: bold; color: #3333AA; }\n"
                    + "TH {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                    + "\tfont-weight: bold; color: #3333AA; }\n"
                    + "TD {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                    + "\tcolor: #3333AA; }\n"
                    + "CODE {font-family: Monospaced; font-size: medium; font-weight: bold; color: #000000; }\n"
                    + "DIV.box {background: #FFFFFF; padding: 1.0em; border: none; width: 100%;\n"
                    + "\tmargin-top: 0.75em; margin-bottom: 0.75em; margin-left: 3%; margin-right: 3%;\n"
                    + "\tfont-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                    + "\tcolor: #3333AA; }\n"
                    + "-->\n"
                    + "  </style>\n"
                    + "</head>\n";
            htmlFileOut.write(text);
            text = "<body\n" +
                    " style=\"color: rgb(51, 51, 170); background-color: rgb(255, 255, 255);\"\n" +
                    " alink=\"#00ff00\" link=\"#cc0000\" vlink=\"#990099\">\n";
            htmlFileOut.write(text);
            text = "<h1>" + pagetitle + "</h1>\n"
                    + "<h2>\n";
            htmlFileOut.write(text);
            // Links use the raw topic name as anchor, matching the anchor names written in the
            // loop below.
            for (String name : nameVector) {
                text = "<a href=\"#_" + name + "\">" + name + "</a><br>\n";
                htmlFileOut.write(text);
            }
            for (String name : nameVector) {
                // The text is escaped before writing, and each newline becomes a <br> line; for
                // example "a<b\nc" is written as "a&lt;b\n<br>\nc".
                text = "<a name=\"_" + name + "\"></a>\n"
                        + "<h1>" + name + "<br></h1>\n<p>\n"
                        + textVector.elementAt(nameVector.indexOf(name)).replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "\n<br>\n")
                        + "\n</p>\n";
                htmlFileOut.write(text);
            }
            text = "</body>\n</html>\n";
            htmlFileOut.write(text);
            htmlFileOut.close();
            htmlFileOut = null;
        } catch (IOException ex) {
            // Write errors are logged at SEVERE and not rethrown, so the caller gets no signal
            // that output is incomplete.
            Logger.getLogger(HelpFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes a small site under dirname: help.css, an index.html that links to each topic, and
     * html/<cleaned name>.html for each topic.
     */
    public void generateHtml(String dirname, String pagetitle) {
        System.out.println("INFO: generating HelpFrame HTML (" + dirname + ")");

        FileWriter tocFileOut = null;
        FileWriter htmlFileOut = null;

        try {
            // html dir
            File outDir = new File(dirname);
            // mkdir creates only the last path element, so the parent of dirname must already
            // exist; an existing directory is reused.
            outDir.mkdir();

            // css
            String cssName = "help.css";
            String cssFilename = dirname + File.separator + cssName;
            FileWriter cssFileOut = new FileWriter(cssFilename);
            writeCSS(cssFileOut);
            cssFileOut.close();

            // toc
            String tocFilename = dirname + File.separator + "index.html";
            tocFileOut = new FileWriter(tocFilename);
            // The index page is titled with contentsLabel's text, such as " Contents:".
            writeHTMLstart(tocFileOut, contentsLabel.getText(), cssName);
            
            tocFileOut.write("<h1>" + pagetitle + "</h1>\n"
                    + "<h2>\n");

            // Topic pages go one level below dirname, and index links are relative to dirname,
            // e.g. html/Getting_Started.html.
            String htmlDirName = "html";
            String htmlFullDirPath = dirname + File.separator + htmlDirName;
            File outDirFull = new File(htmlFullDirPath);
            outDirFull.mkdir();
            for (String name : nameVector) {
                tocFileOut.write("<a href=\"" + createHTMLname(htmlDirName, name) + "\">" + name + "</a><br>\n");
            }
            
            // Topic pages sit one directory below help.css, hence the "../" prefix.
            String cssRelName = "../" + cssName;
            for (String name : nameVector) {
                // One writer is opened and closed per topic, so each topic's page is complete
                // before the next is started.
                htmlFileOut = new FileWriter(createHTMLname(htmlFullDirPath, name));
                writeHTMLstart(htmlFileOut, name, cssRelName);
                htmlFileOut.write("<h1>" + name + "<br></h1>\n<p>\n"
                        + textVector.elementAt(nameVector.indexOf(name)).replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "\n<br>\n")
                        + "\n</p>\n");
                writeHTMLend(htmlFileOut);
                htmlFileOut.close();
            }
            writeHTMLend(tocFileOut);
            tocFileOut.close();
        } catch (IOException ex) {
            // Errors are logged and the method returns; files written before the failure stay on
            // disk.
            Logger.getLogger(HelpFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Maps a topic name to a file name: "Getting Started?" becomes "Getting_Started_"; distinct
     * names can give the same result, since "a b" and "a?b" both become "a_b".
     */
    public String cleanFileName(String text) {
        // replace all chars with "_" that are not alphanumeric . -
        return text.replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    /**
     * Joins the directory, the cleaned name and ".html" with the platform's File.separator.
     */
    public String createHTMLname(String dirname, String name) {
        return dirname + File.separator + cleanFileName(name) + ".html";
    }

    /**
     * Writes the stylesheet rules used by the generated pages, the same rules generateHtmlSimple
     * writes inline.
     */
    public void writeCSS(FileWriter cssFileOut) throws IOException {
        cssFileOut.write("<style>\n"
                + "<!--\n"
                + "BODY {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: small; color: #3333AA; background-color: #FFFFFF}\n"
                + "P {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                + "color: #3333AA; background-color: #FFFFFF}\n"
                + "H1 {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: x-large;\n"
                + "\tfont-weight: bold; color: #3333AA; }\n"
                + "H2 {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: large;\n"
                + "\tfont-weight: bold; color: #3333AA; }\n"
                + "H3 {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                + "\tfont-weight: bold; color: #3333AA; }\n"
                + "TH {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                + "\tfont-weight: bold; color: #3333AA; }\n"
                + "TD {font-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                + "\tcolor: #3333AA; }\n"
                + "CODE {font-family: Monospaced; font-size: medium; font-weight: bold; color: #000000; }\n"
                + "DIV.box {background: #FFFFFF; padding: 1.0em; border: none; width: 100%;\n"
                + "\tmargin-top: 0.75em; margin-bottom: 0.75em; margin-left: 3%; margin-right: 3%;\n"
                + "\tfont-family: Arial, Helvetica, Verdana, sans-serif; font-size: medium;\n"
                + "\tcolor: #3333AA; }\n"
                + "-->\n"
                + "  </style>\n");
    }

    /**
     * Opens an HTML page whose head links to the stylesheet at cssName, a path relative to that
     * page; the title repeats pagetitle on both sides of " - ".
     */
    public void writeHTMLstart(FileWriter htmlFileOut, String pagetitle, String cssName) throws IOException {
        String text;
        text = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n"
                + "<html lang=\"en\">\n"
                + "<head>\n"
                + "<meta charset=\"utf-8\">\n"
                + "    <title>" + pagetitle + " - " + pagetitle + "</title>\n"
                + "<link rel=\"stylesheet\" href=\"" + cssName + "\">\n"
                + "</head>\n"
                + "<body>\n";
        htmlFileOut.write(text);
    }

    /**
     * Closes the body and html elements opened by writeHTMLstart.
     */
    public void writeHTMLend(FileWriter htmlFileOut) throws IOException {
        String text = "</body>\n"
                + "</html>\n";
        htmlFileOut.write(text);
    }

    /**
     * Writes help.css, a basename.hs helpset, a basename.hhc table of contents and, for each
     * topic, a directory html/<cleaned name>/ holding one page for the topic and one for each of
     * its subtopics.
     */
    public void generateJavaHelp(String dirname, String basename, String pagetitle) {
        System.out.println("INFO: generating JavaHelp (" + dirname + ")");

        FileWriter hhcFileOut = null;
        FileWriter htmlFileOut = null;

        try {
            // html dir
            File outDir = new File(dirname);
            outDir.mkdir();

            // css
            String cssName = "help.css";
            String cssFilename = dirname + File.separator + cssName;
            FileWriter cssFileOut = new FileWriter(cssFilename);
            writeCSS(cssFileOut);
            cssFileOut.close();

            // hs
            writeJavaHelpFile_hs(dirname, pagetitle, basename);

            // hhc TOC file for JavaHelp
            String tocFilename = dirname + File.separator + basename + ".hhc";
            hhcFileOut = new FileWriter(tocFilename);
            writeJavaHelpFile_hhc_start(hhcFileOut);

            String htmlDirName = "html";
            String htmlFullDirPath = dirname + File.separator + htmlDirName;
            File outDirFull = new File(htmlFullDirPath);
            outDirFull.mkdir();
            // The outer list holds one item per topic, and each topic's item is followed by a
            // nested list of its subtopics.
            writeJavaHelpFile_hhc_UL_start(hhcFileOut);
            for (String name : nameVector) {
                String text = textVector.elementAt(nameVector.indexOf(name));

                String htmlDirNamesub = htmlDirName + File.separator + cleanFileName(name);
                String htmlFullDirPathsub = dirname + File.separator + htmlDirNamesub;
                File outDirFullSub = new File(htmlFullDirPathsub);
                outDirFullSub.mkdir();
                String cssRelName = "../" + cssName;
                // Pages sit two directories below help.css (html/<topic>/), hence "../../".
                String cssRelName2 = "../" + cssRelName;

                // first part belongs to the topic itself, following parts are "subtitle==SPLIT1==text" subtopics
                String[] splitText = text.split("==SPLIT0==");
                // For "Intro==SPLIT0==Setup==SPLIT1==Steps==SPLIT0==Usage" three pages are
                // written: the topic name with "Intro", "Setup" with "Steps", and "Usage" with
                // empty text because it has no ==SPLIT1==.
                int si = 0;
                for (String ttext : splitText) {
                    String tname = name;
                    String ctext = ttext;
                    String crel = cssRelName2;
                    if (si > 0) {
                        String[] splitTtext = ttext.split("==SPLIT1==");
                        tname = splitTtext[0];
                        ctext = splitTtext.length > 1 ? splitTtext[1] : "";
                    }
                    // The Local path is relative to dirname, e.g.
                    // html/Getting_Started/Getting_Started.html for the first part, whose page
                    // name matches its topic directory.
                    writeJavaHelpFile_hhc_LI_item(hhcFileOut, tname, createHTMLname(htmlDirNamesub, tname));
                    // The nested list opens only after the topic's own item, so the items for
                    // later parts appear under it; it is closed after the loop even when the topic
                    // has a single part.
                    if (si == 0) {
                        writeJavaHelpFile_hhc_UL_start(hhcFileOut);
                    }
                    htmlFileOut = new FileWriter(createHTMLname(htmlFullDirPathsub, tname));
                    writeHTMLstart(htmlFileOut, tname, crel);
                    // Escaping runs before replaceQuotesWithStrong so that the <strong> tags it
                    // inserts are not turned into &lt; and &gt; entities.
                    String ttext2 = replaceQuotesWithStrong(ctext.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "\n<br>\n"));
                    htmlFileOut.write("<h1>" + tname + "<br></h1>\n<p>\n"
                            + ttext2
                            + "\n</p>\n");
                    writeHTMLend(htmlFileOut);
                    htmlFileOut.close();
                    si++;
                }
                writeJavaHelpFile_hhc_UL_end(hhcFileOut);
            }
            writeJavaHelpFile_hhc_UL_end(hhcFileOut);
            writeJavaHelpFile_hhc_end(hhcFileOut);
            hhcFileOut.close();
        } catch (IOException ex) {
            Logger.getLogger(HelpFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the helpset XML: a title, a map reference to basename.oht, and a TOC view reading
     * basename.hhc; the keyword and search views are inside XML comments and so take no effect.
     */
    public void writeJavaHelpFile_hs(String dirname, String pagetitle, String basename) throws IOException {
        FileWriter hsFileOut = new FileWriter(dirname + File.separator + basename + ".hs");
        hsFileOut.write("<?xml version = '1.0' encoding = 'ISO-8859-1'?>\n"
                + "\n"
                + "<helpset>\n"
                + "\n"
                + "<title>" + pagetitle + "</title>\n"
                + "\n"
                + "<maps>\n"
                + "   <mapref location=\"" + basename + ".oht\"/>\n"
                + "</maps>\n"
                + "\n"
                + "<links>\n"
                + "</links>\n"
                + "\n"
                + "<view>\n"
                + "   <title>" + pagetitle + "</title>\n"
                + "   <type>oracle.help.navigator.tocNavigator.TOCNavigator</type>\n"
                + "   <data engine=\"oracle.help.engine.HHCEngine\">" + basename + ".hhc</data>\n"
                + "</view>\n"
                + "\n"
                + "  <!--\n"
                + "<view>\n"
                + "   <title>" + pagetitle + "</title>\n"
                + "   <type>oracle.help.navigator.keywordNavigator.KeywordNavigator</type>\n"
                + "   <data engine=\"oracle.help.engine.HHKEngine\">" + basename + ".hhk</data>\n"
                + "</view>\n"
                + "  -->\n"
                + "\n"
                + "  <!--\n"
                + "<view>\n"
                + "   <title>" + pagetitle + "</title>\n"
                + "   <type>oracle.help.navigator.searchNavigator.SearchNavigator</type>\n"
                + "   <data engine=\"oracle.help.engine.SearchEngine\">" + basename + ".idx</data>\n"
                + "</view>\n"
                + "  -->\n"
                + "\n"
                + "\n"
                + "</helpset>\n");

        hsFileOut.close();
    }

    /**
     * Writes the .hhc sitemap header whose FrameName property is set to "right";
     * writeJavaHelpFile_hhc_end must close it.
     */
    public void writeJavaHelpFile_hhc_start(FileWriter htmlFileOut) throws IOException {
        htmlFileOut.write("<html>\n"
                + "<!Sitemap 1.0>\n"
                + "<object type=\"text/site properties\">\n"
                + "    <param name=\"FrameName\" value=\"right\">\n"
                + "    </object>\n");
    }

    /**
     * Each call must be matched by writeJavaHelpFile_hhc_UL_end for the table of contents to nest
     * correctly.
     */
    public void writeJavaHelpFile_hhc_UL_start(FileWriter htmlFileOut) throws IOException {
        htmlFileOut.write("<ul>\n");
    }

    public void writeJavaHelpFile_hhc_UL_end(FileWriter htmlFileOut) throws IOException {
        htmlFileOut.write("</ul>\n");
    }

    /**
     * Writes one table-of-contents entry with a display name and a page path; the name and path
     * are written without escaping.
     */
    public void writeJavaHelpFile_hhc_LI_item(FileWriter htmlFileOut, String name, String local) throws IOException {
        htmlFileOut.write("<li><object type=\"text/sitemap\">\n"
                + "    <param name=\"Name\" value=\"" + name + "\">\n"
                + "    <param name=\"Local\" value=\"" + local + "\">\n"
                + "    </object>\n");
    }

    public void writeJavaHelpFile_hhc_end(FileWriter htmlFileOut) throws IOException {
        htmlFileOut.write("</html>\n");
    }

    /**
     * Replaces quotes in pairs, the first with <strong> and the next with </strong>: say "Save"
     * now becomes say <strong>Save</strong> now. With an odd count the last quote becomes an
     * unclosed <strong>, and the loop stops because each pass removes at least one quote.
     */
    public String replaceQuotesWithStrong(String sourceText) {
        String text = sourceText;
        while (text.contains("\"")) {
            text = text.replaceFirst("\"", "<strong>");
            text = text.replaceFirst("\"", "</strong>");

        }
        return text;
    }
}
