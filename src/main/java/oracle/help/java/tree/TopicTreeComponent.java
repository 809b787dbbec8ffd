package oracle.help.java.tree;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.ewt.dTree.DTree;
import oracle.bali.ewt.dTree.DTreeItem;

/**
 * A tree of topics, such as a table of contents, whose items are TopicTreeItems. It tells its
 * TopicTreeListeners when an item is selected, when one is chosen (a single click or Enter) and
 * when an item asks for a popup menu (firePopupRequested, called by the items).
 */
public class TopicTreeComponent extends DTree
{
  /**
   * @param root the hidden root item; its children are the top rows
   */
  public TopicTreeComponent(DTreeItem root)
  {
    super(root);
    // With one selection at most, getSelectedItem names the item the events are about.
    getSelectionModel().setSelectionMode(
      TreeSelectionModel.SINGLE_TREE_SELECTION);

    addTreeSelectionListener(new TreeSelectionListener()
      {
        public void valueChanged(TreeSelectionEvent e)
        {
          // This also fires when the selection is cleared. Then no item is selected, so nothing is
          // sent.
          TopicTreeItem item = getSelectedItem();
          if (item != null)
            _fire(new TopicTreeEvent(item, TopicTreeEvent.TOPIC_SELECTED), null);
        }
      });

    addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // The second click of a double click only opens or closes the branch.
          if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 1))
          {
            // This is null for a click outside every row, which activates nothing.
            TreePath path = getPathForLocation(e.getX(), e.getY());
            if ((path != null) &&
                (path.getLastPathComponent() instanceof TopicTreeItem))
              _fire(new TopicTreeEvent(
                      (TopicTreeItem)path.getLastPathComponent(),
                      TopicTreeEvent.TOPIC_ACTIVATED), null);
          }
        }
      });

    addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          TopicTreeItem item = getSelectedItem();
          if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (item != null))
          {
            _fire(new TopicTreeEvent(item, TopicTreeEvent.TOPIC_ACTIVATED), null);
            // Consumed so no later listener or key binding acts on the same Enter.
            e.consume();
          }
        }
      });
  }

  public void addTopicTreeListener(TopicTreeListener listener)
  {
    // A listener added twice is called twice for each event.
    listenerList.add(TopicTreeListener.class, listener);
  }

  public void removeTopicTreeListener(TopicTreeListener listener)
  {
    listenerList.remove(TopicTreeListener.class, listener);
  }

  /**
   * Returns the selected item, or null when none (or no topic item) is selected.
   */
  public TopicTreeItem getSelectedItem()
  {
    TreePath path = getSelectionPath();
    if ((path != null) && (path.getLastPathComponent() instanceof TopicTreeItem))
      return (TopicTreeItem)path.getLastPathComponent();
    return null;
  }

  /**
   * Tells the listeners that an item asks for a popup menu; the items call this on a popup
   * trigger.
   *
   * @param e the event, with id TopicTreeEvent.POPUP_REQUESTED
   * @param location where the menu goes, in this tree's coordinates
   */
  public void firePopupRequested(TopicTreeEvent e, Point location)
  {
    _fire(e, location);
  }

  private void _fire(TopicTreeEvent e, Point location)
  {
    // The array is a copy, so listeners added or removed by a listener take effect from the next
    // event.
    TopicTreeListener[] listeners = listenerList.getListeners(TopicTreeListener.class);
    for (int i = 0; i < listeners.length; i++)
    {
      // An id other than the three constants reaches no listener. The location is non-null only
      // where a caller passes one, as firePopupRequested does.
      switch (e.getID())
      {
        case TopicTreeEvent.TOPIC_SELECTED:
          listeners[i].topicSelected(e);
          break;
        case TopicTreeEvent.TOPIC_ACTIVATED:
          listeners[i].topicActivated(e);
          break;
        case TopicTreeEvent.POPUP_REQUESTED:
          listeners[i].popupRequested(e, location);
          break;
      }
    }
  }
}
