package net.galdaza.swing.preferencesdialog;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A titled panel with one row, label and editor, per preference descriptor. The rows are made when
 * the PreferencesDialog holding the pane is built, so the descriptor array may be filled after the
 * pane is created; null entries are skipped.
 */
public class PreferencesPane extends JPanel {

    protected String title;
    protected PreferenceDescriptor[] descriptors;
    /**
     * Guards against a second build adding every row twice.
     */
    protected boolean built = false;

    public PreferencesPane(String title, PreferenceDescriptor[] descriptors) {
        super(new GridBagLayout());
        this.title = title;
        this.descriptors = descriptors;
        setBorder(BorderFactory.createTitledBorder(title));
    }

    public String getTitle() {
        return title;
    }

    /** Makes the rows, once. */
    protected void build() {
        if (built) {
            return;
        }
        built = true;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 4, 2, 4);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        for (PreferenceDescriptor pd : descriptors) {
            if (pd == null) {
                continue;
            }
            // A null label is shown as empty.
            String text = pd.label == null ? "" : pd.label;
            if (pd.type == PreferenceDescriptor.SEPARATOR) {
                gbc.gridx = 0;
                gbc.gridwidth = 2;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                // A label with text becomes a bold heading across both columns. A blank label
                // becomes a plain line.
                if (text.trim().length() > 0) {
                    JLabel heading = new JLabel(text);
                    heading.setFont(heading.getFont().deriveFont(Font.BOLD));
                    add(heading, gbc);
                } else {
                    add(new JSeparator(), gbc);
                }
                // Reset so the rows that follow use one column each.
                gbc.gridwidth = 1;
                gbc.fill = GridBagConstraints.NONE;
            } else {
                // A null editor still leaves the label and uses up the row.
                JComponent comp = pd.createComponent();
                gbc.gridx = 0;
                gbc.weightx = 0;
                add(new JLabel(text), gbc);
                gbc.gridx = 1;
                // The editor column takes the spare width.
                gbc.weightx = 1;
                if (comp != null) {
                    add(comp, gbc);
                }
            }
            gbc.gridy++;
        }
        // takes the spare height, so the rows stay at the top
        gbc.weighty = 1;
        add(new JPanel(), gbc);
    }

    /** Adds a {key, value} row for each descriptor with a key. */
    protected void addValues(ArrayList<String[]> rows) {
        for (PreferenceDescriptor pd : descriptors) {
            // Separators are skipped even if given a key. Before build, getValue gives "" because
            // no editor exists yet.
            if (pd != null && pd.key != null && pd.type != PreferenceDescriptor.SEPARATOR) {
                rows.add(new String[] { pd.key, pd.getValue() });
            }
        }
    }

}
