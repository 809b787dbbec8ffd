/*
 * Keeps a document's style sheets in a growable array, in insertion order, and lets DOM callers
 * read them by index and scripts read them by index or by title. Removing a sheet shifts the later
 * ones down so the indexes stay dense.
 */
package ice.pilots.html4;

import ice.storm.DynEnv;
import ice.storm.DynamicList;

import org.w3c.dom.stylesheets.StyleSheet;
import org.w3c.dom.stylesheets.StyleSheetList;

/**
 * The style sheets of a document in the order they were added, which is the order of the
 * cascade among them.
 */
public class DStyleSheetList extends DynamicList implements StyleSheetList {

    /**
     * Starts with room for four sheets; only the first num slots are used.
     */
    private DStyleSheet[] sheets = new DStyleSheet[4];
    private int num = 0;

    DStyleSheetList() {
    }

    public int getLength() {
        return num;
    }

    public StyleSheet item(int index) {
        return (index >= 0 && index < num) ? sheets[index] : null;
    }

    void addStyleSheet(DStyleSheet s) {
        if (num == sheets.length) {
            // Doubles the capacity when the array is full, so adding a fifth sheet grows it from
            // four slots to eight.
            DStyleSheet[] tmp = new DStyleSheet[num * 2];
            System.arraycopy(sheets, 0, tmp, 0, num);
            sheets = tmp;
        }
        sheets[num++] = s;
    }

    void removeStyleSheet(DStyleSheet s) {
        for (int i = 0; i < num; i++) {
            if (sheets[i] == s) {
                // Closes the gap left by the first matching sheet and nulls the vacated last slot;
                // a sheet not in the list leaves it unchanged.
                System.arraycopy(sheets, i + 1, sheets, i, num - i - 1);
                sheets[--num] = null;
                return;
            }
        }
    }

    void clear() {
        for (int i = 0; i < num; i++) {
            sheets[i] = null;
        }
        num = 0;
    }

    protected Object script_item(int index, DynEnv env) {
        return item(index);
    }

    /** A sheet by its title. */
    protected Object script_namedItem(String name, DynEnv env) {
        for (int i = 0; i < num; i++) {
            // The first sheet whose title equals name is returned.
            if (name.equals(sheets[i].getTitle())) {
                return sheets[i];
            }
        }
        return null;
    }
}
