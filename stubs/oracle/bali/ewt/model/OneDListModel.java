// Replaces the outside class oracle.bali.ewt.model.OneDListModel; only the members the project
// calls are here.
package oracle.bali.ewt.model;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Shows a OneDModel in a JList: the list reads the model's items and follows its changes.
 */
public class OneDListModel extends AbstractListModel<Object> {

    public OneDListModel(OneDModel model) {
        _model = model;
        _model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                fireIntervalAdded(OneDListModel.this, e.getIndex0(), e.getIndex1());
            }

            public void intervalRemoved(ListDataEvent e) {
                fireIntervalRemoved(OneDListModel.this, e.getIndex0(), e.getIndex1());
            }

            public void contentsChanged(ListDataEvent e) {
                fireContentsChanged(OneDListModel.this, e.getIndex0(), e.getIndex1());
            }
        });
    }

    public int getSize() {
        return _model.getItemCount();
    }

    public Object getElementAt(int index) {
        return _model.getData(index);
    }

    private final OneDModel _model;
}
