package net.galdaza.swing;

import javax.swing.JComboBox;

/**
 * An editable combo box holding a history of entries, most recent first. Entries put in by the
 * program fire no action events; those chosen or typed by the user do.
 */
public class AJLJComboBox extends JComboBox {

    public static final int MAX_HISTORY = 30;

    /**
     * True while insertItem changes the list, so the action events that those changes fire are
     * dropped.
     */
    protected boolean inserting = false;

    public AJLJComboBox() {
        setEditable(true);
    }

    /**
     * Puts the item at the top of the history, removing an earlier copy, and selects it.
     */
    public void insertItem(String item) {
        inserting = true;
        try {
            // The earlier copy is removed first, so each entry appears only once. The finally
            // clears the flag even if a change throws.
            removeItem(item);
            insertItemAt(item, 0);
            // Beyond MAX_HISTORY (30) entries, the oldest at the end are dropped.
            while (getItemCount() > MAX_HISTORY) {
                removeItemAt(getItemCount() - 1);
            }
            setSelectedIndex(0);
        } finally {
            inserting = false;
        }
    }

    protected void fireActionEvent() {
        if (!inserting)
            super.fireActionEvent();
    }

}
