// Replaces the outside interface oracle.bali.ewt.model.OneDModel; only the members the project
// and the other replaced classes use are here.
package oracle.bali.ewt.model;

import javax.swing.event.ListDataListener;

/**
 * A list of data items, as read by lists (OneDListModel), table headers and tree branches.
 */
public interface OneDModel {

    /** Returns the number of items. */
    int getItemCount();

    /** Returns the item at index, 0 to getItemCount() - 1. */
    Object getData(int index);

    /**
     * Adds a listener told of added, removed and changed items. A model whose items never change
     * need not keep it, which is what this default does.
     */
    default void addListDataListener(ListDataListener listener) {
    }

    /** Removes a listener added with addListDataListener; by default there is none to remove. */
    default void removeListDataListener(ListDataListener listener) {
    }
}
