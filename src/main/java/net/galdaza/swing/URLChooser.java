package net.galdaza.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * File chooser that also takes a URL, typed or picked from the files and URLs chosen before.
 */
public class URLChooser {

    protected static final int MAX_RECENT_FILES = 10;

    /** only names accepted by one of these filters are kept as recent files */
    protected static Vector recentFileFilters = new Vector();
    /** recent files and URLs, most recent first */
    protected static Vector recentFiles = new Vector();

    public static void addRecentFileFilter(AJLFileFilter fileFilter) {
        // Each filter is registered only once; contains compares with equals.
        if (!recentFileFilters.contains(fileFilter)) {
            recentFileFilters.addElement(fileFilter);
        }
    }

    /**
     * Shows a modal file chooser.
     *
     * @param parent the parent of the dialog
     * @param title the dialog title
     * @param fileFilters the filters offered; the first is selected
     * @param defaultFileName the file selected at first, or null
     * @param initialDir the directory shown at first, or null for the user's default
     * @param multiSelection true to allow several files to be chosen
     * @param saveDialog true for a save dialog, false for an open dialog
     * @param allowURL true to add a field for a URL or a recent file
     * @return the chosen file paths or URL, or null if cancelled
     */
    public static String[] doFileChooser(Component parent, String title, AJLFileFilter[] fileFilters,
            String defaultFileName, String initialDir, boolean multiSelection, boolean saveDialog, boolean allowURL) {

        final JFileChooser chooser = new JFileChooser(initialDir);
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(multiSelection);
        // fileFilters must not be null, but it may be empty.
        for (int i = 0; i < fileFilters.length; i++) {
            chooser.addChoosableFileFilter(fileFilters[i]);
        }
        if (fileFilters.length > 0) {
            chooser.setFileFilter(fileFilters[0]);
        }
        if (defaultFileName != null) {
            chooser.setSelectedFile(new File(defaultFileName));
        }

        // A one-element array so the anonymous listener can hand the URL back to this method.
        final String[] urlChoice = new String[1];
        if (allowURL) {
            // The editable box lists the recent files and URLs, most recent first.
            final JComboBox urlBox = new JComboBox(recentFiles);
            urlBox.setEditable(true);
            // The editor starts empty instead of showing the most recent entry.
            urlBox.setSelectedItem("");
            JButton openButton = new JButton(SwingText.OPEN);
            openButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object item = urlBox.getEditor().getItem();
                    if (item != null && item.toString().trim().length() > 0) {
                        urlChoice[0] = item.toString().trim();
                        // Cancelling closes the dialog; the URL in urlChoice is what tells this
                        // case apart from a real cancel.
                        chooser.cancelSelection();
                    }
                }
            });
            JPanel accessory = new JPanel(new BorderLayout());
            accessory.add(new JLabel("URL:"), BorderLayout.NORTH);
            accessory.add(urlBox, BorderLayout.CENTER);
            accessory.add(openButton, BorderLayout.SOUTH);
            // Placed at the top of a BorderLayout panel so the accessory keeps its preferred
            // height.
            JPanel holder = new JPanel(new BorderLayout());
            holder.add(accessory, BorderLayout.NORTH);
            chooser.setAccessory(holder);
        }

        int result = saveDialog ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);

        String[] names = null;
        // A URL from the field takes precedence over whatever the chooser returned.
        if (urlChoice[0] != null) {
            names = new String[] {urlChoice[0]};
        } else if (result == JFileChooser.APPROVE_OPTION) {
            // Without multi-selection, only getSelectedFile is read.
            File[] files = multiSelection ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
            names = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                names[i] = files[i].getPath();
                // a saved file gets the default extension of the chosen filter if it has none of its extensions
                if (saveDialog && chooser.getFileFilter() instanceof AJLFileFilter) {
                    AJLFileFilter filter = (AJLFileFilter) chooser.getFileFilter();
                    if (!filter.accept(names[i])) {
                        // E.g. "data" with default extension "txt" becomes "data.txt".
                        names[i] += "." + filter.defaultExtension;
                    }
                }
            }
        }
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                // Each chosen name, file or URL, may enter the recent list.
                addRecentFile(names[i]);
            }
        }
        return (names);
    }

    protected static void addRecentFile(String name) {
        for (int i = 0; i < recentFileFilters.size(); i++) {
            // The first accepting filter is enough; a name no filter accepts, or any name when no
            // filters are registered, is not kept.
            if (((AJLFileFilter) recentFileFilters.elementAt(i)).accept(name)) {
                recentFiles.removeElement(name);
                // Removing before inserting moves a repeated name to the front without duplicating
                // it.
                recentFiles.insertElementAt(name, 0);
                if (recentFiles.size() > MAX_RECENT_FILES) {
                    // Only the ten most recent entries are kept.
                    recentFiles.setSize(MAX_RECENT_FILES);
                }
                return;
            }
        }
    }

}
