package net.galdaza.swing.preferencesdialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * A dialog showing preference panes, one per tab when there are several, with OK and Cancel
 * buttons. The editors keep their values between showings.
 */
public class PreferencesDialog extends JDialog {

    protected PreferencesPane[] panes;
    protected DialogPanel dialogPanel = new DialogPanel();
    protected String[][] result = null;

    public PreferencesDialog(JFrame owner, String title, boolean modal, PreferencesPane[] panes,
            String okLabel, String cancelLabel, Image icon) {
        // The cast selects the Frame-owner constructor of JDialog.
        super((Frame) owner, title, modal);
        this.panes = panes;
        if (icon != null) {
            setIconImage(icon);
        }
        for (PreferencesPane pane : panes) {
            pane.build();
        }
        // A single pane is shown without tabs, and its titled border serves as its heading. An
        // empty array gives an empty tabbed pane.
        if (panes.length == 1) {
            dialogPanel.add(panes[0], BorderLayout.CENTER);
        } else {
            JTabbedPane tabs = new JTabbedPane();
            for (PreferencesPane pane : panes) {
                tabs.addTab(pane.getTitle(), pane);
            }
            dialogPanel.add(tabs, BorderLayout.CENTER);
        }

        JButton okButton = new JButton(okLabel);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Values are read before hiding, so a modal showDialog returns them once
                // setVisible returns.
                result = getValues();
                setVisible(false);
            }
        });
        ActionListener cancel = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel and Escape share this listener. Both leave a null result.
                result = null;
                setVisible(false);
            }
        };
        JButton cancelButton = new JButton(cancelLabel);
        cancelButton.addActionListener(cancel);
        getRootPane().registerKeyboardAction(cancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(dialogPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window only hides it, so the editors keep their values and the result stays
        // as showDialog reset it.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
    }

    /** The panel holding the panes, where editors can be found by their key. */
    public DialogPanel getDialogPanel() {
        return dialogPanel;
    }

    /**
     * Shows the dialog. When modal, waits and returns null if cancelled or closed, else one {key,
     * value} row per descriptor with a key; when not modal, returns the current values at once.
     */
    public String[][] showDialog() {
        // Reset so that a window close or Escape returns null, not the result of an earlier OK.
        result = null;
        setLocationRelativeTo(getOwner());
        setVisible(true);
        // When modal, setVisible blocks until OK or Cancel hides the dialog.
        return isModal() ? result : getValues();
    }

    protected String[][] getValues() {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        for (PreferencesPane pane : panes) {
            pane.addValues(rows);
        }
        // Rows follow pane order, then descriptor order within each pane.
        return rows.toArray(new String[rows.size()][]);
    }

    /** The panel holding the panes. */
    public static class DialogPanel extends JPanel {

        DialogPanel() {
            super(new BorderLayout());
        }

        /** The first component below this panel with the name, or null. */
        public Component getComponentByName(String name) {
            return find(this, name);
        }

        /**
         * Depth-first, in component order. Components with no name never match.
         */
        protected static Component find(Container container, String name) {
            for (Component c : container.getComponents()) {
                if (name.equals(c.getName())) {
                    return c;
                }
                if (c instanceof Container) {
                    Component found = find((Container) c, name);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }

}
