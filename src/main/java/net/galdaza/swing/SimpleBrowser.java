package net.galdaza.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.galdaza.net.GeneralURLConnection;

/**
 * A small browser dialog: a URL combo box with its history above a page view that shows HTML and
 * text pages and lists local folders. Each URL the user activates goes first to the
 * SimpleBrowserListener, which decides whether the page is shown.
 */
public class SimpleBrowser extends JDialog implements ActionListener, HyperlinkListener {

    protected URL documentBase;

    protected JPanel upperJPanel;

    protected AJLJComboBox urlComboBox;

    protected JEditorPane pageView;

    protected SimpleBrowserListener simpleBrowserListener = null;

    protected String currentURL = null;

    /**
     * Time of the last combo box event acted on; a second event with the same time is dropped.
     */
    protected long lastActivatingEventTime = 0;

    /**
     * Creates the browser; a given URL combo box (with its history) is taken over, otherwise a new
     * one is made.
     */
    public SimpleBrowser(Frame owner, String title, boolean modal, URL documentBase, AJLJComboBox urlComboBox) {
        super(owner, title, modal);
        this.documentBase = documentBase;
        this.urlComboBox = urlComboBox != null ? urlComboBox : new AJLJComboBox();
        // a combo box taken over from an earlier browser leaves that browser
        ActionListener[] listeners = this.urlComboBox.getActionListeners();
        // Only SimpleBrowser listeners are removed; any other listener of the combo box stays.
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof SimpleBrowser)
                this.urlComboBox.removeActionListener(listeners[i]);
        }
        this.urlComboBox.addActionListener(this);

        upperJPanel = new JPanel(new BorderLayout());
        upperJPanel.add(new JLabel(" URL: "), "West");
        upperJPanel.add(this.urlComboBox, "Center");

        pageView = new JEditorPane();
        pageView.setEditable(false);
        pageView.addHyperlinkListener(this);
        JScrollPane scrollPane = new JScrollPane(pageView);
        scrollPane.setPreferredSize(new Dimension(640, 400));

        getContentPane().add(upperJPanel, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        pack();

        // a browser made visible with nothing shown yet shows the selected history entry
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // getSelectedIndex is -1 when the history is empty, so nothing loads.
                if (currentURL == null && SimpleBrowser.this.urlComboBox.getSelectedIndex() >= 0)
                    load(SimpleBrowser.this.urlComboBox.getSelectedIndex());
            }
        });
    }

    public void setSimpleBrowserListener(SimpleBrowserListener listener) {
        simpleBrowserListener = listener;
    }

    /**
     * Shows the page of the history entry at the given index.
     */
    public void load(int index) {
        // An index out of range, including -1 for no selection, does nothing.
        if (index < 0 || index >= urlComboBox.getItemCount())
            return;
        String url = (String) urlComboBox.getItemAt(index);
        // Unlike activate, the listener is not asked and the entry is inserted whatever showPage
        // returns.
        urlComboBox.insertItem(url);
        showPage(url);
    }

    /**
     * Passes the URL to the listener and shows its page if the listener leaves it to the browser.
     */
    public void activate(String url) {
        if (url == null || url.trim().length() == 0)
            return;
        url = url.trim();
        // Without a listener every URL is shown; a page that fails to open is not added to the
        // history.
        if (simpleBrowserListener == null || simpleBrowserListener.hyperlinkActivated(url)) {
            if (showPage(url))
                urlComboBox.insertItem(url);
        }
    }

    /**
     * Shows the page of the URL: a list of links for a local folder, the page itself otherwise.
     * Returns false, showing a message, if it cannot be read.
     */
    public boolean showPage(String url) {
        // Set before loading, so even a failed page counts as shown and windowOpened does not load
        // the history entry afterwards.
        currentURL = url;
        try {
            URL pageURL = toURL(url);
            // A local folder is listed as links to its entries instead of being passed to setPage.
            if (pageURL.getProtocol().equals("file") && GeneralURLConnection.toFile(pageURL).isDirectory()) {
                pageView.setContentType("text/html");
                pageView.setText(folderListing(GeneralURLConnection.toFile(pageURL)));
            } else {
                // the page is read at once, so that a failure shows here
                pageView.getDocument().putProperty("load priority", Integer.valueOf(-1));
                pageView.setPage(pageURL);
            }
            return true;
        } catch (Exception e) {
            pageView.setContentType("text/html");
            pageView.setText("<html><body><p><b>Cannot open:</b> " + escape(url) + "</p><p>" + escape(String.valueOf(e))
                    + "</p></body></html>");
            return false;
        }
    }

    /**
     * Returns the URL of a URL string, a local file name or a name relative to the document base.
     */
    protected URL toURL(String url) throws IOException {
        // indexOf > 1 needs a scheme of two or more letters before ":/", so a drive path like
        // "C:/x" (index 1) is treated as a file.
        if (url.indexOf(":/") > 1 || url.startsWith("file:") || url.startsWith("http:") || url.startsWith("https:"))
            return new URL(url);
        File file = new File(url);
        // An absolute or existing path is a file; with no document base, any other name is
        // resolved against the working directory.
        if (file.isAbsolute() || file.exists() || documentBase == null)
            return file.getAbsoluteFile().toURI().toURL();
        // Otherwise resolved against the document base, e.g. "help.html" against a base in folder
        // docs gives docs/help.html.
        return new URL(documentBase, url);
    }

    protected static String folderListing(File folder) throws IOException {
        StringBuffer html = new StringBuffer("<html><body><h3>" + escape(folder.getPath()) + "</h3>");
        File parentFolder = folder.getAbsoluteFile().getParentFile();
        // A root folder has no parent and so gets no ".." link.
        if (parentFolder != null)
            html.append("<a href=\"" + parentFolder.toURI() + "\">..</a><br>");
        File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be listed; the exception makes showPage
        // show its message.
        if (files == null)
            throw new IOException("cannot list: " + folder);
        // Files sort by path name, so entries appear in name order with folders mixed in.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName() + (files[i].isDirectory() ? "/" : "");
            html.append("<a href=\"" + files[i].toURI() + "\">" + escape(name) + "</a><br>");
        }
        return html.append("</body></html>").toString();
    }

    protected static String escape(String text) {
        // "&" first, so the entities added by the next replacements are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ActionListener: a URL typed or chosen in the combo box

    public void actionPerformed(ActionEvent e) {
        // typing Enter fires both a change and an edit event for the same key press
        if (e.getWhen() == lastActivatingEventTime)
            return;
        lastActivatingEventTime = e.getWhen();
        Object item = urlComboBox.getEditor().getItem();
        // A choice from the list fires "comboBoxChanged" and uses the selected item; an edit uses
        // the text typed in the editor.
        if (e.getActionCommand().equals("comboBoxChanged"))
            item = urlComboBox.getSelectedItem();
        activate(item == null ? null : item.toString());
    }

    // HyperlinkListener: a link clicked in the page view

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            activate(e.getURL() != null ? e.getURL().toString() : e.getDescription());
    }

}
