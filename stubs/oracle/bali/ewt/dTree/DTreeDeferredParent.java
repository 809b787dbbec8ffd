// Replaces the outside class oracle.bali.ewt.dTree.DTreeDeferredParent; only the members the
// project calls are here (plus what DTree needs to show its children).
package oracle.bali.ewt.dTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import oracle.bali.ewt.model.OneDModel;

/**
 * An item with children, one per item of its model, each made by the item factory the first time
 * the tree needs it. When the model reports a change, the children are made anew. The item
 * itself may be the child of another deferring parent.
 */
public abstract class DTreeDeferredParent extends DTreeDeferredChild
    implements DTreeDeferringParent {

    /** @param model the data of the children */
    public DTreeDeferredParent(OneDModel model) {
        _model = model;
    }

    public OneDModel getModel() {
        return _model;
    }

    public Object getChildData(int index) {
        return _model.getData(index);
    }

    int getChildCount() {
        _listen();
        return _model.getItemCount();
    }

    DTreeItem getChild(int index) {
        _listen();
        while (_children.size() <= index) {
            _children.add(null);
        }
        DTreeItem child = _children.get(index);
        if (child == null) {
            child = getItemFactory().createItem(this, index);
            if (child == null) {
                child = new DTreeDeferredChild();
            }
            child.attach(this, index);
            _children.set(index, child);
        }
        return child;
    }

    // from the first look at the children on, a change of the model replaces them
    private void _listen() {
        if (_listener != null) {
            return;
        }
        _listener = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                _modelChanged();
            }

            public void intervalRemoved(ListDataEvent e) {
                _modelChanged();
            }

            public void contentsChanged(ListDataEvent e) {
                _modelChanged();
            }
        };
        _model.addListDataListener(_listener);
    }

    private void _modelChanged() {
        _children.clear();
        DTree tree = getTree();
        if (tree != null) {
            tree.childrenChanged(this);
        }
    }

    private final OneDModel _model;
    private final List<DTreeItem> _children = new ArrayList<>();
    private ListDataListener _listener;
}
