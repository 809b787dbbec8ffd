/*
 * Opens seismogram links in the parent frame from a browser window. The browser registers itself
 * as its own listener, so each activated link reaches hyperlinkActivated, which either sends the
 * link to an external browser or parses a comma-separated list into SeismogramURL objects, using
 * the selected channel format and binary type, and opens them as a new gather. The URL combo box
 * is kept in a static field and handed to each new browser, so the list persists across instances.
 */
package net.galdaza.seisgram2k;

import java.awt.FlowLayout;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.swing.AJLJComboBox;
import net.galdaza.swing.SimpleBrowser;
import net.galdaza.swing.SimpleBrowserListener;
import net.galdaza.swing.SwingExt;
import net.galdaza.util.StringExt;

public class SeisGram2KSimpleBrowser extends SimpleBrowser implements SimpleBrowserListener {

    protected SeisGram2KFrame parent = null;

    /**
     * Shared by all instances; set at the end of each constructor and passed to the superclass.
     */
    protected static AJLJComboBox savedComboBox = null;

    protected JComboBox listChannelGroupModeName;

    protected JComboBox listChannelFormatName;

    protected JComboBox listBinaryTypeName;

    public SeisGram2KSimpleBrowser(SeisGram2KFrame parent, String title, String url, String[] channelFormats,
            String channelFormat, boolean showChannelFormat, String[] binaryTypes, String binaryType, boolean showBinaryType) {

        // On the first creation savedComboBox is still null.
        super(parent.getJFrame(), title, false, parent.getDocumentBase(), savedComboBox);

        this.parent = parent;
        setSimpleBrowserListener(this);

        JPanel upperEastJPanel = new JPanel();
        upperEastJPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        if (channelFormats != null) {
            // create combobox
            listChannelFormatName = SwingExt.newChoice(null, channelFormats);
            // Matching ignores case; the last match wins, and with no match index 0 is selected.
            int ndx = 0;
            for (int i = 0; i < channelFormats.length; i++) {
                if (channelFormats[i].equalsIgnoreCase(channelFormat)) {
                    ndx = i;
                }
            }
            listChannelFormatName.setSelectedIndex(ndx);
            // The combo box exists even when hidden, so hyperlinkActivated still reads its
            // selection.
            if (showChannelFormat) {
                upperEastJPanel.add(new JLabel("  " + SeisGramText.FORMAT + ":"));
                upperEastJPanel.add(listChannelFormatName);
            }
        }

        if (binaryTypes != null) {
            // create combobox
            listBinaryTypeName = SwingExt.newChoice(null, binaryTypes);
            int ndx = 0;
            for (int i = 0; i < binaryTypes.length; i++) {
                if (binaryTypes[i].equalsIgnoreCase(binaryType)) {
                    ndx = i;
                }
            }
            listBinaryTypeName.setSelectedIndex(ndx);
            if (showBinaryType) {
                upperEastJPanel.add(new JLabel("  " + SeisGramText.BINARY_TYPE + ":"));
                upperEastJPanel.add(listBinaryTypeName);
            }
        }

        if (channelFormats != null || binaryTypes != null) {
            // upperJPanel belongs to the superclass.
            upperJPanel.add(upperEastJPanel, "East");
        }

        validate();

        // check for existing urlComboBox and load, otherwise try to launch url
        if (savedComboBox == null) {
            // Hidden while the first URL is tried, so the window appears only when that URL was
            // not opened.
            setVisible(false);
            boolean success = true;
            try {
                // true means the URL was neither opened as seismograms nor handed to an external
                // browser, so the browser is shown and the URL listed; false leaves it hidden and
                // lists only the URL's parent directory. An exception leaves true.
                success = hyperlinkActivated(url);
            } catch (Exception ex) {
            }
            if (success) {
                setVisible(true);
                urlComboBox.insertItem(url);
            } else {
                // add parent directory of URL to URL list
                int ndx = getIndexOfUrlFile(url);
                if (ndx >= 0) {
                    // Example: "data/run1/x.sac" has its last "/" at 9 and gives "data/run1/".
                    String urlTemp = url.substring(0, ndx + 1);
                    urlComboBox.insertItem(urlTemp);
                }
            }
        } else {
            // With a saved list, entry 0 is loaded and url is not used.
            load(0);
        }

        savedComboBox = urlComboBox;
    }

    // SimpleBrowserListener methods

    @Override
    public boolean hyperlinkActivated(String s) {
        int ndx;
        // The 17-character marker is removed, so "EXTERNAL_BROWSER:page.html" becomes "page.html";
        // if the launch fails, the unchanged string is tried as seismograms.
        if ((ndx = s.indexOf("EXTERNAL_BROWSER:")) >= 0) {
            // launch external browser
            String surl = s;
            String surl_pre = surl.substring(0, ndx);
            String surl_pat = surl.substring(ndx + 17);
            surl = surl_pre + surl_pat;
            if (parent.launchExternalBrowser(surl, true))
                return false;
        }
        try {
            String[] sa = StringExt.parse(s.toString(), ",");
            SeismogramURL[] seismogramURL = new SeismogramURL[sa.length];
            for (int i = 0; i < sa.length; i++) {
                // file: URLs are reduced to their path.
                if (sa[i].toLowerCase().startsWith("file:")) {
                    sa[i] = (new URL(sa[i])).getPath();
                }
                // The current gather count is used as the index of a new gather after the existing
                // ones.
                seismogramURL[i] = new SeismogramURL(sa[i], parent.getGatherListSize(),
                        listChannelFormatName == null ? null : (String) listChannelFormatName.getSelectedItem(),
                        listBinaryTypeName == null ? null : (String) listBinaryTypeName.getSelectedItem());
            }
            // A result of 0 or less means nothing was opened.
            if (parent.openFile(parent.getGatherListSize(), seismogramURL, false, true) <= 0) {
                return true;
            } else {
                parent.toFront();
                return false;
            }
        } catch (Exception ex) {
        }

        return true;
    }

    /**
     * Returns the last "/", else the last "\", else the last ":", else -1. Example:
     * "C:\data\x.sac" gives the position of the last "\".
     */
    int getIndexOfUrlFile(String urlStr) {
        int ndx = -1;
        if ((ndx = urlStr.lastIndexOf("/")) >= 0)
            ;
        else if ((ndx = urlStr.lastIndexOf("\\")) >= 0)
            ;
        else if ((ndx = urlStr.lastIndexOf(":")) >= 0)
            ;
        return ndx;
    }

}
