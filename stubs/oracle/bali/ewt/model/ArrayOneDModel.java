// Replaces the outside class oracle.bali.ewt.model.ArrayOneDModel; only the members the project
// calls are here.
package oracle.bali.ewt.model;

/**
 * A OneDModel over a fixed array of items, such as the labels of a table's column header.
 */
public class ArrayOneDModel implements OneDModel {

    /** The array is copied, so later changes to it do not reach the model. */
    public ArrayOneDModel(Object[] items) {
        _items = (items != null) ? items.clone() : new Object[0];
    }

    public int getItemCount() {
        return _items.length;
    }

    public Object getData(int index) {
        return _items[index];
    }

    private final Object[] _items;
}
