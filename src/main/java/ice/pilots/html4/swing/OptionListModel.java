package ice.pilots.html4.swing;

import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The option texts of a select element as list rows, taken once at construction: a changed set
 * of options is shown by a new model. As a combo box model it also keeps a selected row by index,
 * so options with equal texts stay apart.
 */
class OptionListModel extends AbstractListModel<String> implements ComboBoxModel<String>
{
    private final String[] texts;
    private int selectedIndex = -1;

    OptionListModel(DSelectElement sel)
    {
        Vector v = new Vector();
        for (DOptionElement opt = sel.firstDOption(); opt != null; opt = sel.nextDOption(opt))
            v.addElement(opt.getTextOrEmptyString());
        texts = new String[v.size()];
        v.copyInto(texts);
    }

    public int getSize()
    {
        return texts.length;
    }

    /**
     * Throws for an index outside the rows.
     */
    public String getElementAt(int index)
    {
        return texts[index];
    }

    /**
     * True when the element's option texts equal these rows in order and count.
     */
    boolean sameOptions(DSelectElement sel)
    {
        int i = 0;
        DOptionElement opt = sel.firstDOption();
        while (i < texts.length && opt != null) {
            if (!texts[i].equals(opt.getTextOrEmptyString()))
                return false;
            i++;
            opt = sel.nextDOption(opt);
        }
        // Both sides must run out together: one extra option on either side gives false.
        return i == texts.length && opt == null;
    }

    /**
     * The row of the item: the row holding that very object first, else the first equal text;
     * -1 when there is none.
     */
    int indexOf(Object item)
    {
        for (int i = 0; i < texts.length; i++) {
            // Identity comes first, so a string taken from getElementAt selects its own row. With
            // rows "A","B","A", passing texts[2] gives 2, while an equal new string gives 0.
            if (texts[i] == item)
                return i;
        }
        if (item != null) {
            for (int i = 0; i < texts.length; i++) {
                if (item.equals(texts[i]))
                    return i;
            }
        }
        return -1;
    }

    int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Selects a row, -1 for none. A change is announced the way combo box models do, as a contents
     * change of index -1.
     */
    void setSelectedIndex(int index)
    {
        // -1 is the only index outside the rows that is allowed; it means no selection.
        if (index < -1 || index >= texts.length)
            throw new IllegalArgumentException("row " + index + " out of 0.." + texts.length);
        if (index != selectedIndex) {
            selectedIndex = index;
            // Nothing is fired when the index is unchanged.
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem()
    {
        return selectedIndex < 0 ? null : texts[selectedIndex];
    }

    /**
     * Selects the row of the item; an item that is not a row clears the selection.
     */
    public void setSelectedItem(Object item)
    {
        setSelectedIndex(indexOf(item));
    }
}
