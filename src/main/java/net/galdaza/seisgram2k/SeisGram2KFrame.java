package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.seisgramutils.SeismogramURL;

/**
 * The main window of the seismogram viewer: menus, the gathers of seismograms (one tab each) and
 * a message area.
 */
public class SeisGram2KFrame extends JFrame implements ActionListener {

    public static final String[] CHANNEL_FORMATS = new String[] { Seismogram.FORMAT_AUTO, Seismogram.FORMAT_MINI_SEED,
            Seismogram.FORMAT_SAC };

    /** byte orders: big-endian (SUN_UNIX) and little-endian (PC_INTEL) */
    public static final String[] BINARY_TYPES = new String[] { "SUN_UNIX", "PC_INTEL" };

    protected Hashtable parameters;

    protected URL documentBase;

    protected boolean school;

    protected Vector gatherList = new Vector();

    protected JTabbedPane gatherTabbedPane;

    protected JTextArea messageArea;

    protected JMenuItem menuItemOpen;

    protected JMenuItem menuItemExit;

    protected SeisGram2KSimpleBrowser browser = null;

    /**
     * Opens the main window; the parameters are the "-name=value" options of the command line.
     */
    public SeisGram2KFrame(Hashtable parameters) {
        super(SeisGramText.VIEWER_TITLE);
        this.parameters = parameters;
        school = "ECOLE".equalsIgnoreCase(getParameter("mode"));
        try {
            documentBase = new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            documentBase = null;
        }

        JMenuBar menuBar = new JMenuBar();
        JMenu menuFile = new JMenu(SeisGramText.FILE);
        menuItemOpen = new JMenuItem(SeisGramText.OPEN + "...");
        menuItemOpen.addActionListener(this);
        menuFile.add(menuItemOpen);
        menuFile.addSeparator();
        menuItemExit = new JMenuItem(SeisGramText.EXIT);
        menuItemExit.addActionListener(this);
        menuFile.add(menuItemExit);
        menuBar.add(menuFile);
        setJMenuBar(menuBar);

        gatherTabbedPane = new JTabbedPane();
        messageArea = new JTextArea(5, 60);
        messageArea.setEditable(false);
        JScrollPane messageScrollPane = new JScrollPane(messageArea);
        messageScrollPane.setBorder(BorderFactory.createTitledBorder(SeisGramText.MESSAGES));
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gatherTabbedPane, messageScrollPane);
        splitPane.setResizeWeight(0.85);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 650);
        setVisible(true);
    }

    public JFrame getJFrame() {
        return this;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    /**
     * Returns the value of a "-name=value" option, or null if it was not given.
     */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public boolean isSchool() {
        return school;
    }

    public void writeMessage(String message) {
        messageArea.append(message + "\n");
        messageArea.setCaretPosition(messageArea.getDocument().getLength());
    }

    public int getGatherListSize() {
        return gatherList.size();
    }

    public GatherPanel getGatherListElementAt(int index) {
        return (GatherPanel) gatherList.elementAt(index);
    }

    /**
     * Reads the seismograms of the URLs into the gather at the given index, a new gather if the
     * index is past the last one; the seismograms replace those of an existing gather, or are
     * added to them. Returns the number of seismograms read.
     */
    public int openFile(int gatherIndex, SeismogramURL[] seismogramURL, boolean replaceGather, boolean makeActive) {
        Vector seismograms = new Vector();
        for (int i = 0; i < seismogramURL.length; i++) {
            String name = seismogramURL[i].URLname;
            if (new File(name).isDirectory())
                continue;
            writeMessage(SeisGramText.READING + " " + name);
            try (InputStream is = GeneralInputStream.openStream(documentBase, name, false)) {
                Seismogram[] read = Seismogram.read(this, is, seismogramURL[i]);
                for (int j = 0; j < read.length; j++) {
                    seismograms.addElement(read[j]);
                }
                if (read.length == 0)
                    writeMessage(SeisGramText.NO_SEISMOGRAMS_READ + " " + name);
            } catch (Exception e) {
                writeMessage(SeisGramText.ERROR_READING + " " + name + ": " + e);
            }
        }
        if (seismograms.size() == 0)
            return 0;

        GatherPanel gatherPanel;
        if (gatherIndex < gatherList.size()) {
            gatherPanel = getGatherListElementAt(gatherIndex);
            if (replaceGather)
                gatherPanel.seismograms = new Seismogram[0];
        } else {
            gatherPanel = new GatherPanel(this, SeisGramText.GATHER + " " + (gatherList.size() + 1));
            gatherList.addElement(gatherPanel);
            gatherTabbedPane.addTab(gatherPanel.getGatherTitle(), gatherPanel);
        }
        for (int i = 0; i < seismograms.size(); i++) {
            gatherPanel.addSeismogram((Seismogram) seismograms.elementAt(i), gatherPanel.getNumberSeismograms());
        }
        if (makeActive)
            gatherTabbedPane.setSelectedComponent(gatherPanel);
        writeMessage(seismograms.size() + " " + SeisGramText.SEISMOGRAMS_READ);
        return seismograms.size();
    }

    /**
     * Shows the URL in the desktop's web browser; returns false, writing a message if asked, when
     * that cannot be done.
     */
    public boolean launchExternalBrowser(String url, boolean writeErrorMessage) {
        try {
            Desktop.getDesktop().browse(new URI(url));
            return true;
        } catch (Exception e) {
            if (writeErrorMessage)
                writeMessage(SeisGramText.ERROR_READING + " " + url + ": " + e);
            return false;
        }
    }

    /**
     * Opens the browser dialog on the document base; the first browser shows itself when its URL
     * is a page, later ones share its history and show its first entry.
     */
    protected void openBrowser() {
        boolean hadHistory = SeisGram2KSimpleBrowser.savedComboBox != null;
        if (browser != null)
            browser.dispose();
        browser = new SeisGram2KSimpleBrowser(this, SeisGramText.OPEN_SEISMOGRAMS, documentBase.toString(),
                CHANNEL_FORMATS, Seismogram.FORMAT_AUTO, true, BINARY_TYPES, BINARY_TYPES[0], true);
        if (hadHistory)
            browser.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == menuItemOpen) {
            openBrowser();
        } else if (e.getSource() == menuItemExit) {
            if (browser != null)
                browser.dispose();
            dispose();
        }
    }

}
